package com.pelvovik.manager;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.Scene;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.Utils;

import java.util.List;

/**
 * 数据装载: puts an edit's data into a VirtualVideo before it is built (the preview) or exported.
 */
public class DataManager {

    /** Music, dubbing, collages, effects, stickers and captions (the scenes are already in). */
    public static void loadPreview(VirtualVideo video, EditDataHandler handler, int start, boolean isExport) {
        for (SoundInfo info : handler.getMusicInfoList()) {
            addSound(video, info);
        }
        for (SoundInfo info : handler.getSoundInfoList()) {
            addSound(video, info);
        }
        for (CollageInfo info : handler.getCollageList()) {
            video.addPIPMediaObject(info.getMediaObject());
        }
        for (ExtEffectInfo info : handler.getEffectList()) {
            video.updatePip(info.getPip());
        }
        if (!handler.getStickerInfo().isEmpty()) {
            StickerInfo first = handler.getStickerInfo().get(0);
            new StickerExportHandler(null, handler.getStickerInfo(), (int) first.getParentWidth(),
                    (int) first.getParentHeight()).export(video);
        }
        for (WordInfoExt word : handler.getWordTemplateList()) {
            word.setVirtualVideo(video, null);
        }
        for (WordInfoExt word : handler.getWordNewList()) {
            word.setVirtualVideo(video, null);
        }
    }

    /** The scenes and the data (for a cover frame). */
    public static void loadPreviewCopy(VirtualVideo video, List<Scene> scenes, EditDataHandler handler, boolean isExport) {
        for (Scene scene : scenes) {
            video.addScene(scene);
        }
        loadPreview(video, handler, 0, isExport);
    }

    /** Shows a changed collage again, over the pip below it. */
    public static void upInsertCollage(VirtualVideo video, CollageInfo collage, IPip below) {
        video.updatePip(collage.getMediaObject());
    }

    /** A sound from its timeline start to end (0..0: the whole video). */
    private static void addSound(VirtualVideo video, SoundInfo info) {
        Music music = info.getMusic();
        if (music == null) {
            return;
        }
        if (info.getTrimEnd() > info.getTrimStart()) {
            music.setTimeRange(Utils.ms2s(info.getTrimStart()), Utils.ms2s(info.getTrimEnd()));
        }
        music.setTimelineRange(Utils.ms2s(info.getStart()), Utils.ms2s(info.getEnd()));
        try {
            video.addMusic(music);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }
}
