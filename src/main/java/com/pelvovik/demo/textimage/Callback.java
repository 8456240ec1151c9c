package com.pelvovik.demo.textimage;

/**
 * The progress of one sentence's task (0..1), its end (the sentence's id), or its failure.
 */
public interface Callback {
    void onProgress(float progress);

    void onEnd(int nid);

    void failed();
}
