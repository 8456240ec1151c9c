/*
 * Builds a horizontal user card with a gender-based avatar, the name, and the invite code with a
 * copy button; tapping the card opens MyInfoActivity. update refreshes only the avatar and name
 * from User.get(), so the invite code text keeps the value it was built with.
 */
package com.app.library.main;

import android.content.Intent;
import android.support.custom.ext;
import android.support.tool.Activity;
import android.support.tool.Color;
import android.support.tool.Sys;
import android.support.ui.ImageView;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.StyleRipple;
import android.support.ui.TextView;
import android.view.View;

import com.app.library.R;
import com.app.library.user.MyInfoActivity;
import com.app.library.user.User;

class UserLayout extends LinearLayout
{
	public ImageView headImg;
	public LinearLayout info;
	public TextView name;

	public LinearLayout info1;
	public TextView inviteCode;

	public UserLayout(Activity activity)
	{
		super(activity);
		// 5dp padding inside a 70x70dp box leaves a 60dp avatar.
		add(headImg = new ImageView(context).res(User.get().man ? R.mipmap.img_head_man : R.mipmap.img_head_woman).padding(dp(5)), new Poi(dp(70), dp(70)));

		add(info = new LinearLayout(context).vertical(), new Poi(Pos.MATCH, Pos.CONTENT).toVCenter().left(dp(10)));
		info.add(name = new TextView(context).txt(User.get().name));
		info.add(info1 = new LinearLayout(context), new Poi(Pos.MATCH, Pos.CONTENT).top(dp(15)));
		info1.add(inviteCode = new TextView(context).txt("邀请码：" + User.get().inviteCode).color(Color.GRAY).size(sp(12)));
		info1.add(new TextView(context).txt("复制").padding(dp(20),0, dp(20),0).size(sp(12)).color(Color.GRAY, Color.FONT).onClick(new View.OnClickListener() { @Override public void onClick(View v)
		{
			// Strips the label from the shown text so only the code itself is copied, while the
			// toast shows the full labelled text.
			Sys.setClipboard(context, inviteCode.getString().replace("邀请码：", ""));
			ext.show(context, "已复制" + inviteCode.getString());
		} }));

		// The ripple background gives press feedback; the passed activity starts MyInfoActivity.
		padding(dp(15)); back(new StyleRipple(Color.PRESS)).onClick(view -> activity.startActivity(new Intent(context, MyInfoActivity.class)));
	}

	public void update()
	{
		headImg.res(User.get().man ? R.mipmap.img_head_man : R.mipmap.img_head_woman);
		name.txt(User.get().name);
	}
}
