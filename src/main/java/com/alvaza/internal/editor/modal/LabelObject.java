/*
 * Holds a text label whose appearance is gathered in a Java-side LabelStyle and sent to native
 * code as a single serialized byte blob in slot 0x10007. Style setters edit LabelStyle fields and
 * mark change 8. serializeStyle writes the blob during applyChanges when that change is pending,
 * and always during updateLayout. It also sets dirty, so getText re-reads the leading float of the
 * native blob on its next call. Position and font size bypass the style and go straight to native
 * slot 14. One VisualM can be bound at a time: its handle is stored in native array slot 2, and
 * flag 16 is set on both objects. Many inherited geometry and timing setters are overridden to
 * only log.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 字幕对象
 */
public class LabelObject extends SEO {
    /**
     * Sole source of the serialized blob; replaced wholesale when a parcel is read.
     */
    private LabelStyle style = new LabelStyle();
    /**
     * Created lazily by syncTextCache on the first getText call.
     */
    private TextCache cache;
    /**
     * Set by serializeStyle and markDirty; cleared by syncTextCache once it has read the native
     * blob back.
     */
    private boolean dirty; // 是否有变动
    /**
     * Mirrors the handle stored in native array slot 2; applied before this label in applyChanges.
     */
    private VisualM boundMedia;
    /**
     * Always at most 32 once set through setPositionAndSize.
     */
    private float fontSize;
    private PointF position = new PointF();

    /**
     * The closing clearChanged discards the marks made during construction, including change 1
     * from setPositionAndSize, so a new label starts with no pending changes. The
     * setPositionAndSize call is not skipped because fontSize is still 0 and differs from 1.
     */
    public LabelObject() {
        setDisplayOrder(0);
        setTransparentBackground(true, false);
        setShowInPreview(true, false);
        native_removeArrayData(3);
        setUseStickerTimeRange(true);
        setPositionAndSize(position, 1);
        changes.clearChanged();
    }

    /**
     * @see #setPosition(PointF)
     * @see #setSize(float)
     */
    public void setPositionAndSize(PointF position, float size) {
        // A null position keeps the current one while the size may still change.
        if (this.position.equals(position) && fontSize == size)
            return;

        if (position != null)
            this.position = new PointF(position.x, position.y);

        // 字号上限为32
        fontSize = Math.min(32f, size);

        // Left and top carry the position; right and bottom carry the font size times 1000, so a
        // requested size of 40 is clamped to 32 and sent as 32000.
        native_setData(14, encodeRect(new RectF(this.position.x, this.position.y, fontSize * 1000, fontSize * 1000)));
        changes.markChanged(1L);
    }

    public void setPosition(PointF position) {
        setPositionAndSize(position, fontSize);
    }

    public void setSize(float size) {
        setPositionAndSize(position, size);
    }

    /**
     * Calls super() instead of this(), so the defaults set in the no-arg constructor are skipped.
     * Field initializers still run, and position and fontSize keep their initial values because
     * readFromParcel does not restore them.
     */
    public LabelObject(Parcel in) {
        super();
        readFromParcel(in);
    }

    /**
     * Label不支持该方法。
     */
    @Override
    public boolean addMediaFilePath(long time, String path) {
        Logger.debug("AlvaZa(MediaObject)", "LabelObject not support addMediaFilePath");
        return false;
    }

    /**
     * Label不支持该方法。
     */
    @Override
    public void setIntrinsicSize(int width, int height) {
        Logger.debug("AlvaZa(MediaObject)", "LabelObject not support setIntrinsicSize");
    }

    @Override
    public void setDisplaySize(int width, int height) {
        super.setDisplaySize(width, height);
    }

    /**
     * Label不支持该方法。
     */
    @Override
    public boolean setTimeRange(int start, int end) {
        Logger.debug("AlvaZa(MediaObject)", "LabelObject not support setTimeRange");
        return false;
    }

    /**
     * Label不支持该方法。
     */
    @Override
    public void setClipRectangle(Rect originalDstShowRect, Rect newDstShowRect) {
        Logger.debug("AlvaZa(MediaObject)", "LabelObject not support setClipRectangle");
    }

