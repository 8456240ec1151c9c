/*
 * Plays a success animation under a titled white bar; tapping it sets RESULT_OK and closes the
 * screen, which is the result the video task row in ExtendMainActivity pays on when its request
 * code matches.
 */
package com.app.library.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.jar.LottieImageView;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.view.View;

import com.app.library.base.ProjectWhiteTitleActivity;

public class TTAdActivity extends ProjectWhiteTitleActivity
{
	public RelativeLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setExitButton().setTitle("模拟广告");
		setContentView(layout = new RelativeLayout(context));
		layout.add(new LottieImageView(context).res("ani_success.json").count(0).play().onClick(new View.OnClickListener() { @Override public void onClick(View v) { setResult(Activity.RESULT_OK); finish(); } }), new Pos().toCenter());
	}
}
