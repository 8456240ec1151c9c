/*
 * Edits text-to-speech sound settings: sliders for voice volume, speaking speed and intonation, a
 * background-music volume slider, and steppers for a music delay and a text delay. Slider
 * callbacks react only to user drags and, like the reset icons and steppers, change fields in this
 * fragment alone. The host, which must implement TTSListener, gets all six values only when
 * Complete calls refresh and TTSListener.onSoundSure, followed by onBackPressed and onSure. The
 * music slider and music-delay steppers are blocked with a toast while the host's isBackground
 * returns true.
 */
package com.pelvovik.demo.textToSpeech.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.demo.textToSpeech.listener.TTSListener;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

/**
 * 语音设置
 */
public class SoundSettingFragment extends BaseFragment {

    private ImageView mIvFork;
    private ExtSeekBar2 mSbVolume;
    private TextView mTvVolume;
    private ImageView mIvVolume;
    private ExtSeekBar2 mSbSpeakingSpeed;
    private TextView mTvSpeakingSpeed;
    private ImageView mIvSpeakingSpeed;
    private ExtSeekBar2 mSbAnchorIntonation;
    private TextView mTvAnchorIntonation;
    private ImageView mIvAnchorIntonation;
    private ExtSeekBar2 mSbMusic;
    private TextView mTvMusic;
    private ImageView mIvMusic;
    private TextView mTvDelayMusic;
    private TextView mTvMusicTime;
    private ImageView mIvMusicJian;
    private ImageView mIvMusicJia;
    private TextView mTvDelayText;
    private TextView mTvTextTime;
    private ImageView mIvTextJian;
    private ImageView mIvTextJia;
    private TextView mTvComplete;
    private TTSListener mTTSListener;

