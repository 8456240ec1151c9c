/*
 * Builds the render timeline of each animation template track from the user's scene media.
 * loadBelveZa resolves the MV project by id, stores the scenes and starts an asynchronous template
 * load that reports through LoadCallback. applyTracks then runs prepareTrack on each track.
 * prepareTrack flattens scene media, collects the editable layers' ref ids, builds media groups
 * for layers whose media need rendering, installs a ResourceProvider and fills the track's
 * timeline entries before finishing it. The provider reads the builder's shared fields
 * (imageSizeLimit, sceneApplied) when each fetch happens, and resetTracks clears sceneApplied.
 */
package belveza;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AELayerInfo;
import com.alvaza.models.internal.BelveZaInfoImpl;
import com.alvaza.models.internal.BelveZaTrack;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.utils.BelveZaUtils;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import public_.MVProject;
import resource.ResourceProvider;
import resource.ResourceRequest;
import result.FetchResult;

public class BelveZaTimelineBuilder {
    /**
     * Tag passed to the log calls of the builder and of its resource provider.
     */
    private String logTag = "ApplyLottieHandler";
    /**
     * All media of all scenes flattened in scene order, rebuilt on every prepareTrack call; index
     * i pairs with editable layer i when a track uses all scenes, and with refIds index i in
     * findMediaByRefId.
     */
    private List<MediaObject> mediaObjects;
    private MVProject mvProject;
    private List<Scene> scenes;
    /**
     * While true, the provider's fetch returns null for every request, fadeEnd stays 1, and
     * scene-0 media take their timeline ranges from the editable layers; resetTracks sets it back
     * to false.
     */
    private boolean sceneApplied=false;
    /**
     * Chooses how buildMediaGroup derives a group's time range: from zero, or mapped from the
     * layer's times into track time.
     */
    private boolean fullDuration = false;

    /**
     * Pixel limit handed to ResourceSourceFactory on each image fetch; applyTracks replaces it
     * before preparing tracks.
     */
    private int imageSizeLimit = CoreHelper.getAEImageSizeLimit();

    /**
     * Distinct, non-empty ref ids of the current track's editable layers in layer order, rebuilt
     * by prepareTrack.
     */
    private List<String> refIds = new ArrayList<>();


    /**
     * Sets the full duration.
     *
     * @param fullDuration the full duration
     */
    public void setFullDuration(boolean fullDuration) {
        this.fullDuration = fullDuration;
    }

    /**
     * Gets the frame rate.
     *
     * @return the frame rate
     */
    public int getFrameRate() {
        // Falls back to 30 when no MV project has been loaded yet.
        int fps=30;
        if(mvProject!=null){
            fps= mvProject.getFrameRate();
        }
        return fps;
    }

    /**
     * Checks if is full duration.
     *
     * @return true, if is full duration
     */
    public boolean isFullDuration() {
        return fullDuration;
    }

    /**
     * A null or empty filter list, or a single filter with id 0, counts as no filter; any other
     * list makes needsRender true.
     */
    private boolean hasNoEffectiveFilter(MediaObject mediaObject) {
        return mediaObject.getFilterList() == null || mediaObject.getFilterList().size() <= 0 ||
                (mediaObject.getFilterList().size() == 1 && mediaObject.getFilterList().get(0).getId() == 0);
    }

    /**
     * Load ae fragment boolean.
     *
     * @param context        the context
     * @param mvId           the registered MV project id
     * @param scenes         the scenes
     * @param listener the listener
     * @return the boolean
     */
    public boolean loadBelveZa(Context context, int mvId, List<Scene> scenes, final LoadCallback listener) {
        // The project and scenes are stored even when the method returns early. It returns true
        // when nothing is loading (no project, empty path, null listener, missing file, or
        // rejected arguments) and false once the asynchronous load has started.
        mvProject=CoreHelper.getCurrentMV(mvId);
        this.scenes = scenes;
        String path=null;
        if(null!=mvProject){
            path=mvProject.getAEPath();
        }

        if (TextUtils.isEmpty(path) || listener==null || !FileUtils.isExist(path)) {
            return true;
        }

        try {
            BelveZaUtils.load(path, new BelveZaUtils.BelveZaListener() {
                @Override
                public void onLoadComplete(BelveZaInfo info) {
                    // The loader's info is passed on as BelveZaInfoImpl, so the listener receives
                    // the concrete implementation.
                    listener.onLoaded((BelveZaInfoImpl) info);
                }

                @Override
                public void onLoadFailed(int state, String msg) {
                    // Failure is reported only as a null result; the state code and message are
                    // not passed on.
                    listener.onLoaded(null);
                }
            });
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                return true;
            }

            return false;
    }

