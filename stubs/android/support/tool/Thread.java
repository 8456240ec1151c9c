// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Runs a task on the UI thread after a delay; runUI posts to the UI thread. */
public class Thread {
    private long delay;
    private Runnable onEnd;

    public Thread delay(long ms) {
        delay = ms;
        return this;
    }

    public Thread onEnd(Context context, Runnable runnable) {
        onEnd = runnable;
        return this;
    }

    public void start() {
        if (onEnd != null) new Handler(Looper.getMainLooper()).postDelayed(onEnd, delay);
    }

    public static void runUI(Context context, Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
