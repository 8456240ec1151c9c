package com.alvaza.models;

/**
 * Sound encoding of an export: channels, sample rate (Hz), bit rate (bit/s).
 */
public class AudioConfig {
    private int channels = 2, sampleRate = 44100, bitRate = 128000;

    public AudioConfig setAudioEncodingParameters(int channels, int sampleRate, int bitRate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        return this;
    }

    public int getAudioChannels() {
        return channels;
    }

    public int getAudioSampleRate() {
        return sampleRate;
    }

    public int getAudioBitRate() {
        return bitRate;
    }
}
