package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.internal.editor.ExportEncoder;
import com.alvaza.internal.editor.FrameRenderer;
import com.alvaza.internal.editor.MediaProbe;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.internal.BackgroundConfig;
import com.alvaza.models.internal.BelveZaTrack;
import com.alvaza.models.internal.PipEffectResource;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import belveza.BelveZaTimelineBuilder;
import belveza.BuildHelper;
import belveza.PipMediaBuildHelper;
import belveza.PipStore;
import belveza.TimelineEntry;
import builder.PipBuilder;
import mediabuild.EditorBridge;

/**
 * A video made of scenes, music, pips and a watermark. build() turns it into an editor graph
 * played by a VirtualVideoView; export() writes it to a file. Times are seconds.
 */
public class VirtualVideo extends BaseVirtual {
    public static final int RESULT_SUCCESS = 0;
    public static final int WHAT_EXPORT_CANCEL = -1;
    public static final int RESULT_EXPORT_FAILED = -2;
    /** Long side of an export whose config sets no size. */
    private static final int EXPORT_SIZE = 1280;

    private final List<Scene> scenes = new ArrayList<>();
    private final List<Music> musics = new ArrayList<>();
    private final BackgroundConfig background = new BackgroundConfig();
    private final EditorBridge.EditorContext context = new EditorBridge.EditorContext(this, scenes, background);
    private final PipMediaBuildHelper mediaHelper = new PipMediaBuildHelper(context);
    private final PipStore pipStore = new PipStore(context, mediaHelper);
    private final PipBuilder pipBuilder = new PipBuilder(pipStore, this);
    private final BelveZaTimelineBuilder trackBuilder = new BelveZaTimelineBuilder();
    private float previewAspectRatio;
    private MediaObject watermark;
    private VirtualVideoView view;
    private int canvasWidth, canvasHeight, durationMs;

    public static Scene createScene() {
        return new Scene();
    }

    /** A music of the file; one that cannot be read has no length (addMusic refuses it). */
    public static Music createMusic(String path) {
        return new Music(path, MediaProbe.probe(path));
    }

    /**
     * The length of a media file in seconds (negative when it cannot be read); config, when given,
     * takes its size and whether it has sound.
     */
    public static float getMediaInfo(String path, VideoConfig config) {
        MediaProbe.Info info = MediaProbe.probe(path);
        if (info == null) {
            return -1;
        }
        if (config != null) {
            config.setVideoSize(info.width, info.height);
            config.setHasAudio(info.hasAudio);
            config.setDuration(info.durationMs / 1000f);
        }
        return info.durationMs / 1000f;
    }

    public void addScene(Scene scene) {
        if (scene != null) {
            scenes.add(scene);
        }
    }

    /** Rebuilds after a scene changed, keeping the preview's position. */
    public void updateScene(Scene scene) {
        refreshGraph();
    }

    public void addMusic(Music music) throws InvalidArgumentException {
        if (music == null || music.getIntrinsicDuration() <= 0) {
            throw new InvalidArgumentException("Music cannot be read");
        }
        if (!musics.contains(music)) {
            musics.add(music);
        }
    }

    public void clearMusic() {
        musics.clear();
    }

    /** Puts the current music into the graph built for view. */
    public void updateMusic(VirtualVideoView view) {
        if (view == this.view) {
            refreshGraph();
        }
    }

    /** Level (0..100) of the media's own sound. */
    public void setOriginalMixFactor(int factor) {
        background.setOriginalMixFactor(factor);
    }

    /** Level (0..100) of the music. */
    public void setMusicMixFactor(int factor) {
        background.setMusicMixFactor(factor);
    }

    public void setPreviewAspectRatio(float aspectRatio) {
        previewAspectRatio = aspectRatio;
    }

    /** An image over the whole video (its show rect places it); null removes it. */
    public void setWatermark(MediaObject watermark) {
        this.watermark = watermark;
        refreshGraph();
    }

    public void addPIPMediaObject(MediaObject media) {
        addPip(media);
    }

    /** Adds a pip (media, effect, particle, doodle, caption) over the video. */
    private void addPip(Pip pip) {
        if (view != null) {
            pipBuilder.addPip(pip, null, true);
        } else if (pip != null && !pipStore.getPips().contains(pip)) {
            pipStore.getPips().add(pip);
        }
    }

