package com.alvaza.models;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.MediaProbe;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.PipEffectResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An image or video on the timeline. Times are seconds: the source plays from trim start to trim
 * end at its speed, placed at its timeline range (or for its own length). The internal object
 * holds what a build made of it.
 */
public class MediaObject implements Pip {
    private static final String ASSET = "asset://";
    /** Length an image plays when nothing else is set, in seconds. */
    public static final float DEFAULT_IMAGE_DURATION = 3f;
    private static int ids;

    private String mediaPath;
    private MediaType mediaType = MediaType.MEDIA_IMAGE_TYPE;
    private int width, height, originalAngle;
    private boolean hasAudio;
    private float intrinsicDuration;
    private float trimStart, trimEnd;
    private float timelineFrom, timelineTo;
    private float speed = 1f;
    private List<SpeedCurvePoint> speedCurvePoints;
    private boolean speedHoldPitch = true;
    private int angle, showAngle;
    private RectF clipRectF, showRectF;
    private FlipType flipType = FlipType.FLIP_NONE;
    private float alpha = 1f;
    private int mixFactor = 100;
    private List<PointF> mixFactorPoints;
    private boolean audioMute;
    private ArrayList<EffectInfo> effectInfos;
    private List<VisualFilterConfig> filterList;
    private List<AnimationGroup> animGroupList;
    private List<AnimationObject> animationList;
    private boolean childGroupEnabled;
    private Doodle doodle;
    private MaskObject maskObject;
    private Object tag;
    private final int id = ++ids;
    private Scene bindScene;
    private boolean blendEnabled, clearImageDefaultAnimation;
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    private final InternalObject internal = new InternalObject();

    protected MediaObject() {
    }

    public MediaObject(String path) throws InvalidArgumentException {
        this(null, path);
    }

