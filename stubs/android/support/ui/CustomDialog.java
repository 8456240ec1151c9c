// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.os.Looper;
import android.support.attach.AniType;
import android.support.attach.Call;
import android.support.tool.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

/**
 * A dialog drawn as a full-screen overlay on the activity's window: a dimmed backdrop with the
 * content placed by its Pos. A tap on the backdrop or Back dismisses it unless cancelable(false).
 */
public class CustomDialog {
    public Context context;
    public android.app.Activity activity;
    private final android.widget.RelativeLayout root;
    private View content;
    private boolean cancelable = true, dismissing;
    private AniType aniType;
    private Call<CustomDialog> onDismissFinish;
    private final OnBackPressedCallback back = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (cancelable) dismiss();
        }
    };

    public CustomDialog(android.app.Activity activity) {
        this.activity = activity;
        this.context = activity;
        root = new android.widget.RelativeLayout(activity);
        root.setOnClickListener(v -> {
            if (cancelable) dismiss();
        });
    }

    public int dp(float v) {
        return Math.round(v * context.getResources().getDisplayMetrics().density);
    }

    public int sp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, context.getResources().getDisplayMetrics()));
    }

    /** false: neither a backdrop tap nor Back dismisses it. */
    public CustomDialog cancelable(boolean c) {
        cancelable = c;
        return this;
    }

    public CustomDialog aniType(AniType t) {
        aniType = t;
        return this;
    }

    /** Backdrop dim, 0..1. */
    public CustomDialog shadow(float alpha) {
        root.setBackgroundColor(Color.setAlpha(Color.BLACK, alpha));
        return this;
    }

    /** Sets (or swaps) the content. */
    public CustomDialog contentView(View v, Pos p) {
        if (content != null) root.removeView(content);
        content = v;
        root.addView(v, p);
        return this;
    }

    /** Runs once the dismiss has finished; a later call replaces an earlier one. */
    public CustomDialog onDismissFinish(Call<CustomDialog> c) {
        onDismissFinish = c;
        return this;
    }

    public void show() {
        onUi(() -> {
            if (root.getParent() != null || activity.isFinishing()) return;
            dismissing = false;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(root, new ViewGroup.LayoutParams(Pos.MATCH, Pos.MATCH));
            if (activity instanceof ComponentActivity) ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(back);
            root.setAlpha(0);
            root.animate().alpha(1).setDuration(200).start();
            if (aniType == AniType.FROMBOTTOM && content != null) {
                content.setTranslationY(context.getResources().getDisplayMetrics().heightPixels);
                content.animate().translationY(0).setDuration(300).start();
            }
        });
    }

    /** Fades out, removes the overlay, then runs the onDismissFinish call. */
    public void dismiss() {
        onUi(() -> {
            if (root.getParent() == null || dismissing) return;
            dismissing = true;
            back.remove();
            if (aniType == AniType.FROMBOTTOM && content != null) content.animate().translationY(root.getHeight()).setDuration(200).start();
            root.animate().alpha(0).setDuration(200).withEndAction(() -> {
                if (root.getParent() != null) ((ViewGroup) root.getParent()).removeView(root);
                if (onDismissFinish != null) onDismissFinish.run(this);
            }).start();
        });
    }

    private void onUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else activity.runOnUiThread(r);
    }
}