    /**
     * Label不支持该方法。
     */
    @Override
    public void setShowRectangle(Rect originalDstShowRect, Rect newDstShowRect) {
        Logger.debug("AlvaZa(MediaObject)", "LabelObject not support setShowRectangle");
    }

    @Override
    public void setShowRectF(RectF originalDstShowRect, RectF newDstShowRect) {
        Logger.debug("AlvaZa(MediaObject)", "LabelObject not support setShowRectangle");
    }

    /**
     * Label不支持该方法。
     */
    @Override
    public void enableRepeat(boolean enable) {
        Logger.debug("AlvaZa(MediaObject)", "LabelObject not support enableRepeat");
    }

    /**
     * 关键帧中含有无效值时忽略整组设置
     */
    @Override
    public LabelObject setKeyFrames(List<VisualM.KeyFrame> list) {
        // A single NaN value rejects the whole list and keeps the previous keyframes; a null list
        // is passed straight to the superclass.
        if (list != null) {
            for (VisualM.KeyFrame frame : list) {
                if (Float.isNaN(frame.getValue())) {
                    Logger.warn("AlvaZa(MediaObject)", "LabelObject got invalid keyframe");
                    return this;
                }
            }
        }
        super.setKeyFrames(list);
        return this;
    }

    @Override
    public void updateLayout(int width, int height, EnhanceVideoEditor editor) {
        super.updateLayout(width, height, editor);
        // Forced serialization refreshes the blob and its render time after every layout pass,
        // even with no pending style change.
        serializeStyle(true);
    }

    @Override
    public void markDirty() {
        // Only forces the next getText to re-read native data; no change mark is set.
        dirty = true;
    }

    @Override
    public M applyChanges(boolean newInstance) {
        // The bound media is applied first because this label drives its updates. The style blob
        // is then written, if change 8 is pending, before the inherited apply runs.
        if (boundMedia != null)
            boundMedia.applyChanges(false);
        serializeStyle(false);
        return super.applyChanges(newInstance);
    }

    @Override
    public void release() {
        boundMedia = null;
        // Clears the native binding to handle 0 before the superclass releases the object.
        native_setArrayData(2, 1, 0L);
        super.release();
    }

    public LabelObject bindMedia(VisualM media) {
        // Rebinding the same media is a no-op. The previous media has flag 16 removed and is
        // applied immediately, because applyChanges here only reaches the currently bound media.
        if (boundMedia != media) {
            if (boundMedia != null) {
                boundMedia.removeFlag(16L);
                boundMedia.changes.markChanged(1L);
                boundMedia.applyChanges(false);
            }
            boundMedia = media;
            // Passing null unbinds, stores handle 0 and removes this label's flag 16. A newly
            // bound media is only marked, and is applied on this label's next applyChanges.
            native_setArrayData(2, 1, media == null ? 0L : media.m_lNativeHandle);
            if (boundMedia != null) {
                addFlag(16L);
                boundMedia.addFlag(16L);
                boundMedia.changes.markChanged(1L);
            } else {
                removeFlag(16L);
            }
            changes.markChanged(3L);
        }
        return this;
    }

    /**
     * 获取从底层同步回来的数值，未同步时为行高
     */
    public float getText() {
        // Returns style.lineHeight until a serialization has happened, then the leading float of
        // the native blob, reading native data only when dirty is set.
        syncTextCache();
        return cache.cachedLineHeight;
    }

    public LabelObject clearStyle() {
        setItalic(false);
        // Only the italic flag and native slot 131074 are cleared; LabelStyle fields are
        // untouched, so the next serialization still sends them.
        native_setData(131074, null);
        return this;
    }

    /**
     * @param lineHeight 行高
     * @return {@literal this}
     * @see #setPosition(PointF)
     * @see #setSize(float)
     */
    public LabelObject setLineHeight(float lineHeight) {
        // Marks change 8 even when the value is unchanged, unlike the offset setters below.
        style.lineHeight = lineHeight;
        changes.markChanged(8L);
        return this;
    }

    /**
     * 设置字间距
     *
     * @see #setFont(String, boolean, boolean, boolean)
     * @see #setPosition(PointF)
     * @see #setSize(float)
     */
    public LabelObject setOffsetX(float offsetX) {
        if (offsetX != style.offsetX) {
            style.offsetX = offsetX;
            changes.markChanged(8L);
        }
        return this;
    }

