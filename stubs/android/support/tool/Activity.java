// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.attach.OnActivityResultListener;
import android.support.custom.ext;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

/** Base screen: dp/sp, full-screen status bar, toasts, typed view lookups and result listeners. */
public class Activity extends FragmentActivity {

    /** A bare OnClickListener that subclasses can write as new OnClickListener(). */
    public interface OnClickListener extends View.OnClickListener {
    }

    public Context context = this;
    private final java.util.ArrayList<OnActivityResultListener> resultListeners = new java.util.ArrayList<>();
    private boolean pause;

    public int dp(float v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    public int sp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics()));
    }

    /** Content under a transparent status bar with dark icons. */
    public void fullScreen() {
        fullScreen(false);
    }

    /** Content under a transparent status bar; true gives white icons (for dark headers). */
    public void fullScreen(boolean whiteIcons) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!whiteIcons) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        return height > 0 ? height : dp(24);
    }

    /** Registered on this Context, so a plain unregisterReceiver undoes it. */
    public void registerReceiver(BroadcastReceiver receiver, String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(receiver, filter);
    }

    public void restart() {
        finish();
        startActivity(getIntent());
    }

    public void addOnActivityResultListener(OnActivityResultListener listener) {
        resultListeners.add(listener);
    }

    public void removeOnActivityResultListener(OnActivityResultListener listener) {
        resultListeners.remove(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A copy, because listeners remove themselves while being called.
        for (OnActivityResultListener listener : new java.util.ArrayList<>(resultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        pause = false;
    }

    public boolean isPause() {
        return pause;
    }

    public void show(String text) {
        ext.show(this, text);
    }

    public android.support.ui.TextView findText(int id) {
        return (android.support.ui.TextView) findViewById(id);
    }

    public android.support.ui.EditText findEdit(int id) {
        return (android.support.ui.EditText) findViewById(id);
    }

    public int getIntentInt(String key, int def) {
        return getIntent().getIntExtra(key, def);
    }
}
