package com.pelvovik.demo.text.vm;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.demo.text.bean.CanvasInfo;
import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文字动画视频的数据: the aspect, the lines (text nodes) and their captions, the dubbing (a sound a
 * line, at its volume), the music, the background, and the video built from them: the picked
 * video (or the background) as long as the dubbing, the captions over it as pictures moving by
 * their key frames.
 */
public class TextAnimActivityViewModel extends ViewModel {
    public float mPreViewAsp = 9 / 16f;
    public final ArrayList<WordInfoExt> mWordList = new ArrayList<>();
    public final ArrayList<TextNode> mTextNodes = new ArrayList<>();
    public final ArrayList<TextNode> mBackupNodes = new ArrayList<>();
    public float mDuration, mBackupDuration;
    public MusicInfo mMusicInfo;
    public final ArrayList<Music> mMusicList = new ArrayList<>();
    public final CanvasInfo mCanvasInfo = new CanvasInfo();
    private int mDubbingVolume = 100;
    private final List<String> mTemp = new ArrayList<>();

    public void updateMusicListVolume(int volume) {
        mDubbingVolume = volume;
        for (Music music : mMusicList) {
            music.setMixFactor(volume);
        }
    }

    public void updateMusicVolume(int volume) {
        if (mMusicInfo != null) {
            mMusicInfo.setVolume(volume);
        }
    }

    /** The dubbing's and the music's volume. */
    public int[] getInitVolume() {
        return new int[]{mDubbingVolume, mMusicInfo == null ? 100 : mMusicInfo.getVolume()};
    }

    public void changeBG(int color, String bg) {
        mCanvasInfo.color = color;
        mCanvasInfo.bg = bg;
    }

    /** The dubbing, and the music repeated under the whole video. */
    public void loadMusic(VirtualVideo video) {
        try {
            for (Music music : mMusicList) {
                video.addMusic(music);
            }
            if (mMusicInfo != null) {
                Music music = VirtualVideo.createMusic(mMusicInfo.getPath());
                music.setMixFactor(mMusicInfo.getVolume());
                music.setEnableRepeat(true);
                video.addMusic(music);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /** The background's colour or picture on the scene. */
    public void updateBG(Scene scene) {
        if (scene == null) {
            return;
        }
        scene.setBackground(mCanvasInfo.color);
        if (!TextUtils.isEmpty(mCanvasInfo.bg)) {
            try {
                scene.setBackground(new MediaObject(mCanvasInfo.bg));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /** The whole video into video; returns its scene. */
    public Scene addDataSource(VirtualVideo video, CanvasFragmentViewModel canvas, boolean withWords) {
        float duration = Math.max(1, mDuration);
        for (Music music : mMusicList) {
            duration = Math.max(duration, music.getTimelineEnd());
        }
        Scene scene = VirtualVideo.createScene();
        try {
            MediaObject media;
            if (canvas.isShowSrcVideo()) {
                media = new MediaObject(canvas.mVideoPath);
                media.setTimeRange(0, Math.min(media.getDuration(), duration));
                media.setTimelineRange(0, duration);
            } else {
                media = new MediaObject(picture(null, 0, 0));
                media.setIntrinsicDuration(duration);
            }
            scene.addMedia(media);
        } catch (InvalidArgumentException e) {
            // The picked video cannot be opened: the clear picture stands in for it, so the scene
            // keeps the video's length and shows the background.
            e.printStackTrace();
            try {
                MediaObject blank = new MediaObject(picture(null, 0, 0));
                blank.setIntrinsicDuration(duration);
                scene.addMedia(blank);
            } catch (InvalidArgumentException ignored) {
            }
        }
        updateBG(scene);
        video.addScene(scene);
        loadMusic(video);
        for (int i = 0; withWords && i < mWordList.size(); i++) {
            WordInfoExt word = mWordList.get(i);
            if (TextUtils.isEmpty(word.getText()) || word.getEnd() <= word.getStart()) {
                continue;
            }
            try {
                MediaObject caption = new MediaObject(picture(word.getText(), word.getTextSizePx(), Color.WHITE));
                caption.setShowRectF(new RectF(word.getShowRectF()));
                caption.setIntrinsicDuration((word.getEnd() - word.getStart()) / 1000f);
                caption.setTimelineRange(word.getStart() / 1000f, word.getEnd() / 1000f);
                caption.setAnimationList_2(word.getKeyFrames());
                video.addPIPMediaObject(caption);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        return scene;
    }

    /** A line of text as a picture in the temp folder (none: a clear one). */
    private String picture(String text, float size, int color) {
        String path = PathUtils.getTempFileNameForSdcard("text_anim", "png");
        if (text == null) {
            BitmapUtils.saveBitmapToFile(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), path);
        } else {
            BitmapUtils.textPicture(text, size, color, path);
        }
        mTemp.add(path);
        return path;
    }

    /** Deletes the pictures made for the video. */
    public void clearTemp() {
        for (String path : mTemp) {
            new File(path).delete();
        }
        mTemp.clear();
    }
}
