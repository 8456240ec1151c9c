package com.app.library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.tool.Json;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.library.base.DefaultAppConfig;
import com.app.library.base.Func;
import com.app.library.base.Http;
import com.app.library.main.ExtendMainActivity;
import com.app.library.main.TTAdActivity;
import com.app.library.user.User;
import com.app.server.RewardsServer;
import com.zenrolin.jianying.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the rewards server stand-in and the rewards config for each test; helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class RewardsTest {

	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		System.setProperty(Http.BASE_URL_PROPERTY, RewardsServer.start(0));
		RewardsServer.setClock(Clock.systemDefaultZone());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		new DefaultAppConfig(app);
	}

	@After
	public void stopServer() {
		RewardsServer.stop();
		System.clearProperty(Http.BASE_URL_PROPERTY);
	}

	/** Lets the UI thread, its animations and background requests run until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void settle() {
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A request as the program makes it, on this thread; gives the whole answer. */
	protected Json call(String path, Json body) {
		Json[] answer = new Json[1];
		Http http = new Http(app, path);
		(body == null ? http.get() : http.post(body)).onThreadEnd((c, m, b) -> answer[0] = b, (c, m, b) -> answer[0] = b).start();
		return answer[0];
	}

	/** Logs the phone in through the server's SMS code and loads user and sign-in info. */
	protected void login(String phone) {
		call("/app/sendLoginCode/" + phone, null);
		User.get().setToken(call("/app/login", new Json().put("phone", phone).put("code", RewardsServer.lastSms(phone))).s("msg"));
		reload();
	}

	protected void reload() {
		boolean[] done = new boolean[2];
		Func.loadUserInfo(app, () -> done[0] = true);
		Func.loadSignInfo(app, () -> done[1] = true);
		waitFor(() -> done[0] && done[1]);
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T open(Intent intent, Class<T> type) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The rewards home as the user reaches it: the app's start, then its 福利 entry. */
	protected static ExtendMainActivity openHome() {
		MainActivity main = open(MainActivity.class);
		main.findViewById(com.zenrolin.jianying.R.id.main_rewards).performClick();
		return nextStarted(main, ExtendMainActivity.class);
	}

	/** The started activity for result (e.g. the ad), run to its result, delivered back. */
	protected static <T extends Activity> T nextStarted(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) fail("not started: " + type.getSimpleName());
		return open(intent, type);
	}

	protected static void deliverResult(Activity from, Activity started) {
		shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		settle();
	}

	/** Runs the simulated ad the screen started and hands its result back. */
	protected static void watchAd(Activity from) {
		TTAdActivity ad = nextStarted(from, TTAdActivity.class);
		ad.layout.getChildAt(0).performClick();
		deliverResult(from, ad);
	}

	/** Opens the ad the screen started and leaves it with Back. */
	protected static void leaveAd(Activity from) {
		TTAdActivity ad = nextStarted(from, TTAdActivity.class);
		ad.onBackPressed();
		deliverResult(from, ad);
	}

	protected static List<TextView> texts(View root) {
		List<TextView> list = new ArrayList<>();
		if (root instanceof TextView) list.add((TextView) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) list.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return list;
	}

	protected static String allText(Activity activity) {
		StringBuilder s = new StringBuilder();
		for (TextView t : texts(activity.getWindow().getDecorView())) s.append(t.getText()).append('|');
		return s.toString();
	}

	protected static boolean has(Activity activity, String text) {
		for (TextView t : texts(activity.getWindow().getDecorView())) if (text.contentEquals(t.getText())) return true;
		return false;
	}

	/** The last view whose text is exactly text (dialogs sit last in the decor view). */
	protected static TextView find(Activity activity, String text) {
		TextView found = null;
		for (TextView t : texts(activity.getWindow().getDecorView())) if (text.contentEquals(t.getText())) found = t;
		if (found == null) fail("no view says " + text + " in " + allText(activity));
		return found;
	}

	/** Taps the view that says text, or the nearest clickable view around it (a row). */
	protected static void click(Activity activity, String text) {
		View v = find(activity, text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		settle();
	}

	/** The button of the home's task row named name. */
	protected static TextView taskButton(Activity home, String name) {
		View row = find(home, name);
		while (row.findViewById(R.id.layout_main_task_button) == null) row = (View) row.getParent();
		return (TextView) row.findViewById(R.id.layout_main_task_button);
	}

	protected static EditText edit(Activity activity, String hint) {
		EditText found = null;
		for (TextView t : texts(activity.getWindow().getDecorView()))
			if (t instanceof EditText && hint.contentEquals(t.getHint())) found = (EditText) t;
		if (found == null) fail("no input " + hint);
		return found;
	}

	protected static void waitForText(Activity activity, String text) {
		waitFor(() -> allText(activity).contains(text));
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