    public LabelObject setOffsetY(float offsetY) {
        if (offsetY != style.offsetY) {
            style.offsetY = offsetY;
            changes.markChanged(8L);
        }
        return this;
    }

    /**
     * 设置字幕文字
     *
     * @param text 添加的字幕
     * @see #setFont(String, boolean, boolean, boolean)
     * @see #setPosition(PointF)
     * @see #setSize(float)
     */
    public LabelObject setText(CharSequence text) {
        // A null or empty text is stored as an empty string, so the blob never carries a null
        // text.
        style.text = TextUtils.isEmpty(text) ? "" : text.toString();
        changes.markChanged(8L);
        return this;
    }

    public LabelObject setBoundsSize(int width, int height) {
        // Modes by input: (300,0) gives 3, (300,200) gives 1, and anything else, such as (0,200)
        // or (300,-5), gives 0 with both sizes reset to 0. Because the stored sizes are then 0,
        // repeating (0,200) marks a change again.
        if (style.boundsWidth != width || style.boundsHeight != height) {
            style.boundsWidth = width;
            style.boundsHeight = height;
            if (width > 0 && height == 0)
                style.boundsMode = 3;
            else if (width > 0 && height > 0)
                style.boundsMode = 1;
            else {
                style.boundsMode = 0;
                style.boundsWidth = style.boundsHeight = 0;
            }
            changes.markChanged(8L);
        }
        return this;
    }

    /**
     * These bold and italic fields go into the blob and are independent of the object flags 8 and
     * 4 that setBold and setItalic toggle.
     */
    public LabelObject setFont(String fontPath, boolean bold, boolean italic, boolean underline) {
        style.fontName = fontPath;
        style.bold = bold;
        style.italic = italic;
        style.underline = underline;
        changes.markChanged(8L);
        return this;
    }

    /**
     * 开启背景颜色
     *
     * @param color RGB
     * @param alpha 透明度
     * @return {@literal this}
     */
    public LabelObject setBackgroundColor(int color, float alpha) {
        style.hasBackground = true;
        style.backgroundColor = color;
        style.backgroundAlpha = alpha;
        changes.markChanged(8L);
        return this;
    }

    /**
     * 文字阴影，偏移系数限制在[0,1]
     */
    public LabelObject setTextShadow(int color, float factorX, float factorY, float blur) {
        style.hasShadowOffset = true;
        // Offsets are clamped, so 1.4 becomes 1 and -0.2 becomes 0; blur and color are stored as
        // given.
        style.shadowFactorX = Math.min(1.0f, Math.max(0.0f, factorX));
        style.shadowFactorY = Math.min(1.0f, Math.max(0.0f, factorY));
        style.shadowBlur = blur;
        style.shadowColor = color;
        changes.markChanged(8L);
        return this;
    }

    /**
     * @param align         水平对齐方式，范围[0,2]
     * @param verticalAlign 垂直对齐方式，范围[0,2]
     * @return {@literal this}
     */
    public LabelObject setAlignment(int align, int verticalAlign) {
        // Each axis is validated separately: (1,5) updates only the horizontal alignment, and
        // changed is true if either axis actually differs.
        boolean changed = false;
        if (align >= 0 && align <= 2) {
            changed = style.horizontalAlign != align;
            style.horizontalAlign = align;
        }
        if (verticalAlign >= 0 && verticalAlign <= 2) {
            changed = changed || style.verticalAlign != verticalAlign;
            style.verticalAlign = verticalAlign;
        }
        if (changed)
            changes.markChanged(8L);
        return this;
    }

    /**
     * 设置字体颜色
     */
    public LabelObject setTextColor(int color) {
        style.textColor = color;
        changes.markChanged(8L);
        return this;
    }

    /**
     * 设置字体风格
     *
     * @param styleMode 0 或 1，其它值忽略
     */
    public LabelObject setStyleMode(int styleMode) {
        // Values outside 0..1 and the current mode are both ignored without marking a change.
        if ((styleMode < 0 || styleMode > 1) || styleMode == style.styleMode)
            return this;

        style.styleMode = styleMode;
        changes.markChanged(8L);
        return this;
    }

