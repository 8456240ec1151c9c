/*
 * Builds the earnings screen. It has a collapsing header with the user's coins, avatar and invite
 * code, and a scrolling list below it holding the sign-in panel and task rows, all under a title
 * bar that turns opaque as the header collapses. onCreate assembles the views and registers a
 * receiver for user, sign and login broadcasts. It then either shows a login dialog or loads user
 * info, then sign info, then calls update. update copies the shared User.get() state into the
 * header, the sign panel and the task rows, and each task row that opens a screen for a result
 * drops its listener once its request code comes back.
 */
package com.app.library.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.attach.CallBack;
import android.support.attach.OnActivityResultListener;
import android.support.custom.CollapsingLayout;
import android.support.custom.NestedScrollBox;
import android.support.custom.ext;
import android.support.tool.Activity;
import android.support.tool.Color;
import android.support.tool.Json;
import android.support.tool.Str;
import android.support.tool.Sys;
import android.support.ui.Icon;
import android.support.ui.ImageView;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.support.ui.Style;
import android.support.ui.TextView;
import android.support.ui.ToolLayout;
import android.view.View;

import com.app.library.R;
import com.app.library.account.AccountOutActivity;
import com.app.library.account.MyAccountActivity;
import com.app.library.answer.AnswerActivity;
import com.app.library.base.AppConfig;
import com.app.library.base.Func;
import com.app.library.base.GoldToast;
import com.app.library.base.Http;
import com.app.library.base.HttpBack;
import com.app.library.base.TitleView;
import com.app.library.invite.InviteActivity;
import com.app.library.invite.InviteDialog;
import com.app.library.sign.SignLayout;
import com.app.library.team.MyTeamActivity;
import com.app.library.user.LoginDialog;
import com.app.library.user.MyInfoActivity;
import com.app.library.user.User;

public class ExtendMainActivity extends Activity
{
	public RelativeLayout layoutRoot;

	public ToolLayout layoutTitle;
	public TextView title;

	public CollapsingLayout collapsingLayout;
	/**
	 * Header content passed to collapsingLayout; its alpha follows the scroll progress.
	 */
	public LayoutCollapsing layoutCollapsing;

	public LayoutScroll layoutScroll;

	public SignLayout signLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fullScreen(true);
		setContentView(layoutRoot = new RelativeLayout(context).back(0xFFFBF7DF));
		layoutRoot.add(new ImageView(context).res(R.mipmap.img_main_back), new Pos(Pos.MATCH, dp(414))); // 背景

		// The collapsing layout takes header, hover and scroll views in that order; the hover view
		// is the empty LayoutHover.
		layoutRoot.add(collapsingLayout = new CollapsingLayout(this, layoutCollapsing = new LayoutCollapsing(context), new LayoutHover(context), layoutScroll = new LayoutScroll(context)), new Pos(Pos.MATCH, Pos.MATCH));
		// Top padding equals the status bar height because fullScreen(true) lets content draw
		// beneath it.
		layoutRoot.add(layoutTitle = new ToolLayout(context).padding(0, getStatusBarHeight(), 0, 0));
		layoutTitle.leftImage(new Icon.Back(context, Color.WHITE)).onClick(new View.OnClickListener() { @Override public void onClick(View v) { finish(); } });
		layoutTitle.right(new ImageView(context).res(R.mipmap.icon_service).onClick(new View.OnClickListener() { @Override public void onClick(View v) { startActivity(new Intent(context, ServiceActivity.class)); } }), Pos.CONTENT);
		title = layoutTitle.centerText("我的分佣账户").color(Color.WHITE).size(sp(18));

		// Collapse stops at status bar plus 50dp, the same offset LayoutCollapsing pads its top
		// with, so the header folds away right under the title bar.
		collapsingLayout.position(getStatusBarHeight() + dp(50)).snap().onScroll(new CollapsingLayout.OnCoordinatorScroll()
		{
			@Override
			public void onScroll(View scrollView, View headerView, View copyView, float progress)
			{
				// As progress grows the header fades by 1 - progress while progress sets the alpha
				// of the title bar's red fill; at 0.25 the header is at 0.75 opacity.
				layoutCollapsing.alpha(1 - progress);
				layoutTitle.back(new Style(Color.setAlpha(0xFFFF4F4D, progress)));
			}
		});

