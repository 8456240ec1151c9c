// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.tool;

import android.os.Handler;
import android.os.Looper;
import android.support.attach.Call;

/** A cancellable one-shot timer that calls back on the UI thread. */
public class Timer {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Timer once(long delayMs, Call<Timer> onTick) {
        handler.postDelayed(() -> onTick.run(this), delayMs);
        return this;
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
