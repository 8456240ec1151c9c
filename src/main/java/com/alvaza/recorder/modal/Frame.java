/*
 * Wraps an engine VisualM as a preview frame, with static factories that build the VisualM for
 * image, AeFrame, blend, particle, watermark and filter frames. Geometry, mirror, flip and filter
 * changes reach the VisualM through runOnPreviewThread. That method applies a change at once on
 * the preview handler's looper and otherwise posts it there. FilterFrame keeps its filters in one
 * ordered list inside FilterConfig and resends the whole list through applyFilters after each
 * change. detach only removes the frame from the preview, release only releases the VisualM, and
 * destroy does both in that order.
 */
package com.alvaza.recorder.modal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.RecorderManager;
import com.alvaza.recorder.RecorderPreviewUtil;
import com.alvaza.recorder.api.RecorderConfig;

import assets.AssetLoader;
import effect.WatermarkHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Frame {

    private GroupFrame parentFrame;

    protected final VisualM internalFrame;

    protected final RecorderPreviewUtil previewUtil;

    protected Frame(final VisualM internalFrame, RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
        this.internalFrame = internalFrame;
        // An empty clip rect defaults to the full output video size. Off the preview thread, that
        // default is posted and lands later.
        if (internalFrame.getClipRect().isEmpty()) {
            setClipRect(new Rect(0, 0, getRecorderConfig().getVideoWidth(), getRecorderConfig().getVideoHeight()));
        }
    }

    public static Frame createImageFrame(int width, int height, RecorderPreviewUtil previewUtil) {
        return new Frame(new ImageObject(0, width, height), previewUtil);
    }

    public static AeFrame createAeFrame(int width, int height, RecorderPreviewUtil previewUtil) {
        return new AeFrame(new ImageObject(2000, width, height), previewUtil);
    }

    /**
     * 创建混合特效
     */
    public static Frame createBlendFrame(int blendType, int blendTemplateId
            , int blendColor, RecorderPreviewUtil previewUtil) {
        BlendVisualM blend = new BlendVisualM(0, blendType);
        blend.setTemplateId(blendTemplateId);
        blend.setColor(blendColor);
        return new Frame(blend, previewUtil);
    }

    /**
     * 创建粒子特效
     */
    public static Frame createParticleFrame(ParticleEffect particleEffect, RecorderPreviewUtil previewUtil) {
        return new Frame(particleEffect, previewUtil);
    }

    /**
     * Decodes the watermark asset into a bitmap and copies its pixels into a heap byte buffer for
     * a new ImageObject. WatermarkHelper then places it using the output video size and the bitmap
     * size. The stream is closed even if decoding throws, and an IOException or an undecodable
     * image yields null.
     */
    public static Frame createWatermarkFrame(Context context, Watermark watermark, RecorderPreviewUtil previewUtil) {
        try {
            InputStream fileStream = AssetLoader.open(context, watermark.getPath());
            Bitmap bm;
            try {
                bm = BitmapFactory.decodeStream(fileStream);
            } finally {
                fileStream.close();
            }
            if (bm != null) {
                try {
                    ByteBuffer dst = ByteBuffer.allocate(bm.getByteCount());
                    bm.copyPixelsToBuffer(dst);
                    ImageObject waterImg = new ImageObject(
                            1004, dst.array(), bm.getWidth(), bm.getHeight());

                    WatermarkHelper.apply(watermark,
                            new BaseVirtual.Size(RecorderManager.getInstance().getConfig().getVideoWidth()
                                    , RecorderManager.getInstance().getConfig().getVideoHeight()), bm.getWidth(), bm.getHeight(), waterImg);
                    return new Frame(waterImg, previewUtil);
                } finally {
                    // Recycling runs after the Frame is built, because finally executes once the
                    // return value has been computed.
                    bm.recycle();
                }
            }
        } catch (IOException e) {
        }

        return null;
    }

    public int getWidth() {
        return internalFrame.getWidth();
    }

    public int getHeight() {
        return internalFrame.getHeight();
    }

    public VisualM getVisualM() {
        return internalFrame;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            internalFrame.release();
        } finally {
            super.finalize();
        }
    }

    /**
     * GroupFrame.createGroup sets this, and CameraMedia.attach reads it to find the group.
     */
    protected void setParent(GroupFrame frame) {
        this.parentFrame = frame;
    }

    public GroupFrame getParentFrame() {
        return parentFrame;
    }

    /**
     * The Rect is captured by reference, so when the task is posted, any changes made to it before
     * the task runs are what the VisualM receives.
     */
    public Frame setClipRect(final Rect clipRect) {
        runOnPreviewThread(new Runnable() {
            @Override
            public void run() {
                internalFrame.setClipRect(clipRect, null);
            }
        });

        return this;
    }

    public Frame setCropRect(final Rect cropRect) {
        runOnPreviewThread(new Runnable() {
            @Override
            public void run() {
                internalFrame.setCropRect(cropRect, null);
            }
        });
        return this;
    }

    public Frame setAngle(final int angle) {
        runOnPreviewThread(new Runnable() {
            @Override
            public void run() {
                internalFrame.setAngle(angle);
            }
        });

        return this;
    }

    public Frame setPosition(final int left,final int top) {
        runOnPreviewThread(new Runnable() {
            @Override
            public void run() {
                internalFrame.setPosition(left, top);
            }
        });
        return this;
    }

    public Frame setMirrored(final boolean mirrored) {
        runOnPreviewThread(new Runnable() {
            @Override
            public void run() {
                internalFrame.setMirrored(mirrored);
            }
        });
        return this;
    }

    /**
     * The first config replaces the filter chain and the rest are appended in list order. Filters
     * are then updated once. A null or empty list resets them. The list is copied when this is
     * called, before the task runs.
     */
    protected Frame applyFilters(final List<VisualFilterConfig> filterConfigs) {
        final List<VisualFilterConfig> configs = filterConfigs == null
                ? null : new ArrayList<VisualFilterConfig>(filterConfigs);
        runOnPreviewThread(new Runnable() {
            @Override
            public void run() {
                if (configs != null && configs.size() > 0) {
                    // do first
                    VisualFilterConfig conf0 = configs.get(0);

                    // The list copy is shallow, so each config is built only when the task runs,
                    // and edits made to a config object before then, such as a new strength, are
                    // included.
                    VisualM.EffectInfo filterObj = conf0.build();
                    internalFrame.setFilter(filterObj.type, filterObj, true);

                    // do others
                    for (int i = 1; i < configs.size(); ++i) {
                        VisualFilterConfig config = configs.get(i);
                        VisualM.EffectInfo obj = config.build();
                        internalFrame.addFilter(obj.type, obj);
                    }

                    internalFrame.updateFilters();
                } else {
                    internalFrame.resetFilters(0);
                }
            }
        });
        return this;
    }

    @Override
    public String toString() {
        return "Frame{" +
                "mProgress=" + mProgress +
                ", previewUtil=" + previewUtil +
                ", mFrameParent=" + parentFrame +
                ", mInternalFrame=" + internalFrame +
                '}';
    }

    private float mProgress;

    /**
     * Unlike the geometry setters, this stores the value on the calling thread and calls
     * previewUtil.updateFrame directly.
     */
    public void setProgress(float mProgress) {
        this.mProgress = mProgress;
        this.previewUtil.updateFrame(this);
    }

    public float getProgress() {
        return mProgress;
    }

    public int getDuration() {
        return internalFrame.getDuration();
    }

    public boolean isReady() {
        return internalFrame.isReady();
    }

    protected void runOnPreviewThread(Runnable r) {
        // The handler's looper is compared with the current thread's looper. On the preview thread
        // the task runs now, ahead of any tasks still queued; from other threads it is posted to
        // the end of the queue.
        if (previewUtil.getHandler().getLooper() == Looper.myLooper()) {
            r.run();
        } else {
            previewUtil.getHandler().post(r);
        }
    }

    public void release(){
        if(internalFrame != null) {
            internalFrame.release();
        }
    }

    public void detach(){
        previewUtil.removeFrame(this);
    }

    public void destroy(){
        previewUtil.removeFrame(this);
        release();
    }

    private RecorderConfig getRecorderConfig(){
        return RecorderManager.getInstance().getConfig();
    }

    public static class FilterFrame extends Frame {
        /**
         * configs is the ordered chain given to applyFilters, and filter, skinBeauty,
         * faceAdjustment, faceAdjustmentExtra and toneList point at entries in it so that each can
         * be found, replaced or removed. Example: enableSkinBeauty(true) followed by
         * setFaceAdjustment(f) gives [faceAdjustment, skinBeauty], and a later setFilter appends
         * after them.
         */
        private FilterConfig config = new FilterConfig();

        FilterFrame(VisualM internalFrame, RecorderPreviewUtil previewUtil) {
            super(internalFrame, previewUtil);
            setEffectFlags(RecorderManager.getInstance().isFlipX(), RecorderManager.getInstance().isFlipY());
            internalFrame.setRealTime(true);
        }

        public static FilterFrame createFilterFrame(int width, int height, RecorderPreviewUtil previewUtil) {
            return new FilterFrame(new ImageObject(1006, width, height), previewUtil);
        }

        public void setFilterStrength(float strength) {
            // Strength applies only once a filter is set. It changes that config in place and
            // resends the whole chain.
            if (config.filter != null) {
                config.filter.setDefaultValue(strength);
                applyFilters(config.configs);
            }
        }

        public FilterFrame setEffectFlags(final boolean flipX, final boolean flipY) {
            runOnPreviewThread(new Runnable() {
                @Override
                public void run() {
                    internalFrame.setFlip(flipX, flipY);
                }
            });
            return this;
        }

        public FilterConfig getFilterConfig() {
            return config;
        }

        public FilterFrame setSkinBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
            // Values are copied into the existing entry, so nothing happens until
            // enableSkinBeauty(true) has created that entry.
            if (config.skinBeauty != null) {
                config.skinBeauty.copyValue(skinBeauty);
                applyFilters(config.configs);
            }

            return this;
        }

        public FilterFrame enableSkinBeauty(boolean enable) {
            // Enabling inserts a default entry at the front only once, and enabling again still
            // resends the chain. Disabling when it is already off returns without resending.
            if (enable) {
                if (config.skinBeauty == null) {
                    config.skinBeauty = new VisualFilterConfig.SkinBeauty();
                    config.configs.add(0, config.skinBeauty);
                }
            } else {
                if (config.skinBeauty != null) {
                    config.configs.remove(config.skinBeauty);
                    config.skinBeauty = null;
                } else {
                    return this;
                }
            }

            applyFilters(config.configs);
            return this;
        }

        public void setFilterFile(Context context, String path) {
            // The previous filter is always dropped. If the path does not exist, no new filter is
            // added, so the chain is resent without one.
            if (config.filter != null) {
                config.configs.remove(config.filter);
                config.filter = null;
            }

            if (FileUtils.isExist(context, path)) {
                config.filter = new VisualFilterConfig(path);
                config.configs.add(config.filter);
            }

            applyFilters(config.configs);
        }

        public void setFilter(Context context, VisualFilterConfig filterConfig) {
            // A null config just clears the filter. The config object is stored as given, so later
            // edits to it reach the next applyFilters.
            if (config.filter != null) {
                config.configs.remove(config.filter);
            }

            config.filter = filterConfig;
            if (config.filter != null) {
                config.configs.add(config.filter);
            }

            applyFilters(config.configs);
        }

        public void setToneList(Context context, List<VisualFilterConfig> list) {
            if (config.toneList != null) {
                // Inside this loop the variable config shadows the field, so the field is reached
                // through this.config.
                for (VisualFilterConfig config : config.toneList) {
                    this.config.configs.remove(config);
                }
                config.toneList.clear();
            } else {
                config.toneList = new ArrayList<VisualFilterConfig>();
            }

            if (list != null) {
                // Invalid entries are logged and skipped, and valid ones are appended after all
                // existing entries. A null list just clears the tones.
                for (VisualFilterConfig configChecked : list) {
                    boolean isValid = configChecked.isValid();
                    if (isValid) {
                        config.toneList.add(configChecked);
                    } else {
                        LogUtil.d("Frame", "setToneList: isvalid ," + configChecked);
                    }
                }
            }

            if (config.toneList != null && config.toneList.size() > 0) {
                config.configs.addAll(config.toneList);
            }

            applyFilters(config.configs);
        }

        /**
         * 设置美颜参数
         */
        public FilterFrame setFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
            // A copy is stored, so later changes to the caller's object need another call. An
            // existing entry takes the new values and is put back at the front if it is missing
            // from the list. Passing null removes the entry, and passing null when none is set
            // does nothing.
            if (faceAdjustment != null) {
                if (config.faceAdjustment != null) {
                    config.faceAdjustment.copyValue(faceAdjustment);
                    if (config.configs.indexOf(config.faceAdjustment) == -1) {
                        config.configs.add(0, config.faceAdjustment);
                    }
                } else {
                    config.faceAdjustment = faceAdjustment.copy();
                    config.configs.add(0, config.faceAdjustment);
                }

                applyFilters(config.configs);
            } else {
                if (config.faceAdjustment != null) {
                    config.configs.remove(config.faceAdjustment);
                    config.faceAdjustment = null;

                    applyFilters(config.configs);
                }
            }

            return this;
        }

        public FilterFrame setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra extra) {
            // Follows the same rules as setFaceAdjustment. If it is added after that entry, this
            // one lands ahead of faceAdjustment in the chain.
            if (extra != null) {
                if (config.faceAdjustmentExtra != null) {
                    config.faceAdjustmentExtra.copyValue(extra);
                    if (config.configs.indexOf(config.faceAdjustmentExtra) == -1) {
                        config.configs.add(0, config.faceAdjustmentExtra);
                    }
                } else {
                    config.faceAdjustmentExtra = extra.copy();
                    config.configs.add(0, config.faceAdjustmentExtra);
                }
                applyFilters(config.configs);
            } else {
                if (config.faceAdjustmentExtra != null) {
                    config.configs.remove(config.faceAdjustmentExtra);
                    config.faceAdjustmentExtra = null;
                    applyFilters(config.configs);
                }
            }

            return this;
        }
    }
}