		// Login broadcasts open the login dialog and refresh when it completes; user and sign
		// updates refresh directly. The receiver is kept in a field so onDestroy can unregister
		// it.
		registerReceiver(broadcastReceiver = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) { switch (intent.getAction())
		{
			case "ACTION_USER_LOGIN": LoginDialog.open(ExtendMainActivity.this, () -> update()); break;
			case "ACTION_USER_UPDATE":
			case "ACTION_SIGN_UPDATE": update(); break;
		} } }, new String[]{ "ACTION_USER_UPDATE", "ACTION_SIGN_UPDATE", "ACTION_USER_LOGIN" });

		// An id of 0 means no logged-in user; a successful login restarts the activity. Otherwise
		// sign info loads only after user info, and update runs last.
		if (User.get().id == 0) new LoginDialog(this, this::restart).show();
		else Func.loadUserInfo(context, () -> Func.loadSignInfo(context, this::update));
	}

	/**
	 * signLayout is refreshed between header and rows; all three must already exist, which
	 * onCreate guarantees.
	 */
	public void update()
	{
		layoutCollapsing.update();
		signLayout.update();
		layoutScroll.update();
	}

	private BroadcastReceiver broadcastReceiver;
	@Override protected void onDestroy() { super.onDestroy(); unregisterReceiver(broadcastReceiver); }

	/**
	 * Refreshes only the header when returning from screens such as the account or withdrawal
	 * pages, whose coin totals may have changed.
	 */
	@Override protected void onResume() { super.onResume(); if (layoutCollapsing != null) layoutCollapsing.update(); }

	/**
	 * Empty hover part required by the CollapsingLayout constructor.
	 */
	private class LayoutHover extends LinearLayout
	{
		public LayoutHover(Context context)
		{
			super(context);
		}
	}

	private class LayoutCollapsing extends LinearLayout
	{
		public LayoutCollapsing(Context context)
		{
			super(context);
			// Top padding matches the collapse position so the visible content starts below the
			// title bar.
			padding(0, getStatusBarHeight() + dp(50), 0, 0);
			setContentView(R.layout.layout_main_login);
			// Fills the header once from the current user at construction; later refreshes come
			// through update.
			update();
		}

		public void update()
		{
			findText(R.id.layout_main_text_cat).txt(User.get().catCoin);
			findText(R.id.layout_main_text_gold).txt(User.get().goldCoin);
			findImage(R.id.layout_main_user_head).res(User.get().man ? R.mipmap.img_head_man : R.mipmap.img_head_woman).onClick(new View.OnClickListener() { @Override public void onClick(View v) { startActivity(new Intent(context, MyInfoActivity.class)); } });
			findText(R.id.layout_main_user_name).txt(User.get().name);
			findText(R.id.layout_main_user_code).txt("邀请码：" + User.get().inviteCode);
			// Reads the invite code at click time, so the copied value follows the latest user
			// data.
			findText(R.id.layout_main_user_copy).onClick(new View.OnClickListener() { @Override public void onClick(View v) { Sys.setClipboard(context, User.get().inviteCode); ext.show(context, "已复制" + User.get().inviteCode); } });
			// The type extra picks the account page: 1 for the cat coin counter, 2 for the gold
			// counter.
			findViewById(R.id.layout_main_cat).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { startActivity(new Intent(context, MyAccountActivity.class).putExtra("type", 1)); } });
			findViewById(R.id.layout_main_gold).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { startActivity(new Intent(context, MyAccountActivity.class).putExtra("type", 2)); } });
			findText(R.id.layout_main_button_out).onClick(new View.OnClickListener() { @Override public void onClick(View v) { startActivity(new Intent(context, AccountOutActivity.class)); } });
		}
	}

	private class LayoutScroll extends NestedScrollBox
	{
		public LinearLayout layoutRoot;
		public LinearLayout layoutTeam;

		public ItemView lookVideo;
		public ItemView userinfo;
		public ItemView editCode;

		public LayoutScroll(Context context)
		{
			super(context);
			// Creates the sign panel and stores it in the outer field; it is added before the
			// inflated layout so it sits at the top, with 15dp margins on the left, top and right.
			add(signLayout = new SignLayout(ExtendMainActivity.this).addTitle(new TitleView(context, "每日签到", "连续签到解锁双倍金币奖励", 0)), new Poi(Pos.MATCH, Pos.CONTENT).margin(dp(15), dp(15), dp(15), 0));
			inflate(context, R.layout.layout_main_scroll, layoutContent);
			layoutTeam = (LinearLayout)findViewById(R.id.layout_main_team);
			layoutTeam.onClick(view -> startActivity(new Intent(context, MyTeamActivity.class)));
			layoutRoot = (LinearLayout)findViewById(R.id.layout_main_root);
			// Always enabled; returning true keeps the button active after each click, because
			// ItemView passes the callback's result to update.
			layoutRoot.add(new ItemView(context, R.mipmap.icon_task_1, "答题赚金币", "海量金币", "边涨知识边赚金币，海量金币等你来领", true, new CallBack<Boolean>() { @Override public Boolean run(Boolean data) { startActivity(new Intent(context, AnswerActivity.class)); return true; } }));
			// Enabled while stimulateVideo is false. Clicking registers the result listener before
			// starting the ad, so the reply is caught.
			layoutRoot.add(lookVideo = new ItemView(context, R.mipmap.icon_task_2, "每日看广告", "+" + User.get().videoGold + "金币", "每日看视频领金币福利", !User.get().stimulateVideo, new CallBack<Boolean>() { @Override public Boolean run(Boolean data)
			{
				addOnActivityResultListener(new OnActivityResultListener() { @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
				{
					// The listener ends with the ad's result; RESULT_OK pays.
					if (requestCode == R.id.ACTION_TTAD_REQUEST_CODE) removeOnActivityResultListener(this);
					if (resultCode == RESULT_OK && requestCode == R.id.ACTION_TTAD_REQUEST_CODE)
					{
						// The onEnd callback ignores code and message; it reloads the user and
						// then shows a toast for videoGold coins.
						new Http(context, "/app/winGoldSource/stimulateVideo")
								.get()
								.onEnd(new HttpBack() { @Override public void run(int code, String message, Json data)
								{
									Func.loadUserInfo(context, () -> new GoldToast(context, User.get().videoGold, "获得金币 +").show());
								} })
								.startThread();
					}
				} });
				// Hands the ad request to AppConfig with the user id; the listener above waits for
				// the matching request code.
				AppConfig.get().onADLoad(ExtendMainActivity.this, User.get().id);
				return true;
			} }));
			// Enabled while perfect is false; the info screen's result decides whether to gray it.
			layoutRoot.add(userinfo = new ItemView(context, R.mipmap.icon_task_3, "完善个人信息", "+" + User.get().perfectGold + "金币", "在个人中完善信息领专属金币", !User.get().perfect, new CallBack<Boolean>() { @Override public Boolean run(Boolean data)
			{
				addOnActivityResultListener(new OnActivityResultListener() { @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
				{
					if (requestCode == R.id.ACTION_USER_INFO_REQUEST_CODE) removeOnActivityResultListener(this);
					if (resultCode == RESULT_OK && requestCode == R.id.ACTION_USER_INFO_REQUEST_CODE)
					{
						// Grays the row only when the screen returned RESULT_OK and the user's
						// name is now non-empty.
						if (!User.get().name.equals("")) userinfo.update(false);
					}
				} });
				startActivityForResult(new Intent(context, MyInfoActivity.class), R.id.ACTION_USER_INFO_REQUEST_CODE);
				return true;
			} }));
			// Always enabled, like the answer row.
			layoutRoot.add(new ItemView(context, R.mipmap.icon_task_4, "邀请好友", "+" + User.get().inviteGold + "金币", "分享好友同时领取大量金币", true, new CallBack<Boolean>() { @Override public Boolean run(Boolean data)
			{
				startActivity(new Intent(context, InviteActivity.class));
				return true;
			} }));
			// Enabled only while no parent code is set.
			layoutRoot.add(editCode = new ItemView(context, R.mipmap.icon_task_5, "邀请码填写", "+" + User.get().inviteGold + "金币", "填写邀请码领专属金币", Str.isEmpty(User.get().parentCode), new CallBack<Boolean>() { @Override public Boolean run(Boolean data)
			{
				// After the dialog, the row stays enabled if parentCode is still null or empty and
				// grays once a code is stored.
				new InviteDialog(ExtendMainActivity.this, new Runnable() { @Override public void run() { editCode.update(User.get().parentCode == null || User.get().parentCode.equals("")); } }).show();
				return true;
			} }));
		}

		public void update()
		{
			// Grays or re-enables each row from the reloaded user.
			lookVideo.update(!User.get().stimulateVideo);
			userinfo.update(!User.get().perfect);
			editCode.update(Str.isEmpty(User.get().parentCode));
		}

		/**
		 * One task row. Its button label and enabled state come solely from update.
		 */
		private class ItemView extends RelativeLayout
		{
			public TextView button;

			public ItemView(Context context, int icon, String name, String value, String hint, boolean enabled, CallBack<Boolean> onclick)
			{
				super(context);
				setContentView(R.layout.layout_main_scroll_task);
				findImage(R.id.layout_main_task_icon).res(icon);
				findText(R.id.layout_main_task_name).txt(name);
				findText(R.id.layout_main_task_value).txt(value);
				findText(R.id.layout_main_task_hint).txt(hint);
				// The callback's Boolean goes straight to update: true keeps the button active,
				// false grays it.
				button = findText(R.id.layout_main_task_button).onClick(new View.OnClickListener() { @Override public void onClick(View view) { update(onclick.run(true)); } });
				update(enabled);
				ext.error("开关状态：" + name + enabled);
			}

			/**
			 * False grays and disables the button; true restores it.
			 */
			public void update(boolean enabled)
			{
				// Gray rows read "已领取" at half alpha and ignore taps; active rows read "去完成" at
				// full alpha with the layer type reset to none.
				if (!enabled)
				{
					ext.setViewGray(button);
					button.txt("已领取").alpha(0.5f).enabled(false);
				}
				else button.txt("去完成").alpha(1f).enabled(true).setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}
	}
}