    /**
     * Release tracks.
     *
     * @param tracks the tracks
     */
    public void releaseTracks(List<BelveZaTrack> tracks) {
        // Null entries are skipped, but the list itself must not be null.
        for (BelveZaTrack item : tracks) {
            if (item != null) {
                item.release();
            }
        }
    }

    /**
     * The position of refId within refIds selects the media object at the same index. Only the
     * first min(refIds, media) positions are searched: with refIds [a, b, c] and two media, "b"
     * returns mediaObjects[1] and "c" returns null.
     */
    private MediaObject findMediaByRefId(String refId, List<AELayerInfo> layerInfos) {
        int index = -1;
        int mediaCount = mediaObjects.size();
        int limit = Math.min(refIds.size(), mediaCount);
        for (int i = 0; i < limit; i++) {
            if (refId.equals(refIds.get(i))) {
                index = i;
                break;
            }
        }
        if (index != -1 && mediaCount > index) {
            return mediaObjects.get(index);
        }

        return null;
    }

    /**
     * Reset tracks.
     *
     * @param tracks the tracks
     */
    public void resetTracks(List<BelveZaTrack> tracks) {
        for (BelveZaTrack item : tracks) {
            if (item != null) {
                item.reset();
            }
        }
        // Clearing the flag lets the track's resource provider fetch again.
        sceneApplied=false;
    }

    /**
     * Gets the image size limit.
     *
     * @return the image size limit
     */
    private int getImageSizeLimit() {
        return imageSizeLimit;
    }

    /**
     * Apply tracks.
     *
     * @param context       the context
     * @param tracks        the tracks
     * @param limit         the limit
     * @param hasLimit      the has limit
     * @param target        the target
     */
    public void applyTracks(Context context, List<BelveZaTrack> tracks,
                            int limit, boolean hasLimit, BaseVirtual.Size target) {
        // Without a limit the builder reverts to the CoreHelper default, yet each track's
        // sizeLimit still receives the passed limit, and only after prepareTrack has run on that
        // track.
        imageSizeLimit = hasLimit ? limit : CoreHelper.getAEImageSizeLimit();
        for (BelveZaTrack track : tracks) {
            prepareTrack(context, track, hasLimit, target);
            track.fragmentInfo.sizeLimit = limit;
        }
    }

