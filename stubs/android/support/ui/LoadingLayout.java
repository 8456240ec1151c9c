// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.attach.Call;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Holds one content view. start(loader) shows a spinner over it and runs the loader off the UI
 * thread; the spinner goes when the loader returns.
 */
public class LoadingLayout extends RelativeLayout {
    private View content;
    private final ProgressBar spinner;

    public LoadingLayout(Context context) {
        super(context);
        spinner = new ProgressBar(context);
    }

    /** Replaces the content view (call on the UI thread). */
    public LoadingLayout setContent(View v) {
        if (content != null) removeView(content);
        content = v;
        addView(v, 0, new Pos(Pos.MATCH, Pos.MATCH));
        return this;
    }

    public void start(Call<View> loader) {
        if (spinner.getParent() == null) add(spinner, new Pos().toCenter());
        new Thread(() -> {
            try {
                loader.run(this);
            } finally {
                new Handler(Looper.getMainLooper()).post(() -> removeView(spinner));
            }
        }, "LoadingLayout").start();
    }
}