    /** Applies a changed pip in place (it is added when new). */
    public void updatePip(Pip pip) {
        if (view != null) {
            pipBuilder.updatePip(pip);
        } else {
            addPip(pip);
        }
    }

    public void removePip(Pip pip) {
        pipBuilder.applyPip(pip);
        pipStore.getPips().remove(pip);
    }

    /**
     * Builds the graph for the view's size and aspect ratio (this one's when set); the view reports
     * prepared when it can play.
     */
    public void build(VirtualVideoView view) throws InvalidStateException {
        if (view == null) {
            throw new InvalidStateException("No view to build into");
        }
        if (scenes.isEmpty() && musics.isEmpty()) {
            throw new InvalidStateException("Nothing to build");
        }
        this.view = view;
        float aspect = aspectRatio(view.getPreviewAspectRatio());
        view.applyRenderParams(view.getPreviewMaxWH(), aspect, false);
        durationMs = buildGraph(view.getVideoWidth(), view.getVideoHeight(), aspect);
        pipBuilder.setView(view);
        view.setGraph(editor, durationMs);
    }

    private void refreshGraph() {
        if (view != null && view.isBuilt()) {
            durationMs = buildGraph(canvasWidth, canvasHeight, canvasWidth / (float) canvasHeight);
            view.getInternalView().update(editor, durationMs);
        }
    }

    private float aspectRatio(float viewAspect) {
        if (previewAspectRatio > 0) {
            return previewAspectRatio;
        }
        if (viewAspect > 0) {
            return viewAspect;
        }
        for (Scene scene : scenes) {
            for (MediaObject m : scene.getAllMedia()) {
                if (m.getWidth() > 0 && m.getHeight() > 0) {
                    float aspect = m.getWidth() / (float) m.getHeight();
                    return m.checkIsLandRotate() ? 1 / aspect : aspect;
                }
            }
        }
        return 1;
    }

    /**
     * The graph: scene groups (main video) and AE tracks (groups, sounds, layer pictures),
     * transitions at scene ends, music, pips, and the watermark on top. Returns the length in ms.
     */
    private int buildGraph(int width, int height, float aspect) {
        canvasWidth = width;
        canvasHeight = height;
        resetGraph();
        context.getVideoObjects().clear();
        List<PipEffectResource> effects = new ArrayList<>();
        for (Pip pip : pipStore.getPips()) {
            if (pip instanceof EffectInfo && ((EffectInfo) pip).getEffectType() != null) {
                effects.add(new PipEffectResource((EffectInfo) pip));
            }
        }
        BuildHelper helper = new BuildHelper(new EnhanceVideoEditor.CanvasSize(width, height), aspect, true, 0,
                trackBuilder, effects, context);
        int end = 0;
        for (VisualM visual : helper.buildVisuals(false, true)) {
            editor.insert(visual, getInsertAt(2), false, false);
            end = Math.max(end, visual.getEndTime());
        }
        for (Scene scene : scenes) {
            for (BelveZaTrack track : scene.getAllBelveZaList()) {
                if (track.isFinished()) {
                    for (MGroup group : track.getGroups()) {
                        editor.insert(group, getInsertAt(2), false, false);
                    }
                    for (AudioObject audio : track.getAudios()) {
                        editor.add(audio);
                    }
                    // The renderer draws a layer's picture that no group plays in the layer's span.
                    for (TimelineEntry entry : track.getEntries()) {
                        MediaObject media = entry.getMediaObject();
                        if (media != null && media.getInternalObj().getGroup() == null) {
                            ImageObject image = media.getInternalObj().getImage();
                            image.setTimeline(MiscUtils.s2ms(track.getStartTime() + entry.getStart() - track.getOffset()),
                                    MiscUtils.s2ms(track.getStartTime() + Math.min(entry.getEnd(), track.getEnd()) - track.getOffset()));
                            editor.insert(image, getInsertAt(2), false, false);
                        }
                    }
                    end = Math.max(end, MiscUtils.s2ms(track.getEndTime()));
                }
            }
        }
        for (int i = 0; i + 1 < scenes.size(); i++) {
            Transition transition = scenes.get(i).getTransition();
            MGroup group = scenes.get(i).getExtScene().getMGroup();
            if (transition != null && !transition.isIsError() && group != null) {
                int half = MiscUtils.s2ms(transition.getDuration()) / 2;
                editor.insert(new AnimationEffects(transition.getType().ordinal(), group.getEndTime() - half,
                        group.getEndTime() + half), getInsertAt(3), true, false);
            }
        }
        for (Music music : musics) {
            AudioObject audio = new AudioObject(music.getMusicPath(), MiscUtils.s2ms(music.getIntrinsicDuration()));
            audio.setTrimRange(MiscUtils.s2ms(music.getTrimStart()), MiscUtils.s2ms(music.getTrimEnd()));
            audio.setTimelineRange(MiscUtils.s2ms(music.getTimelineStart()), music.isEnableRepeat() && !scenes.isEmpty()
                    ? end : MiscUtils.s2ms(music.getTimelineEnd()));
            audio.setMixFactor(music.getMixFactor() * background.getMusicMixFactor() / 100);
            editor.add(audio);
            if (scenes.isEmpty()) {
                end = Math.max(end, audio.getEndTime());
            }
        }
        Size size = new Size(width, height);
        mediaHelper.build(null, size, true);
        pipStore.bindAll(size, false);
        if (watermark != null) {
            ImageObject mark = watermark.getInternalObj().getImage();
            belveza.PipRectLayout.layoutMedia(watermark, mark, new android.graphics.Rect(0, 0, width, height),
                    new android.graphics.Rect(0, 0, width, height));
            mark.setTimeline(0, end);
            editor.insert(mark, null, false, false);
        }
        return end;
    }

