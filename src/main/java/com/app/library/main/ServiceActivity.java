/*
 * Shows a full-screen customer service page. It has a tall service image, a white back arrow below
 * the status bar and a greeting with the user's name. An invisible 200x210dp area over the image
 * saves a QR code picture to the photo album on long press and then shows a dialog saying it was
 * saved.
 */
package com.app.library.main;

import android.os.Bundle;
import android.support.custom.ext;
import android.support.tool.Activity;
import android.support.tool.Color;
import android.support.tool.Image;
import android.support.ui.Icon;
import android.support.ui.ImageView;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.support.ui.TextView;
import android.view.View;

import com.app.library.R;
import com.app.library.base.BaseTextDialog;
import com.app.library.user.User;

import java.io.File;

public class ServiceActivity extends Activity
{
	public RelativeLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fullScreen(true);
		setContentView(layout = new RelativeLayout(context));
		layout.add(new ImageView(context).res(R.mipmap.img_service), new Pos(Pos.MATCH, dp(770)));
		// The back arrow sits at the status bar height because the page draws under it.
		layout.add(new ImageView(context).res(new Icon.Back(context, Color.WHITE)).padding(dp(14)).onClick(new View.OnClickListener() { @Override public void onClick(View view) { onBackPressed(); } }), new Pos(dp(50), dp(50)).top(getStatusBarHeight()));
		layout.add(new TextView(context).txt("Hi, " + User.get().name).color(Color.WHITE).size(sp(20)).spanSizeLeft(0.8f, 3), new Pos().left(dp(50)).top(getStatusBarHeight() + dp(50)));
		// Transparent touch area centered horizontally at status bar plus 220dp, over the code in
		// the background image.
		layout.add(new RelativeLayout(context).onLongClick(new View.OnLongClickListener() { @Override public boolean onLongClick(View view)
		{
			File file = ext.externalFile(context, "企业微信专属客服.jpg");
			new Image(context, R.mipmap.img_service_code).savePhotoAlbum(context, file);
			new BaseTextDialog(ServiceActivity.this, "温馨提示", "企业微信专属客服二维码已保存到相册").show();
			// Returning false leaves the long press unconsumed, so the view may still receive a
			// click afterwards.
			return false;
		} }), new Pos(dp(200), dp(210)).toHCenter().top(getStatusBarHeight() + dp(220)));
	}
}
