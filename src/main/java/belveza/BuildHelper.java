/*
 * Turns the scenes held by an EditorContext into a list of VisualM timeline objects, one MGroup
 * per built scene. The constructor calls prepareBuild on each media of each scene. buildVisuals
 * then walks the scenes in list order and hands each non-empty one to buildScene. buildScene
 * builds every media through buildMedia, which uses prepareMediaLayout for image, layout, timeline
 * and audio. Each scene's returned end becomes the next scene's start, so scenes must be built in
 * order. The videoObjects list from the context is shared: prepareMediaLayout appends unmuted
 * video objects to it, and buildScene passes it to background creation.
 */
package belveza;

import android.graphics.Rect;
import android.util.Log;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.BelveZaTrack;
import com.alvaza.models.internal.BackgroundConfig;
import com.alvaza.models.internal.PipEffectResource;
import com.alvaza.utils.MiscUtils;
import layout.LayoutResult;
import provider.EditorContext;

import java.util.ArrayList;
import java.util.List;

public class BuildHelper {
    private EnhanceVideoEditor.CanvasSize canvas;
    private float aspectRatio;
    private boolean fixAspect;
    /**
     * Shared with the context; prepareMediaLayout appends to it while building, so its contents
     * depend on how many media have been built.
     */
    private List<VideoObject> videoObjects;
    private BackgroundConfig bgConfig;
    private List<Scene> scenes;
    /**
     * Only isFullDuration is read here; it picks which track time sets the first scene's start.
     */
    private BelveZaTimelineBuilder speedControl;
    private List<PipEffectResource> effects;
    private int limitMs;
    private final String tag = "BuildHelper";
    public static final int MIN_DURATION_MS = MiscUtils.s2ms(0.05F);

    /**
     * Stores the lists the context returns and calls prepareBuild on every media before any build
     * method runs. buildScene later calls finishBuild once per media it builds.
     */
    public BuildHelper(EnhanceVideoEditor.CanvasSize canvas, float aspectRatio, boolean fixAspect, int limitMs,
                       BelveZaTimelineBuilder speedControl, List<PipEffectResource> effects,
                       EditorContext data) {
        this.canvas = canvas;
        this.aspectRatio = aspectRatio;
        this.fixAspect = fixAspect;
        this.limitMs = limitMs;
        this.videoObjects = data.getVideoObjects();
        this.bgConfig = data.getBackgroundConfig();
        this.scenes = data.getScenes();
        this.speedControl = speedControl;
        this.effects = effects;
        if (scenes != null) {
            for (Scene scene : scenes) {
                List<MediaObject> mediaObjects = scene.getAllMedia();
                if (mediaObjects != null) {
                    for (MediaObject media : mediaObjects) {
                        media.getInternalObj().prepareBuild();
                    }
                }
            }
        }
    }

    /**
     * Returns the largest getDuration in the list, or 0 for an empty list; it sets the span of a
     * scene built from media groups.
     */
    private int maxLength(List<VisualM> list) {
        int result = 0;
        for (int i = 0, size = list.size(); i < size; i++) {
            VisualM visual = list.get(i);
            result = Math.max(result, visual.getDuration());
        }
        return result;
    }

