/*
 * A bottom panel for background audio volume: one seek bar sets the book's own mix level, starting
 * from the value passed to newInstance, and a second sets the volume of a replacement music track.
 * The path and music rows stay hidden until the host calls setPathInfoVG(true), and closing them
 * resets the replacement volume to 100. Every seek bar change, from the user or from setProgress
 * after the listeners are attached, is reported through ClickListener. That listener must
 * therefore be set before the user can interact or before setMixFactor or setPathInfoVG run.
 */
package com.pelvovik.fragment.book;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

public class MusicBackgroundFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host callbacks: both seek bars report values from 0 to 100, and the buttons ask the host to
     * add, replace or close the music or to close the panel.
     */
    public interface ClickListener {

        /**
         * @param mProgress 0-100
         */
        void onLoading(int mProgress);

        /**
         * @param mProgress 0-100
         */
        void onReplaceLoading(int mProgress);
        /**
         * 添加音乐
         */
        void onAddMusic();

        /**
         * 替换
         */
        void onReplace();

        /**
         * 关闭音乐
         */
        void onCloseMusic();

        /**
         * 关闭
         */
        void onClose();

        /**
         * 完成
         */
        void onComplete();

    }

    private SeekBar musicSeekBar;
    private SeekBar musicSeekBar1;
    private TextView tvLoading;
    private TextView tvLoading1;
    private TextView tvAddMusic;
    private LinearLayout llPathInfo;
    private LinearLayout llMusicInfo;
    private LinearLayout llPrimordial;
    private ImageView imgReplace;
    private TextView tvReplace;
    private TextView tvMusicPath;
    private ImageView imgClosePath;
    private TextView tvClosePath;
    private ImageView img_close;

    /**
     * Read from the arguments in onAttach; it stays 0 when no arguments are present.
     */
    private int mMixFactor = 0;
    private ClickListener clickListener;

    /**
     * Decides whether init shows the path and music rows; it starts as false.
     */
    private boolean isDisplayDubbing = false;

    /**
     * The mix factor is stored in the arguments, so it is available again in onAttach when the
     * fragment is recreated.
     */
    public static MusicBackgroundFragment newInstance(int mMixFactor) {
        MusicBackgroundFragment fragment = new MusicBackgroundFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mMixFactor", mMixFactor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMixFactor = bundle.getInt("mMixFactor");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vemultitrack_book_fragment_music_background, container, false);
        init();
        onListener();
        return mRoot;
    }

    /**
     * Both seek bars get their initial progress here, before onListener attaches listeners, so
     * these starting values send no callbacks to the host.
     */
    private void init() {

        musicSeekBar = $(R.id.musicSeekBar);
        tvLoading = $(R.id.tv_loading);
        tvLoading1 = $(R.id.tv_loading1);
        tvAddMusic = $(R.id.tv_add_music);
        llPathInfo = $(R.id.ll_path_info);
        llMusicInfo = $(R.id.ll_music_info);
        imgReplace = $(R.id.img_replace);
        tvReplace = $(R.id.tv_replace);
        tvMusicPath = $(R.id.tv_music_path);
        imgClosePath = $(R.id.img_close_path);
        tvClosePath = $(R.id.tv_close_path);
        llPrimordial = $(R.id.ll_primordial);
        musicSeekBar1 = $(R.id.musicSeekBar1);
        img_close = $(R.id.img_close);

        if (isDisplayDubbing){

            llPathInfo.setVisibility(View.VISIBLE);
            llMusicInfo.setVisibility(View.VISIBLE);
        }else {
            llPathInfo.setVisibility(View.GONE);
            llMusicInfo.setVisibility(View.GONE);
        }

        tvLoading.setText(mMixFactor + "%");
        musicSeekBar.setProgress(mMixFactor);
        musicSeekBar1.setProgress(100); //替换音量默认显示100

    }

    public void onListener() {

        $(R.id.tv_complete).setOnClickListener(this);
        tvAddMusic.setOnClickListener(this);
        imgReplace.setOnClickListener(this);
        tvReplace.setOnClickListener(this);
        imgClosePath.setOnClickListener(this);
        tvClosePath.setOnClickListener(this);
        img_close.setOnClickListener(this);
        // onProgressChanged runs for programmatic changes too, so setMixFactor also reaches the
        // host's onLoading.
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvLoading.setText(progress + "%");
                clickListener.onLoading(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The replacement bar reports through onReplaceLoading; the reset to 100 in
        // setPathInfoVG(false) reaches the host this way when the value changes.
        musicSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvLoading1.setText(progress + "%");
                clickListener.onReplaceLoading(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_complete) {
            clickListener.onComplete();
        } else if (v.getId() == R.id.tv_add_music ||
                v.getId() == R.id.img_replace ||
                v.getId() == R.id.tv_replace) {
            clickListener.onAddMusic();
        } else if (v.getId() == R.id.img_close_path ||
                v.getId() == R.id.tv_close_path) {
            // The rows are hidden first, which also resets the replacement volume, before the host
            // is told the music was closed.
            setPathInfoVG(false);
            clickListener.onCloseMusic();
        } else if (v.getId() == R.id.img_close) {
            clickListener.onClose();
        }
    }

    /**
     * Needs the view to exist, because musicSeekBar is assigned only in init.
     */
    public void setMixFactor(int mMixFactor) {
        musicSeekBar.setProgress(mMixFactor);
        tvLoading.setText(mMixFactor + "%");
    }

    public void setAddMusicVG(boolean visible) {

        if (visible) {
            tvAddMusic.setVisibility(View.VISIBLE);
        } else {
            tvAddMusic.setVisibility(View.GONE);
        }

    }

    public void setPathInfoVG(boolean visible) {

        // The null check lets the host call this before the view is created; in that case the call
        // does nothing.
        if (llPathInfo == null || llMusicInfo == null)
            return;

        if (visible) {
            llPathInfo.setVisibility(View.VISIBLE);
            llMusicInfo.setVisibility(View.VISIBLE);
        } else {
            musicSeekBar1.setProgress(100); //关闭时将音量重置为100
            llPathInfo.setVisibility(View.GONE);
            llMusicInfo.setVisibility(View.GONE);
        }

    }

    public void setPathInfo(String path) {

        if (tvMusicPath != null) {
            tvMusicPath.setText(path);
        }

    }

    public void setClickListenr(ClickListener clickListenr) {
        this.clickListener = clickListenr;
    }
}
