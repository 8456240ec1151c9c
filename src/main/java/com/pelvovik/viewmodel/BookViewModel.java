/*
 * Holds the editing state of a page-based project and keeps its overlays in step with its pages.
 * The state is a scene list, an EditDataHandler with captions, dynamic stickers, stickers,
 * filters, effects, collages and sounds, a shared page-turn transition and a play flag. Adding,
 * deleting, replacing or retiming a page copies, shifts, snaps or clamps the overlays so their
 * times still match the pages. Scene durations are floats, and the code adds them into millisecond
 * ints through Utils.s2ms or a factor of 1000. setDataHandler and setSceneList must be called
 * before updateDuration, findBind, getSound and getStartTime, which read those fields.
 * initTransition must run before addPage for a page to get a transition.
 */
package com.pelvovik.viewmodel;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.PageInfo;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.EndingHelper;
import com.pelvovik.utils.helper.ReplaceHelper;
import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BookViewModel extends ViewModel {
    private static final String TAG = "BookViewModel";
    /**
     * Play flag that observers watch through getPlayLiveData.
     */
    private final MutableLiveData<Boolean> playStatue = new MutableLiveData<>();
    private EditDataHandler mDataHandler;
    private List<Scene> mSceneList;
    private Transition mTransition;
    /**
     * Snapping tolerance in milliseconds for fixPipDurationScene: an overlay edge within 190 ms of
     * a page boundary is moved onto it.
     */
    private final int DIFF = 190;
    /**
     * Only stored and returned in this class.
     */
    private int bookPosition;

    public MutableLiveData<Boolean> getPlayLiveData() {
        return playStatue;
    }

    public void setPlayState(boolean pendingPlay) {
        // postValue may be called from any thread. Observers receive the latest value on the main
        // thread, so quick successive posts can collapse into one update.
        playStatue.postValue(pendingPlay);
    }

    public EditDataHandler getDataHandler() {
        return mDataHandler;
    }

    public void setDataHandler(EditDataHandler handler) {
        this.mDataHandler = handler;
    }

    public List<Scene> getSceneList() {
        return mSceneList;
    }

    public void setSceneList(List<Scene> sceneList) {
        this.mSceneList = sceneList;
    }

    public int getBookPosition() {
        return bookPosition;
    }

    public void setBookPosition(int bookPosition) {
        this.bookPosition = bookPosition;
    }

    /**
     * Builds the media for the closing clip from the path EndingHelper provides. If the
     * MediaObject constructor throws InvalidArgumentException, null is returned, so callers must
     * check for it.
     */
    public MediaObject initEnding(Context context) {
        EndingHelper helper = new EndingHelper(context);
        String endingPath = helper.getEndingPath();
        MediaObject endingObject = null;
        try {
            endingObject = new MediaObject(context, endingPath);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return endingObject;
    }

    /**
     * Unzips the bundled page-turn asset only when the target folder is missing, and reuses it
     * otherwise. If fixTransition reports an error, mTransition stays null and addPage adds no
     * transition.
     */
    public void initTransition(Context context) {
        String id = "asset://turnPages.zip";
        // The folder name is a fixed number, so every call checks and fills the same folder under
        // the effects directory.
        String path = PathUtils.getFilePath(PathUtils.getRdEffects(), String.valueOf(-304685168));
        if (!FileUtils.isExist(path)) {
            try {
                // unzip returns the path to use. If it throws IOException, path keeps the folder
                // path and the TransitionInfo is still built with it.
                path = FileUtils.unzip(context, id, path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        TransitionInfo transitionInfo = new TransitionInfo(id, null, "翻页", path, 0);
        transitionInfo.setJson();
        mTransition = TransitionManager.getInstance().fixTransition(context, transitionInfo, transitionInfo.getId());
        if (mTransition.isIsError()) {
            mTransition = null;
        }
    }

    /**
     * Removes the page at sceneIndex and returns its duration in ms, or 0 if the list held null
     * there. sceneRange holds the page's start and end in ms, and total is the timeline length.
     * Collages starting inside the page are dropped. Collages starting after it, but before total,
     * move earlier by the page length. With range 2000–5000, a collage at 6000 is offset by
     * ms2s(-3000) and lands at 3000. Collages starting at or after total are left unchanged.
     */
    public int deletePage(EditDataHandler handler, ArrayList<Scene> sceneList, int sceneIndex, int[] sceneRange, int total) {
        //首先修复画中画数据
        ArrayList<CollageInfo> collageList = handler.getCollageList();
        if (null != collageList && collageList.size() > 0) {
            for (int i = 0; i < collageList.size(); i++) {
                CollageInfo c = collageList.get(i);
                if (c.getStart() >= sceneRange[0] && c.getStart() < sceneRange[1]) {
                    //清除
                    collageList.remove(c);
                    // Removing shifts the later items down by one, so the index steps back;
                    // otherwise the collage that moved into slot i would be skipped.
                    i--;
                } else if (c.getStart() >= sceneRange[1] && c.getStart() < total) {
                    int offset = sceneRange[0] - sceneRange[1];
                    c.offset(Utils.ms2s(offset));
                }
            }
        }
        // An out-of-range sceneIndex makes remove throw; the null check covers only a null entry
        // in the list.
        Scene scene = sceneList.remove(sceneIndex);
        if (scene != null) {
            return Utils.s2ms(scene.getDuration());
        }
        return 0;
    }

    /**
     * Copies the overlays of page del onto newScene, the page that follows it. Captions and
     * collages are chosen by their binding to del's identifier. Dynamic stickers are chosen by
     * that binding too but placed by absolute time. Stickers, filters and effects are chosen by a
     * start time inside sceneRange. Each kind collects its copies in copySub first and adds them
     * after the loop, so the handler's lists are not changed while being iterated.
     */
    public void addPage(EditDataHandler handler, Scene del, int[] sceneRange, Scene newScene) {
        //首先修复特效数据 字幕数据 动态贴纸数据。。。。。
        if (mTransition != null) {
            // Each page gets its own copy instead of sharing the mTransition instance.
            del.setTransition(mTransition.copy());
        }
        // Captured once and used as the shift for copied captions and collages, so each lands at
        // the same relative place on the following page.
        float duration = del.getDuration();
        //复制字幕
        if (handler.getWordNewList().size() > 0) {
            Iterator<WordInfoExt> iterator = handler.getWordNewList().iterator();
            ArrayList<WordInfoExt> copySub = new ArrayList<>();
            while (iterator.hasNext()) {
                WordInfoExt wordInfoExt = iterator.next();
                String identifierScene = wordInfoExt.getIdentifierScene();
                if (!TextUtils.isEmpty(identifierScene) && identifierScene.equals(del.identifier)) {
                    WordInfoExt wordInfoExt1 = wordInfoExt.copy();
                    wordInfoExt1.setId(Utils.getId());
                    wordInfoExt1.getCaption().setId(UUID.randomUUID().toString());
                    wordInfoExt1.offset(duration);
                    wordInfoExt1.setIdentifier("text_" + wordInfoExt1.getId());
                    // Binds the copy to newScene, so later retiming by fixPipLineScene or
                    // fixPipDurationScene follows the new page.
                    wordInfoExt1.setApplyScene(newScene, true);
                    copySub.add(wordInfoExt1);
                }
            }
            if (copySub.size() > 0) {
                for (WordInfoExt e : copySub) {
                    e.setChecked(false);
                    handler.addWordNewInfo(e, false);
                }
            }
        }
        //动态贴纸
        if (handler.getWordTemplateList().size() > 0) {
            Iterator<WordTemplateInfo> iterator = handler.getWordTemplateList().iterator();
            ArrayList<WordTemplateInfo> copySub = new ArrayList<>();
            while (iterator.hasNext()) {
                WordTemplateInfo wInfo = iterator.next();
                String identifierScene = wInfo.getIdentifierScene();
                if (!TextUtils.isEmpty(identifierScene) && identifierScene.equals(del.identifier)) {
                    WordTemplateInfo copy = wInfo.copy();
                    copy.setId(Utils.getId());
                    copy.getCaption().setId(UUID.randomUUID().toString());
                    // Dynamic stickers are placed at the end of sceneRange and span newScene's
                    // duration: with range 2000–5000 and a 3 s newScene, the copy gets 5000–8000.
                    int newStart = sceneRange[1];
                    int newEnd = newStart + Utils.s2ms(newScene.getDuration());
                    copy.setTimeline(newStart, newEnd);
                    copy.setApplyScene(newScene, true);
                    copySub.add(copy);
                }
            }
            if (copySub.size() > 0) {
                for (WordTemplateInfo e : copySub) {
                    e.setChecked(false);
                    handler.addWordTemplateInfo(e, false);
                }
            }
        }
        if (handler.getStickerInfo().size() > 0) {
            ArrayList<StickerInfo> copySub = new ArrayList<>();
            List<StickerInfo> copyList = handler.getStickerInfo();
            for (StickerInfo wInfo : copyList) {
                // The range is half-open, so a sticker starting exactly at sceneRange[1] belongs
                // to the next page and is not copied.
                if (wInfo.getStart() >= sceneRange[0] && wInfo.getStart() < sceneRange[1]) {
                    StickerInfo copy = wInfo.copy();
                    copy.setId(Utils.getRandomId());
                    copy.offset(Utils.s2ms(newScene.getDuration()));
                    copySub.add(copy);
                }
            }
            if (copySub.size() > 0) {
                for (StickerInfo e : copySub) {
                    handler.addSticker(e, false);
                }
            }

        }

        //滤镜
        if (handler.getFilterList().size() > 0) {
            ArrayList<FilterInfo> copySub = new ArrayList<>();
            List<FilterInfo> copyList = handler.getFilterList();
            for (FilterInfo wInfo : copyList) {
                if (wInfo.getStartTime() >= sceneRange[0] && wInfo.getStartTime() < sceneRange[1]) {
                    FilterInfo copy = wInfo.copy();
                    copy.offset(Utils.s2ms(newScene.getDuration()));
                    copySub.add(copy);
                }
            }
            if (copySub.size() > 0) {
                for (FilterInfo e : copySub) {
                    // Filter copies are added with true, while the other kinds pass false.
                    handler.addFilterInfo(e, true);
                }
            }
        }

        //特效
        if (handler.getEffectList().size() > 0) {
            ArrayList<ExtEffectInfo> copySub = new ArrayList<>();
            List<ExtEffectInfo> copyList = handler.getEffectList();
            for (ExtEffectInfo wInfo : copyList) {
                if (wInfo.getStartTime() >= sceneRange[0] && wInfo.getStartTime() < sceneRange[1]) {
                    ExtEffectInfo copy = wInfo.copy();
                    // ExtEffectInfo.offset receives newScene.getDuration() as returned, without
                    // Utils.s2ms, unlike the stickers and filters above.
                    copy.offset(newScene.getDuration());
                    copySub.add(copy);
                }
            }
            if (copySub.size() > 0) {
                for (ExtEffectInfo e : copySub) {
                    handler.addEffect(e, false);
                }
            }
        }

        if (handler.getCollageList().size() > 0) {
            Iterator<CollageInfo> iterator = handler.getCollageList().iterator();
            ArrayList<CollageInfo> copySub = new ArrayList<>();
            while (iterator.hasNext()) {
                CollageInfo collageInfo = iterator.next();
                // Collage binding is read from the public field rather than getBindSceneId().
                String identifierScene = collageInfo.mBindSceneId;
                if (!TextUtils.isEmpty(identifierScene) && identifierScene.equals(del.identifier)) {
                    CollageInfo collageInfo1 = collageInfo.copy();
                    collageInfo1.setId(Utils.getId());
                    collageInfo1.identifier = "collage_" + collageInfo1.getId();
                    collageInfo1.offset(duration);
                    collageInfo1.setBindScene(newScene);
                    copySub.add(collageInfo1);
                }
            }
            if (copySub.size() > 0) {
                for (CollageInfo c : copySub) {
                    handler.addCollage(c, false);
                }
            }
        }
    }

    /**
     * @param isAll    设置为所有数据
     */
    public void updateDuration(boolean isAll, float duration, int sceneIndex) {
        // Sets page durations and re-lays every overlay. If isAll is true, every scene's first
        // media gets duration. Otherwise only the scene at index sceneIndex does. Each scene
        // needs at least one media, because get(0) throws on an empty list.
        int size = mSceneList.size();
        // Running start of the current scene, in the same unit as Scene.getDuration().
        float totalDuration = 0;

        if (isAll) {
            //修改为统一时长
            for (int i = 0; i < size; i++) {
                Scene scene = mSceneList.get(i);
                MediaObject object = scene.getAllMedia().get(0);
                // Images take the new length directly. Videos are handled by trimming in the else
                // branch.
                if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    object.setIntrinsicDuration(duration);
                } else {
                    float trimStart = object.getTrimStart();
                    float intrinsicDuration = object.getIntrinsicDuration();
                    // A shorter target trims the clip. With trimStart 1, intrinsic 10 and duration
                    // 4, the range becomes 1 to 5 and the timeline is set to 0,0. A target at
                    // least as long as the clip uses the whole clip, 0 to intrinsic, with a
                    // timeline of 0 to duration.
                    if (duration < intrinsicDuration) {
                        // The variable trimStart is reused here as the trim end, capped at the
                        // intrinsic length.
                        trimStart = Math.min(trimStart + duration, intrinsicDuration);
                        object.setTimeRange(object.getTrimStart(), trimStart);
                        object.setTimelineRange(0, 0);
                    } else {
                        object.setTimeRange(0, intrinsicDuration);
                        object.setTimelineRange(0, duration);
                    }
                }
                scene.getAllMedia().set(0, object);
                float df = scene.getDuration();
                float nextTime = totalDuration + df;
                // Moves every overlay bound to this scene so it spans exactly the scene's new
                // start and end.
                fixPipLineScene(totalDuration, nextTime, scene.identifier, mDataHandler.getPipList());
                totalDuration = nextTime;
            }
        } else {
            for (int i = 0; i < size; i++) {
                Scene scene = mSceneList.get(i);
                if (i == sceneIndex) {
                    MediaObject object = scene.getAllMedia().get(0);
                    // This branch sets the intrinsic duration for whatever media type the first
                    // item is.
                    object.setIntrinsicDuration(duration);
                    scene.getAllMedia().set(0, object);
                }
                // Scenes before sceneIndex keep their times, so only their durations are summed.
                // From sceneIndex on, starts move, so bound overlays are re-laid. With durations
                // 2, 3 and 4 and scene 1 set to 5, scene 1 gets 2–7 and scene 2 gets 7–11.
                if (i >= sceneIndex) {
                    float df = scene.getDuration();
                    float nextTime = totalDuration + df;
                    fixPipLineScene(totalDuration, nextTime, scene.identifier, mDataHandler.getPipList());
                    totalDuration = nextTime;
                } else {
                    totalDuration += scene.getDuration();
                }
            }
        }

        //总时长 毫秒
        int totalTime = Utils.s2ms(totalDuration);

        //修复其他剪辑类型时间
        PipSortList pipList = mDataHandler.getPipList();
        // Overlays with no page binding are clamped to the new total. With totalTime 8000, a
        // caption at 8500–9500 becomes 7999–8000, and one at 7000–9000 becomes 7000–8000.
        for (IPip iPip : pipList) {
            if (iPip instanceof WordInfoExt) {
                WordInfoExt ext = (WordInfoExt) iPip;
                if (TextUtils.isEmpty(ext.getIdentifierScene())) {
                    //时间修复
                    int startTime = ext.getStart();
                    int endTime = ext.getEnd();
                    if (startTime > totalTime) {
                        startTime = totalTime - 1;
                    }
                    endTime = Math.min(totalTime, endTime);
                    ext.setTimeline(startTime, endTime);
                    // A sound linked by the overlay's id is moved to the clamped start. It ends at
                    // the earlier of the clamped end and its own length after that start.
                    SoundInfo find = mDataHandler.find(ext.getId());
                    if (find != null) {
                        endTime = Math.min(endTime, startTime + Utils.s2ms(find.getDuration()));
                        find.setLineTime(startTime, endTime);
                    }
                }

            } else if (iPip instanceof WordTemplateInfo) {
                //字幕
                WordTemplateInfo ext = (WordTemplateInfo) iPip;
                if (TextUtils.isEmpty(ext.getIdentifierScene())) {
                    //时间修复
                    int startTime = ext.getStart();
                    int endTime = ext.getEnd();
                    if (startTime > totalTime) {
                        startTime = totalTime - 1;
                    }
                    endTime = Math.min(totalTime, endTime);
                    ext.setTimeline(startTime, endTime);
                    SoundInfo find = mDataHandler.find(ext.getId());
                    if (find != null) {
                        endTime = Math.min(endTime, startTime + Utils.s2ms(find.getDuration()));
                        find.setLineTime(startTime, endTime);
                    }
                }

            } else if (iPip instanceof CollageInfo) {
                //画中画
                CollageInfo ext = (CollageInfo) iPip;
                if (TextUtils.isEmpty(ext.getBindSceneId())) {
                    //时间修复
                    int startTime = ext.getStart();
                    int endTime = ext.getEnd();
                    if (startTime > totalTime) {
                        startTime = totalTime - 1;
                    }
                    endTime = Math.min(totalTime, endTime);
                    // Collage timing lives on its media object, so the clamped ms values are
                    // converted back with ms2s.
                    ext.getMediaObject().setTimelineRange(Utils.ms2s(startTime), Utils.ms2s(endTime));
                }
            } else if (iPip instanceof StickerInfo) {
                //贴纸
                StickerInfo ext = (StickerInfo) iPip;
                //时间修复
                int startTime = ext.getStart();
                int endTime = ext.getEnd();
                if (startTime > totalTime) {
                    startTime = totalTime - 1;
                }
                endTime = Math.min(totalTime, endTime);
                ext.setTimelineRange(startTime, endTime);

            }
        }
    }

    /**
     * Returns MediaPlayer's reported duration, in ms per the Android API, or 0 if setting the
     * source or preparing throws. The player is released in every case.
     */
    public int getAudioTime(String path) {
        int time = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            time = player.getDuration();
        } catch (Exception e) {
        } finally {
            player.release();
        }
        return time;
    }

    /**
     * Wraps each scene in a PageInfo. Pages with an identifier also get the captions and dynamic
     * stickers bound to it. Each page scans the handler's full lists, so the work grows with pages
     * times overlays. Scenes with an empty identifier get no children.
     */
    public ArrayList<PageInfo> initData(ArrayList<Scene> sceneList, EditDataHandler dataHandler) {
        ArrayList<PageInfo> data = new ArrayList<>();
        for (Scene scene : sceneList) {
            PageInfo pageInfo = new PageInfo(scene);
            if (TextUtils.isEmpty(scene.identifier)) {
                data.add(pageInfo);
            } else {
                //在此处添加字幕。。。。。
                ArrayList<WordInfoExt> wordNewList = dataHandler.getWordNewList();
                if (wordNewList.size() > 0) {
                    ArrayList<WordInfoExt> children = new ArrayList<>();
                    for (WordInfoExt child : wordNewList) {
                        if (scene.identifier.equals(child.getIdentifierScene())) {
                            children.add(child);
                        }
                    }
                    pageInfo.addWordList(children);
                }
                //贴纸
                ArrayList<WordTemplateInfo> wordTemplateInfoArrayList = dataHandler.getWordTemplateList();
                if (wordTemplateInfoArrayList.size() > 0) {
                    ArrayList<WordTemplateInfo> children = new ArrayList<>();
                    for (WordTemplateInfo child : wordTemplateInfoArrayList) {
                        if (scene.identifier.equals(child.getIdentifierScene())) {
                            children.add(child);
                        }
                    }
                    pageInfo.addWordTemplateList(children);
                }
                data.add(pageInfo);
            }
        }
        return data;
    }

    /**
     * Builds a new Scene for newObject that keeps the old page's identifier, transition and
     * background settings. ReplaceHelper.replaceMedia is given newObject and the old first media
     * before the new scene is built.
     */
    public Scene replace(Scene oldScene, MediaObject newObject, float strokeWidth, int width, int height) {
        MediaObject media = oldScene.getAllMedia().get(0);
        ReplaceHelper.replaceMedia(newObject, media, strokeWidth, true);
        ExtSceneParam oldTag = (ExtSceneParam) oldScene.getTag();
        // src keeps the earliest known path: the tag's saved src if set, else the old media path.
        // Repeated replacements therefore still point at the first source.
        String src = media.getMediaPath();
        if (oldTag != null) {
            String oldSrc = oldTag.getSrc();
            if (!TextUtils.isEmpty(oldSrc)) {
                //初始路径
                src = oldSrc;
            }
        }
        Scene scene = VirtualVideo.createScene();
        ExtSceneParam tag = new ExtSceneParam();
        if (oldTag != null) {
            //如果有数据 则填充
            tag.setBgBlur(oldTag.getBgBlur());
            tag.setBgPath(oldTag.getBgPath());
            tag.setColor(oldTag.getColor());
        } else {
            // With no old tag, the defaults are blur -1, no background path and a transparent
            // colour.
            tag.setBgBlur(-1);
            //没有背景
            tag.setBgPath(null);
            //默认颜色
            tag.setColor(Color.TRANSPARENT);
        }
        scene.setTag(tag);
        tag.setSrc(src);
        // If the old background file equals the old media file, a fresh background is built from
        // newObject and blurred with the saved blur value. Otherwise a saved background path keeps
        // the old background, and with neither, the old background colour is used.
        if (oldScene.getBackground() != null && oldScene.getBackground().getMediaPath().equals(media.getMediaPath())) {
            //同一个路径
            try {
                MediaObject background = new MediaObject(newObject.getMediaPath());
                tag.setBgPath(background.getMediaPath());
                Utils.backgroundBlur(newObject, background, tag.getBgBlur(), width, height);
                scene.setBackground(background);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(tag.getBgPath())) {
            scene.setBackground(oldScene.getBackground());
        } else {
            scene.setBackground(oldScene.getBackgroundColor());
        }
        scene.addMedia(newObject);
        scene.setTransition(oldScene.getTransition());
        // Keeping the identifier leaves overlays bound to the old page bound to the new one.
        scene.identifier = oldScene.identifier;
        return scene;
    }

    /**
     * Records src on the scene's tag only if none is set, creating the tag when absent, so the
     * first recorded path is the one replace later reads.
     */
    public void initSrcBG(Scene oldScene, String src) {
        ExtSceneParam oldTag = (ExtSceneParam) oldScene.getTag();
        if (oldTag != null) {
            if (TextUtils.isEmpty(oldTag.getSrc())) {
                oldTag.setSrc(src);
            }
        } else {
            oldTag = new ExtSceneParam();
            oldTag.setSrc(src);
            oldScene.setTag(oldTag);
        }
    }

    /**
     * Collects collages from the pip list whose binding equals the scene's identifier. Unbound
     * collages are skipped, so a scene with an empty identifier yields an empty list.
     */
    public List<CollageInfo> findBind(Scene scene) {
        PipSortList pipList = mDataHandler.getPipList();
        int size = pipList.size();
        List<CollageInfo> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            IPip iPip = pipList.get(i);
            if (iPip instanceof CollageInfo) {
                CollageInfo collage = (CollageInfo) iPip;
                if (!TextUtils.isEmpty(collage.mBindSceneId)) {
                    if (TextUtils.equals(collage.mBindSceneId, scene.identifier)) {
                        list.add(collage);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Exports the part of sourcePath from newstart to newEnd at speed 1 into output, with the
     * fixed encoding parameters 2, 44100 and 128000. The wrapper listener forwards each callback
     * and resets virtualAudio after the export ends. If addMusic throws InvalidArgumentException,
     * nothing is exported and exportListener is never called.
     */
    public void cropMusic(Context context, String sourcePath, String output, float newstart, float newEnd, ExportListener exportListener) {
        VirtualAudio virtualAudio = new VirtualAudio(context);
        try {
            Music music = virtualAudio.addMusic(sourcePath);
            music.setSpeed(1);
            music.setTimeRange(newstart, newEnd);
            AudioConfig audioConfig = new AudioConfig();
            audioConfig.setAudioEncodingParameters(2, 44100,
                    128000);
            virtualAudio.addMusic(music);
            virtualAudio.export(context, output, audioConfig, new ExportListener() {
                @Override
                public void onExportStart() {
                    exportListener.onExportStart();
                }

                @Override
                public boolean onExporting(int current, int total) {
                    return exportListener.onExporting(current, total);
                }

                @Override
                public void onExportEnd(int result, int err, String file) {
                    exportListener.onExportEnd(result, err, file);
                    virtualAudio.reset();
                }
            });

        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan that returns the first sound with the id, or null.
     */
    public SoundInfo getSound(int id) {
        ArrayList<SoundInfo> soundInfoList = mDataHandler.getSoundInfoList();
        for (int i = 0; i < soundInfoList.size(); i++) {
            if (soundInfoList.get(i).getId() == id) {
                return soundInfoList.get(i);
            }
        }
        return null;
    }

    /**
     * Start in ms of page newSize: the sum of the first newSize durations, each truncated to an
     * int separately. For 1.5 and 2.25, this gives 1500 + 2250 = 3750. newSize must not exceed the
     * scene count.
     */
    public int getStartTime(int newSize) {
        int total = 0;
        if (newSize > 0) {
            for (int i = 0; i < newSize; i++) {
                total += (int) (mSceneList.get(i).getDuration() * 1000);
            }
        }
        return total;
    }

    /**
     * Walks the scenes in order, computing each one's start and end, and snaps the overlays bound
     * to it. Unlike fixPipLineScene, it only moves edges that lie within DIFF of a boundary.
     */
    public void fixPipDuration(List<Scene> sceneList, PipSortList mPipList) {
        int size = sceneList.size();
        float total = 0;
        for (int i = 0; i < size; i++) {
            Scene scene = sceneList.get(i);
            float df = scene.getDuration();
            float nextTime = total + df;
            fixPipDurationScene(total, nextTime, scene.identifier, mPipList);
            total = nextTime;
        }
    }

    private void fixPipDurationScene(float startTime, float endTime, String identifier, PipSortList mPipList) {
        Log.e(TAG, "fixPipDuration2: " + startTime + "<>" + endTime);
        // Scenes without an identifier can have no bound overlays, so they are skipped.
        if (TextUtils.isEmpty(identifier)) {
            return;
        }
        for (IPip iPip : mPipList) {
            if (iPip instanceof WordInfoExt) {
                //字幕
                WordInfoExt ext = (WordInfoExt) iPip;
                if (identifier.equals(ext.getIdentifierScene())) {
                    //时间修复
                    int startTime2 = ext.getTimeLineFrom();
                    int endTime2 = ext.getTimeLineTo();
                    int ms1 = Utils.s2ms(startTime);
                    // With a scene of 2–5 s, a caption at 2150–4900 becomes 2000–5000, while a
                    // start of 2300 stays, being 300 ms away.
                    if (Math.abs(startTime2 - ms1) <= DIFF) {
                        startTime2 = ms1;
                    }
                    ms1 = Utils.s2ms(endTime);
                    if (Math.abs(endTime2 - ms1) <= DIFF) {
                        endTime2 = ms1;
                    }
                    ext.setTimeline(startTime2, endTime2);
                }

            } else if (iPip instanceof WordTemplateInfo) {
                //动态贴纸
                WordTemplateInfo ext = (WordTemplateInfo) iPip;
                if (identifier.equals(ext.getIdentifierScene())) {
                    //时间修复
                    int startTime2 = ext.getStart();
                    int endTime2 = ext.getEnd();
                    int ms1 = Utils.s2ms(startTime);
                    if (Math.abs(startTime2 - ms1) <= DIFF) {
                        startTime2 = ms1;
                    }
                    ms1 = Utils.s2ms(endTime);
                    if (Math.abs(endTime2 - ms1) <= DIFF) {
                        endTime2 = ms1;
                    }
                    ext.setTimeline(startTime2, endTime2);
                }

            } else if (iPip instanceof CollageInfo) {
                //画中画
                CollageInfo ext = (CollageInfo) iPip;
                if (identifier.equals(ext.getBindSceneId())) {
                    //时间修复
                    int startTime2 = ext.getStart();
                    int endTime2 = ext.getEnd();
                    int ms1 = Utils.s2ms(startTime);
                    if (Math.abs(startTime2 - ms1) <= DIFF) {
                        startTime2 = ms1;
                    }
                    ms1 = Utils.s2ms(endTime);
                    if (Math.abs(endTime2 - ms1) <= DIFF) {
                        endTime2 = ms1;
                    }

                    // Collage timing is set on its media object, converted back with ms2s.
                    ext.getMediaObject().setTimelineRange(Utils.ms2s(startTime2), Utils.ms2s(endTime2));
                }
            }
        }
    }

    /**
     * Unlike fixPipDurationScene, this forces every bound caption, dynamic sticker and collage to
     * span the whole scene range, whatever its old times.
     */
    private void fixPipLineScene(float startTime, float endTime, String identifier, PipSortList mPipList) {
        Log.e(TAG, "fixPipLineScene: " + startTime + "<>" + endTime);
        if (TextUtils.isEmpty(identifier)) {
            return;
        }
        for (IPip iPip : mPipList) {
            if (iPip instanceof WordInfoExt) {
                //字幕
                WordInfoExt ext = (WordInfoExt) iPip;
                if (identifier.equals(ext.getIdentifierScene())) {
                    //时间
                    int startTime2 = Utils.s2ms(startTime);
                    int endTime2 = Utils.s2ms(endTime);
                    ext.setTimeline(startTime2, endTime2);
                    SoundInfo find = mDataHandler.find(ext.getId());
                    if (find != null) {
                        // The sound end uses the new start. Scene 2 to 5 s with a sound lasting
                        // 1 s gives 2000 to 3000 ms.
                        int min = Math.min(endTime2, startTime2 + Utils.s2ms(find.getDuration()));
                        find.setLineTime(startTime2, min);
                    }
                }

            } else if (iPip instanceof WordTemplateInfo) {
                WordTemplateInfo ext = (WordTemplateInfo) iPip;
                if (identifier.equals(ext.getIdentifierScene())) {
                    //时间
                    int startTime2 = Utils.s2ms(startTime);
                    int endTime2 = Utils.s2ms(endTime);
                    ext.setTimeline(startTime2, endTime2);
                    SoundInfo find = mDataHandler.find(ext.getId());
                    if (find != null) {
                        int min = Math.min(endTime2, startTime2 + Utils.s2ms(find.getDuration()));
                        find.setLineTime(startTime2, min);
                    }
                }
            } else if (iPip instanceof CollageInfo) {
                //画中画
                CollageInfo ext = (CollageInfo) iPip;
                if (identifier.equals(ext.getBindSceneId())) {
                    //时间修复
                    int startTime2 = Utils.s2ms(startTime);
                    int endTime2 = Utils.s2ms(endTime);
                    // The seconds are rounded through ms before being set, so collages line up
                    // with the ms values used for captions.
                    ext.getMediaObject().setTimelineRange(Utils.ms2s(startTime2), Utils.ms2s(endTime2));
                }
            }
        }
    }
}