    /**
     * Builds the media group.
     *
     * @param track  the track
     * @param layerInfo    the layer info
     * @param obj        the media obj
     * @param viewSize the view size
     */
    private void buildMediaGroup(BelveZaTrack track, AELayerInfo layerInfo, MediaObject obj, BaseVirtual.Size viewSize) {


        // Drops earlier image bindings so that rebuilding a track does not add objects twice to
        // the same media.
        obj.cleanBindImageObjectInternal();

        boolean isCameraMedia = obj instanceof CameraMedia;
        // Camera media attach themselves to the track and layer; no group is built for them.
        if (isCameraMedia) {
            track.fragmentInfo.setRenderType(0);
            CameraMedia cameraMedia = (CameraMedia) obj;
            cameraMedia.attach(track, layerInfo);
            return;
        }

        // A layer that starts after the track ends contributes nothing, and the render type is
        // left unchanged.
        if (layerInfo.getStartTime() > track.getEnd()) {
            return;
        }
        track.fragmentInfo.setRenderType(0);

        MGroup groupM = new MGroup();

        List<BelveZaInfo.TimeLine> timelines = layerInfo.getSortedTimeLines();

        float firstStart = layerInfo.getStartTime();

        groupM.setRefId(layerInfo.getRefId());
        // Several time lines make an overlapping, visible group; a single one gives a hidden,
        // fixed group.
        if (timelines.size() > 1) {
            groupM.setOverlapping(true);
            groupM.setVisible(true);
        } else {
            groupM.setVisible(false);
            groupM.setFixed(true);
        }
        // Full duration spans 0 to min(trimEnd, track duration). Otherwise the layer's times are
        // mapped into track time: with track start 2 s, offset 1 s, layer 3 to 8 s and track end 6
        // s, s = 2 + 2 = 4 s and e = 2 + (6 − 1) = 7 s, giving 4000 to 7000 ms.
        if (fullDuration) {
            groupM.setTimeRange(MiscUtils.s2ms(0.0F),
                    MiscUtils.s2ms(Math.min(obj.getTrimEnd(), track.getDuration())));
        } else {
            float start = layerInfo.getStartTime() - track.getOffset();
            int s = MiscUtils.s2ms(track.getStartTime() + start);

            float end = Math.min(layerInfo.getEndTime(), track.getEnd()) - track.getOffset();
            int e = MiscUtils.s2ms(track.getStartTime() + end);

            groupM.setTimeRange(s, e);
        }

        // Group length in ms; a non-positive length returns before anything is bound or
        // finishBinding runs.
        int duration = groupM.getEndTime() - groupM.getStartTime();

        if (duration <= 0) {
            return;
        }
        // Each time line of the layer takes an image from the media's internal object and
        // configures trim, rotation, clip, timing, effects and audio on it.
        for (BelveZaInfo.TimeLine timeLine : timelines) {
            ImageObject imageObject = obj.getInternalObj().getImage();
            boolean video = imageObject instanceof VideoObject;
            if (video) {
                ((VideoObject) imageObject).setForceSWDecoder(CoreHelper.isForceSWDecoder());
                imageObject.setFlagEnabled(true);
            }
            // A valid trim window is cut to the group length: trim 1 to 10 s with duration 4000
            // gives 1000 to 5000 ms. Otherwise the clip plays from 0 for min(duration, intrinsic
            // length).
            if (obj.getTrimStart() < obj.getTrimEnd()) {
                int s = MiscUtils.s2ms(obj.getTrimStart());
                imageObject.setTrimRange(s, Math.min(s + duration, MiscUtils.s2ms(obj.getTrimEnd())));
            } else {
                imageObject.setTrimRange(0, Math.min(duration, MiscUtils.s2ms(obj.getIntrinsicDuration())));
            }
            // Combines the internal angle with the complement of the display angle: internal 0 and
            // show angle 90 give 270.
            imageObject.setRotation(obj.getAngleInternal() + (360 - obj.getShowAngle()));
            ClipBinder.bind(imageObject, obj);
            imageObject.setLayer(0);
            Rect clipRect = obj.getClipRect();
            // A user clip rect is matched to the layer aspect; without one, a rect fitted to the
            // whole frame is used.
            if (clipRect != null && !clipRect.isEmpty()) {
                applyAspectClip(obj, layerInfo.getAspectRatio(), imageObject);
            } else {
                applyClipRect(obj, imageObject, layerInfo.getAspectRatio());
            }

            float start = timeLine.getStartTime() - firstStart;
            int s = MiscUtils.s2ms(start);

            float end = timeLine.getEndTime() - firstStart;
            int e = MiscUtils.s2ms(end);

            imageObject.setTimelineRange(s, Math.min(duration, e));

            TimeEffectUtils.applyEffect(obj, layerInfo.getAspectRatio(),
                    Collections.singletonList(imageObject));

            imageObject.setFlagEnabled(true);

            if (video) {
                ((VideoObject) imageObject).setKeepAudio(true);

                // Audio is added only when neither the track nor the media is muted, and only if
                // createMedia yields an AudioObject. Its timeline is shifted by the group start
                // because image ranges are relative to the group.
                if (!track.isAudioMuted() && !obj.isAudioMute()) {
                    M m = EnhanceVideoEditor.createMedia(null,imageObject.getPath(),true);
                    if (m instanceof AudioObject) {
                        AudioObject audioObject = (AudioObject) m;
                        audioObject.setSourceEnabled(true);

                        audioObject.setTrimRange(imageObject.getStartTrim(), imageObject.getEndTrim());
                        audioObject.setTimelineRange(groupM.getStartTime() + imageObject.getStartTime(), groupM.getStartTime() + imageObject.getEndTime());
                        audioObject.setChannels(2);
                        audioObject.setMixFactor(obj.getMixFactor());
                        audioObject.setMixFactorPoints(MixFactorConverter.convert(obj.getMixFactorPoints()));
                        obj.getInternalObj().bindAudio(audioObject);
                        track.addAudio(audioObject);
                    }
                }
            }

            // The image is bound to the media before validation, so a rejected image is still
            // bound.
            obj.addBindedImageObjectInternal(imageObject, layerInfo.getAspectRatio());


            // An image with an inverted timeline or trim range is logged and kept out of the
            // group.
            if (imageObject.getStartTime() > imageObject.getEndTime()
                    || imageObject.getStartTrim() > imageObject.getEndTrim()) {
                Log.e(logTag, "buildAsMGroup: imageObject: " + imageObject);
            } else {
                groupM.addImage(imageObject);
            }

            // Remaining time lines are skipped once the internal object reports it is full.
            if (obj.getInternalObj().isFull()) {
                break;
            }
        }
        // The group joins the track only with a positive range and at least one image. It is bound
        // to the media and binding is finished in either case.
        if (groupM.getStartTime() >= groupM.getEndTime() || groupM.getImageCount() <= 0) {
            Log.e(logTag, "buildAsMGroup: groupM: " + groupM);
        } else {
            track.addGroup(groupM);
        }

        obj.getInternalObj().bindGroup(groupM);

        obj.getInternalObj().finishBinding();
    }

