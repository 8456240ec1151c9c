// Stand-in for MNN Kit's usage reporting: nothing is reported, so switching it off keeps the flag.
package com.alibaba.android.mnnkit.monitor;

public class MNNMonitor {
	private static boolean enabled = true;

	public static void setMonitorEnable(boolean enable) {
		enabled = enable;
	}
}
