package com.pelvovik.demo.textimage;

import com.pelvovik.model.SoundInfo;

/**
 * 一句的配音: the speech of a sentence, on the timeline of the text-to-pictures video.
 */
public class ExtSoundInfo extends SoundInfo {
}