    /**
     * For a 90 or 270 degree angle, width and height are swapped before fitting, so the rect
     * describes the rotated frame. The same rect is passed for both clip arguments.
     */
    private void applyClipRect(MediaObject obj, ImageObject imageObject, float aspect) {

        Rect clipRect = new Rect();
        int angle = imageObject.getAngle() % 360;
        if (angle == 90 || angle == 270) {
            MiscUtils.fixClipRect(aspect, obj.getHeight(), obj.getWidth(), clipRect);
        } else {
            MiscUtils.fixClipRect(aspect, obj.getWidth(), obj.getHeight(), clipRect);
        }
        imageObject.setClipRect(clipRect, clipRect);
    }

    /**
     * If the clip's aspect already equals the layer aspect within 0.01 (the inverse aspect when
     * the media is land-rotated), the clip is kept: 1920×1080 gives 1.778 against 1.7778.
     * Otherwise a crop with the target aspect is cut around the clip's centre. The result is then
     * rotated into source coordinates.
     */
    private void applyAspectClip(MediaObject obj, float aspect, ImageObject imageObject) {
        RectF clipF = obj.getClipRectF();
        float aspectVideo = clipF.width() / clipF.height();
        int showAngle = obj.getShowAngle();
        Rect crop;
        if(obj.checkIsLandRotate()){
            if(Math.abs(aspectVideo-1.0F/aspect)<0.01F)
                crop=obj.getClipRect();
            else crop=computeCropRect(showAngle,aspect,obj.getClipRect());
        }else {
            if(Math.abs(aspectVideo-aspect)<0.01F)
                crop=obj.getClipRect();
            else
                crop=computeCropRect(showAngle,aspect,obj.getClipRect());

        }

        rotateRect(crop, imageObject, showAngle, obj.getWidth(), obj.getHeight());
    }

    /**
     * Maps a rect by the display angle, swapping width and height for 90 and 270. At 180 with
     * w=100 and h=50, (10,5,30,20) becomes (70,30,90,45). Any other angle copies the rect
     * unchanged.
     */
    private void rotateRect(Rect rect, ImageObject imageObject, int angle, int w, int h) {
        Rect result = new Rect(rect);
        if (angle == 90) {
            result.left = rect.top;
            result.top = w - rect.right;
            result.right = result.left + rect.height();
            result.bottom = result.top + rect.width();
        } else if (angle == 180) {
            result.left = w - rect.right;
            result.top = h - rect.bottom;
            result.right = result.left + rect.width();
            result.bottom = result.top + rect.height();
        } else if (angle == 270) {
            result.left = h - rect.bottom;
            result.top = rect.left;
            result.right = result.left + rect.height();
            result.bottom = result.top + rect.width();
        } else {
            result = new Rect(rect);
        }

        imageObject.setClipRect(result, new Rect(result));
    }

