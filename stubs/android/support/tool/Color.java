// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.tool;

/** Colour constants and alpha helpers. */
public class Color {
    public static final int WHITE = 0xFFFFFFFF, BLACK = 0xFF000000, GRAY = 0xFF999999, DARKGRAY = 0xFF666666, LIGHTGRAY = 0xFFCCCCCC;
    /** Dark text, translucent press overlay, page grey, divider, light button. */
    public static final int FONT = 0xFF333333, PRESS = 0x22000000, BACK = 0xFFF5F5F5, LINE = 0xFFEEEEEE, MEMO = 0xFFF2F2F2;

    /** Alpha 0..1. */
    public static int setAlpha(int color, float alpha) {
        return setAlpha(color, Math.round(Math.max(0, Math.min(1, alpha)) * 255));
    }

    /** Alpha 0..255. */
    public static int setAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (Math.max(0, Math.min(255, alpha)) << 24);
    }
}
