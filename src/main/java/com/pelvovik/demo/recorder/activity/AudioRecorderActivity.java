/*
 * Records the microphone and saves each take as a WAV file in the recorder folder. A button
 * toggles between start() and stop(), using whether mRecord is null to tell which. While
 * recording, mTick runs every 100 ms, pulls the samples that are due into mPcm and shows the
 * elapsed time. stop() does a last read, frees the recorder, writes a 44-byte header followed by
 * the buffered PCM, and then list() rebuilds the rows.
 */
package com.pelvovik.demo.recorder.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvaza.VirtualVideo;
import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.demo.recorder.Utils;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 录音机: records the microphone (16 kHz mono) into a WAV file of the SDK's recorder folder and
 * lists the recordings, newest first; a recording opens in the audio-to-text screen.
 */
public class AudioRecorderActivity extends BaseActivity {
    /**
     * Samples per second; the elapsed time, the header and the due-sample count all use it.
     */
    private static final int RATE = 16000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream mPcm = new ByteArrayOutputStream();
    private AudioRecord mRecord;
    private long mStart, mSamples;
    private TextView mTime, mButton;
    /**
     * Reads first so the displayed time comes from mSamples, the count of samples actually stored.
     * It then reposts itself until stop() or onDestroy removes it.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            read();
            mTime.setText(DateTimeUtils.stringForTime(mSamples / (float) RATE));
            mHandler.postDelayed(this, 100);
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, AudioRecorderActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);
        mTime = $(R.id.tv_record_time);
        mButton = $(R.id.tv_record);
        $(R.id.iv_left).setOnClickListener(v -> finish());
        mButton.setOnClickListener(v -> {
            if (mRecord == null) {
                start();
            } else {
                stop();
            }
        });
        list();
    }

    /**
     * Without the permission it only asks and returns. onRequestPermissionsResult calls start()
     * again once the permission is granted.
     */
    private void start() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        // The size is in bytes and is never below 16000 bytes, which is half a second of 16-bit
        // mono audio.
        int buffer = Math.max(RATE, AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer);
        mRecord.startRecording();
        // Clears the previous take and resets the sample count and the start time, because read()
        // measures against both of them.
        mPcm.reset();
        mSamples = 0;
        mStart = SystemClock.uptimeMillis();
        mButton.setText(R.string.vemultitrack_recorder_stop);
        mHandler.post(mTick);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start();
        }
    }

    /** Takes in the samples of the time gone by since the last tick. */
    private void read() {
        // The number of samples the elapsed time calls for, minus those already stored. For
        // example, after 250 ms with 3200 stored, due is 4000 - 3200 = 800.
        int due = (int) ((SystemClock.uptimeMillis() - mStart) * RATE / 1000 - mSamples);
        short[] data = new short[Math.max(0, due)];
        int read = due > 0 ? mRecord.read(data, 0, due) : 0;
        // A negative read result (an error code) makes an empty buffer. The loop then writes
        // nothing and mSamples does not change.
        ByteBuffer bytes = ByteBuffer.allocate(Math.max(0, read) * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < read; i++) {
            bytes.putShort(data[i]);
        }
        mPcm.write(bytes.array(), 0, bytes.position());
        mSamples += Math.max(0, read);
    }

    private void stop() {
        mHandler.removeCallbacks(mTick);
        read();
        mRecord.stop();
        mRecord.release();
        mRecord = null;
        mButton.setText(R.string.vemultitrack_recorder_start);
        // The name is the title plus the number of entries already in the folder. With 3 files the
        // new one is title3.wav.
        File file = new File(PathUtils.getRecorderPath(), getString(R.string.vemultitrack_recorder_title)
                + new File(PathUtils.getRecorderPath()).list().length + ".wav");
        byte[] pcm = mPcm.toByteArray();
        // Canonical PCM header: the RIFF size is 36 plus the data length, the fmt chunk is 16
        // bytes, format 1, one channel, a byte rate of 16000 * 2 = 32000, a block align of 2 and
        // 16 bits per sample.
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head.array());
            out.write(pcm);
        } catch (IOException e) {
            onToast(e.getMessage());
        }
        list();
    }

    /** The recordings, newest first; one opens in the audio-to-text screen. */
    private void list() {
        ViewGroup rows = $(R.id.ll_records);
        rows.removeAllViews();
        File[] files = new File(PathUtils.getRecorderPath()).listFiles();
        // Sorts by last-modified time, largest first, so the newest recording is on top.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            float seconds = VirtualVideo.getMediaInfo(file.getPath(), null);
            RecordAudioInfo info = new RecordAudioInfo(file.getPath(), Utils.getFileName(file.getPath()));
            TextView row = new TextView(this);
            row.setText(info.getName() + "  " + DateTimeUtils.stringForTime(seconds));
            row.setTextColor(0xFFFFFFFF);
            row.setPadding(32, 24, 32, 24);
            row.setOnClickListener(v -> ConvertToTextActivity.newInstance(this, 1, info));
            rows.addView(row);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees a recorder that is still running when the screen closes. No file is written for
        // that take.
        if (mRecord != null) {
            mHandler.removeCallbacks(mTick);
            mRecord.release();
        }
        super.onDestroy();
    }
}
