package com.pelvovik.utils;

import java.util.Locale;

/**
 * 时间文字: a time as mm:ss (hours first when there are any).
 */
public class DateTimeUtils {

    /** Seconds as [h:]mm:ss. */
    public static String stringForTime(float seconds) {
        int s = Math.max(0, (int) seconds);
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * Milliseconds as mm:ss, with tenths when withTenths, and with the hours when there are any
     * and withHours.
     */
    public static String stringForMillisecondTime(int ms, boolean withHours, boolean withTenths) {
        String time = withHours ? stringForTime(ms / 1000f)
                : String.format(Locale.US, "%02d:%02d", Math.max(0, ms) / 60000, Math.max(0, ms) / 1000 % 60);
        return withTenths ? time + "." + Math.max(0, ms) / 100 % 10 : time;
    }
}
