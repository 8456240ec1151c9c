package com.app.library.base;

import android.os.Bundle;
import android.support.tool.Activity;
import android.support.tool.Color;
import android.support.ui.Icon;
import android.support.ui.ImageView;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Style;
import android.support.ui.StyleRipple;
import android.support.ui.TextView;
import android.support.ui.ToolLayout;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A screen with a white title bar (back button and centred title) above its content. setContentView
 * fills the area below the bar; setTitle writes the bar's title.
 */
public class ProjectWhiteTitleActivity extends Activity {

	public ToolLayout layoutTitle;
	public ImageView backButton;
	public TextView titleText;
	public FrameLayout layoutContent;
	private int titleColor = Color.FONT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(context).vertical().back(Color.BACK);
		root.add(layoutTitle = new ToolLayout(context), new Poi(Pos.MATCH, Pos.CONTENT));
		layoutTitle.back(new Style(Color.WHITE));
		root.add(layoutContent = new FrameLayout(context), new Poi(Pos.MATCH, 0, 1));
		super.setContentView(root);
	}

	/** Under a see-through status bar the title bar moves down by the bar's height. */
	@Override
	public void fullScreen(boolean whiteIcons) {
		super.fullScreen(whiteIcons);
		if (layoutTitle != null) layoutTitle.padding(0, getStatusBarHeight(), 0, 0);
	}

	public ProjectWhiteTitleActivity setExitButton() {
		if (backButton == null) backButton = layoutTitle.leftImage(new Icon.Back(context, titleColor));
		backButton.onClick(v -> onBackPressed());
		return this;
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (layoutTitle == null) return;
		if (titleText == null) titleText = layoutTitle.centerText(String.valueOf(title)).color(titleColor);
		else titleText.txt(String.valueOf(title));
	}

	/** Background of the back button: normal colour and pressed colour. */
	public ProjectWhiteTitleActivity titleBackColor(int color, int pressColor) {
		if (backButton != null) backButton.back(new StyleRipple(pressColor, new Style(color), null));
		return this;
	}

	/** Colour of the title and of the back arrow. */
	public ProjectWhiteTitleActivity titleColor(int color) {
		titleColor = color;
		if (titleText != null) titleText.color(color);
		if (backButton != null) backButton.res(new Icon.Back(context, color));
		return this;
	}

	@Override
	public void setContentView(View view) {
		layoutContent.removeAllViews();
		layoutContent.addView(view, new FrameLayout.LayoutParams(Pos.MATCH, Pos.MATCH));
	}

	@Override
	public void setContentView(int layoutResID) {
		layoutContent.removeAllViews();
		getLayoutInflater().inflate(layoutResID, layoutContent, true);
	}
}
