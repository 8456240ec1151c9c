/*
 * Wraps an image source given as raw bytes with a pixel size, a file path, or a single color
 * packed into a 1x1 four-byte buffer, and keeps its data, scale and alpha in numbered native slots
 * through the inherited native accessors. updateLayout fits the image's aspect ratio into the
 * output frame according to the fit mode and passes the resulting rectangle on as the show
 * rectangle. For the two zoom animations it also builds a second rectangle scaled by 1.05 about
 * the frame center, then calls the superclass last. getDuration divides the inherited duration by
 * the stored scale. The slot-0 bytes are parceled after the superclass state, and reading must
 * follow the same order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.Arrays;

public class ImageObject extends VisualM {

    /**
     * Reused by every updateLayout call and holds the computed rectangle in output pixels; it is
     * not copied by the copy constructor because updateLayout rebuilds it.
     */
    private final Rect bounds = new Rect();

    protected ImageObject() {}

    public ImageObject(int type) {
        // 未指定时使用默认解码库类型
        if (type <= 0)
            type = 4000;
        setLibraryType(type);
    }

    @Override
    public M clone() {
        return new ImageObject(this);
    }

    @Override
    public void setLibraryType(int type) {
        super.setLibraryType(type);
    }

    @Override
    protected int getMediaKind() {
        return 2;
    }

    public ImageObject(ImageObject src) {
        super(src);
    }

    /**
     * 构造图片素材对象
     *
     * @param type   解码库类型
     * @param width  数据原始宽
     * @param height 数据原始高
     */
    public ImageObject(int type, int width, int height) {
        this(type, null, width, height);
    }

    /**
     * 构造图片素材对象
     *
     * @param type  解码库类型
     * @param data  图片数据
     * @param width 数据原始宽
     * @param height 数据原始高
     */
    public ImageObject(int type, byte[] data, int width, int height) {
        // Chains to the no-arg constructor rather than this(type), so the fallback to 4000 for
        // type <= 0 does not apply here; the type reaches the object only through setRawData.
        this();
        setWidth(width);
        setHeight(height);
        setRawData(type, data);
    }

    /**
     * 构造图片素材对象
     *
     * @param path   文件路径
     * @param type   解码库类型
     * @param width  数据原始宽
     * @param height 数据原始高
     */
    public ImageObject(String path, int type, int width, int height) {
        // this(type) applies the 4000 fallback for a non-positive type, and the animation type is
        // forced to STATIC regardless of earlier state.
        this(type);
        setWidth(width);
        setHeight(height);
        setPath(path);
        setAnimationType(AnimationType.STATIC);
    }

    @Override
    protected int getDuration(final boolean ignoreScale) {
        // A scale of 0 would divide by zero, so the unscaled duration is returned instead.
        // Example: setScale(2) stores 200, getScale returns 2.0, and a base duration of 4000
        // becomes 2000.
        if (ignoreScale || getScale() == 0)
            return super.getDuration(ignoreScale);
        return (int) (super.getDuration(false) / getScale());
    }

    /**
     * 重新计算图片显示范围（适应不同ratio的背景）
     */
    @Override
    public void updateLayout(int width, int height, EnhanceVideoEditor editor) {
        // Starts from the full frame, which stays the result when the fit mode is 0 or the rounded
        // ratios already match.
        bounds.set(0, 0, width, height);
        boolean needUpdate = false;
        float ratio = getAspectRatio();
        int animationMode = getFitMode();
        if (animationMode != 0) {
            if (M.roundRatio(ratio) != M.roundRatio(width / (float) height)) {
                if (animationMode == 2) {
                    M.fitFullscreen(ratio, width, height, bounds);
                } else {
                    // Letterbox case. For a 1920x1080 frame and ratio 1.0, pw is 1080, so bounds
                    // become 420..1500 at full height. For a 1080x1920 frame and ratio 16/9, pw is
                    // 3413 > 1080, so ph is 607 and bounds become 0..1080 by 656..1263.
                    int pw = Math.round(ratio * height);
                    if (width >= pw) {
                        bounds.left = (width - pw) / 2;
                        bounds.right = bounds.left + pw;

                        bounds.top = 0;
                        bounds.bottom = height;
                    } else {
                        int ph = (int) (width / ratio);
                        bounds.left = 0;
                        bounds.right = width;

                        bounds.top = (height - ph) / 2;
                        bounds.bottom = bounds.top + ph;
                    }
                }
            }
            // Set for any nonzero fit mode even when the ratios matched, so the show rectangle is
            // then reset to the full frame.
            needUpdate = true;
        }
        if (needUpdate) {
            setShowRectangle(bounds, null);
        }

        if (getAnimationType() == AnimationType.ZOOM_OUT) {
            RectF ninerect = new RectF(bounds);
            RectF endNinerect = new RectF();

            M.matrix.reset();
            // For a full 1920x1080 frame, scaling about (960,540) gives -48,-27 to 1968,1107;
            // ZOOM_OUT ends on this larger rectangle and ZOOM_IN starts from it.
            M.matrix.setScale(1.05f, 1.05f, (float) width / 2, (float) height / 2);
            M.matrix.mapRect(endNinerect, ninerect);

            setShowRectF(ninerect, endNinerect);
        } else if (getAnimationType() == AnimationType.ZOOM_IN) {
            RectF ninerect = new RectF(bounds);
            RectF startNinerect = new RectF();

            M.matrix.reset();
            M.matrix.setScale(1.05f, 1.05f, (float) width / 2, (float) height / 2);
            M.matrix.mapRect(startNinerect, ninerect);

            setShowRectF(startNinerect, ninerect);
        }
        super.updateLayout(width, height, editor);
    }

    /**
     * 重置图片的数据
     *
     * @param data  图片数据
     * @param width 图片宽
     * @param height 图片高
     */
    public ImageObject setImageData(byte[] data, int width, int height) {
        // Arrays.equals treats two nulls as equal, so passing identical data leaves the path, size
        // and change marks untouched.
        byte[] oldData = native_getByteArray(0);
        if (!Arrays.equals(oldData, data)) {
            setPath((String) null);
            setWidth(width);
            setHeight(height);
            native_setData(0, data);
            changes.markChanged(3L);
        }
        return this;
    }

    /**
     * Little-endian split: 0xFF112233 becomes {0x33, 0x22, 0x11, 0xFF}.
     */
    private byte[] intToBytes(int i) {
        byte[] res = new byte[4];
        res[0] = (byte) (i & 0xFF);
        res[1] = (byte) ((i >> 8) & 0xFF);
        res[2] = (byte) ((i >> 16) & 0xFF);
        res[3] = (byte) (i >> 24 & 0xFF);
        return res;
    }

    /**
     * 图片缩放值，范围[0.1,100]
     */
    public float getScale() {
        // Only the low 16 bits of slot 19 are used; the largest accepted scale, 100, is stored as
        // 10000 and fits, while 0.1 is stored as 10.
        return (native_getLong(19) & 0xffffL) / 100f;
    }

    /**
     * 照片缩放
     *
     * @param scale 范围[0.1,100]
     */
    public boolean setScale(float scale) {
        if (scale >= 0.1 && scale <= 100) {
            // The cast truncates, so 0.155 is stored as 15 and reads back as 0.15; out-of-range
            // values leave the stored scale unchanged.
            native_setData(19, (long) (scale * 100));
            return true;
        }
        return false;
    }

    public void setFlagEnabled(boolean flag) {
        if (flag)
            addFlag(8L);
        else
            removeFlag(8L);
    }

    public void setAlpha(int alpha) {
        native_setData(23, alpha);
    }

    /**
     * 图片设置背景颜色
     *
     * @param color 颜色
     * @return this
     */
    public ImageObject setColor(int color) {
        // Goes through setImageData, so setting the same color twice marks no change, and the path
        // is cleared.
        return setImageData(intToBytes(color), 1, 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(native_getByteArray(0));
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        byte[] bytes = in.createByteArray();
        native_setData(0, bytes);
    }

    public static final Parcelable.Creator<ImageObject> CREATOR = new Parcelable.Creator<ImageObject>() {
        @Override
        public ImageObject createFromParcel(Parcel in) {
            // Uses the protected constructor so no default type is applied; everything comes from
            // readFromParcel.
            ImageObject res = new ImageObject();
            res.readFromParcel(in);
            return res;
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };
}