    public static SoundSettingFragment newInstance() {
        Bundle args = new Bundle();
        SoundSettingFragment fragment = new SoundSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mTTSListener = (TTSListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_sound_setting, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /**
     * 音量
     */
    private int volume = 10;
    /**
     * 说话速度
     */
    private float speakingSpeed = 1.0f;
    /**
     * 主播语调
     */
    private float anchorIntonation = 0.5f;
    /**
     * 背景音量
     */
    private int music = 10;
    /**
     * 背景音乐延时
     */
    private int musicTime = 0;
    /**
     * 文本延时
     */
    private int textTime = 0;

    /**
     * Rounds to two decimals: 1.2345 is scaled to 123.45, rounded to 123, then divided back to
     * 1.23.
     */
    float convert(float v) {
        return (long) Math.round(v * 100) / 100f;
    }

    private void initView() {
        mIvFork = $(R.id.iv_fork);
        mSbVolume = $(R.id.sb_volume);
        mTvVolume = $(R.id.tv_volume);
        mIvVolume = $(R.id.iv_volume);
        mSbSpeakingSpeed = $(R.id.sb_speaking_speed);
        mTvSpeakingSpeed = $(R.id.tv_speaking_speed);
        mIvSpeakingSpeed = $(R.id.iv_speaking_speed);
        mSbAnchorIntonation = $(R.id.sb_anchor_intonation);
        mTvAnchorIntonation = $(R.id.tv_anchor_intonation);
        mIvAnchorIntonation = $(R.id.iv_anchor_intonation);
        mSbMusic = $(R.id.sb_music);
        mTvMusic = $(R.id.tv_music);
        mIvMusic = $(R.id.iv_music);
        mTvDelayMusic = $(R.id.tv_delay_music);
        mTvMusicTime = $(R.id.tv_music_time);
        mIvMusicJian = $(R.id.iv_music_jian);
        mIvMusicJia = $(R.id.iv_music_jia);
        mTvDelayText = $(R.id.tv_delay_text);
        mTvTextTime = $(R.id.tv_text_time);
        mIvTextJian = $(R.id.iv_text_jian);
        mIvTextJia = $(R.id.iv_text_jia);
        mTvComplete = $(R.id.tv_complete);


        onClick();
        refreshDisplay();
    }

    private void onClick() {
        mIvFork.setOnClickListener(view -> onBackPressed());
        // Each slider listener ignores programmatic changes (fromUser false), so the setProgress
        // calls in the reset icons do not run them; the icons set the fields themselves.
        mSbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Truncates progress onto a tenth scale: progress 57 gives 5.7, stored as 5;
                    // progress 100 gives 10.
                    volume = (int) (progress / 100f * 10);
                    mTvVolume.setText(volume + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSbSpeakingSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress maps linearly with a 0.1 offset, so progress 0 still gives 0.1 and
                    // progress 14 gives 1.5; convert trims float error to two decimals.
                    speakingSpeed=progress * 1.0f / 10+.1f;
                    speakingSpeed=convert(speakingSpeed);
                    mTvSpeakingSpeed.setText(String.format("%.1f", speakingSpeed));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSbAnchorIntonation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 57 gives 0.57. The field keeps two decimals while the label shows
                    // one, so it reads 0.6.
                    anchorIntonation = (progress * 1.0f / 100.f) ;
                    anchorIntonation=convert(anchorIntonation);
                    mTvAnchorIntonation.setText(String.format("%.1f", anchorIntonation));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSbMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // A blocked drag pushes the slider back to 100. That setProgress call reports
                    // fromUser false, so this branch does not run again and music keeps its old
                    // value.
                    if (onMusicTips()){
                        mSbMusic.setProgress(100);
                        return;
                    }
                    music = (int) (progress / 100f * 10);
                    mTvMusic.setText(music + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Progress 100 gives a volume of 10.
        mIvVolume.setOnClickListener(view -> {
            mSbVolume.setProgress(100);
            volume = (int) (mSbVolume.getProgress() / 100f * 10);
            mTvVolume.setText(volume + "");
        });
        mIvSpeakingSpeed.setOnClickListener(view -> {
            // Progress 9 gives 9/10 + 0.1 = 1.0, the speed shown on reset; this path does not pass
            // through convert.
            mSbSpeakingSpeed.setProgress(9);
            speakingSpeed = mSbSpeakingSpeed.getProgress() * 1.0f / 10+.1f;
            mTvSpeakingSpeed.setText(String.format("%.1f", speakingSpeed));
        });
        // Resets to progress 50, an intonation of 0.5.
        mIvAnchorIntonation.setOnClickListener(view -> {
            mSbAnchorIntonation.setProgress(50);
            anchorIntonation = mSbAnchorIntonation.getProgress() * 1.0f / 100;
            mTvAnchorIntonation.setText(String.format("%.1f", anchorIntonation));
        });
        // Unlike the slider and the delay steppers, this reset does not go through onMusicTips.
        mIvMusic.setOnClickListener(view -> {
            mSbMusic.setProgress(100);
            music = (int) (mSbMusic.getProgress() / 100f * 10);
            mTvMusic.setText(music + "");
        });

        mIvMusicJian.setOnClickListener(view -> {
            if (onMusicTips()){
                return;
            }
            musicTime--;
            // Clamped at 0; the plus button has no upper limit.
            if (musicTime < 0) {
                musicTime=0;
            }
            refreshDisplay();
        });
        mIvMusicJia.setOnClickListener(view -> {
            if (onMusicTips()) return;
            musicTime++;
            refreshDisplay();
        });
        // The text-delay steppers are not checked against isBackground.
        mIvTextJian.setOnClickListener(view -> {
            textTime--;
            if (textTime < 0) {
                textTime = 0;
            }
            refreshDisplay();
        });
        mIvTextJia.setOnClickListener(view -> {
            textTime++;
            refreshDisplay();
        });
        // Only this button sends the edited values. The close icon goes straight to onBackPressed,
        // so the host then gets onSure without onSoundSure.
        mTvComplete.setOnClickListener(view -> {
            refresh();
            onBackPressed();
        });
    }

    private boolean onMusicTips() {
        // Returns true and shows the add-background-music toast while the host's isBackground is
        // true; callers then skip their change.
        if (mTTSListener.isBackground()) {
            onToast(getResources().getString(R.string.vemultitrack_please_add_background_music));
            return true;
        }
        return false;
    }

    private void refreshDisplay() {
        // Both delays are passed as format arguments to the label strings and are also shown as
        // plain numbers. initView calls this so the labels show the initial 0 values.
        mTvDelayMusic.setText(getString(R.string.vemultitrack_tts_after_the_text_broadcast,musicTime));
        mTvMusicTime.setText(musicTime + "");
        mTvDelayText.setText(getString(R.string.vemultitrack_tts_ater_background_music,textTime));
        mTvTextTime.setText(textTime + "");
    }

    private void refresh() {
        // Skipped when no listener is attached; onAttach sets it.
        if (mTTSListener != null) {
            mTTSListener.onSoundSure(volume, speakingSpeed, anchorIntonation, music, musicTime, textTime);
        }
    }

    @Override
    public int onBackPressed() {
        if (mTTSListener != null) {
            mTTSListener.onSure();
        }
        return -1;
    }


}
