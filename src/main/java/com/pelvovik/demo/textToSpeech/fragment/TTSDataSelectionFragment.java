/*
 * Shows the voices of one language in a four-column grid and plays a spoken sample of a tapped
 * voice. onCreateView reads the arguments set by newInstance, loads the language's voices through
 * SortModelEx, and turns them into ItemVoice entries. It then checks the host's current anchor and
 * reports the list with onData. A tap first starts the sample and then reports onItemClick. The
 * sample is synthesised asynchronously and played in the VirtualAudio held in mSample, which
 * stopAudition stops. TTSDataPageAdapter sets the listener right after newInstance, before the
 * view exists, and the tap handler and load callback both use it.
 */
package com.pelvovik.demo.textToSpeech.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.tts.TTSService;
import com.alvaza.tts.TextNode;
import com.alvaza.tts.constant.Error;
import com.alvaza.tts.model.SSML;
import com.pelvovik.R;
import com.pelvovik.adapter.VoiceAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播页: the voices of one language; a tap picks one and plays the host's text in it as a sample.
 */
public class TTSDataSelectionFragment extends BaseFragment {

    /**
     * Implemented by the anchor list host. getAnchor gives the voice to check, and getText gives
     * the sample's text.
     */
    public interface OnSelectionListener {
        void onData(int item, ArrayList data);

        void onItemClick(int item, Object data, ISortApi sortApi);

        void onAudition(int item, Object data, ISortApi sortApi);

        ItemVoice getAnchor();

        String getText();
    }

    private OnSelectionListener mListener;
    private VoiceAdapter mAdapter;
    private RecyclerView mList;
    /**
     * The sample now playing; at most one is kept, because each new sample stops the last.
     */
    private VirtualAudio mSample;

    public static TTSDataSelectionFragment newInstance(String dataUrl, String type, ISortApi sort, int index) {
        TTSDataSelectionFragment fragment = new TTSDataSelectionFragment();
        Bundle args = new Bundle();
        args.putString("data_url", dataUrl);
        args.putString("type", type);
        args.putParcelable("sort", sort);
        // The page's position, passed back to the host with onData.
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnSelectionListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ISortApi sort = args.getParcelable("sort");
        mList = new RecyclerView(requireContext());
        // The list view is made in code with the rv_data id and also stored as mRoot.
        mList.setId(R.id.rv_data);
        mList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRoot = mList;
        mAdapter = new VoiceAdapter(requireContext());
        mList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((OnItemClickListener<ItemVoice>) (position, voice) -> {
            audition(position, voice, sort);
            mListener.onItemClick(position, voice, sort);
        });
        new SortModelEx(requireContext(), null, args.getString("data_url"), args.getString("type"), new SortModel.DataCallBack() {
            @Override
            public void onData(List data, String type) {
                ArrayList<ItemVoice> voices = new ArrayList<>();
                for (Object o : data) {
                    // Each category becomes an ItemVoice with its name, its id and this language's
                    // id.
                    voices.add(new ItemVoice(((ICategoryApi) o).getName(), ((ICategoryApi) o).getId(), sort.getId()));
                }
                mAdapter.addAll(voices, null);
                // Checking after addAll lets the current anchor be found among the voices just
                // loaded.
                check(mListener.getAnchor());
                mListener.onData(args.getInt("index"), voices);
            }

            @Override
            public void onFailed(String type) {
            }
        }).getCategory(sort);
        return mList;
    }

    /** Checks the voice (or none). */
    public void check(ItemVoice voice) {
        // A voice is found by its short name; null gives -1, so no voice is checked.
        mAdapter.setChecked(voice == null ? -1 : mAdapter.getPosition(voice.getShortName()));
        mAdapter.notifyDataSetChanged();
    }

    public void scrollToPosition(int position) {
        mList.scrollToPosition(position);
    }

    /** The host's text (or the voice's name) spoken in the voice. */
    private void audition(int position, ItemVoice voice, ISortApi sort) {
        // The host's text is used when non-empty, and the voice's name otherwise; with an empty
        // text box the sample speaks the name.
        String text = TextUtils.isEmpty(mListener.getText()) ? voice.getName() : mListener.getText();
        TTSService.builder().outPath(PathUtils.getTempFileNameForSdcard("audition", "wav")).build().sendText(SSML.builder()
                .synthesisText(text).voice(voice.getShortName(), voice.getLocale()).build(), new com.alvaza.tts.Callback() {
            @Override
            public void onSuccess(String path, String shortName) {
                // The answer arrives asynchronously; if the page is no longer added by then,
                // nothing plays.
                if (!isAdded()) return;
                // The previous sample is stopped first, so two samples never overlap.
                stopAudition();
                mSample = new VirtualAudio(requireContext().getApplicationContext());
                try {
                    mSample.addMusic(path);
                    mSample.build();
                    mSample.start();
                    // onAudition is reported only once playback has started without an exception.
                    mListener.onAudition(position, voice, sort);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Error error, String msg) {
            }

            @Override
            public void onText(List<TextNode> list, String s) {
            }
        }, voice.getShortName());
    }

    public void stopAudition() {
        if (mSample != null) {
            // Clearing mSample after stop means a second call does nothing.
            mSample.stop();
            mSample = null;
        }
    }
}
