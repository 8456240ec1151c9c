/*
 * launch configures the servers as AppTest does, with the rewards server as the base URL and the
 * content server's port as the HTTP proxy. It fakes media info so Robolectric's player can
 * prepare, then builds the chosen activity under optional qualifiers and lets it settle.
 * collectTexts walks the shown view tree, plus the latest dialog's tree if that dialog is still
 * showing. The same views are then drawn onto one bitmap and written out as a PNG.
 */
package com.zenrolin.jianying;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.library.base.Http;
import com.app.server.ContentServer;
import com.app.server.RewardsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the app's "start command" with Robolectric as the host. Run with
 *   mvn -q test -Prun -Dactivity=com.zenrolin.jianying.MainActivity [-Dqualifiers=w360dp-h640dp-xhdpi]
 * It launches the activity, lets the main looper and background work settle, prints the texts of
 * the visible views, and writes target/screenshots/<Activity>.png (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // the local stand-in servers, and media that Robolectric's player can "play"
        System.setProperty(Http.BASE_URL_PROPERTY, RewardsServer.start(0));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ContentServer.start(0)));
        // Every data source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String name = System.getProperty("activity", "com.zenrolin.jianying.MainActivity");
        String qualifiers = System.getProperty("qualifiers", "");
        // Qualifiers must be set before the activity is built, so its resources resolve for that
        // size and density.
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        // Gives the screen 1.5 s of real time, enough for loaders on background threads.
        settle(1500);

        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing();
        if (dialogShown) collectTexts(dialog.getWindow().getDecorView(), texts, "[dialog] ");
        System.out.println("=== " + name + " (" + decor.getWidth() + "x" + decor.getHeight() + ") visible texts:");
        System.out.print(texts);

        // createBitmap rejects a width or height of zero, so a decor not yet laid out still yields
        // a 1x1 image.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        if (dialogShown) { // a floating dialog window sits centred over a dimmed activity
            View d = dialog.getWindow().getDecorView();
            // Black at alpha 120 of 255 dims the activity under the dialog.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            // Centres the dialog: a 720x1280 shot with a 600x400 dialog shifts it by (60, 440).
            // save and restore undo the shift afterwards.
            canvas.translate((shot.getWidth() - d.getWidth()) / 2f, (shot.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        // The screenshot.dir property overrides the folder; mkdirs does nothing when the folder
        // already exists.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, cls.getSimpleName() + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("=== screenshot: " + out.getAbsolutePath());
        RewardsServer.stop();
        ContentServer.stop();
    }

    /** Runs posted main-thread work and gives background executors (e.g. Glide's) time to finish. */
    static void settle(long millis) throws InterruptedException {
        // Runs the main looper, then sleeps 20 ms, until the deadline passes. The final idle runs
        // work posted during the last sleep.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Skips any view that is not shown, together with its subtree. TextViews with non-empty text
     * are written one per line with their class name, and prefix marks dialog lines.
     */
    static void collectTexts(View v, StringBuilder out, String prefix) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.append(prefix).append(v.getClass().getSimpleName()).append(": ").append(t).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out, prefix);
        }
    }
}