    /**
     * 区域最大行数
     */
    public LabelObject setMaxLines(int max) {
        // No range check on max; hasMaxLines is set and stays true for this style.
        style.hasMaxLines = true;
        style.maxLines = max;
        changes.markChanged(8L);
        return this;
    }

    public LabelObject setShadow(ShadowTextStyle style) {
        // Stores the caller's object itself, so later edits to it reach the next serialization but
        // do not mark change 8 themselves.
        this.style.shadow = style;
        changes.markChanged(8L);
        return this;
    }

    public LabelObject setHighlight(ColorTriple highlight) {
        style.highlight = highlight;
        changes.markChanged(8L);
        return this;
    }

    /**
     * 设置加粗
     */
    public LabelObject setBold(boolean enable) {
        // Uses object flag 8; setItalic uses flag 4 and setLooping flag 32, and each marks change
        // 8 only on an actual toggle.
        boolean useBold = hasFlag(8L);
        if (useBold != enable) {
            if (enable)
                addFlag(8L);
            else
                removeFlag(8L);
            changes.markChanged(8L);
        }
        return this;
    }

    /**
     * 设置倾斜
     */
    public LabelObject setItalic(boolean enable) {
        boolean useBold = hasFlag(4L);
        if (enable != useBold) {
            if (enable)
                addFlag(4L);
            else
                removeFlag(4L);
            changes.markChanged(8L);
        }
        return this;
    }

    public LabelObject setLooping(boolean enable) {
        boolean useBold = hasFlag(32L);
        if (enable != useBold) {
            if (enable)
                addFlag(32L);
            else
                removeFlag(32L);
            changes.markChanged(8L);
        }
        return this;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Read after the superclass state, matching the order in writeToParcel; the cast requires
        // the serialized object to be a LabelStyle.
        style = (LabelStyle) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(style);
    }

    public static final Parcelable.Creator<LabelObject> CREATOR = new Parcelable.Creator<LabelObject>() {
        @Override
        public LabelObject createFromParcel(Parcel in) {
            return new LabelObject(in);
        }

        @Override
        public LabelObject[] newArray(int size) {
            return new LabelObject[size];
        }
    };

    /**
     * 字幕样式
     */
    private static class LabelStyle implements Serializable {
        String fontName;
        String text;
        boolean italic;
        boolean bold;
        boolean underline;
        int styleMode = 0;
        int textColor = 0xffffffff;
        int horizontalAlign;
        int verticalAlign;
        float offsetX;
        float offsetY;
        int maxLines;
        boolean hasMaxLines;
        int boundsWidth;
        int boundsHeight;
        int boundsMode;
        float backgroundAlpha;
        boolean hasBackground;
        int backgroundColor;
        int shadowColor;
        boolean hasShadowOffset;
        float shadowFactorX;
        float shadowFactorY;
        float shadowBlur;
        private ShadowTextStyle shadow;// 区域阴影
        long renderTime;
        float lineHeight = 60;
        private ColorTriple highlight;

        /**
         * Layout: stop count, then color and factor per stop, the gradient flag, three angle
         * values (0.5 each if fewer than three are present), and the outline width.
         */
        private void writeGradient(StyleCodec.Session os, GradientStyle gradient) {
            os.writeInt(gradient.colors.size());
            for (ColorStop stop : gradient.colors) {
                os.writeInt(stop.color);
                os.writeFloat(stop.factor);
            }
            os.writeBoolean(gradient.gradient);
            if (gradient.angleFactors.size() >= 3) {
                os.writeFloat(gradient.angleFactors.get(0));
                os.writeFloat(gradient.angleFactors.get(1));
                os.writeFloat(gradient.angleFactors.get(2));
            } else {
                os.writeFloat(0.5f);
                os.writeFloat(0.5f);
                os.writeFloat(0.5f);
            }
            os.writeFloat(gradient.outlineWidth);
        }

        /**
         * The write order is name, offset x, offset y, scale, color, which differs from the
         * constructor's parameter order.
         */
        private void writeDiff(StyleCodec.Session os, DiffStyle diffConfig) {
            os.writeString(diffConfig.name);
            os.writeFloat(diffConfig.offset.x);
            os.writeFloat(diffConfig.offset.y);
            os.writeFloat(diffConfig.scale);
            os.writeInt(diffConfig.color);
        }