    /**
     * Reads the file's kind, size and length. A path "asset://name" is read from the app assets.
     */
    public MediaObject(Context context, String path) throws InvalidArgumentException {
        mediaPath = path;
        if (path != null && path.startsWith(ASSET) && context != null) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (InputStream in = context.getAssets().open(path.substring(ASSET.length()))) {
                BitmapFactory.decodeStream(in, null, o);
            } catch (IOException e) {
                throw new InvalidArgumentException("Cannot open " + path);
            }
            applyMediaObjectParams(MediaType.MEDIA_IMAGE_TYPE, Float.MAX_VALUE, DEFAULT_IMAGE_DURATION, o.outWidth, o.outHeight);
            return;
        }
        MediaProbe.Info info = MediaProbe.probe(path);
        if (info == null || (info.width <= 0 && !info.hasVideo)) {
            throw new InvalidArgumentException("Not a media file: " + path);
        }
        if (info.hasVideo) {
            hasAudio = info.hasAudio;
            applyMediaObjectParams(MediaType.MEDIA_VIDEO_TYPE, info.durationMs / 1000f, info.durationMs / 1000f, info.width, info.height);
        } else {
            applyMediaObjectParams(MediaType.MEDIA_IMAGE_TYPE, Float.MAX_VALUE, DEFAULT_IMAGE_DURATION, info.width, info.height);
        }
    }

    /**
     * Sets kind, source length, playing length (trim 0..duration) and source size.
     */
    protected void applyMediaObjectParams(MediaType type, float intrinsic, float duration, int width, int height) {
        mediaType = type;
        intrinsicDuration = type == MediaType.MEDIA_IMAGE_TYPE ? duration : intrinsic;
        trimStart = 0;
        trimEnd = type == MediaType.MEDIA_IMAGE_TYPE ? 0 : duration;
        this.width = width;
        this.height = height;
    }

    public MediaObject copy() {
        MediaObject m = new MediaObject();
        m.mediaPath = mediaPath;
        m.mediaType = mediaType;
        m.width = width;
        m.height = height;
        m.originalAngle = originalAngle;
        m.hasAudio = hasAudio;
        m.intrinsicDuration = intrinsicDuration;
        m.trimStart = trimStart;
        m.trimEnd = trimEnd;
        m.timelineFrom = timelineFrom;
        m.timelineTo = timelineTo;
        m.speed = speed;
        m.speedCurvePoints = speedCurvePoints;
        m.speedHoldPitch = speedHoldPitch;
        m.angle = angle;
        m.showAngle = showAngle;
        m.clipRectF = clipRectF == null ? null : new RectF(clipRectF);
        m.showRectF = showRectF == null ? null : new RectF(showRectF);
        m.flipType = flipType;
        m.alpha = alpha;
        m.mixFactor = mixFactor;
        m.mixFactorPoints = mixFactorPoints;
        m.audioMute = audioMute;
        m.effectInfos = effectInfos == null ? null : new ArrayList<>(effectInfos);
        m.filterList = filterList == null ? null : new ArrayList<>(filterList);
        m.animGroupList = animGroupList;
        m.animationList = animationList;
        m.childGroupEnabled = childGroupEnabled;
        m.maskObject = maskObject;
        m.tag = tag;
        m.blendEnabled = blendEnabled;
        m.clearImageDefaultAnimation = clearImageDefaultAnimation;
        m.aspectRatioFitMode = aspectRatioFitMode;
        return m;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public int getId() {
        return id;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInternal() {
        return width;
    }

    public int getHeightInternal() {
        return height;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public boolean isMotionImage() {
        return mediaPath != null && mediaPath.toLowerCase().endsWith(".gif");
    }

    /** Source length in seconds (for an image, how long it plays). */
    public float getIntrinsicDuration() {
        return intrinsicDuration;
    }

    /**
     * How long it plays. A video keeps its source length: it plays seconds from its trim start, or
     * the rest of the clip with its timeline stretched to seconds when the rest is shorter.
     */
    public void setIntrinsicDuration(float seconds) {
        if (mediaType != MediaType.MEDIA_VIDEO_TYPE) {
            intrinsicDuration = seconds;
        } else if (trimStart + seconds * speed <= intrinsicDuration) {
            setTimeRange(trimStart, trimStart + seconds * speed);
            setTimelineRange(0, 0);
        } else {
            setTimeRange(trimStart, intrinsicDuration);
            setTimelineRange(0, seconds);
        }
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    /** The part of the source that plays, in seconds. */
    public void setTimeRange(float start, float end) {
        trimStart = Math.max(0, start);
        trimEnd = end;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    /** Where it sits on the timeline, in seconds; from >= to means "its own length". */
    public void setTimelineRange(float from, float to) {
        timelineFrom = from;
        timelineTo = to;
    }

    /** How the media fits its frame (e.g. filling it, cut to its aspect). */
    public void setAspectRatioFitMode(AspectRatioFitMode mode) {
        aspectRatioFitMode = mode;
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        if (speed > 0) {
            this.speed = speed;
        }
    }

    /** keepPitch keeps the sound's pitch at the new speed. */
    public void setSpeed(float speed, boolean keepPitch) {
        setSpeed(speed);
        speedHoldPitch = keepPitch;
    }

    /** A speed curve; the playing speed becomes its mean. */
    public void setSpeed(List<SpeedCurvePoint> points) {
        speedCurvePoints = points;
        if (points != null && !points.isEmpty()) {
            float sum = 0;
            for (SpeedCurvePoint p : points) {
                sum += p.getSpeed();
            }
            setSpeed(sum / points.size());
        }
    }

    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        return speedCurvePoints == null ? new ArrayList<SpeedCurvePoint>() : speedCurvePoints;
    }

    public boolean getSpeedHoldPitch() {
        return speedHoldPitch;
    }

    /** The trimmed source length, before speed. */
    public float getDurationNoneSpeed() {
        if (mediaType == MediaType.MEDIA_IMAGE_TYPE) {
            return trimEnd > trimStart ? trimEnd - trimStart : intrinsicDuration;
        }
        return trimEnd > trimStart ? trimEnd - trimStart : intrinsicDuration - trimStart;
    }

    /**
     * Playing length in seconds: the timeline range when one is set, else the trimmed length at
     * its speed.
     */
    public float getDuration() {
        if (timelineTo > timelineFrom) {
            return timelineTo - timelineFrom;
        }
        return getDurationNoneSpeed() / speed;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    /** Rotation the source was recorded with. */
    public int getOriginalAngle() {
        return originalAngle;
    }

    public int getAngleInternal() {
        return (originalAngle + angle) % 360;
    }

    public int getShowAngle() {
        return showAngle;
    }

    public void setShowAngle(int showAngle) {
        this.showAngle = ((showAngle % 360) + 360) % 360;
    }

    /** Shown sideways (90 or 270). */
    public boolean checkIsLandRotate() {
        return getShowAngle() % 180 != 0;
    }

    /** The part of the source shown, in source pixels; null for all of it. */
    public RectF getClipRectF() {
        return clipRectF;
    }

    public Rect getClipRect() {
        if (clipRectF == null) {
            return null;
        }
        Rect r = new Rect();
        clipRectF.round(r);
        return r;
    }

    public void setClipRectF(RectF clip) {
        clipRectF = clip == null ? null : new RectF(clip);
    }

    public void setClipRect(Rect clip) {
        setClipRectF(clip == null ? null : new RectF(clip));
    }

    /** Where it shows on the canvas, as fractions (0..1); null for the whole canvas. */
    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF show) {
        showRectF = show == null ? null : new RectF(show);
    }

    public boolean isShowByRectF() {
        return showRectF != null && !showRectF.isEmpty();
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType flipType) {
        this.flipType = flipType == null ? FlipType.FLIP_NONE : flipType;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Sound level, 0..100. */
    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int factor) {
        mixFactor = Math.max(0, factor);
    }

    /** Sound level changes: x seconds, y level. */
    public List<PointF> getMixFactorPoints() {
        return mixFactorPoints;
    }

    public void setMixFactorPoints(List<PointF> points) {
        mixFactorPoints = points;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public void setAudioMute(boolean mute) {
        audioMute = mute;
    }

    public ArrayList<EffectInfo> getEffectInfos() {
        return effectInfos;
    }

    public void setEffectInfos(ArrayList<EffectInfo> infos) {
        effectInfos = infos;
        internal.effects = null;
    }

    public List<VisualFilterConfig> getFilterList() {
        return filterList;
    }

    public void changeFilterList(List<VisualFilterConfig> filters) throws InvalidArgumentException {
        filterList = filters == null ? null : new ArrayList<>(filters);
    }

    /** Keys out the colour (green screen); null removes the key. */
    public void setChromaKey(VisualFilterConfig.ChromaKey chromaKey) {
        List<VisualFilterConfig> filters = filterList == null ? new ArrayList<VisualFilterConfig>() : new ArrayList<>(filterList);
        for (int i = filters.size() - 1; i >= 0; i--) {
            if (filters.get(i) instanceof VisualFilterConfig.ChromaKey) {
                filters.remove(i);
            }
        }
        if (chromaKey != null) {
            filters.add(chromaKey);
        }
        filterList = filters;
    }

    public List<AnimationGroup> getAnimGroupList() {
        return animGroupList;
    }

    public void setAnimGroupList(List<AnimationGroup> groups) {
        animGroupList = groups;
    }

    /** Animations played as one group; null clears them. */
    public void setAnimationList_2(List<AnimationObject> list) {
        animationList = list;
        animGroupList = null;
        if (list != null && !list.isEmpty()) {
            animGroupList = new ArrayList<>();
            animGroupList.add(new AnimationGroup(list));
        }
    }

    /** One animation: type 1 plays it at the start, 2 at the end, over duration seconds. */
    public void setAnimation_2(int type, int animationId, float duration) {
        List<AnimationObject> list = animationList == null ? new ArrayList<AnimationObject>() : new ArrayList<>(animationList);
        list.add(new AnimationObject(animationId).setAtTime(type == 2 ? Math.max(0, getDuration() - duration) : 0));
        setAnimationList_2(list);
    }

    /** Sets the in, out and loop animation ids (0 for none). */
    public void setAnimation_2(int in, int out, int loop) {
        List<AnimationObject> list = new ArrayList<>();
        for (int animation : new int[]{in, out, loop}) {
            if (animation != 0) {
                list.add(new AnimationObject(animation));
            }
        }
        setAnimationList_2(list.isEmpty() ? null : list);
    }

    public void enableChildGroup(boolean enable) {
        childGroupEnabled = enable;
    }

    public boolean isChildGroupEnabled() {
        return childGroupEnabled;
    }

    /** The group the last build made of this media; kept on the internal object. */
    public void setChildGroup(MGroup group) {
        internal.setChildGroup(group);
    }

    public Doodle getDoodle() {
        return doodle;
    }

    public void setDoodle(Doodle doodle) {
        this.doodle = doodle;
    }

    public MaskObject getMaskObject() {
        return maskObject;
    }

    public void setMaskObject(MaskObject mask) {
        maskObject = mask;
    }

    /** Fits the mask's caption to where this media shows. */
    public void refreshMask() {
        if (maskObject != null && maskObject.getCaption() != null && showRectF != null) {
            maskObject.getCaption().setShowRectF(showRectF);
        }
    }

    public void setBindScene(Scene scene) {
        bindScene = scene;
    }

    public Scene getBindScene() {
        return bindScene;
    }

    public void setBlendEnabled(boolean enabled) {
        blendEnabled = enabled;
    }

    public void setClearImageDefaultAnimation(boolean clear) {
        clearImageDefaultAnimation = clear;
    }

    /** Marks what the last build made of it for redrawing. */
    public void refresh() {
        VisualM root = internal.getRoot();
        if (root != null) {
            root.setNeedRefresh(true);
        }
    }

    public InternalObject getInternalObj() {
        return internal;
    }

    public ImageObject getBindedImageObject() {
        return internal.images.isEmpty() ? null : internal.images.get(0);
    }

    public void addBindedImageObjectInternal(ImageObject image, float aspectRatio) {
        internal.images.add(image);
    }

    public void cleanBindImageObjectInternal() {
        internal.images.clear();
    }

    @Override
    public VisualM getInsertAtImp() {
        return internal.getRoot();
    }

    @Override
    public String toString() {
        return "MediaObject{" + mediaPath + ", " + mediaType + ", " + getDuration() + "s}";
    }

    /**
     * What a build made of the media: its pictures, group, audio and animations, and its play
     * range on the timeline.
     */
    public class InternalObject {
        private final List<ImageObject> images = new ArrayList<>();
        private MGroup childGroup, sceneGroup, group;
        private VisualM visual;
        private final List<AudioObject> audios = new ArrayList<>();
        private final List<AnimationEffects> animations = new ArrayList<>();
        private List<PipEffectResource> effects;
        private boolean building, customLayout, ignoreAngle;
        private int buildIndex;
        private float playStart, playEnd;
        private Scene scene;

        public void prepareBuild() {
            building = true;
            buildIndex = 0;
        }

        public void finishBuild() {
            building = false;
        }

        public void setBuildIndex(int index) {
            buildIndex = index;
        }

        public boolean isIgnoreAngle() {
            return ignoreAngle;
        }

        public MGroup getChildGroup() {
            return childGroup;
        }

        public void setChildGroup(MGroup group) {
            childGroup = group;
        }

        public void setSceneGroup(MGroup group) {
            sceneGroup = group;
        }

        public MGroup getSceneGroup() {
            return sceneGroup;
        }

        public void setCustomLayout(boolean custom) {
            customLayout = custom;
        }

        /** Seconds on the global timeline. */
        public void setPlayRange(float start, float end) {
            playStart = start;
            playEnd = end;
        }

        public float getPlayStart() {
            return playStart;
        }

        public float getPlayEnd() {
            return playEnd;
        }

        /** The media's effects in built form (made once per effect list). */
        public List<PipEffectResource> getInternalEffects() {
            if (effects == null && effectInfos != null) {
                effects = new ArrayList<>();
                for (EffectInfo info : effectInfos) {
                    effects.add(info.getInternalObject() != null ? info.getInternalObject() : new PipEffectResource(info));
                }
            }
            return effects;
        }

        /** A new picture node of this media's source. */
        public ImageObject getImage() {
            ImageObject image = mediaType == MediaType.MEDIA_VIDEO_TYPE
                    ? new VideoObject(mediaPath, width, height, Math.round(intrinsicDuration * 1000))
                    : new ImageObject(mediaPath, 0, width, height);
            image.setAlpha(Math.round(alpha * 255));
            return image;
        }

        public void bindAudio(AudioObject audio) {
            audios.add(audio);
        }

        public List<AudioObject> getAudios() {
            return audios;
        }

        /** A video feeds one picture at a time, so it is full once bound. */
        public boolean isFull() {
            return mediaType == MediaType.MEDIA_VIDEO_TYPE && !images.isEmpty();
        }

        public void bindGroup(MGroup group) {
            this.group = group;
        }

        public void finishBinding() {
            building = false;
        }

        public MGroup getGroup() {
            return group != null ? group : childGroup;
        }

        public List<AnimationEffects> getAnimationList() {
            return animations.isEmpty() ? null : animations;
        }

        public void addAnimationEffect(AnimationEffects effect) {
            if (!animations.contains(effect)) {
                animations.add(effect);
            }
        }

        public void addAnimationEffects(AnimationEffects effect) {
            addAnimationEffect(effect);
        }

        /** The node this media starts at in the graph: its group, else its picture. */
        public VisualM getRoot() {
            return childGroup != null ? childGroup : getVisual();
        }

        /** The picture the last build made for the media; kept when bindings are cleaned. */
        /** The index-th picture bound to the media, or null. */
        public ImageObject getBoundImage(int index) {
            return index >= 0 && index < images.size() ? images.get(index) : null;
        }

        public VisualM getVisual() {
            return visual != null ? visual : getBindedImageObject();
        }

        public void setVisual(VisualM visual) {
            this.visual = visual;
        }

        /** The last node this media put into the graph. */
        public VisualM getTailVisual() {
            if (doodle != null && doodle.getInsertAtImp() != null) {
                return doodle.getInsertAtImp();
            }
            return animations.isEmpty() ? getRoot() : animations.get(animations.size() - 1);
        }

        public Scene getScene() {
            return scene;
        }

        void setScene(Scene scene) {
            this.scene = scene;
        }

        /** Forgets the animations bound in the graph. */
        public void reset() {
            animations.clear();
        }

        public void release() {
            for (ImageObject image : images) {
                image.release();
            }
            images.clear();
            audios.clear();
            visual = null;
            group = null;
            sceneGroup = null;
        }
    }
}