    /**
     * sceneStartMs carries the end of the last built scene, which becomes the start of the next one.
     * After all scenes are built, only the first global time effect is applied, across the whole
     * result list.
     */
    public List<VisualM> buildVisuals(boolean checkDuration, boolean useCanvasBackground) {
        int nowMs = 0;
        // Starts at 0 and is replaced by the first scene's track time, so every later scene begins
        // after it.
        int sceneStartMs = 0;
        List<VisualM> results = new ArrayList<VisualM>();
        for (int i = 0, size = scenes.size(); i < size; i++) {
            Scene scene = scenes.get(i);
            // A limitMs of 0 means no limit; building stops once the built scenes reach it. nowMs
            // grows only for an empty first scene (below); later scenes pass it unchanged as
            // skipLength.
            if (limitMs != 0 && limitMs <= sceneStartMs) {
                break;
            }
            List<MediaObject> medias = scene.getAllMedia();
            // The first scene's start comes from the first entry of its BelveZaTrack list: the
            // total duration when speedControl reports full duration, otherwise the track's end
            // time. For example, if s2ms of the end time yields 2000, the first scene's group runs
            // from 2000.
            if (i == 0) {
                if (medias != null && medias.size() > 0) {
                    List<BelveZaTrack> fragmentTrackList = scene.getAllBelveZaList();
                    if (fragmentTrackList != null && fragmentTrackList.size() > 0) {
                        BelveZaTrack fragmentTrack = fragmentTrackList.get(0);
                        if (fragmentTrack != null) {
                            if (speedControl.isFullDuration()) {
                                sceneStartMs = MiscUtils.s2ms(fragmentTrack.getTotalDuration());
                            } else {
                                sceneStartMs = MiscUtils.s2ms(fragmentTrack.getEndTime());
                            }
                        }
                    }
                } else {
                    List<BelveZaTrack> fragmentTrackList = scene.getAllBelveZaList();
                    if (fragmentTrackList != null && fragmentTrackList.size() > 0) {
                        BelveZaTrack fragmentTrack = fragmentTrackList.get(0);
                        if (speedControl.isFullDuration()) {
                            sceneStartMs = MiscUtils.s2ms(fragmentTrack.getTotalDuration());
                        } else {
                            sceneStartMs = MiscUtils.s2ms(fragmentTrack.getEndTime());
                        }
                        nowMs += sceneStartMs;
                    }
                    continue;
                }
            } else if (medias == null || medias.size() == 0) {
                //空场景
                continue;
            }
            sceneStartMs = buildScene(scene, nowMs, checkDuration, useCanvasBackground, sceneStartMs, results);
        }
        // Time effects are recognised by an ordinal range from SLOW to REVERSE, so this check
        // relies on EffectType's declaration order. The effect gets no media, a 0 aspect ratio and
        // the full result list as target.
        for (PipEffectResource effect : effects) {
            if (effect.getEffectType().ordinal() >= EffectType.SLOW.ordinal()
                    && effect.getEffectType().ordinal() <= EffectType.REVERSE.ordinal()) {
                TimeEffectUtils.applyEffect(null, 0f, effect, results, effect.getExtraArgs());
                break;
            }
        }
        return results;
    }

    /**
     * Leaves the clip as is when its ratio is within 0.001 of aspectRatio. Otherwise fixClipRect
     * reshapes it against the canvas size, with the flag true only when fixAspect is set and
     * aspectRatio is not -1.
     */
    private void adjustClipRect(float clipAspectRatio, Rect clip) {
        float deltaAspect = clipAspectRatio - this.aspectRatio;
        if (Math.abs(deltaAspect) <= 0.001) {
            return;
        }
        MiscUtils.fixClipRect(clipAspectRatio, this.canvas.width, canvas.height, clip,
                this.fixAspect && this.aspectRatio != -1);
    }

    /**
     * The rect starts as the full canvas. Only COMBINATION_MODE scenes with a positive display
     * ratio are adjusted, so linear scenes and ratios of 0 or below keep the full canvas.
     */
    public Rect createSceneRect(Scene scene) {
        //create scene rect
        PermutationMode pm = scene.getPermutationMode();
        Rect sceneClip = new Rect(0, 0, this.canvas.width, this.canvas.height);
        if (pm == PermutationMode.COMBINATION_MODE) {
            if (scene.getDisAspectRatio() > 0f) {
                //aspect may not match the canvas
                adjustClipRect(scene.getDisAspectRatio(), sceneClip);
            }
        }
        return sceneClip;
    }

