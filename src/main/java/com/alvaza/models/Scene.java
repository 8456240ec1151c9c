package com.alvaza.models;

import android.graphics.Rect;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.internal.BackgroundConfig;
import com.alvaza.models.internal.BelveZaTrack;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A part of the video: media played one after another (linear) or together (combination), over a
 * background, followed by a transition into the next scene.
 */
public class Scene {
    /** Ties overlays to this scene; a copy gets a new one from the caller. */
    public String identifier = UUID.randomUUID().toString();
    private final List<MediaObject> medias = new ArrayList<>();
    private final List<BelveZaTrack> tracks = new ArrayList<>();
    private PermutationMode permutationMode = PermutationMode.LINEAR_MODE;
    private float disAspectRatio;
    private Transition transition;
    private MediaObject background;
    private int backgroundColor;
    private boolean hasBackgroundColor;
    private Object tag;
    private final ExtScene extScene = new ExtScene();

    public MediaObject addMedia(MediaObject media) {
        if (media != null) {
            medias.add(media);
            media.getInternalObj().setScene(this);
        }
        return media;
    }

    /** Adds the media file; throws when it cannot be read. */
    public MediaObject addMedia(String path) throws InvalidArgumentException {
        return addMedia(new MediaObject(path));
    }

    public List<MediaObject> getAllMedia() {
        return medias;
    }

    public Scene addBelveZa(BelveZaTrack track) {
        tracks.add(track);
        return this;
    }

    public List<BelveZaTrack> getAllBelveZaList() {
        return tracks;
    }

    public PermutationMode getPermutationMode() {
        return permutationMode;
    }

    public Scene setPermutationMode(PermutationMode mode) {
        permutationMode = mode == null ? PermutationMode.LINEAR_MODE : mode;
        return this;
    }

    /** Display aspect of a combination scene; 0 for the canvas's. */
    public float getDisAspectRatio() {
        return disAspectRatio;
    }

    public Scene setDisAspectRatio(float aspect) {
        disAspectRatio = aspect;
        return this;
    }

    public Transition getTransition() {
        return transition;
    }

    public void setTransition(Transition transition) {
        this.transition = transition;
    }

    public MediaObject getBackground() {
        return background;
    }

    public void setBackground(MediaObject background) {
        this.background = background;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** A plain colour behind the media (instead of a background media). */
    public void setBackground(int color) {
        backgroundColor = color;
        hasBackgroundColor = true;
        background = null;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Seconds: the media lengths added up (linear) or the longest (combination). */
    public float getDuration() {
        float d = 0;
        for (MediaObject m : medias) {
            d = permutationMode == PermutationMode.COMBINATION_MODE ? Math.max(d, m.getDuration()) : d + m.getDuration();
        }
        return d;
    }

    /** The length the scene takes on the timeline, in seconds. */
    public float getTimeLineDuation() {
        return getDuration();
    }

    public Scene copy() {
        Scene s = new Scene();
        s.identifier = identifier;
        for (MediaObject m : medias) {
            s.addMedia(m.copy());
        }
        s.tracks.addAll(tracks);
        s.permutationMode = permutationMode;
        s.disAspectRatio = disAspectRatio;
        s.transition = transition == null ? null : transition.copy();
        s.background = background == null ? null : background.copy();
        s.backgroundColor = backgroundColor;
        s.hasBackgroundColor = hasBackgroundColor;
        s.tag = tag;
        return s;
    }

    public ExtScene getExtScene() {
        return extScene;
    }

    /**
     * What a build made of the scene: its rect on the canvas and its group.
     */
    public class ExtScene {
        private Rect sceneRect;
        private MGroup group;

        public void setSceneRect(Rect rect) {
            sceneRect = rect;
        }

        public Rect getSceneRect() {
            return sceneRect;
        }

        public void setMGroup(MGroup group) {
            this.group = group;
        }

        public MGroup getMGroup() {
            return group;
        }

        /**
         * The scene's background node over start..start+duration (ms): its background media, else
         * its colour, else (with useCanvasBackground) the canvas colour. Null when there is none. A
         * background video with sound joins the audible videos unless muted.
         */
        public ImageObject createBGColorImageObject(Scene scene, boolean checkDuration, boolean useCanvasBackground,
                                                    int start, int duration, Rect clip, PermutationMode pm,
                                                    List<VideoObject> videoObjects, BackgroundConfig config) {
            ImageObject bg;
            if (background != null) {
                bg = background.getInternalObj().getImage();
                if (bg instanceof VideoObject && background.isHasAudio() && !background.isAudioMute() && !checkDuration) {
                    ((VideoObject) bg).setAudioType(2);
                    bg.setMixFactor(background.getMixFactor());
                    videoObjects.add((VideoObject) bg);
                }
            } else if (hasBackgroundColor || (useCanvasBackground && config != null && config.hasColor())) {
                bg = new ImageObject(0, 1, 1);
                bg.setColor(hasBackgroundColor ? backgroundColor : config.getColor());
            } else {
                return null;
            }
            bg.setFitMode(2);
            bg.setShowRectangle(clip, null);
            bg.setTimeline(start, start + duration);
            if (background != null && background.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                bg.setTrimRange(MiscUtils.s2ms(background.getTrimStart()), MiscUtils.s2ms(background.getTrimStart()) + duration);
            }
            return bg;
        }
    }
}