        private void writeShadowLayer(StyleCodec.Session os, ShadowLayer sl) {
            os.writeFloat(sl.radius);
            os.writeFloat(sl.dx);
            os.writeFloat(sl.dy);
            // A presence boolean precedes the optional text style, so a reader must check it
            // before expecting gradient data.
            if (sl.style != null) {
                os.writeBoolean(true);
                writeGradient(os, sl.style.normal);
                os.writeInt(sl.style.outlines.size());
                for (GradientStyle gs : sl.style.outlines) writeGradient(os, gs);
                os.writeBoolean(sl.style.diffConfig != null);
                if (sl.style.diffConfig != null) writeDiff(os, sl.style.diffConfig);
            } else {
                os.writeBoolean(false);
            }
        }

        /**
         * Field order is fixed and must match the native reader. Plain booleans are written as
         * bytes, while optional sections (shadow, its diff style, highlight) are each preceded by
         * a presence boolean. The shadow section ends with the layer count and the layers.
         */
        protected void write(StyleCodec.Session os) {
            os.writeInt(boundsMode);
            os.writeInt(boundsWidth);
            os.writeInt(boundsHeight);
            os.writeString(text);
            os.writeFloat(lineHeight);
            os.writeInt(textColor);
            os.writeString(fontName);
            os.writeByte((byte) (bold ? 1 : 0));
            os.writeByte((byte) (italic ? 1 : 0));
            os.writeByte((byte) (underline ? 1 : 0));
            os.writeByte((byte) (hasBackground ? 1 : 0));
            os.writeInt(backgroundColor);
            os.writeFloat(backgroundAlpha);
            os.writeByte((byte) (hasShadowOffset ? 1 : 0));
            os.writeFloat(shadowFactorX);
            os.writeFloat(shadowFactorY);
            os.writeFloat(shadowBlur);
            os.writeInt(shadowColor);
            os.writeByte((byte) (hasMaxLines ? 1 : 0));
            os.writeInt(maxLines);
            os.writeInt(styleMode);
            os.writeInt(horizontalAlign);
            os.writeInt(verticalAlign);
            os.writeFloat(offsetX);
            os.writeFloat(offsetY);
            os.writeLong(renderTime);
            os.writeBoolean(shadow != null);
            if (shadow != null) {
                writeGradient(os, shadow.normal);
                os.writeInt(shadow.outlines.size());
                for (GradientStyle gs : shadow.outlines) writeGradient(os, gs);
                os.writeBoolean(shadow.diffConfig != null);
                if (shadow.diffConfig != null) writeDiff(os, shadow.diffConfig);

                os.writeInt(shadow.layers.size());
                for (ShadowLayer sl : shadow.layers) writeShadowLayer(os, sl);
            }
            os.writeBoolean(highlight != null);
            if (highlight != null) {
                os.writeInt(highlight.fill);
                os.writeInt(highlight.border);
                os.writeInt(highlight.glow);
            }
        }

        protected LabelStyle() {}
    }

    /**
     * 将样式同步到native
     *
     * @param forceSerialize 是否强制同步
     */
    private void serializeStyle(boolean forceSerialize) {
        boolean serializeStyle = forceSerialize || changes.hasChanged(8);
        if (!serializeStyle)
            return;
        // The session is closed only after toBytes has produced the blob.
        StyleCodec.Session session = StyleCodec.Session.create();
        // The render time is stamped on every serialization, so the blob always carries the
        // current value from getRenderTime(0).
        style.renderTime = getRenderTime(0);
        style.write(session);
        native_setData(0x10007, session.toBytes());
        session.close();
        dirty = true;
    }

    /**
     * 懒加载 减少同步底层的消耗
     */
    private void syncTextCache() {
        // The first call seeds the cache with the style's line height (60 by default), which is
        // what getText returns before any serialization.
        if (cache == null) {
            cache = new TextCache();
            cache.cachedLineHeight = style.lineHeight;
        }

        if (!dirty)
            return;

        // Resets to the Java line height first, so an empty or null native blob still yields a
        // defined value.
        cache.cachedLineHeight = style.lineHeight;
        byte[] by = native_getByteArray(0x10007);
        if (by != null && by.length > 0) {
            StyleCodec.Session session = StyleCodec.Session.create();
            session.load(by, 0, by.length);
            cache.cachedLineHeight = session.readFloat();
            session.close(); // 关闭
        }

        dirty = false;
    }

