package com.alvaza.recorder;

/**
 * Shared recorder types: the preview controller of the particle effects, the microphone format
 * and the consumer of encoded data.
 */
public final class RecordEngine {
    private RecordEngine() {
    }

    public interface PreviewController {
        void applyState(boolean paused, boolean reset);

        void setTimeScale(double timeScale);
    }

    /**
     * PCM format of the microphone: sample rate in Hz and bits per sample (8 or 16).
     */
    public static class SrcAudioFormat {
        private final int sampleRate;
        private final int bitsPerSample;

        public SrcAudioFormat(int sampleRate, int bitsPerSample) {
            this.sampleRate = sampleRate;
            this.bitsPerSample = bitsPerSample;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getBitsPerSample() {
            return bitsPerSample;
        }
    }

    /**
     * Receives encoded data instead of an output file.
     */
    public interface EncodeDataCallback {
        void onEncodeData(byte[] data, long ptsUs);
    }
}