    /**
     * Fits a rect of the target aspect (the inverse aspect at 90 or 270) to the clip's size, then
     * places it so that it shares the clip's centre. With clip (100,0,500,300), centre (300,150),
     * and a fitted rect of (0,0,200,300), left = 300 − 100 = 200 and right = 400.
     */
    private Rect computeCropRect(int angle, float aspect, Rect clipRect) {
        Rect rect = new Rect();
        if (angle == 90 || angle == 270) {
            MiscUtils.fixClipRect(1.0F / aspect, clipRect.width(), clipRect.height(), rect);
        } else {
            MiscUtils.fixClipRect(aspect, clipRect.width(), clipRect.height(), rect);
        }
        Rect cropRect = new Rect();

        cropRect.left = (int) Math.floor(clipRect.centerX() - (rect.centerX() - rect.left));

        cropRect.top = (int) Math.floor(clipRect.centerY() - (rect.centerY() - rect.top));

        cropRect.right = cropRect.left + rect.width();
        cropRect.bottom = cropRect.top + rect.height();
        return cropRect;
    }

    /**
     * Video, a real filter, a full internal object, any rotation, or a motion still image each
     * force rendering.
     */
    private boolean needsRender(MediaObject obj) {
        return obj.getMediaType() == MediaType.MEDIA_VIDEO_TYPE ||
                !hasNoEffectiveFilter(obj) || obj.getInternalObj().isFull() ||
                obj.getShowAngle() != 0 || obj.getAngle() != 0 ||
                (obj.isMotionImage() && obj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
    }
    /**
     * Prepare track.
     *
     * @param context      the context
     * @param track  the track
     * @param limit        the limit
     * @param viewSize     the view size
     */
    public void prepareTrack(Context context, BelveZaTrack track,
                             boolean limit, BaseVirtual.Size viewSize) {

        // splitLayers must run after prepare and before the editable and non-editable lists are
        // read.
        track.prepare(context, limit);

        track.fragmentInfo.splitLayers();

        List<AELayerInfo> editableLayerInfos = track.fragmentInfo.getEditableLayers();
        List<AELayerInfo> noneEditLayerInfos = track.fragmentInfo.getNoneEditLayers();

        // Rebuilt for each prepared track; null scenes and scenes without media are skipped.
        mediaObjects = new ArrayList<>();
        if(scenes!=null){
            for (int i = 0, count = scenes.size(); i < count; i++) {
                Scene scene = scenes.get(i);
                if (scene != null && scene.getAllMedia() != null) {
                    for (int j = 0, imgCnt = scene.getAllMedia().size(); j < imgCnt; j++) {
                        mediaObjects.add(scene.getAllMedia().get(j));
                    }
                }
            }
        }
        // Duplicates are dropped, so refIds index i lines up with editable layer i only when the
        // ref ids before it are distinct.
        refIds.clear();
        for (int i = 0; i < editableLayerInfos.size(); i++) {
            AELayerInfo layerInfo = editableLayerInfos.get(i);
            if (layerInfo != null) {
                String refId = layerInfo.getRefId();
                if (!TextUtils.isEmpty(refId) && !refIds.contains(refId)) {
                    refIds.add(refId);
                }
            }
        }

        // Old layers are cleared before groups are rebuilt for this pass.
        track.clearLayers();

        boolean useAllScene = track.fragmentInfo.isUseAllScene();
        LogUtil.i(logTag, "prepareAEFragTimeLineInfo: " + useAllScene
                + " editableLayerInfos:" + editableLayerInfos.size() +
                " noneEditLayerInfos:" + noneEditLayerInfos.size() + " mMediaObjects:" + mediaObjects.size());
        if (useAllScene) {
            int mediaCnt = mediaObjects.size();
            // Requires at least as many editable layers as scene-0 media, because each media takes
            // the range of the layer at the same index.
            if(sceneApplied){
                for (int i = 0; i < scenes.get(0).getAllMedia().size(); i++) {
                    AELayerInfo layerInfo = editableLayerInfos.get(i);
                    MediaObject obj = scenes.get(0).getAllMedia().get(i);
                    obj.setTimelineRange(layerInfo.getStartTime(),layerInfo.getEndTime());
                }
            }

            int layerCnt = editableLayerInfos.size();

            // When layers outnumber media, the first layer without media gives minEmpty. It
            // becomes the fade end only if it lies strictly between 0 and 1, no scene is applied
            // and the track adjusts speed. Example: 3 media, 5 layers, layer 3 starting at 0.6
            // gives fadeEnd 0.6.
            float minEmpty = 1;
            if (mediaCnt < layerCnt) {
                minEmpty = editableLayerInfos.get(mediaCnt).getMinTimeLineStart();
            }
            float fadeEnd=1.0f;
            if (minEmpty <= 0 || minEmpty >= 1 || sceneApplied || !track.speedAdjust) {
                fadeEnd=1.0f;
            }else {
                fadeEnd=minEmpty;
            }
            // The first loop sets the render flag at the first render-needing media whose layer
            // has overlapping time lines. The second loop builds groups for every render-needing
            // pair, overlapping or not.
            int cnt = Math.min(mediaObjects.size(), editableLayerInfos.size());
            for (int i = 0; i < cnt; i++) {
                if (needsRender(mediaObjects.get(i)) && editableLayerInfos.get(i).hasOverlappingTimeLines()) {
                    track.setNeedsRender(true);
                    break;
                }
            }
            for (int i = 0; i < cnt; i++) {
                MediaObject obj = mediaObjects.get(i);
                if(needsRender(obj))
                buildMediaGroup(track, editableLayerInfos.get(i), obj, viewSize);
            }
            // The fade runs from 0 to fadeEnd, 1 unless a gap was found above.
            track.setFadeRange(0.0f, fadeEnd);
        }else{

            // In per-layer mode the layer's own media is used, or a probe built from an existing
            // file at the layer path; a probe that fails to build counts as needing no render.
            for (AELayerInfo item : editableLayerInfos) {
                MediaObject obj=item.getMediaObject();
                LogUtil.i(logTag, "prepareAEFragTimeLineInfo: item: " + item.getName()+" >"+item.getRefId()+
                        " "+obj+" "+item.getPath());
                boolean isRender;
                if(obj!=null&&needsRender(obj)){
                    isRender=true;
                }else if(FileUtils.isExist(item.getPath())){
                    try {
                        isRender=needsRender(new MediaObject(item.getPath()));
                    } catch (InvalidArgumentException e) {
                        Log.w(logTag, "prepareAEFragTimeLineInfo: a: " + item.getPath());
                        isRender=false;
                    }
                }else {
                    isRender=false;
                }
                if(isRender&&item.hasOverlappingTimeLines()){
                    track.setNeedsRender(true);
                    break;
                }
            }
            // Here a MediaObject is built from any non-empty path without an existence check; if
            // it fails to build, the failure is logged and the layer is skipped.
            for (AELayerInfo item : editableLayerInfos) {
                if (item != null) {
                    MediaObject obj = item.getMediaObject();
                    if (obj == null && !TextUtils.isEmpty(item.getPath())) {
                        try {
                            obj = new MediaObject(item.getPath());
                        } catch (InvalidArgumentException e) {
                            LogUtil.w(logTag, "prepareAEFragTimeLineInfo: b: " + item.getPath());
                        }
                    }
                    if(obj!=null&& needsRender(obj))
                    buildMediaGroup(track, item, obj, viewSize);
                }
            }
        }
        // The provider is installed before the entries exist; it reads the track's entries and
        // groups at fetch time.
        registerResourceProvider(track);
        buildTimeline(useAllScene, track, noneEditLayerInfos, editableLayerInfos);
    }

    /**
     * Editable layers become entries backed by their media, otherwise their path, otherwise
     * (all-scene mode only) by media matched through refIds, which may be null. Non-editable
     * layers span 0 to the fragment duration: media and matched asset images go to image entries,
     * and paths go to the main entries.
     */
    private void buildTimeline(boolean useAllScene, BelveZaTrack track, List<AELayerInfo> noneEditLayerInfos, List<AELayerInfo> editableLayerInfos) {
        float duration = track.fragmentInfo.getDuration();

        for (int i = 0, size = editableLayerInfos.size(); i < size; i++) {
            AELayerInfo info = editableLayerInfos.get(i);

            float start = info.getStartTime();

            float end = info.getEndTime();


            if (info.getMediaObject() != null) {
                track.getEntries().add(new TimelineEntry(start, end, info.getRefId(), info.getMediaObject(),info));
            } else if (!TextUtils.isEmpty(info.getPath())) {
                track.getEntries().add(new TimelineEntry(start, end, info.getRefId(), info.getPath(),info));
            } else if (useAllScene) {
                MediaObject obj = findMediaByRefId(info.getRefId(), editableLayerInfos);
                track.getEntries().add(new TimelineEntry(start, end, info.getRefId(), obj,info));
            }


        }

        // Sorting by start happens before the non-editable path entries are appended, so those
        // stay unsorted at the tail.
        Collections.sort(track.getEntries(), new Comparator<TimelineEntry>() {
            @Override
            public int compare(TimelineEntry o1, TimelineEntry o2) {
                return Float.compare(o1.getStart(), o2.getStart());
            }
        });


        if (noneEditLayerInfos != null) {
            int count = noneEditLayerInfos.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    AELayerInfo info = noneEditLayerInfos.get(i);
                    if (info.getMediaObject() != null) {
                        track.getImageEntries().add(new TimelineEntry(0.0f, duration, info.getRefId(), info.getMediaObject(),info));
                    } else if (!TextUtils.isEmpty(info.getPath())) {
                        track.getEntries().add(new TimelineEntry(0.0f, duration, info.getRefId(), info.getPath(),info));
                    } else {
                        String imagePath = findAssetPath(info.getRefId(), noneEditLayerInfos);
                        if (!TextUtils.isEmpty(imagePath)) {
                            track.getImageEntries().add(new TimelineEntry(0.0f, duration, info.getRefId(), imagePath,info));
                        }
                    }
                }
            }
        }

