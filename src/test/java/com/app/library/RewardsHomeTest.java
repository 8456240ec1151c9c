/*
 * Runs the rewards home through its visible texts: log in, open a screen, tap a view by its label,
 * then wait for a text or toast. After that it checks the shared User and Sign state or asks the
 * server directly with call. Each test uses its own phone number. Tests that depend on the day set
 * the server's clock, so "today" for sign-ins and daily tasks is under the test's control.
 */
package com.app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.tool.Json;
import android.view.View;
import android.widget.TextView;

import com.app.library.base.Http;
import com.app.library.main.ExtendMainActivity;
import com.app.library.sign.Sign;
import com.app.library.user.User;
import com.app.server.RewardsServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;

/** The rewards home: profile and balances, login, daily sign-in and the watch-an-ad task. */
public class RewardsHomeTest extends RewardsTest {

	@Test
	public void homeShowsProfileBalancesInviteCodeSignCardAndTasks() {
		login("13800000001");
		ExtendMainActivity home = openHome();
		// The profile arrives asynchronously, so the test waits for the nickname before reading
		// the screen's text once.
		waitForText(home, "用户0001");
		String text = allText(home);
		// Each label is checked separately, and the label itself is the failure message, so a
		// missing one is named.
		for (String s : new String[]{"我的分佣账户", "邀请码：" + User.get().inviteCode, "每日签到", "第一天", "100金币", "签到领金币",
				"答题赚金币", "每日看广告", "+300金币", "完善个人信息", "+500金币", "邀请好友", "邀请码填写", "+1000金币", "去提现"})
			assertTrue(s, text.contains(s));
		// The copy button puts the invite code on the clipboard as the first item of the primary
		// clip.
		click(home, "复制");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(User.get().inviteCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void logsInByPhoneAndSmsCode() {
		ExtendMainActivity home = open(ExtendMainActivity.class);
		// A seven-digit number is refused before any code is sent.
		edit(home, "请输入手机号").setText("1380000");
		click(home, "登录");
		waitForToast("请正确输入手机号");
		edit(home, "请输入手机号").setText("13800000002");
		click(home, "发送验证码");
		waitForToast("验证码已发送");
		// The code the server issued for this phone, read back so the test can enter it.
		String code = RewardsServer.lastSms("13800000002");
		// A wrong code is made by changing only the first character: a code starting with '1' gets
		// '2', any other gets '1'. "1234" becomes "2234" and "5678" becomes "1678", so it never
		// matches.
		edit(home, "请输入验证码").setText(code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
		click(home, "登录");
		waitForToast("验证码错误");
		// After the refused code no user id has been set.
		assertEquals(0, User.get().id);
		edit(home, "请输入验证码").setText(code);
		// Waits until a view reads exactly the login label again before tapping it.
		waitFor(() -> has(home, "登录"));
		click(home, "登录");
		waitForToast("登录成功");
		assertEquals("13800000002", User.get().phone);
		assertTrue(User.get().id > 0);
		// A successful login finishes this activity and starts a new ExtendMainActivity.
		assertTrue(home.isFinishing());
		assertEquals(ExtendMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anExpiredSessionAsksForALogin() throws Exception {
		login("13800000005");
		System.setProperty(Http.BASE_URL_PROPERTY, RewardsServer.start(0)); // a new server knows no token
		ExtendMainActivity home = open(ExtendMainActivity.class);
		// With a token the new server does not know, the home asks for phone binding and a login
		// toast appears; Back closes that prompt.
		waitForText(home, "绑定手机号");
		waitForToast("请先登录");
		home.onBackPressed();
		settle();
		assertFalse(has(home, "绑定手机号"));
	}

	@Test
	public void signsInDoublesItWithTheAdAndResignsAMissedDay() {
		ZoneId zone = ZoneId.systemDefault();
		// A fixed instant at 9:00 local time, so every request in this test falls on the same
		// server day until the clock is moved.
		Clock day1 = Clock.fixed(java.time.LocalDate.of(2025, 3, 3).atTime(9, 0).atZone(zone).toInstant(), zone);
		RewardsServer.setClock(day1);
		login("13800000003");
		ExtendMainActivity home = open(ExtendMainActivity.class);
		waitForText(home, "签到领金币");
		click(home, "签到领金币");
		waitForText(home, "恭喜签到成功");
		// The sign-in pays 100; the doubling ad then adds another 100, for 200.
		waitFor(() -> User.get().goldCoin == 100);
		click(home, "再看视频领取100金币");
		watchAd(home);
		waitForToast("金币 +100");
		waitFor(() -> User.get().goldCoin == 200);
		waitForText(home, "今日已签到");
		// the second sign-in of a day, and a second doubling, are refused
		assertEquals("今日已签到", call("/app/sign/signToday", new Json().put("video", 0).put("doubleAward", 0)).s("msg"));
		assertEquals("今日已领取双倍奖励", call("/app/sign/signTodayVideo", null).s("msg"));

		// two days on, day 2 was missed: sign in on day 3 and re-sign day 2
		RewardsServer.setClock(Clock.offset(day1, Duration.ofDays(2)));
		// Signing in on the third day raises the balance from 200 to 500.
		call("/app/sign/signToday", new Json().put("video", 0).put("doubleAward", 0));
		// Sign.get() reflects the day-3 state only after this reload.
		reload();
		assertEquals(500, User.get().goldCoin);
		assertTrue(Sign.get().weeks.get(2).b("buQian"));
		ExtendMainActivity next = open(ExtendMainActivity.class);
		waitForText(next, "补签");
		click(next, "补签");
		// Re-signing the missed day pays 200: 500 + 200 = 700, and the re-sign label disappears.
		waitForToast("金币 +200");
		assertEquals(700, User.get().goldCoin);
		assertFalse(allText(next).contains("补签"));
		// Once the missed day is filled, another re-sign finds no date.
		assertEquals("没有可补签的日期", call("/app/sign/repairSign", null).s("msg"));
	}

	@Test
	public void theWatchAnAdTaskPaysOncePerDayAndOpensAgainOnTheNext() {
		login("13800000004");
		ExtendMainActivity home = openHome();
		waitForText(home, "每日看广告");
		View button = taskButton(home, "每日看广告");
		button.performClick();
		watchAd(home);
		waitForToast("获得金币 +300");
		// The ad task pays 300 and marks stimulateVideo on the user, after which its button is
		// disabled.
		assertEquals(300, User.get().goldCoin);
		assertTrue(User.get().stimulateVideo);
		waitFor(() -> !button.isEnabled());
		// the same reward is refused for the rest of the day
		assertEquals("今日已领取", call("/app/winGoldSource/stimulateVideo", null).s("msg"));
		reload();
		// After a reload the server still reports 300, so the refused call paid nothing.
		assertEquals(300, User.get().goldCoin);
		// the first visit of the next day offers the task again
		RewardsServer.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(1)));
		// A fresh home is opened so the task row reads the server's next-day state.
		TextView next = taskButton(openHome(), "每日看广告");
		waitFor(() -> next.isEnabled() && "去完成".contentEquals(next.getText()));
	}

	@Test
	public void anAdLeftWithBackLeavesNoListenerToPayTheNextAd() {
		login("13800000006");
		ExtendMainActivity home = openHome();
		waitForText(home, "签到领金币");
		click(home, "签到领金币");
		waitForText(home, "恭喜签到成功");
		click(home, "再看视频领取100金币");
		// The doubling ad is left with Back, then the task's ad is left the same way.
		leaveAd(home);
		taskButton(home, "每日看广告").performClick();
		leaveAd(home);
		// This offer starts one more ad; watching it to the end is the only ad in this test that
		// pays.
		click(home, "看视频再领100金币");
		watchAd(home);
		waitForToast("金币 +100");
		settle();
		assertFalse(ShadowToast.showedToast("今日已领取双倍奖励")); // one request, not two
		reload();
		assertEquals(200, User.get().goldCoin); // the task's ad, left with Back, paid nothing
	}
}
