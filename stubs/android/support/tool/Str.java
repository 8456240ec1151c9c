// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** String helpers. */
public class Str {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** (6, 2) gives "6.00". */
    public static String formatFloat(double v, int digits) {
        return String.format(Locale.US, "%." + digits + "f", v);
    }

    /** 13812345678 gives 138****5678. */
    public static String hidePhone(String phone) {
        if (phone == null || phone.length() < 7) return phone == null ? "" : phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** Epoch seconds as "刚刚", "5分钟前", "3小时前" or "2天前" within the given days, else the date. */
    public static String relativeDate(long seconds, int days) {
        long ago = System.currentTimeMillis() / 1000 - seconds;
        if (ago < 0 || ago >= days * 86400L) return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000));
        if (ago < 60) return "刚刚";
        if (ago < 3600) return ago / 60 + "分钟前";
        if (ago < 86400) return ago / 3600 + "小时前";
        return ago / 86400 + "天前";
    }
}