        track.finish();
    }

    private String findAssetPath(String refId, List<AELayerInfo> layerInfoList) {

        // Every layer with a matching ref id is tried in turn; the method returns null if none
        // yields an image, or if the project has no image files. Layer ref ids must be non-null.
        for (AELayerInfo layerInfo : layerInfoList) {
            if (layerInfo.getRefId().equals(refId)) {
                if (mvProject!=null && mvProject.getImageFiles()!=null) {
                    // A layer name without a '.' is used whole. The first image file
                    // whose path contains the stem wins.
                    int dot = layerInfo.getName().indexOf(".");
                    String name = dot >= 0 ? layerInfo.getName().substring(0, dot) : layerInfo.getName();
                    for (String imagePath : mvProject.getImageFiles()) {
                        if (!TextUtils.isEmpty(imagePath) && imagePath.contains(name)) {
                            return imagePath;
                        }
                    }

                }
            }
        }
        return null;
    }

    /**
     * Update track start.
     *
     * @param tracks the tracks
     */
    public void updateTrackStart(List<BelveZaTrack> tracks) {
        // Exact float comparison: only a start time of exactly 0 counts as starting at zero.
        for (BelveZaTrack track : tracks) {
            if (track != null) {
                track.setStartAtZero( track.getStartTime() == 0);
            }
        }
    }

    /**
     * Register resource provider.
     *
     * @param track the track
     */
    private void registerResourceProvider(final BelveZaTrack track) {
        // The provider keeps the track and reads the builder's sceneApplied and imageSizeLimit on
        // every call.
        track.getResourceHost().setProvider(new ResourceProvider() {

            // Ref ids whose image fetch produced no value; kept per provider until recycle.
            private ArrayList<String> failedIds = new ArrayList<>();

            // Returns the path of the first entry with the ref id, or null; entry ref ids must be
            // non-null.
            private String findPath(List<TimelineEntry> entries, String refId) {
                String ret = null;
                for (int i = 0, size =  entries.size(); i < size; i++) {
                    TimelineEntry entry =  entries.get(i);
                    if (entry.getRefId().equals(refId)) {
                        ret = entry.getPath();
                        break;
                    }
                }

                return ret;
            }

            private MediaObject findMediaObject(List<TimelineEntry> entries, String refId) {
                MediaObject ret = null;
                for (int i = 0, size =  entries.size(); i < size; i++) {
                    TimelineEntry entry =  entries.get(i);
                    if (entry.getRefId().equals(refId)) {
                        ret = entry.getMediaObject();
                        break;
                    }
                }

                return ret;
            }

            private BelveZaInfo.LayerInfo buildInfo(ResourceRequest request) {
                BelveZaInfo.LayerInfo layerInfo = track.fragmentInfo.findLayerByRefId(request.getRefId());

                return layerInfo;
            }

            // Only an absolute folder is searched, for a file named request name plus suffix; any
            // exception is printed and yields null.
            private FetchResult.ImageFetchResult fetchFromFolder(ResourceRequest request) {
                String path = track.getFolderSettings().getFolder();


                if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                    try {
                        File file = new File(path, request.getName() + request.getSuffix());

                        if (FileUtils.isExist(file.getAbsolutePath())) {
                            return FetchResult.ImageFetchResult.create(ResourceSourceFactory.create(file.getAbsolutePath(), request, getImageSizeLimit()), buildInfo(request));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            public void recycle() {
                // Clearing the list lets previously failed ref ids be fetched again.
                failedIds.clear();
            }


            @Override
            public Result<?> fetch(ResourceRequest request) {
                // Failures are keyed by ref id. One failed image blocks further requests
                // for that ref id until recycle. While a scene is applied, nothing is fetched.
                if (sceneApplied || failedIds.contains(request.getRefId())) {
                    LogUtil.w(logTag, "fetchResource: " + sceneApplied +
                            " " + request.getSuffix());
                    return null;
                }
                // Lookup order: an entry with media uses the group owned by the ref id (first
                // match), else an image built from the media. An entry with a path uses a matching
                // group (the last match, since the loop has no break), else an image from the
                // path. With neither, the folder is searched.
                Result<?> fetchResult = null;
                MediaObject mediaObject = findMediaObject(track.getEntries(), request.getRefId());
                if (mediaObject != null) {
                    for (MGroup group : track.getGroups()) {
                        Object owner = group.getOwner();
                        if (owner != null && owner.equals(request.getRefId())) {
                            fetchResult = FetchResult.GroupFetchResult.create(group, buildInfo(request));
                            break;
                        }
                    }
                    if (fetchResult == null) {
                        fetchResult = FetchResult.ImageFetchResult.create(ResourceSourceFactory.create(mediaObject, request, getImageSizeLimit()), buildInfo(request));
                    }
                } else {
                    String path = findPath(track.getEntries(), request.getRefId());
                    if (!TextUtils.isEmpty(path)) {
                        fetchResult=null;
                        for (MGroup group : track.getGroups()) {
                            Object owner = group.getOwner();
                            if (owner != null && owner.equals(request.getRefId())) {
                                fetchResult = FetchResult.GroupFetchResult.create(group, track.fragmentInfo.findLayerByRefId(request.getRefId()));
                            }
                        }
                        if (fetchResult == null) {
                            fetchResult = FetchResult.ImageFetchResult.create(ResourceSourceFactory.create(path, request, getImageSizeLimit()), buildInfo(request));
                        }
                    } else {
                        fetchResult = fetchFromFolder(request);
                    }
                }
                // Only image results without a value are recorded as failed. Group results, and a
                // null returned by the folder search, never add a ref id to the list.
                if (fetchResult instanceof FetchResult.ImageFetchResult) {
                    if (fetchResult.getValue() == null) {
                        failedIds.add(request.getRefId());
                        return null;
                    }
                }

                return fetchResult;
            }

            @Override
            public Result<?> fetchCover(ResourceRequest request) {
                // Covers come from image entries decoded directly from file, or from the folder.
                // This path ignores sceneApplied and the failed list.
                String path = findPath(track.getImageEntries(), request.getRefId());
                Result<?> fetchResult;
                if (!TextUtils.isEmpty(path)) {
                    fetchResult = FetchResult.ImageFetchResult.create(BitmapExFactory.decodeFile(path), buildInfo(request));
                } else {
                    fetchResult = fetchFromFolder(request);
                }

                return fetchResult;
            }

        });
    }

    /**
     * Receives the loaded template info, or null when loading failed.
     */
    public interface LoadCallback {
        void onLoaded(BelveZaInfoImpl data);
    }
}
