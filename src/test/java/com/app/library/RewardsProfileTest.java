/*
 * Checks profile editing, the invite poster and the inviter code through the same screen helpers
 * as the other reward tests. Each step acts on the UI and then checks User, the server's answer,
 * or a file the app wrote. The invite test links two accounts, logging in as each in turn, because
 * User holds only the account logged in last.
 */
package com.app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.custom.ext;
import android.view.View;

import com.app.library.invite.InviteActivity;
import com.app.library.invite.InviteLayout;
import com.app.library.main.ExtendMainActivity;
import com.app.library.team.MyTeamActivity;
import com.app.library.user.MyInfoActivity;
import com.app.library.user.User;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** Profile, invite poster, inviter code and the team lists. */
public class RewardsProfileTest extends RewardsTest {

	@Test
	public void changesNicknameAndSex() {
		login("13800000031");
		MyInfoActivity info = open(MyInfoActivity.class);
		click(info, "修改昵称");
		// Confirming with an empty nickname is refused with a toast.
		click(info, "确定");
		waitForToast("昵称不能为空!");
		click(info, "修改昵称");
		edit(info, "请输入修改昵称").setText("小明");
		click(info, "确定");
		waitForText(info, "小明");
		// Setting a nickname marks the profile complete and pays 500 gold to a balance that starts
		// at 0.
		waitFor(() -> User.get().perfect);
		assertEquals("小明", User.get().name);
		assertEquals(500, User.get().goldCoin);
		// The info screen reports RESULT_OK to whatever opened it.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(info).getResultCode());
		assertTrue(User.get().man);
		click(info, "切换性别");
		waitFor(() -> !User.get().man);
		assertTrue(has(info, "女"));
		// The reload shows that the sex change is kept by the server and not only in User.
		reload();
		assertFalse(User.get().man);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theInvitePosterCarriesTheQrCode() throws Exception {
		login("13800000032");
		ExtendMainActivity home = openHome();
		waitForText(home, "邀请好友");
		taskButton(home, "邀请好友").performClick();
		InviteActivity invite = nextStarted(home, InviteActivity.class);
		InviteLayout poster = (InviteLayout) ((View) invite.layout.getChildAt(0));
		// Tapping the poster's second child shares it through a chooser wrapping a send intent.
		poster.getChildAt(1).performClick();
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().startsWith("content://"));
		// The poster image the share wrote to the app's external files under this name.
		File file = ext.externalFile(invite, "快来和我一起答题赚金币了.png");
		byte[] bytes = Files.readAllBytes(file.toPath());
		Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// the poster's QR code reads as the user's invite link (at the default density, mdpi)
		int[] pixels = new int[png.getWidth() * png.getHeight()];
		png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
		// The pixels go through ZXing's luminance source and hybrid binarizer; decode throws if no
		// QR code is found, which fails the test.
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels)));
		assertEquals("http://share.invite.example/?code=" + User.get().inviteCode, new QRCodeReader().decode(image).getText());
	}

	@Test
	public void theInviterCodeGivesGoldAndFillsTheTeamLists() {
		login("13800000033");
		// The first account's invite code is kept before logging in as the second account, which
		// replaces User.
		String inviter = User.get().inviteCode;
		login("13800000034");
		ExtendMainActivity home = open(ExtendMainActivity.class);
		waitForText(home, "邀请码填写");
		View button = taskButton(home, "邀请码填写");
		button.performClick();
		edit(home, "输入好友邀请码").setText(User.get().inviteCode);
		click(home, "确定");
		// An account cannot enter its own code.
		waitForToast("不能填写自己的邀请码");
		edit(home, "输入好友邀请码").setText(inviter);
		click(home, "确定");
		// A valid inviter code pays 1000 gold, records the inviter as parentCode and disables the
		// task button.
		waitForToast("金币 +1000");
		assertEquals(inviter, User.get().parentCode);
		assertEquals(1000, User.get().goldCoin);
		waitFor(() -> !button.isEnabled());
		// the invitee's exchange pays the inviter a commission
		assertEquals("兑换成功，获得1喵币", call("/app/member/exchangeCat/1000", null).s("msg"));

		login("13800000033");
		assertEquals(1000, User.get().goldCoin);
		// Back as the inviter: the commission from the invitee's exchange shows as 1 cat coin.
		assertEquals(1, User.get().catCoin);
		MyTeamActivity team = open(MyTeamActivity.class);
		// The team list shows the invitee's number with its middle four digits hidden: 13800000034
		// becomes 138****0034.
		waitForText(team, "138****0034");
		waitForText(team, "+1喵币");
		assertTrue(allText(team).contains("来源：喵币兑换"));
	}
}