    /**
     * Builds each media in order and returns the scene's end on the overall timeline. skipLength
     * goes unchanged to every buildMedia call, while firstMediaDuration is the scene's start.
     * Durations combine by mode: the longest wins in COMBINATION_MODE, and they add up in
     * LINEAR_MODE. For example, media of 1000 and 3000 give 3000 or 4000; with a start of 2000, an
     * image-based scene ends at 5000 or 6000. The media list must be non-null and non-empty, which
     * buildVisuals ensures.
     */
    public int buildScene(Scene scene, int skipLength,
                          boolean checkDuration, boolean useCanvasBackground,
                          int firstMediaDuration, List<VisualM> results
    ) {
        //create scene rect
        PermutationMode pm = scene.getPermutationMode();
        Rect sceneClip = createSceneRect(scene);
        scene.getExtScene().setSceneRect(sceneClip);
        List<VisualM> mediaResults = null;
        List<VisualM> imageObjects = new ArrayList<>();
        int allMedia;
        int duration;
        int nextSkipLength = 0;

        List<MediaObject> medias = scene.getAllMedia();
        allMedia = medias.size();
        mediaResults = new ArrayList<>();
        int mediaIndex = 0;
        for (int i = 0; i < allMedia; i++) {
            MediaObject media = medias.get(i);
            duration = buildMedia(media, skipLength, pm, checkDuration, sceneClip,
                    mediaResults, 0, imageObjects, i == 0);
            // Linear media follow each other inside the scene group.
            if (pm == PermutationMode.LINEAR_MODE) ClipBinder.shift(media, nextSkipLength);
            media.getInternalObj().finishBuild();
            if (pm == PermutationMode.COMBINATION_MODE) {
                // Combination media overlap, so only the longest duration counts toward the scene
                // length.
                nextSkipLength = Math.max(nextSkipLength, duration);
            } else {
                nextSkipLength += duration;
            }
        }
        int sceneStart;
        // This branch is taken whenever any media was built without a child group, or a time
        // effect added objects to imageObjects.
        if (imageObjects.size() > 0) {
            ImageObject bgColorImageObject = scene.getExtScene().createBGColorImageObject(scene,
                    checkDuration, useCanvasBackground, 0, nextSkipLength,
                    sceneClip, pm, this.videoObjects, bgConfig
            );
            if (bgColorImageObject != null) {
                // The background object goes to index 0, ahead of every media object in the group.
                imageObjects.add(0, bgColorImageObject);
            }
            MGroup sceneMGroup = new MGroup(imageObjects);
            // The flag is true only when every member shares the first member's video path.
            sceneMGroup.setSameSource(isAllVideo(imageObjects));
            sceneStart = firstMediaDuration + nextSkipLength;
            sceneMGroup.setTimeline(firstMediaDuration, sceneStart);
            scene.getExtScene().setMGroup(sceneMGroup);
            results.add(sceneMGroup);
        } else if (mediaResults.size() > 0) {
            ImageObject bgColorImageObject = scene.getExtScene().createBGColorImageObject(
                    scene, checkDuration, useCanvasBackground, 0, nextSkipLength,
                    sceneClip, pm, this.videoObjects, bgConfig
            );
            if (bgColorImageObject != null) {
                mediaResults.add(0, bgColorImageObject);
            }
            MGroup sceneMGroup = new MGroup(mediaResults);
            // Here the end is the longest member's duration (the background object included) plus
            // the start, in either permutation mode.
            sceneStart = maxLength(mediaResults) + firstMediaDuration;
            sceneMGroup.setTimeline(firstMediaDuration, sceneStart);
            // mediaIndex is 0, so the first media receives the scene group.
            MediaObject mainMedia = medias.get(mediaIndex);
            mainMedia.getInternalObj().setSceneGroup(sceneMGroup);
            scene.getExtScene().setMGroup(sceneMGroup);
            results.add(sceneMGroup);
        } else {
            // With no objects built, no group is added and the scene ends where it started, so the
            // next scene starts at the same point.
            Log.e(tag, "doScene: >> " + imageObjects.size());
            sceneStart = firstMediaDuration;
        }
        return sceneStart;
    }

