/*
 * Keeps the user's sign-in state in a shared store named appSign and exposes the last constructed
 * instance through get(). The constructor loads the stored fields, then rebuilds the weeks map
 * from the stored JSON text. update() copies counters and flags from a server Json and writes them
 * all back. setWeeks() stores new week JSON and rebuilds the map.
 */
package com.app.library.sign;

import android.content.Context;
import android.support.custom.ext;
import android.support.tool.Json;
import android.support.tool.Share;
import android.support.tool.ShareClass;
import android.support.tool.SparseArray;

public class Sign extends ShareClass {

	/**
	 * Assigned at the end of the constructor, so get() returns null until a Sign has been created.
	 */
	public static Sign signInstance;

	/**
	 * Per-day entries keyed by each entry's "day" value. SignLayout looks them up by day number 1
	 * to 6.
	 */
	public SparseArray<Json> weeks = new SparseArray<Json>();
	public int signNum;
	public boolean todaySign, yesterdaySign, todayDoubleSign;
	public int todayGold, repairGold, repairTodayGold;
	public String weekJson;
	public Context context;

	public Sign(Context context) {
		super(new Share(context, "appSign"));
		this.context = context;
		// Must run before loadWeeks, because loadWeeks only builds the map when weekJson is
		// already non-empty.
		getAll(this);
		loadWeeks();
		signInstance = this;
	}

	public static Sign get() {
		return signInstance;
	}

	private void loadWeeks() {
		if(weekJson != null && !weekJson.equals("")) {
			for(Json it : Json.loadList(weekJson)) {
				weeks.add(it.i("day"), it);
			}
		}
		ext.error("weeks=" + weeks.size());
	}

	public void setWeeks(String weeks) {
		setValue(this, "weekJson", weeks);
		loadWeeks();
	}

	public void update(Json info) {
		signNum = info.i("signNum");
		todaySign = info.b("todaySign");
		yesterdaySign = info.b("yesterdaySign");
		// The server key is "doubleToday", which differs from the field name.
		todayDoubleSign = info.b("doubleToday");
		todayGold = info.i("todayGold");
		repairGold = info.i("repairGold");
		repairTodayGold = info.i("repairTodayGold");
		setAll(this);
	}
}
