/*
 * Captures mono PCM audio from the camcorder microphone source on its own thread and passes each
 * buffer to a listener. startRecording starts the AudioRecord, stamps the start time and launches
 * the thread. stopRecording clears the flag, waits for run to notify, then stops and releases the
 * recorder. The audioRecord object is both the lock for the recording flag and the monitor for
 * that stop handshake. The first few buffers are dropped, and the listener gets
 * onStateChanged(true) once, just before the first buffer it receives.
 */
package com.alvaza.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.utils.DebugLog;

import camerautil.ErrorReporter;

class AudioRecordThread extends Thread {
	private boolean recording = false;
	private final AudioRecord audioRecord;
	private int bufferSize = 0;
	private long startTimeMs = 0;
	private int sampleRate = 44100;
	private long frameIndex = 0;
	private long sampleCount = 0;//采集偏移量
	private long startFrame = 0;
	private AudioRecordListener listener;

	public AudioRecordThread(RecordEngine.SrcAudioFormat format,
							 AudioRecordListener listener) {
		if (listener == null)
			throw new NullPointerException("AudioRecorder listener invalid.");
		// Any bit depth other than 8 records as 16-bit PCM.
		int encoding = AudioFormat.ENCODING_PCM_16BIT;
		if (format.getBitsPerSample() == 8) {
			encoding = AudioFormat.ENCODING_PCM_8BIT;
		}
		bufferSize = AudioRecord.getMinBufferSize(format.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, encoding);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
				format.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, encoding,
				bufferSize);
		sampleRate = format.getSampleRate();
		this.listener = listener;
	}

	private void setRecording(Boolean value) {
		synchronized (audioRecord) {
			recording = value;
		}
	}

	public void startRecording() {

        try {

            audioRecord.startRecording();
			startTimeMs = System.currentTimeMillis();
		}catch (RuntimeException e) {
          e.printStackTrace();
		}
		// The flag and thread are set even if startRecording threw, so the loop still runs and its
		// first failed read ends it.
		setRecording(true);
		start();
	}

	public void stopRecording() {
		synchronized (audioRecord) {
			if (recording) {
				recording = false;
				try {
					// Blocks until run calls notifyAll when its loop ends.
					audioRecord.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
		listener.onStateChanged(false);
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
		}
	}

	@Override
	public void run() {
		short data[] = new short[bufferSize];
		synchronized (audioRecord) {
			// Wakes a stopRecording that began waiting before the loop started.
			audioRecord.notifyAll();
		}
		int skipBuffers = 3;
		listener.onStateChanged(false);
		int result = 0;
		frameIndex = 0;
   boolean  start=true;
		// main loop
		while (isRecording()) {

			try {
				long t1 = 0;
				long t2 = 0;
				if (frameIndex != 0) {

					t1 = System.currentTimeMillis();
					result = audioRecord.read(data, 0, bufferSize);
					t2 = System.currentTimeMillis();
				} else {
					t1 = System.currentTimeMillis();
					result = audioRecord.read(data, 0, bufferSize);
					t2 = System.currentTimeMillis();
					// Only on the first read: ms since start converted to samples, for example 500
					// ms at 44100 Hz gives 22050.
					sampleCount = (long) (int) (System.currentTimeMillis() - startTimeMs) * sampleRate / 1000L;
				}
				// A read that returns faster than half the real duration of its data came from
				// buffered audio, so more buffers are skipped. For example, 4096 samples at 44100
				// Hz last 92 ms, half is 46, and a quicker read raises skipBuffers from 3 to 5.
				if ((t2 - t1) < result * 1000L / sampleRate / 2L)
					skipBuffers = 5;

				if (result <= 0) {
					LogUtil.e("AudioRecorder", frameIndex
							+ "Read PCM data failed! result = " + result);
					// Clearing the flag ends the loop after the continue, and onStarted still
					// fires if no buffer was delivered.
					this.setRecording(false);
					listener.onStateChanged(false);
					if (frameIndex == 0)
						listener.onStarted();
					continue;
				}
			} catch (Exception ex) {
				listener.onStateChanged(false);
				listener.onStarted();
				ErrorReporter.report("AudioRecorder" + "Read PCM data failed! result = " + result);
				DebugLog.log("AudioRecorder", "AudioRecorder" + "Read PCM data failed! result = " + result);
			}
			if (listener.isActive()) {
				if (frameIndex != 0 && frameIndex >= skipBuffers) {
					if(start){
						start=false;
						listener.onStateChanged(true);
					}
					listener.onAudioData(data,result);
				}
				// Frames are counted only while the listener is active, so the skip window waits
				// for an active listener.
				frameIndex++;
			}

			Thread.yield();
		}
		synchronized (audioRecord) {
			audioRecord.notifyAll();
		}
	}

	public boolean isRecording() {
		synchronized (audioRecord) {
			return recording;
		}
	}

	public interface AudioRecordListener {

		void onAudioData(short[] data,int size);

		boolean isActive();

		void onStarted();

		void onStateChanged(boolean started);
	}

}
