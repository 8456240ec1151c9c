/*
 * Turns a block of text into a list of picture-and-subtitle items. search splits the text into
 * sentences, and doTask runs one ExtRunnable per sentence on its own thread pool. Once every task
 * has completed, allComplete gives each item a Scene, subtitle timing and optional sound info,
 * then posts the list through LiveData. Progress, the AI/custom choice and article lookups by URL
 * are further LiveData for the screen, and cancelTask stops the pool and deletes the generated
 * media and sound files.
 */
package com.pelvovik.demo.textimage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.asr.internal.TextUtil;
import com.pelvovik.asr.internal.UploadImp;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.ModeDataUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.whisper.ResultText;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class TextImageActivityViewModel extends ViewModel {

    private static final String TAG = "TextImageActivityViewMo";
    /**
     * Used with TimeUnit.SECONDS, and because core threads may also time out, idle pool threads
     * end after 2 seconds.
     */
    private final int KEEP_ALIVE_TIME = 2;//超时2秒

    /**
     * Only numbers the names of pool threads created by threadFactory.
     */
    private final AtomicInteger mThreadNumber = new AtomicInteger();


    private final int MSG_TASK_COMPLETE = 1;

    private ThreadPoolExecutor threadPoolEx;
    private BlockingQueue<Runnable> workQueueEx;

    /**
     * Values held by mTypeLiveData; the current value is passed to each ExtRunnable when the tasks
     * are submitted.
     */
    static final int AI = 0;
    static final int CUSTOM = 1;

    private List<String> mTextList;
    private MutableLiveData<List<ItemBean>> mKeyWordImageLiveData = new MutableLiveData<>();

    public static final String failed = "_failed";
    private MutableLiveData<String> mKeyWordImageFailedLiveData = new MutableLiveData<>();


    private MutableLiveData<Integer> mTypeLiveData = new MutableLiveData<>(AI);//0 AI 1自定义
    private MutableLiveData<String[]> mUrlLiveData = new MutableLiveData<>();
    private ItemVoice mItemVoice;
    private MutableLiveData<Float> mProgressLiveData = new MutableLiveData<>();//ai进度
    /**
     * Fraction of the whole progress that one sentence is worth; with 4 sentences each is 0.25.
     */
    private float mItemShare;
    private Context mContext;
    private String mDefaultBGPath;
    private List<ItemBean> mItemBeans;

    /**
     * Volatile because cancelTask writes it on the caller's thread while onEnd reads it on pool
     * threads.
     */
    private volatile boolean bCancel = false;

    public MutableLiveData<String[]> getUrlLiveData() {
        return mUrlLiveData;
    }

    public MutableLiveData<Integer> getTypeLiveData() {
        return mTypeLiveData;
    }

    public TextImageActivityViewModel() {
        // The handler runs on the main looper, so the completion check and allComplete happen on
        // the main thread, not on a pool thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each onEnd restarts a 2-second timer, so this check runs only after a quiet
                // period. allComplete runs only when the completed count equals the sentence
                // count; an earlier message that finds tasks still pending does nothing.
                if (msg.what == MSG_TASK_COMPLETE
                        && threadPoolEx.getCompletedTaskCount() == mTextList.size()) {
                    LogUtil.e(TAG, "onEnd: all complete...");
                    allComplete(mItemVoice);
                }
            }
        };
    }

    public MutableLiveData<List<ItemBean>> getKeyWordImageLiveData() {
        return mKeyWordImageLiveData;
    }

    public MutableLiveData<String> getKeyWordImageFailedLiveData() {
        return mKeyWordImageFailedLiveData;
    }

    public MutableLiveData<Float> getProgressLiveData() {
        return mProgressLiveData;
    }


    private void execute(Runnable task) {
        threadPoolEx.execute(task);
    }

    /**
     * Resets the cancel flag and the item list, so a new search starts over after cancelTask.
     */
    public void search(Context context, String text, ItemVoice voice) {
        mItemVoice = voice;
        bCancel = false;
        mDefaultBGPath = (PathUtils.getAssetPath("vemultitrack_text_image_default.png"));
        // The default background image is copied out of the assets once and reused on later calls
        // while the file exists.
        if (!FileUtils.isExist(mDefaultBGPath))
            CoreUtils.assetRes2File(context.getAssets(), "vemultitrack_text_image_default.png", mDefaultBGPath);
        mContext = context;
        mItemBeans = new ArrayList<>();
        // The sentence list fixes how many tasks, items and progress shares there will be for this
        // search.
        mTextList = TextUtil.breakSentenceText(text, 21);
        mItemShare = 1f / mTextList.size();
        // Runs doTask off the caller's thread, since fetching the key and setting up the pool
        // happen there.
        ThreadPoolUtils.executeEx(() -> doTask(voice));
    }

    private void doTask(ItemVoice voice) {
        UploadImp uploadImp = new UploadImp();
        String pk = null;
        try {
            pk = uploadImp.getPk();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a key no task is submitted; allComplete then runs on an empty item list and
        // posts an empty list.
        if (!TextUtils.isEmpty(pk)) {
            final int len = mTextList.size();
            // The queue holds exactly len tasks, so submitting len tasks never fills it. Since a
            // ThreadPoolExecutor only adds threads above the core size when the queue is full, the
            // pool stays at 6 or 4 threads, and the rejection handler is not reached.
            workQueueEx = new ArrayBlockingQueue<>(len);
            ThreadPoolExecutor ex = new ThreadPoolExecutor(CoreUtils.hasQ() ? 6 : 4, 10, KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueueEx,
                    threadFactory, handler);
            ex.allowCoreThreadTimeOut(true);
            threadPoolEx = ex;
            Log.e(TAG, "search: " + len);
            for (int i = 0; i < len; i++) {
                final ItemBean item = new ItemBean(i, mTextList.get(i));
                mItemBeans.add(item);
                // The type is read once here, so changing mTypeLiveData later does not affect
                // tasks already submitted.
                execute(new ExtRunnable(mContext, item, mTypeLiveData.getValue(), voice, pk, new Callback() {
                    @Override
                    public void onProgress(float progress) {
                        // Fine-grained progress is posted only for a single sentence; then
                        // mItemShare is 1 and the value equals the task's own progress.
                        if (len == 1)
                            mProgressLiveData.postValue(mItemShare * progress);
                    }

                    @Override
                    public void onEnd(int nid) {
                        LogUtil.i(TAG, "onEnd: " + nid + bCancel + "=?" + threadPoolEx.getCompletedTaskCount() + "<>" + mTextList.size() + " active:" + threadPoolEx.getActiveCount() + " >nid:" + nid + " " + Thread.currentThread());
                        if (bCancel) return;
                        // Progress is the completed share, for example 0.25 × 2 = 0.5 after two of
                        // four tasks.
                        mProgressLiveData.postValue(mItemShare * threadPoolEx.getCompletedTaskCount());
                        mHandler.removeMessages(MSG_TASK_COMPLETE);
                        mHandler.sendEmptyMessageDelayed(MSG_TASK_COMPLETE, 2000);
                    }

                    @Override
                    public void failed() {
                        Log.e(TAG, "failed: " + this);
                    }
                }));
            }
        } else {
            allComplete(voice);
        }
    }

    private void allComplete(ItemVoice voice) {
        final int len = mItemBeans.size();
        int nStart = 0;
        for (int i = 0; i < len; i++) {
            final ItemBean item = mItemBeans.get(i);
            final String sentence = item.getContent();
            // Without a usable sound file a sentence lasts 3000 ms.
            int total = 3000;//默认3秒
            int nId = Utils.getRandomId();
            final String soundPath = item.getSoundPath();
            if (!TextUtils.isEmpty(soundPath) && FileUtils.isExist(soundPath)) {
                // The sound length is shortened by 500, so a 4500 ms clip gives total = 4000, and
                // the sound and subtitle span [nStart, nStart + 4000].
                total = Utils.s2ms(VirtualAudio.getMediaInfo(soundPath, null)) - 500;
                final ExtSoundInfo soundInfo = new ExtSoundInfo();
                soundInfo.setId(nId);
                soundInfo.setLineTime(nStart, nStart + total);
                soundInfo.setName(sentence);
                soundInfo.setPath(soundPath);
                soundInfo.updateTTS(voice.toTTSItem());
                item.setSoundInfo(soundInfo);
            }
            try {
                final Scene scene = VirtualVideo.createScene();
                final MediaObject obj;
                String bg = item.getBg();
                // Background choice: the item's own image if the file exists, else the first media
                // of the previous item's scene, else the default image.
                if (!TextUtils.isEmpty(bg) && (FileUtils.isExist(bg))) {
                    obj = new MediaObject(bg);
                } else if (i > 0 && mItemBeans.get(i - 1).getScene() != null) {
                    obj = new MediaObject(mItemBeans.get(i - 1).getScene().getAllMedia().get(0).getMediaPath());
                } else {
                    obj = new MediaObject(mDefaultBGPath);
                }
                // total is converted to seconds for the media object and back to milliseconds
                // below, so the next start follows this one. For example, starts of 0, 4000 and
                // 7000 come from a 4000 ms item followed by a 3000 ms one.
                obj.setIntrinsicDuration(Utils.ms2s(total));
                obj.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                scene.addMedia(obj);
                item.setScene(scene);

                final ResultText resultText = new ResultText(nId, sentence, nStart, nStart + total);
                resultText.setTextSize(CommonStyleUtils.DEFAULT_SIZE - 6);
                item.setResultText(resultText);
                nStart += Utils.s2ms(obj.getIntrinsicDuration());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        mKeyWordImageLiveData.postValue(mItemBeans);
    }

    /**
     * Only logs; a rejected task is dropped without running.
     */
    private RejectedExecutionHandler handler = (r, executor) -> Log.e(TAG, "rejectedExecution: there are too many runnable waiting for it,current hashcode :" + executor.hashCode());

    private ThreadFactory threadFactory = r -> new Thread(r, "TextImage thread pool-" + mThreadNumber.getAndIncrement());

    //取消任务
    public void cancelTask() {
        bCancel = true;
        mHandler.removeMessages(MSG_TASK_COMPLETE);
        if (threadPoolEx != null) {
            // shutdownNow interrupts running tasks and returns those never started. Only these
            // returned ExtRunnables are told to cancel.
            final List<Runnable> runnables = threadPoolEx.shutdownNow();
            if (runnables != null) {
                final int size = runnables.size();
                for (int i = 0; i < size; i++) {
                    final Runnable r = runnables.get(i);
                    if (r instanceof ExtRunnable) ((ExtRunnable) r).onCancel();
                }
            }
        }
        // File deletion runs in the background after the pool is stopped. It removes each item's
        // first scene media file and its sound file, then empties the list.
        ThreadPoolUtils.executeEx(() -> {
            if (mItemBeans != null) {
                final int len = mItemBeans.size();
                for (int i = 0; i < len; i++) {
                    final ItemBean item = mItemBeans.get(i);
                    final Scene scene = item.getScene();
                    if (scene != null && scene.getAllMedia().size() > 0) {
                        final String mediaPath = scene.getAllMedia().get(0).getMediaPath();
                        new File(mediaPath).delete();
                    }

                    final ExtSoundInfo extSoundInfo = item.getSoundInfo();
                    if (extSoundInfo != null) {
                        new File(extSoundInfo.getPath()).delete();
                    }
                }
                mItemBeans.clear();
            }
        });
    }

    private Handler mHandler;

    public void queryUrl(String url) {
        ThreadPoolUtils.execute(() -> {
            // The article link, platform and app key are sent as form pairs to the configured
            // article URL.
            final String result = HttpClient.post(SdkEntry.getSdkService().getUIConfig().getArticleUrl(), new NameValuePair("link", url), new NameValuePair("os", "android"),
                    new NameValuePair("appkey", ModeDataUtils.getAppkey()));
            if (TextUtils.isEmpty(result)) {
                // An empty reply still posts a pair of empty strings, so observers always get a
                // result.
                mUrlLiveData.postValue(new String[]{"", ""});
            } else {
                String title = "", content = "";
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    final int code = jsonObject.optInt("code", -1);
                    // Only code 0 with a data object fills the title and content; any other reply
                    // posts empty strings. If getString fails after the title is read, the title
                    // is kept with an empty content.
                    if (code == 0) {
                        final JSONObject joData = jsonObject.optJSONObject("data");
                        if (joData != null) {
                            title = joData.getString("title");
                            content = joData.getString("content");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mUrlLiveData.postValue(new String[]{title, content});
            }
        });
    }
}
