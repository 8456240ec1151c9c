package com.zenrolin.jianying;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.library.base.Http;
import com.app.server.ContentServer;
import com.app.server.RewardsServer;
import com.dalrivio.PermissionDialog;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.database.DraftData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app as it starts for a user who has agreed to the privacy notice, with the local stand-in
 * servers: the rewards server by its base URL, the content server as the HTTP proxy for the hosts
 * the code names. Helpers to drive screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppImpl app;

    @Before
    public void startServers() throws Exception {
        app = (AppImpl) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setProperty(Http.BASE_URL_PROPERTY, RewardsServer.start(0));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ContentServer.start(0)));
        freshSdk();
    }

    @After
    public void stopServers() {
        RewardsServer.stop();
        ContentServer.stop();
        System.clearProperty(Http.BASE_URL_PROPERTY);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The SDKs keep static state across the tests of one JVM; each test starts them anew. */
    static void freshSdk() throws Exception {
        Field initialized = BaseSdkEntry.class.getDeclaredField("mIsInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        DraftData.getInstance().close();
        Field denied = PermissionDialog.class.getDeclaredField("permissionDenied");
        denied.setAccessible(true);
        denied.set(null, null);
    }

    /** Agrees to the privacy notice (which starts the SDKs) and opens the main screen. */
    protected MainActivity startApp() {
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean(MainActivity.KEY_PRIVACY_AGREED, true).commit();
        app.initVeSdk();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Lets the UI thread and background work run until the condition holds (for about 20 s of real
     * time; the sandbox's clock is the looper's).
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 4000) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
    }

    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The screen nextStarted made last, to take it through its end. */
    protected static ActivityController<? extends Activity> started;

    /** The activity the screen started (for result or not), created and shown. */
    protected static <T extends Activity> T nextStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("not started: " + type.getSimpleName() + (intent == null ? "" : ", but " + intent.getComponent()));
        }
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        started = screen;
        return screen.get();
    }

    protected static List<TextView> texts(View root) {
        List<TextView> list = new ArrayList<>();
        if (root instanceof TextView) list.add((TextView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) list.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return list;
    }

    /** The shown view whose text is this one. */
    protected static TextView text(View root, String text) {
        for (TextView view : texts(root)) {
            if (view.isShown() && text.contentEquals(view.getText())) return view;
        }
        fail("no text " + text);
        return null;
    }
}
