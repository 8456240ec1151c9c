/*
 * Runs the wallet screens: exchanging gold for cat coins, buying cat coins, binding an Alipay
 * account, withdrawing, and the customer service and gold history pages. earnGold reaches a 1000
 * gold balance through the same server calls the app makes. The purchase test swaps in an app
 * config whose Alipay step reports success to the server, so only that test's second purchase is
 * paid. Balances are checked on screen, through User after reloads and through the server's lists.
 */
package com.app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.custom.ext;
import android.support.tool.Json;

import com.app.library.account.AccountInActivity;
import com.app.library.account.AccountOutActivity;
import com.app.library.account.AccountOutInfoActivity;
import com.app.library.account.GoldExchangeActivity;
import com.app.library.account.MyAccountActivity;
import com.app.library.account.MyGoldCoinActivity;
import com.app.library.main.ServiceActivity;
import com.app.library.user.User;
import com.app.library.base.DefaultAppConfig;
import android.support.attach.Call;

import org.junit.Test;

/** Wallet, exchange, buying cat coins, Alipay account and withdrawal, customer service, gold history. */
public class RewardsWalletTest extends RewardsTest {

	/** 1000 gold from the day's tasks, earned as the program asks for them. */
	private void earnGold() {
		// 300 for the ad task, 500 for completing the profile, 100 for the sign-in and 100 for
		// doubling it: 300 + 500 + 100 + 100 = 1000.
		call("/app/winGoldSource/stimulateVideo", null);
		call("/app/changeInfo", new Json().put("nickName", "小红"));
		call("/app/sign/signToday", new Json().put("video", 0).put("doubleAward", 0));
		call("/app/sign/signTodayVideo", null);
		reload();
		assertEquals(1000, User.get().goldCoin);
	}

	@Test
	public void exchangesGoldAndShowsTheThreeRecordTabs() {
		login("13800000041");
		earnGold();
		GoldExchangeActivity exchange = open(GoldExchangeActivity.class);
		// The full 1000 gold is offered, and it converts to 1 cat coin.
		assertEquals("1000", exchange.findText(R.id.text_exchange_gold).getString());
		assertEquals("1", exchange.findText(R.id.text_exchange_to).getString());
		// Zero, more than the 1000 held, and an eleven-digit number all get the same refusal.
		for (String wrong : new String[]{"0", "5000", "99999999999"}) {
			exchange.edit.setText(wrong);
			click(exchange, "立即兑换");
			waitForToast("输入数量不正确");
		}
		// Fills the field with the whole balance.
		click(exchange, "全部");
		click(exchange, "立即兑换");
		waitForToast("兑换成功，获得1喵币");
		waitFor(() -> exchange.findText(R.id.text_exchange_gold).getString().equals("0"));
		assertEquals(1, User.get().catCoin);

		MyAccountActivity wallet = open(new Intent(app, MyAccountActivity.class).putExtra("type", 2), MyAccountActivity.class);
		// The wallet lists the exchange, the ad and sign-in rewards, and an empty withdrawal tab.
		for (String s : new String[]{"喵币明细", "金币明细", "提现明细", "1000金币兑换", "+1", "看广告奖励", "+300", "每日签到", "+100", "暂无记录"})
			waitForText(wallet, s);
	}

