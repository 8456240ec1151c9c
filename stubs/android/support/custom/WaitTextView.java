// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.custom;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.attach.CallBack;
import android.support.ui.TextView;
import android.view.View;

/**
 * A send-code button: a tap runs the check first; if it passes, the click listener runs and the
 * button counts down 60 seconds before it can be tapped again.
 */
public class WaitTextView extends TextView {
    private static final int SECONDS = 60;
    private CallBack<Boolean> check;
    private CharSequence label;
    private int left;

    public WaitTextView(Activity activity) {
        super(activity);
    }

    public WaitTextView oncheck(CallBack<Boolean> check) {
        this.check = check;
        return this;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(v -> {
            if (left > 0) return;
            if (check != null && !Boolean.TRUE.equals(check.run(true))) return;
            if (l != null) l.onClick(v);
            label = getText();
            left = SECONDS;
            tick();
        });
    }

    private void tick() {
        if (left <= 0) {
            setText(label);
            setEnabled(true);
            return;
        }
        setEnabled(false);
        setText(left + "s");
        left--;
        new Handler(Looper.getMainLooper()).postDelayed(this::tick, 1000);
    }
}
