/*
 * Shows the recorder settings (short-edge resolution, longest take and microphone factor) as radio
 * groups and a seek bar, starting from the values held in AppConfiguration. Each change is written
 * back to AppConfiguration at once, so there is no save step and the back button only closes the
 * screen.
 */
package com.dalrivio.camera.activity;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrivio.camera.R;
import com.dalrivio.camera.ui.AppConfiguration;

/**
 * 拍摄设置: the resolution, the longest take and the microphone gain, kept as they are changed.
 */
public class RecorderConfigActivity extends AppCompatActivity {
    /**
     * SIZES and SIZE_IDS are parallel arrays, as are MAX_MS and MAX_IDS: index i pairs a radio
     * button with its value, e.g. rbMax60 with 60000 ms.
     */
    private static final int[] SIZES = {480, 720, 1080};
    private static final int[] SIZE_IDS = {R.id.rbSize480, R.id.rbSize720, R.id.rbSize1080};
    private static final int[] MAX_MS = {15000, 60000, 180000};
    private static final int[] MAX_IDS = {R.id.rbMax15, R.id.rbMax60, R.id.rbMax180};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vecamera_activity_recorder_config);
        bind(R.id.rgSize, SIZE_IDS, SIZES, AppConfiguration.getRecorderShortEdge(), AppConfiguration::setRecorderShortEdge);
        bind(R.id.rgMaxDuration, MAX_IDS, MAX_MS, AppConfiguration.getRecordMaxDurationMs(), AppConfiguration::setRecordMaxDurationMs);
        SeekBar mic = findViewById(R.id.sbMic);
        // The microphone factor ranges from 0 to 200.
        mic.setMax(200);
        mic.setProgress(AppConfiguration.getRecordMICFactor());
        mic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are stored, so setting the initial progress above does not write
                // a value back.
                if (fromUser) AppConfiguration.setRecordMICFactor(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.ivConfigBack).setOnClickListener(v -> finish());
    }

    /**
     * Checks the radio button whose value equals current; if the stored value is in none of the
     * options, nothing is checked. Later checks are mapped back by index to their value and passed
     * to save.
     */
    private void bind(int groupId, int[] ids, int[] values, int current, Save save) {
        RadioGroup group = findViewById(groupId);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) group.check(ids[i]);
        }
        group.setOnCheckedChangeListener((g, checkedId) -> {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == checkedId) save.save(values[i]);
            }
        });
    }

    private interface Save {
        void save(int value);
    }
}
