package com.alvaza.internal.editor.modal;

import android.graphics.RectF;

/**
 * Base of labels and stickers: nodes drawn over the picture, in display order, over the sticker
 * time range.
 */
public class SEO extends VisualM {
    static final int K_ORDER = -60, K_TRANSPARENT_BG = -61, K_SHOW_PREVIEW = -62, K_STICKER_RANGE = -63;
    /** Slot where the style goes in and the laid-out values come back. */
    private static final int STYLE_SLOT = 0x10007;

    public SEO() {
    }

    public void setDisplayOrder(int order) {
        put(K_ORDER, order);
    }

    public void setTransparentBackground(boolean transparent, boolean refresh) {
        put(K_TRANSPARENT_BG, transparent);
    }

    public void setShowInPreview(boolean show, boolean refresh) {
        put(K_SHOW_PREVIEW, show);
    }

    public void setUseStickerTimeRange(boolean use) {
        put(K_STICKER_RANGE, use);
    }

    /** Four floats: left, top, right, bottom. */
    protected byte[] encodeRect(RectF rect) {
        StyleCodec.Session s = StyleCodec.Session.create();
        s.writeFloat(rect.left);
        s.writeFloat(rect.top);
        s.writeFloat(rect.right);
        s.writeFloat(rect.bottom);
        return s.toBytes();
    }

    /**
     * The style slot gives back what the engine lays out: the line height, read from the style
     * that went in (bounds mode, width, height, text, then line height).
     */
    @Override
    protected byte[] native_getByteArray(int slot) {
        byte[] style = super.native_getByteArray(slot);
        if (slot != STYLE_SLOT || style == null || style.length < 16) {
            return style;
        }
        StyleCodec.Session in = StyleCodec.Session.create();
        in.load(style, 0, style.length);
        in.readInt();
        in.readInt();
        in.readInt();
        in.readString();
        float lineHeight = in.readFloat();
        StyleCodec.Session out = StyleCodec.Session.create();
        out.writeFloat(lineHeight);
        return out.toBytes();
    }
}