	@Test
	public void buysCatCoinsOnlyWhenPaidThenWithdrawsToTheBoundAlipay() {
		login("13800000042");
		MyAccountActivity wallet = open(MyAccountActivity.class);
		click(wallet, "喵币充值");
		AccountInActivity buy = nextStarted(wallet, AccountInActivity.class);
		// The package of 60 cat coins costs 6.00.
		waitFor(() -> has(buy, "60") && has(buy, "6.00"));
		click(buy, "立即充值");
		// Without a successful payment the server reports the order unpaid, no coins are added and
		// the screen stays open.
		waitForToast("订单未支付");
		assertEquals(0, User.get().catCoin);
		assertFalse(buy.isFinishing());
		new DefaultAppConfig(app) { // only here: a payment that goes through, as Alipay tells the server
			@Override
			public void onAlipay(Activity activity, String outTradeNo, String body, Call<String> onPayEnd) {
				// The server is told first, so when onPayEnd runs the order is already recorded as
				// paid.
				call("/alipay/notify", new Json().put("outTradeNo", outTradeNo).put("tradeStatus", "TRADE_SUCCESS"));
				onPayEnd.run("9000");
			}
		};
		click(buy, "立即充值");
		// A paid order finishes the screen with RESULT_OK and adds 60 cat coins.
		waitFor(buy::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
		assertEquals(60, User.get().catCoin);
		deliverResult(wallet, buy);
		waitFor(() -> has(wallet, "60"));

		AccountOutActivity out = open(AccountOutActivity.class);
		// 60 cat coins are worth 6.0 yuan, ten coins to the yuan.
		assertTrue(has(out, "可提金额：6.0元"));
		out.findEdit(R.id.account_out_edit).setText("1");
		click(out, "立即提现");
		// Withdrawing is refused until an Alipay account is bound; the link opens the binding
		// screen.
		waitForToast("请先完善支付宝账户");
		click(out, "请先完善支付宝账户 >");
		AccountOutInfoActivity bind = nextStarted(out, AccountOutInfoActivity.class);
		// Name and account are set in separate dialogs, each saved to User before the next.
		click(bind, "姓名");
		edit(bind, "请输入支付宝姓名").setText("张三");
		click(bind, "确定");
		waitFor(() -> "张三".equals(User.get().alipayName));
		click(bind, "账号");
		edit(bind, "请输入支付宝账号").setText("zhangsan@example.com");
		click(bind, "确定");
		waitFor(() -> "zhangsan@example.com".equals(User.get().alipayCode));
		// Handing the binding screen's result back makes the withdrawal screen show both values.
		deliverResult(out, bind);
		assertTrue(has(out, "张三") && has(out, "zhangsan@example.com"));

		// An eleven-digit amount is refused as invalid, and 100 is refused as more than the 6.0
		// available.
		out.findEdit(R.id.account_out_edit).setText("99999999999");
		click(out, "立即提现");
		waitForToast("请输入正确的提现金额");
		out.findEdit(R.id.account_out_edit).setText("100");
		click(out, "立即提现");
		waitForToast("可提金额不足");
		out.findEdit(R.id.account_out_edit).setText("2");
		click(out, "立即提现");
		waitForText(out, "提现申请成功!请注意关注账户收款信息。");
		// Withdrawing 2 yuan takes 20 coins: 60 − 20 = 40 coins, or 4.0 yuan, left.
		assertTrue(has(out, "可提金额：4.0元"));
		assertEquals(40, User.get().catCoin);
		assertEquals(20, call("/app/order/withdrawList", null).getJsonList("data").get(0).i("withdrawCat"));
	}

	@Test
	public void savesTheServiceQrAndShowsTheGoldHistory() {
		login("13800000043");
		ServiceActivity service = open(ServiceActivity.class);
		// A long press on the layout's fourth child saves the service QR image to a file.
		service.layout.getChildAt(3).performLongClick();
		settle();
		assertTrue(has(service, "企业微信专属客服二维码已保存到相册"));
		assertTrue(ext.externalFile(service, "企业微信专属客服.jpg").length() > 0);

		call("/app/winGoldSource/stimulateVideo", null);
		reload();
		MyGoldCoinActivity history = open(MyGoldCoinActivity.class);
		// The ad task's 300 gold appears in the history, whose link starts the exchange screen.
		assertTrue(has(history, "300"));
		waitFor(() -> has(history, "看广告奖励"));
		click(history, "去兑换 >");
		assertEquals(GoldExchangeActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}
}
