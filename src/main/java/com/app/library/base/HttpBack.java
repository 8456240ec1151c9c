package com.app.library.base;

import android.support.tool.Json;

/** A rewards server answer: its code, its msg and the whole response body ({code,msg,data}). */
public interface HttpBack {
	void run(int code, String msg, Json body);
}
