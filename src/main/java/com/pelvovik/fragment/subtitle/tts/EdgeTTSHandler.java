/*
 * Runs an online text-to-speech voice picker with two lists fed by EdgeTTSViewModel LiveData:
 * languages in rvSort and their voices in rvData, plus a search box that narrows the language list
 * and a stub-inflated adjust panel. Tapping a voice records it on the callback's TTSItem. It then
 * reuses a cached mp3 keyed by text, voice and pitch, or synthesizes one through TTSService, and
 * plays it with VirtualAudio. save() copies or re-exports the current file at the chosen speed.
 * Every synthesized file is tracked in mList and deleted by release(), and results that arrive
 * after that are discarded.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.LanguageAdapter;
import com.pelvovik.adapter.VoiceAdapter;
import com.pelvovik.listener.KeyboardListener;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.OnSubGlobalLayoutListener;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.tts.TTSItem;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.tts.TTSService;
import com.alvaza.tts.TextNode;
import com.alvaza.tts.model.SSML;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EdgeTTSHandler extends TTSHandler {
    private static final String TAG = "EdgeTTSHandler";
    private EdgeTTSViewModel mViewModel;
    private VoiceAdapter mVoiceAdapter;
    private LanguageAdapter mSortAdapter;
    private RecyclerView rvSort, rvData;
    private Fragment mFragment;
    private View mLlWordEdit;
    private ViewGroup mLlText;
    private View mTreeView; //用content视图来计算键盘的高度
    private OnSubGlobalLayoutListener mGlobalLayoutListener;
    private View mRoot; //根布局
    private EditText mClearEditText;
    private boolean isInputShow = false;
    private ViewStub mStubAdjust;
    private View mAdjustLayout;
    /**
     * File that play() and save() use; null until a cache hit or a successful synthesis, and
     * cleared at the start of each apply().
     */
    private String mPath;
    private ItemVoice mItemVoice;
    private int mCheckedPosition = -1; //选中语音的position
    private VirtualAudio virtualAudio;
    /**
     * Every synthesized path, deleted in release(); set to null there, which tells late onSuccess
     * callbacks to delete their file instead of using it.
     */
    private List<String> mList;
    /**
     * Path handed to restore(); loadAudio() falls back to it only while mPath is empty.
     */
    private String mLastPath;
    private ISortApi mSSortApi;
    /**
     * Set when a search finds no language, and consumed on keyboard hide to show one not-found
     * toast.
     */
    private boolean notFound = false;
    private String locale;
    private String tmpSortId;
    private com.alvaza.tts.constant.Error mError;
    /**
     * Baseline captured from the first layout listener and pushed into every later one, so
     * re-created listeners share the same reference position.
     */
    private int mDefaultY;

    /**
     * Maps getKey() strings to synthesized files; cleared in release() because those files are
     * deleted there.
     */
    private HashMap<String, ItemCache> mHashMap;


    public EdgeTTSHandler(Fragment fragment, View root, ViewGroup llText, Callback callback, Callback2 callback2) {
        super(fragment.requireContext(), callback);
        mFragment = fragment;
        mTreeView = fragment.requireActivity().findViewById(android.R.id.content);
        mLlWordEdit = root.findViewById(R.id.thelocation);
        mLlText = llText;
        mHashMap = new HashMap<>();
        mList = new ArrayList<>();
        mRoot = root;
        mViewModel = new ViewModelProvider(fragment).get(EdgeTTSViewModel.class);
        // Each new language list selects its first entry and loads that language's voices.
        mViewModel.getSortList().observe(fragment, list -> {
            if (list != null && list.size() > 0) {
                prepareSortList(list, 0);
            }
        });
        // Re-checks the current voice by short name in the new list and syncs mCheckedPosition, so the next
        // tap on that same voice counts as a repeat tap.
        mViewModel.getItemList().observe(fragment, itemVoices -> {
            Log.e(TAG, "EdgeTTSHandler: itemVoices==>" + mItemVoice);
            mVoiceAdapter.addAll(itemVoices, mItemVoice != null ? mItemVoice.getShortName() : null);
            mCheckedPosition = mVoiceAdapter.getChecked();
        });
        // initView() must run before initAdapter(), which attaches adapters to the RecyclerViews
        // found there.
        initView();
        initAdapter();
        mViewModel.checkEnable();
        mViewModel.loadSort(mContext);
        mCallback.setTTSType("edge_tts_language");
        isInputShow = false;
        // Keyboard handling is wired 200 ms after construction rather than immediately.
        mRoot.postDelayed(() -> controlKeyboardLayout(), 200);
        // The Sure button clears the selection: mCheckedPosition -1 makes the next voice tap
        // synthesize instead of opening the adjust panel, and language index 0 is re-checked.
        mRoot.findViewById(R.id.ivSure).setOnClickListener(v -> {
            mItemVoice = null;
            mCheckedPosition = -1;
            mSortAdapter.setChecked(0);
            mVoiceAdapter.setChecked(-1);
            callback2.onSure();
        });
    }

    /**
     * The adapter receives start as given, but the voices loaded come from index 0 when start is
     * out of range, for example -1 from getIndex().
     */
    private void prepareSortList(List<ISortApi> list, int start) {
        mSortAdapter.addAll(list, start);
        if (list.size() > 0) {
            ISortApi sortApi = list.get((start >= 0 && start < list.size()) ? start : 0);
            mSSortApi = sortApi;
            mViewModel.loadData(sortApi, "edge_tts_language");
        }
    }


    public void controlKeyboardLayout() {
        // Removing first keeps repeated calls from stacking layout listeners or text watchers.
        removeInputListener();
        if (mTreeView == null || mLlText == null || mLlWordEdit == null)
            return;
        // The search watcher is live only while a layout listener is installed;
        // removeInputListener() detaches both.
        if (mTextWatcher != null && mClearEditText != null) {
            mClearEditText.addTextChangedListener(mTextWatcher);
        }
        mGlobalLayoutListener = new OnSubGlobalLayoutListener(mTreeView, mLlText, mLlWordEdit, mContext.getResources().getDimensionPixelSize(R.dimen.dp_35), true);
        mGlobalLayoutListener.setHideWordEditor(false);
        mGlobalLayoutListener.setListener(new KeyboardListener() {
            @Override
            public void onShow() {
                isInputShow = true;
                notFound = false;
            }

            @Override
            public void onHide() {
                isInputShow = false;
                // On hide, focus leaves the search box and a failed search is reported once.
                mClearEditText.clearFocus();
                onToastNotFound();
            }

            @Override
            public void onChange() {

            }
        });
        // The first call records the default Y; later calls restore it.
        if (mDefaultY <= 0) {
            mDefaultY = mGlobalLayoutListener.getDefaultY();
        } else {
            mGlobalLayoutListener.setDefaultY(mDefaultY);
        }
        mTreeView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    public void removeInputListener() {
        if (mClearEditText != null)
            mClearEditText.removeTextChangedListener(mTextWatcher);
        if (mTreeView != null && mGlobalLayoutListener != null) {
            mTreeView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            mGlobalLayoutListener.resetUI();
            mGlobalLayoutListener = null;
        }
    }


    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e(TAG, "onTextChanged: " + s);
            String search = s.toString();
            // A non-empty query is matched lowercased; a hit replaces the language list with that
            // single entry and loads its voices, and a miss only sets notFound and leaves the list
            // as is.
            if (!TextUtils.isEmpty(search)) {
                ISortApi api = mViewModel.searchSort(search.toLowerCase());
                if (api == null) {
                    notFound = true;
                } else {
                    notFound = false;
                    List<ISortApi> list = new ArrayList<>();
                    list.add(api);
                    mSortAdapter.addAll(list, 0);
                    mSSortApi = api;
                    mViewModel.loadData(mSSortApi, "edge_tts_language");
                }
            } else {
                // An emptied query restores the full list with the previously checked language
                // kept checked. If that language sits at index 7, the list is rebuilt with 7
                // checked, scrolled to it, and its voices reloaded; an unknown language gives
                // index -1, which is clamped to 0.
                if (mSortAdapter.getItemCount() > 0) {
                    notFound = false;
                    int checked = mSortAdapter.getChecked();
                    ISortApi reference = mSortAdapter.getItem(checked);
                    List<ISortApi> list = mViewModel.getSortList().getValue();
                    int indexOf = Math.max(0, list.indexOf(reference));
                    mSortAdapter.addAll(list, indexOf);
                    // Only positions 5 and beyond trigger a smooth scroll.
                    if (indexOf >= 5) {
                        rvSort.post(() -> {
                            rvSort.smoothScrollToPosition(indexOf);
                        });
                    }
                    mViewModel.loadData(mSSortApi = mSortAdapter.getItem(indexOf), "edge_tts_language");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void initAdapter() {
        mSortAdapter = new LanguageAdapter(mContext);
        rvSort.setAdapter(mSortAdapter);
        // Picking a language loads its voices and closes the adjust panel.
        mSortAdapter.setOnItemClickListener((OnItemClickListener<ISortApi>) (position, item) -> {
            mViewModel.loadData(mSSortApi = item, "edge_tts_language");
            onGoneAdjust();
        });
        mVoiceAdapter = new VoiceAdapter(mContext);
        rvData.setAdapter(mVoiceAdapter);
        mVoiceAdapter.setOnItemClickListener((OnItemClickListener<ItemVoice>) (position, item) -> {
            mItemVoice = item;
            locale = item.getLocale();
            // The choice is written to the TTSItem before any playback, even when synthesis later
            // fails.
            TTSItem ttsItem = mCallback.getTTSItem();
            ttsItem.setTTS(mSSortApi != null ? mSSortApi.getId() : null, item.getShortName(), locale);
            // A second tap on the already checked position opens the adjust panel instead of
            // re-synthesizing; mCheckedPosition is updated after this test, so the comparison uses
            // the previous tap.
            if (mCheckedPosition == position) {
                onAdjust();
            } else {
                apply(item);
                onGoneAdjust();
            }
            mCheckedPosition = position;
        });
    }


    private void onAdjust() {
        // The stub is inflated on first use only; afterwards its visibility is toggled, which a
        // ViewStub forwards to the inflated layout.
        if (mStubAdjust == null) {
            mStubAdjust = mRoot.findViewById(R.id.vStubEdgeAdjust);
            mAdjustLayout = mStubAdjust.inflate();
        } else {
            mStubAdjust.setVisibility(View.VISIBLE);
        }
        initAdjust(mRoot, false);
        // Button listeners are rebound every time the panel opens; Reset calls the inherited
        // reset().
        mRoot.findViewById(R.id.btnReset).setOnClickListener(v -> {
            reset();
        });
        mRoot.findViewById(R.id.ivNext).setOnClickListener(v -> onBackPressed());
    }

    /**
     * Returns -1 when it hid a visible panel and 0 otherwise, so onBackPressed() can tell whether
     * the press was consumed.
     */
    private int onGoneAdjust() {
        if (mAdjustLayout != null && mAdjustLayout.getVisibility() == View.VISIBLE) {
            mStubAdjust.setVisibility(View.GONE);
            return -1;
        }
        return 0;
    }


    /**
     * Returns -1 when back was consumed and 0 when the caller should handle it. Each press closes
     * only one thing, the adjust panel before the keyboard.
     */
    public int onBackPressed() {
        int i = onGoneAdjust();
        if (i == 0 && isInputShow) {
            InputUtls.hideKeyboard(mClearEditText);
            i = -1;
        }
        return i;
    }

    /**
     * With a chosen voice, apply() plays the speech of the text, voice and pitch, synthesizing it
     * when not cached. Otherwise play() runs, and loadAudio() falls back to mLastPath.
     */
    public void preview() {
        if (mItemVoice != null) {
            apply(mItemVoice);
            return;
        }
        if (!TextUtils.isEmpty(mLastPath)) {
            play();
        } else {
            play();
        }
    }

    /**
     * Hands null to the callback when nothing has been synthesized or chosen yet.
     */
    public void save(SaveCallback callback) {
        if (TextUtils.isEmpty(mPath)) {
            callback.onResult(null);
            return;
        }
        String tempFileNameForSdcard = PathUtils.getTempFileNameForSdcard("tts", "mp3");
        float speed = mCallback.getTTSItem().getSpeed();
        // At normal speed the file is copied as is; any other speed re-exports through a fresh
        // VirtualAudio, since loadAudio() applies the TTSItem speed to mPath.
        if (speed == 1f) {
            FileUtils.syncCopyFile(new File(mPath), new File(tempFileNameForSdcard), null);
            callback.onResult(tempFileNameForSdcard);
        } else {
            // Preview playback is stopped before the export starts.
            stop();
            VirtualAudio virtualAudio = new VirtualAudio(mContext);
            loadAudio(virtualAudio);
            AudioConfig config = new AudioConfig();
            config.setAudioEncodingParameters(2, 44100, 128000);
            virtualAudio.export(mContext, tempFileNameForSdcard, config, new ExportListener() {
                @Override
                public void onExportStart() {

                }

                @Override
                public boolean onExporting(int progress, int max) {
                    return true;
                }

                @Override
                public void onExportEnd(int code, int extra, String info) {
                    // Any code at or above RESULT_SUCCESS counts as success.
                    if (code >= VirtualVideo.RESULT_SUCCESS) {
                        callback.onResult(tempFileNameForSdcard);
                    } else {
                        Log.e(TAG, "onExportEnd: " + code + " >" + extra + " >" + info);
                        callback.onResult(null);
                    }
                    // The export instance is reset after either outcome.
                    virtualAudio.reset();
                }
            });
        }
    }

    /**
     * Cache key joins the current text, the voice short name and the pitch, e.g. text "Hi" with
     * voice "V1" at pitch 0.5 gives "Hi_V1_0.5". Editing the text or the pitch therefore misses the
     * cache and synthesizes again.
     */
    private String getKey(String shortName) {
        return mCallback.getText() + "_" + shortName + "_" + mCallback.getTTSItem().getPitch();
    }

    private void apply(ItemVoice item) {
        ItemCache cache = mHashMap.get(getKey(item.getShortName()));
        // A hit needs an entry, a non-empty path and a file still on disk; a file deleted
        // externally falls through to a new synthesis.
        if (cache != null && !TextUtils.isEmpty(cache.getPath()) && FileUtils.isExist(cache.getPath())) {
            mPath = cache.getPath();
            tmpSortId = mSSortApi != null ? mSSortApi.getId() : null;
            locale = item.getLocale();
            TTSItem ttsItem = mCallback.getTTSItem();
            ttsItem.setTTS(tmpSortId, item.getShortName(), locale);
            play();
            return;
        }
        // Clearing mPath here means a missing network or a pending request leaves save() returning
        // null rather than the previous voice's file.
        mPath = null;
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            Utils.autoToastNormal(mContext, R.string.please_check_network);
            return;
        }
        tmpSortId = mSSortApi != null ? mSSortApi.getId() : null;
        String path = PathUtils.getTempFileNameForSdcard("temp_tts", "mp3");
        String text = mCallback.getText();
        TTSService ttsService = TTSService.builder().outPath(path).build();
        locale = item.getLocale();
        // Only pitch goes into the SSML; speed is applied at playback and export through
        // Music.setSpeed.
        ttsService.sendText(SSML.builder().synthesisText(text)
                .voice(item.getShortName(), item.getLocale())
                .pitch(mCallback.getTTSItem().getPitch())
                .wordBoundaryEnabled(false)
                .build(), new com.alvaza.tts.Callback() {
            @Override
            public void onSuccess(String speechPath, String shortName) {
                LogUtil.i(TAG, "onSuccess: src:" + mCallback.getTTSItem());
                // After release() the file is deleted at once and nothing is cached or played.
                if (mList == null) {
                    new File(speechPath).delete();
                    return;
                }
                mList.add(speechPath);
                // Results that arrive while the fragment is hidden are otherwise dropped: nothing
                // is cached or played.
                if (!mFragment.isHidden()) {
                    ItemCache itemCache = new ItemCache(speechPath, tmpSortId, shortName, locale);
                    // The cache key uses the text and pitch current when the result arrives.
                    mHashMap.put(getKey(shortName), itemCache);
                    TTSItem ttsItem = mCallback.getTTSItem();
                    ttsItem.setTTS(itemCache.getSortId(),itemCache.getShortName(),itemCache.getLocale());
                    mPath = speechPath;
                    play();
                }
            }

            @Override
            public void onFailed(com.alvaza.tts.constant.Error error, String msg) {
                Log.e(TAG, "onFailed: " + error + " ," + msg);
                // Failure toasts appear only while the fragment is visible.
                if (!mFragment.isHidden()) {
                    mError = error;
                    EdgeHelper.ttsFailedToast(mContext, mError);
                }
            }

            @Override
            public void onText(List<TextNode> list, String s) {

            }
        }, item.getShortName());
    }

    private void play() {
        // The previous player is stopped and discarded, so one clip plays at a time.
        stop();
        virtualAudio = new VirtualAudio(mContext);
        loadAudio(virtualAudio);
        virtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                LogUtil.d(TAG, "onPlayerPrepared: " + virtualAudio.getDuration());
            }

            @Override
            public void onPlayerCompletion() {
                LogUtil.d(TAG, "onPlayerCompletion: " + virtualAudio.getDuration());
            }

            @Override
            public void onGetCurrentPosition(float v) {

            }
        });
        virtualAudio.build();
        virtualAudio.start();
    }

    /**
     * be sure - > virtualAudio != null
     */
    private void loadAudio(VirtualAudio virtualAudio) {
        Music music;
        // The mLastPath fallback plays without the TTSItem speed; only mPath gets setSpeed.
        if (TextUtils.isEmpty(mPath) && !TextUtils.isEmpty(mLastPath)) {
            music = VirtualVideo.createMusic(mLastPath);
        } else {
            music = VirtualVideo.createMusic(mPath);
            music.setSpeed(mCallback.getTTSItem().getSpeed(), true);
        }
        try {
            virtualAudio.addMusic(music);
        } catch (InvalidArgumentException e) {
            // The library's checked exception is rethrown unchecked to callers of play() and
            // save().
            throw new RuntimeException(e);
        }
    }


    @Override
    public void release() {
        // Playback stops before the files it may be reading are deleted.
        stop();
        if (mList != null) {
            for (String s : mList) {
                File file = new File(s);
                if (file.exists())
                    file.delete();
            }
            mList.clear();
            mList = null;
        }
        mHashMap.clear();
    }

    public void stop() {
        if (virtualAudio != null) {
            virtualAudio.stop();
            virtualAudio.reset();
            virtualAudio = null;
        }
    }

    private void initView() {
        rvSort = mRoot.findViewById(R.id.rvSort);
        rvData = mRoot.findViewById(R.id.rvData);
        mClearEditText = mRoot.findViewById(R.id.etSearch);
    }

    /**
     * 输入框时提示无结果
     */
    private void onToastNotFound() {
        if (notFound) {
            // Cleared first so one failed search yields at most one toast.
            notFound = false;
            Utils.autoToastNormal(mContext, R.string.vemultitrack_tts_search_not_found);
        }
    }

    /**
     * Rebuilds the selection from a saved TTSItem; the voice-list observer later checks the entry
     * whose short name matches.
     */
    public void restoreCheck(TTSItem item) {
        if (item != null) {
            mItemVoice = new ItemVoice(item.getShortName(), item.getShortName(), item.getLocale());
        } else {
            mItemVoice = null;
        }
    }

    /**
     * 重置
     */
    public void restore(String path) {
        // Emptying the search box fires the watcher's empty-query branch when it is attached,
        // restoring the full language list.
        if (mClearEditText != null)
            mClearEditText.setText("");
        if (TextUtils.isEmpty(path)) {
            mCallback.setTTSType("edge_tts_language");
        }
        // mPath is cleared so loadAudio() plays the restored mLastPath instead.
        mPath = null;
        if (!TextUtils.isEmpty(mLastPath = path)) {
            play();
        }
        List<ISortApi> list = mViewModel.getSortList().getValue();
        if (list != null) {
            // Selects the saved language by id; when it is absent (-1), prepareSortList() falls
            // back to the first entry and the extra load below is skipped.
            int index = getIndex(list, mCallback.getTTSSortId());
            prepareSortList(list, index);
            if (index >= 0 && index < list.size()) {
                ISortApi sortApi = list.get(index);
                mViewModel.loadData(sortApi, "edge_tts_language");
            }
        }
    }

    /**
     * Returns the first index whose id equals the given id, or -1 when none match or the list is
     * null.
     */
    private int getIndex(List<ISortApi> list, String id) {
        if (list != null) {
            for (int i = 0, n = list.size(); i < n; i++) {
                if (TextUtils.equals(list.get(i).getId(), id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Unchecks the voice list only; mCheckedPosition keeps its value.
     */
    public void resetAdapter() {
        if (mVoiceAdapter != null) {
            mVoiceAdapter.setChecked(-1);
        }
    }

    /**
     * Receives the exported or copied file path, or null when saving is impossible or fails.
     */
    public interface SaveCallback {
        void onResult(String path);
    }

    /**
     * Fired by the Sure button after the selection has been cleared.
     */
    public interface Callback2 {
        void onSure();
    }
}