    /**
     * 填充色、描边色、描边宽度
     */
    public static class GradientStyle implements Serializable {
        public final List<ColorStop> colors;
        public boolean gradient;
        public float outlineWidth;
        private Vector<Float> angleFactors;

        /**
         * Defaults: no stops, gradient on, outline 0.2, angle 0 centered at (0.5, 0.5).
         */
        public GradientStyle() {

            colors = new ArrayList<>();
            angleFactors = new Vector<>(3);
            gradient = true;
            outlineWidth = 0.2f;
            setColorAngleFactor(0, 0.5f, 0.5f);
        }

        /**
         * @param color 填充色
         */
        public GradientStyle(int color) {
            this(color, 0.2f);
        }

        /**
         * @param color        填充色
         * @param outlineWidth 描边宽度
         */
        public GradientStyle(int color, float outlineWidth) {
            this(color, outlineWidth, 0);
        }

        /**
         * @param color        填充色
         * @param outlineWidth 描边宽度
         * @param angle        渐变角度
         */
        public GradientStyle(int color, float outlineWidth, float angle) {
            this();
            // A single stop at factor 0 carries the fill color.
            colors.add(new ColorStop(color, 0));
            this.outlineWidth = outlineWidth;
            setColorAngleFactor(angle, 0.5f, 0.5f);
        }

        /**
         * 设置渐变角度，中心为[0.5, 0.5]
         */
        public GradientStyle setColorAngleFactor(float angle) {
            setColorAngleFactor(angle, 0.5f, 0.5f);
            return this;
        }

        /**
         * 设置渐变角度和渐变中心
         *
         * @param angle   角度
         * @param centerX 中心x
         * @param centerY 中心y
         */
        public GradientStyle setColorAngleFactor(float angle, float centerX, float centerY) {
            // Clearing first keeps exactly three entries (angle, center x, center y), which
            // writeGradient and copyFrom rely on.
            angleFactors.clear();
            angleFactors.add(angle);
            angleFactors.add(centerX);
            angleFactors.add(centerY);
            return this;
        }

        public GradientStyle addColor(int color, float factor) {
            colors.add(new ColorStop(color, factor));
            return this;
        }

        /**
         * Stops are copied into new ColorStop objects, and the angle entries are read by index 0
         * to 2 from the source.
         */
        protected GradientStyle copyFrom(GradientStyle style) {
            colors.clear();
            for (ColorStop stop : style.colors) {
                colors.add(new ColorStop(stop));
            }
            gradient = style.gradient;
            setColorAngleFactor(style.angleFactors.get(0), style.angleFactors.get(1), style.angleFactors.get(2));
            outlineWidth = style.outlineWidth;

            return this;
        }

        public GradientStyle setColor(int color) {
            // Replaces all existing stops with one stop at factor 0.
            this.colors.clear();
            this.addColor(color, 0);
            return this;
        }

        public GradientStyle setGradient(boolean gradient) {
            this.gradient = gradient;
            return this;
        }

        public GradientStyle setOutlineWidth(float outlineWidth) {
            this.outlineWidth = outlineWidth;
            return this;
        }
    }

    /**
     * 渐变中的一个颜色点
     *
     * @see GradientStyle
     */
    public static class ColorStop implements Serializable {
        public final int color;
        public final float factor;

        /**
         * @param color 渐变的颜色
         */
        public ColorStop(int color) {
            this.color = color;
            this.factor = 0;
        }

        /**
         * @param color  渐变的颜色
         * @param factor 渐变的位置
         * @see GradientStyle
         */
        public ColorStop(int color, float factor) {
            this.color = color;
            this.factor = factor;
        }

        private ColorStop(ColorStop colorStop) {
            this.color = colorStop.color;
            this.factor = colorStop.factor;
        }
    }

    /**
     * offset is transient because PointF is not Serializable; the custom hooks carry it as two
     * floats.
     */
    public static class DiffStyle implements Serializable {
        public final String name;
        public transient PointF offset = new PointF(1, 1);
        private int color;
        public float scale;