    /**
     * Draws the frame at time (seconds) into bitmap, scaled from the video size. False when nothing
     * was built.
     */
    public boolean getSnapshot(Context context, float time, Bitmap bitmap, boolean async) {
        if (view == null || bitmap == null) {
            return false;
        }
        FrameRenderer.render(editor, MiscUtils.s2ms(time), canvasWidth, canvasHeight,
                view.getInternalView().getViewBackgroundColor(), bitmap);
        return true;
    }

    /**
     * Writes the video to path at the config's size (else the preview aspect, long side 1280);
     * a path ending in .m4a, .aac, .mp3 or .wav gets sound only. The listener hears start,
     * progress (ms) and end (RESULT_SUCCESS, WHAT_EXPORT_CANCEL or RESULT_EXPORT_FAILED) on the
     * main thread.
     */
    public void export(Context context, String path, VideoConfig config, final ExportListener listener) {
        float aspect = config != null && config.getAspectRatio() > 0 ? config.getAspectRatio() : aspectRatio(0);
        int width = config != null && config.getVideoWidth() > 0 ? config.getVideoWidth()
                : aspect >= 1 ? EXPORT_SIZE : Math.round(EXPORT_SIZE * aspect);
        int height = config != null && config.getVideoHeight() > 0 ? config.getVideoHeight()
                : aspect >= 1 ? Math.round(EXPORT_SIZE / aspect) : EXPORT_SIZE;
        int previewWidth = canvasWidth, previewHeight = canvasHeight;
        durationMs = buildGraph(width, height, aspect);
        boolean audioOnly = path != null && path.toLowerCase().matches(".*\\.(m4a|aac|mp3|wav)$");
        ExportEncoder.encode(path, durationMs, audioOnly ? 0 : width, audioOnly ? 0 : height,
                editor.hasAudio(), editor.describe(), callback(listener));
        canvasWidth = previewWidth;
        canvasHeight = previewHeight;
        refreshGraph();
    }

    static ExportEncoder.Callback callback(final ExportListener listener) {
        return new ExportEncoder.Callback() {
            @Override
            public void onStart() {
                listener.onExportStart();
            }

            @Override
            public boolean onProgress(int positionMs, int total) {
                return listener.onExporting(positionMs, total);
            }

            @Override
            public void onEnd(int code, String path) {
                listener.onExportEnd(code == 0 ? RESULT_SUCCESS : code == -1 ? WHAT_EXPORT_CANCEL : RESULT_EXPORT_FAILED,
                        code, path);
            }
        };
    }

    /** Forgets scenes, music, pips and watermark. */
    public void reset() {
        scenes.clear();
        musics.clear();
        pipStore.getPips().clear();
        mediaHelper.clearAll();
        watermark = null;
        resetGraph();
        durationMs = 0;
    }

    public void release() {
        reset();
        view = null;
    }
}