    /**
     * True only for two or more entries whose first is a VideoObject and whose paths all equal the
     * first one's. A single entry or a non-video first entry gives false.
     */
    private boolean isAllVideo(List<VisualM> results) {
        int size = results.size();
        if (size > 1) {
            VisualM first = results.get(0);
            if (first instanceof VideoObject) {
                String path = first.getPath();
                for (int i = 1; i < size; i++) {
                    VisualM next = results.get(i);
                    if (!path.equals(next.getPath())) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one media and returns its duration. It checks for a time effect, lays the media out,
     * binds clip and effects to its child group or single ImageObject, and sets its play range.
     * The group goes to mediaResults, the image to imageObjects, and buildScene groups whichever
     * list is filled.
     */
    public int buildMedia(MediaObject media, int skipLength,
                          PermutationMode pm,
                          boolean checkDuration,
                          Rect clip,
                          List<VisualM> mediaResults,
                          int repeatTime,
                          List<VisualM> imageObjects,
                          boolean firstMedia) {
        media.getInternalObj().setBuildIndex(0);
        int duration;
        boolean hasTimeEffect = false;
        List<VisualM> others = null;

        ArrayList<EffectInfo> effectInfos = media.getEffectInfos();
        // Only the presence of a SLOW to REVERSE effect among the EffectInfos is checked here. The
        // effects actually applied later come from the internal effect list.
        if (effectInfos != null && effectInfos.size() > 0) {
            for (int i = 0, size = effectInfos.size(); i < size; i++) {
                EffectInfo effectInfo = effectInfos.get(i);
                EffectType effectType = effectInfo.getEffectType();
                if (effectType != null && effectType.ordinal() >= EffectType.SLOW.ordinal()
                        && effectType.ordinal() <= EffectType.REVERSE.ordinal()
                        ) {
                    hasTimeEffect = true;
                    others = new ArrayList<VisualM>();
                    break;
                }
            }
        }

        // pip layout
        Rect canvasClip = new Rect(0, 0, this.canvas.width, this.canvas.height);
        // Must run before the lines below: it decides whether the media gets a child MGroup and
        // sets the timelines that the binding relies on.
        LayoutResult layouts = prepareMediaLayout(checkDuration, media, clip, canvasClip, videoObjects);
        MGroup mediaGroup = media.getInternalObj().getChildGroup();
        if (mediaGroup != null) {
            if (firstMedia) {
                mediaGroup.setFirst(true);
            }
            duration = mediaGroup.getDuration();
            ClipBinder.bindMedia(media, duration, mediaGroup, layouts.getLayout(), !media.getInternalObj().isIgnoreAngle());
            // With a custom layout the media effects are not applied to the group.
            if (!layouts.isCustomLayout()) {
                MediaEffectApplier.apply(media, mediaGroup);
            }
        } else {
            ImageObject onlyOne = media.getBindedImageObject();
            if (firstMedia) {
                onlyOne.setFirst(true);
            }
            duration = onlyOne.getDuration();
            // A media without a group always has its angle applied and its effects applied.
            ClipBinder.bindMedia(media, duration, onlyOne, layouts.getLayout(), true);
            MediaEffectApplier.apply(media, onlyOne);
        }


        // For example, with skipLength 2000 and duration 1500, the play range becomes 2000 to 3500
        // in linear mode, but 2000 to 2000 in combination mode.
        int endLength;
        if (pm == PermutationMode.LINEAR_MODE) {
            //linear
            endLength = skipLength + duration;
        } else {
            //combination
            endLength = skipLength;
        }

        // A duration check detaches the child group from the media. A real build records the
        // custom layout flag and marks the group as bound.
        if (checkDuration) {
            //bind nothing
            media.setChildGroup(null);
        } else {
            media.getInternalObj().setCustomLayout(layouts.isCustomLayout());
            if (mediaGroup != null) {
                mediaGroup.setBindToMedia(true);
            }
        }


        if (mediaGroup != null) {
            mediaResults.add(mediaGroup);
        } else {
            imageObjects.add(media.getBindedImageObject());
        }
        media.getInternalObj().setPlayRange(MiscUtils.ms2s(skipLength), MiscUtils.ms2s(endLength));
        //deal with effect info
        if (hasTimeEffect) {
            List<PipEffectResource> internalEffects = media.getInternalObj().getInternalEffects();
            if (internalEffects != null) {
                int effectSize = internalEffects.size();
                if (effectSize > 0) {
                    // Adding 0f makes the division floating point, so a 1080 by 1920 clip gives
                    // 0.5625 rather than 0.
                    float clipAspectRatio = clip.width() / (clip.height() + 0f);
                    for (int i = 0; i < effectSize; i++) {
                        PipEffectResource internalEffect = internalEffects.get(i);
                        if (internalEffect.getEffectType().ordinal() >= EffectType.SLOW.ordinal()
                                && internalEffect.getEffectType().ordinal() <= EffectType.REVERSE.ordinal()) {
                            TimeEffectUtils.applyEffect(media, clipAspectRatio, internalEffect, others, internalEffect.getExtraArgs());
                        }
                    }
                }
            }
            imageObjects.addAll(others);
        }
        return duration;
    }

    /**
     * Creates the media's ImageObject and decides whether it needs a child MGroup. Animations turn
     * the group on, but a still image turns it off again, so a still with animations gets no
     * group. It then lays the media out, sets the timeline, and registers audio.
     */
    private LayoutResult prepareMediaLayout(boolean checkDuration,
                                            MediaObject pip,
                                            Rect sceneClip,
                                            Rect canvasClip,
                                            List<VideoObject> videoObjects
    ) {
        int videoRotate = 0;
        ImageObject media = PipRectLayout.createImage(checkDuration, pip, sceneClip, canvasClip, videoRotate, false);
        List<AnimationGroup> animationGroups = pip.getAnimGroupList();
        boolean hasAnimation = animationGroups != null && animationGroups.size() > 0;
        if (hasAnimation) {
            pip.enableChildGroup(true);
        }
        if (media.isStill()) {
            pip.enableChildGroup(false);
        }
        MGroup midGroup = null;
        LayoutResult layouts;
        // Layout writes into the new group when one is enabled, otherwise into the image itself.
        if (pip.isChildGroupEnabled()) {
            midGroup = new MGroup();
            layouts = PipRectLayout.layout(checkDuration, pip, media,
                    sceneClip, canvasClip, midGroup);
        } else {
            layouts = PipRectLayout.layout(checkDuration, pip, media,
                    sceneClip, canvasClip, media);
        }
        if (media.isStill()) {
            ClipBinder.bindClip(layouts.getLayout().getClip(), media);
        }
        if (midGroup != null) {
            // Ignoring the angle zeroes the image's own angle; otherwise the group carries the
            // show angle.
            if (pip.getInternalObj().isIgnoreAngle()) {
                media.setAngle(0);
            } else {
                midGroup.setAngle(pip.getShowAngle());
            }
            midGroup.addChild(media);
            // A valid from/to pair sets the timeline. Otherwise it runs from 0 for the full
            // duration, for example when from and to are both 0.
            if (pip.getTimelineFrom() < pip.getTimelineTo()) {
                midGroup.setTimeline(MiscUtils.s2ms(pip.getTimelineFrom())
                        , MiscUtils.s2ms(pip.getTimelineTo()));
            } else {
                midGroup.setTimeline(0, MiscUtils.s2ms(pip.getDuration()));
            }
        } else {
            if (pip.getTimelineFrom() < pip.getTimelineTo()) {
                media.setTimeline(MiscUtils.s2ms(pip.getTimelineFrom())
                        , MiscUtils.s2ms(pip.getTimelineTo()));
            } else {
                media.setTimeline(0, MiscUtils.s2ms(pip.getDuration()));
            }
        }
        // Called with null when no group was made, so a previously set group is replaced.
        pip.setChildGroup(midGroup);
        // Only video objects of media with audio are touched. The mute flag is always set, and
        // only unmuted ones get mix settings and join the shared videoObjects list.
        if (pip.isHasAudio()
                && (media instanceof VideoObject)) {
            VideoObject videoObject = (VideoObject) media;
            videoObject.setMute(pip.isAudioMute());
            if (!pip.isAudioMute()) {
                videoObject.setAudioType(2);
                MixFactorConverter.apply(videoObject, pip, bgConfig);
                videoObject.setMixFactor(pip.getMixFactor());
                videoObject.setMixFactorPoints(MixFactorConverter.convert(pip.getMixFactorPoints()));
                videoObjects.add(videoObject);
            }
        }
        return layouts;
    }

}
