/*
 * Hosts the text-to-speech dubbing panel: when the view is created it inflates the edge TTS stub
 * and builds an EdgeTTSHandler, with this fragment as its Callback and sureClick as its confirm
 * action. sureClick stops playback and asks the handler to save. A non-empty saved file goes
 * straight to the ClickListener; otherwise TTSHandler synthesizes the current text with mTTSItem
 * while the host's ILoading indicator is shown. The host Activity must implement ILoading, and
 * setClickListener must be called before any confirm or close. mLlText is handed to the handler
 * inside onCreateView, so setLlText only takes effect if it is called before then.
 */
package com.pelvovik.fragment.book;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.Callback;
import com.pelvovik.fragment.subtitle.tts.EdgeTTSHandler;
import com.pelvovik.fragment.subtitle.tts.EdgeTTSViewModel;
import com.pelvovik.listener.ILoading;
import com.pelvovik.model.tts.TTSItem;
import com.pelvovik.utils.TTSHandler;

public class TTSFragment extends BaseFragment implements View.OnClickListener , Callback {
    private ImageView imgClose;

    private ClickListener clickListener;
    private String content;

    private String mLastPath;
    private TTSItem mTTSItem;
    private EdgeTTSViewModel mViewModel;
    private EdgeTTSHandler mEdgeTTSHandler;
    private ViewStub edgeTTS;
    private ViewGroup mLlText;
    private ILoading mILoading;

    {
        // Starts with a default item, and reset also falls back to one, so the getters and
        // setTTSType never see a null mTTSItem.
        mTTSItem = new TTSItem();
    }

    public static TTSFragment newInstance() {
        TTSFragment fragment = new TTSFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setLlText(ViewGroup mLlText) {
        this.mLlText = mLlText;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the hosting context implements ILoading.
        mILoading = (ILoading) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vemultitrack_fragment_tts, container, false);

        // The view model is scoped to this fragment, so its status LiveData lives and dies with
        // it.
        mViewModel = new ViewModelProvider(this).get(EdgeTTSViewModel.class);
        edgeTTS = $(R.id.vStubEdge);
        // The stub is inflated before checkEdgeTTS so that its views already exist inside mRoot
        // when the handler is built from mRoot.
        edgeTTS.inflate();

        checkEdgeTTS();

        init();
        onListener();

        return mRoot;
    }

    private void checkEdgeTTS() {
        mEdgeTTSHandler = new EdgeTTSHandler(this, mRoot, mLlText, this, () -> {
            sureClick();
        });
        mViewModel.getTTSStatusLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean check) {
                // A null or false status hides the stub; a true status leaves its visibility as it
                // is.
                if (check == null || !check) {
                    edgeTTS.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void sureClick() {
        if (mEdgeTTSHandler != null) {
            int backResult = mEdgeTTSHandler.onBackPressed();
            mEdgeTTSHandler.stop();
            // The handler's back check and stop run first; a nonzero result means nothing is saved
            // or dispatched this time.
            if (backResult != 0) {
                return;
            }
            mEdgeTTSHandler.save((file) -> {
                if (!TextUtils.isEmpty(file)) {
                    // A copy is passed so that later setTTSType or reset calls on mTTSItem do not
                    // change what the listener received.
                    clickListener.onUseDubbing(file, mTTSItem.copy());
                } else {
                    mILoading.showLoading(getString(R.string.vemultitrack_tts_all));
                    // Fallback when the handler yields no file: the text from getText is
                    // synthesized with the current item, and both outcomes hide the loading
                    // indicator.
                    new TTSHandler(mTTSItem, new TTSHandler.Callback() {
                        @Override
                        public void start() {

                        }

                        @Override
                        public void success(String target) {
                            mILoading.hideLoading();
                            clickListener.onUseDubbing(target, mTTSItem.copy());
                        }

                        @Override
                        public void failed(com.alvaza.tts.constant.Error error) {
                            mILoading.hideLoading();
                            // On a synthesis failure the panel is closed rather than left open in
                            // the loading state.
                            clickListener.onClose();
                        }
                    }).process(requireContext(), getText());
                }
            });
        }
    }

    private void init() {
        imgClose = mRoot.findViewById(R.id.img_close);
    }


    public void onListener() {
        imgClose.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_close) {
            if (mEdgeTTSHandler != null) {
                // Playback is stopped before the listener is told to close, so audio does not
                // continue after the panel goes away.
                mEdgeTTSHandler.stop();
            }
            clickListener.onClose();
        }
    }

    /**
     * lastPath is used when the fragment is shown again; null there resets the handler's adapter.
     */
    public void setContent(String content, String lastPath) {
        // content is also written by setClickListener, so whichever of the two is called last
        // decides the text.
        this.content = content;
        this.mLastPath = lastPath;
    }

    public void setClickListener(String content, ClickListener clickListener) {
        this.content = content;
        this.clickListener = clickListener;
    }

    @Override
    public String getText() {
        return content;
    }

    @Override
    public TTSItem getTTSItem() {
        return mTTSItem;
    }

    @Override
    public void preview() {
        if (mEdgeTTSHandler != null) {
            mEdgeTTSHandler.preview();
        }
    }

    @Override
    public void setTTSType(String type) {
        mTTSItem.setTtsType(type);
    }

    @Override
    public String getTTSSortId() {
        return mTTSItem.getSortId();
    }

    @Override
    public String getTTSShortName() {
        return mTTSItem.getShortName();
    }

    public void reset(TTSItem item) {
        // The item is copied so that edits made in this panel do not reach the caller's instance;
        // null restores a default item.
        mTTSItem = item != null ? item.copy() : new TTSItem();
    }

    public interface ClickListener {
        void onClose();

        void onUseDubbing(String filePath, TTSItem ttsItem);
    }

    @Override
    public int onBackPressed() {
        if (mEdgeTTSHandler != null) {
            int backResult = mEdgeTTSHandler.onBackPressed();
            mEdgeTTSHandler.stop();
            if (backResult != 0) {
                // -1 signals that the handler consumed the back press, so super is skipped and the
                // input listener stays in place.
                return -1;
            }
            mEdgeTTSHandler.removeInputListener();
        }
        return super.onBackPressed();
    }

    @Override
    public void onHiddenChanged( boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (mEdgeTTSHandler != null) {
                mEdgeTTSHandler.stop();
                mEdgeTTSHandler.removeInputListener();
            }
        } else {
            // On being shown again, the keyboard layout is set first, then the check state is
            // restored from mTTSItem, and then the last path.
            if (mEdgeTTSHandler != null) {
                mEdgeTTSHandler.controlKeyboardLayout();
                mEdgeTTSHandler.restoreCheck(mTTSItem);
                mEdgeTTSHandler.restore(mLastPath);
                if (mLastPath == null) {
                    mEdgeTTSHandler.resetAdapter();
                }
            }
        }
    }
}
