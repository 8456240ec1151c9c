package com.alvaza.models;

import java.util.List;

/**
 * An AE (Lottie) template: size, length, frame rate and layers. Editable layers take the user's
 * media; the others keep the template's own images.
 */
public interface BelveZaInfo {
    BelveZaInfo copy();

    float getDuration();

    float getFPS();

    int getWidth();

    int getHeight();

    List<LayerInfo> getLayers();

    float getTrimStart();

    float getTrimEnd();

    void setTrimStart(float start);

    void setTrimEnd(float end);

    boolean isUseAllScene();

    BelveZaInfo setUseAllScene(boolean useAllScene);

    void setImagesFolder(String folder);

    void setRenderType(int type);

    String getVersion();

    enum LayerType {
        UNKNOWN, EDIT, NONE_EDIT
    }

    /** A span of a layer, in seconds of the template. */
    interface TimeLine {
        float getStartTime();

        float getEndTime();
    }

    interface LayerCallBack {
        void onLayerChanged(LayerInfo layer);
    }

    interface LayerInfo {
        String getName();

        String getRefId();

        float getAspectRatio();

        float getStartTime();

        float getEndTime();

        LayerType getLayerType();

        LayerInfo setLayerType(LayerType type);

        MediaObject getMediaObject();

        void setMediaObject(MediaObject media);

        String getPath();

        void setPath(String path);

        List<TimeLine> getTimeLine();

        void setCallBack(LayerCallBack callBack);

        LayerInfo copy();
    }

    /**
     * A clip fitted to a span: the parts before fixedStart and after fixedEnd (seconds of the
     * clip) play at their speed and the middle stretches to fill what is left.
     */
    class FlexibleTimeParam {
        public final float fixedStart;
        public final float fixedEnd;
        public final float span;

        public FlexibleTimeParam(float fixedStart, float fixedEnd, float span) {
            this.fixedStart = fixedStart;
            this.fixedEnd = fixedEnd;
            this.span = span;
        }
    }
}