        // PointF is not Serializable, so the offset is written as two floats.
        private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
            out.defaultWriteObject();
            out.writeFloat(offset.x);
            out.writeFloat(offset.y);
        }

        private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
            in.defaultReadObject();
            // defaultReadObject leaves the transient offset unset, so it is rebuilt here from the
            // two floats written after the default fields.
            offset = new PointF(in.readFloat(), in.readFloat());
        }

        private DiffStyle(DiffStyle diffStyle) {
            this(diffStyle.name, diffStyle.offset.x, diffStyle.offset.y, diffStyle.color, diffStyle.scale);
        }

        public DiffStyle(String name, float factorX, float factorY, int color, float scale) {
            this.name = name;
            this.scale = scale;
            this.color = color;
            this.offset.set(factorX, factorY);
        }
    }

    /**
     * 文字样式：常规样式、描边及 DiffStyle
     */
    public static class TextStyle implements Serializable {
        public final GradientStyle normal;
        public final List<GradientStyle> outlines;
        public DiffStyle diffConfig;

        public TextStyle() {
            normal = new GradientStyle();
            outlines = new ArrayList<>();
        }

        public TextStyle(int color) {
            this();
            this.normal.colors.add(new ColorStop(color));
        }

        /**
         * Copies normal, every outline and the diff style into new objects, so a ShadowLayer keeps
         * its style even if the caller later edits the original.
         */
        private TextStyle(TextStyle textStyle) {
            this();

            normal.copyFrom(textStyle.normal);
            for (GradientStyle gs : textStyle.outlines) {
                outlines.add(new GradientStyle().copyFrom(gs));
            }

            DiffStyle diff = textStyle.diffConfig;
            if (diff != null) {
                diffConfig = new DiffStyle(diff);
            }
        }
    }

    /**
     * Copies the given text style at construction; with null, the layer is written with a false
     * presence flag and no style data.
     */
    private static class ShadowLayer implements Serializable {
        private float radius;
        private float dx;
        private float dy;
        private TextStyle style;

        public ShadowLayer(float radius, float dx, float dy, TextStyle style) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            if (style != null)
                this.style = new TextStyle(style);
        }
    }

    /**
     * 带多层阴影的文字样式
     */
    public static class ShadowTextStyle extends TextStyle {
        /**
         * Written in list order after the shadow's diff style.
         */
        private final List<ShadowLayer> layers;

        public ShadowTextStyle() {
            super();
            layers = new ArrayList<>();
        }

        public ShadowTextStyle(int color) {
            super(color);
            layers = new ArrayList<>();
        }

        public ShadowTextStyle addShadowLayer(float radius, float dx, float dy) {
            return addShadowLayer(radius, dx, dy, null);
        }

        public ShadowTextStyle setShadowLayer(float radius, float dx, float dy) {
            return setShadowLayer(radius, dx, dy, null);
        }

        /**
         * 增加一层阴影
         *
         * @param radius 阴影模糊半径
         * @param dx     阴影x轴偏移大小
         * @param dy     阴影y轴偏移大小
         */
        public ShadowTextStyle addShadowLayer(float radius, float dx, float dy, TextStyle textStyle) {
            layers.add(new ShadowLayer(radius, dx, dy, textStyle));
            return this;
        }

        /**
         * 只保留设置的一层阴影
         *
         * @param radius 阴影模糊半径
         * @param dx     阴影x轴偏移大小
         * @param dy     阴影y轴偏移大小
         */
        public ShadowTextStyle setShadowLayer(float radius, float dx, float dy, TextStyle textStyle) {
            // Replaces every existing layer with the single new one.
            layers.clear();
            layers.add(new ShadowLayer(radius, dx, dy, textStyle));
            return this;
        }

        /**
         * 取消阴影
         */
        public ShadowTextStyle disableShadow() {
            layers.clear();
            return this;
        }
    }

    private static class TextCache implements Serializable {
        private float cachedLineHeight;
    }

    public static class ColorTriple implements Serializable {
        /**
         * Serialized in the order fill, border, glow when a highlight is set.
         */
        private int fill, border, glow;

        public ColorTriple(int fill, int border, int glow) {
            this.fill = fill;
            this.border = border;
            this.glow = glow;
        }
    }
}
