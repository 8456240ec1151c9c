package com.app.library.base;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** A centred toast that tells the gold just won, e.g. "金币 +300". */
public class GoldToast {

	private final Toast toast;

	public GoldToast(Context context, int gold, String prefix) {
		toast = Toast.makeText(context, prefix + gold, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
	}

	public void show() {
		toast.show();
	}
}
