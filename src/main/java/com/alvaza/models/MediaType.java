/*
 * Three kinds of media an item can hold: image, video or audio.
 */
package com.alvaza.models;

public enum MediaType {
    MEDIA_IMAGE_TYPE, MEDIA_VIDEO_TYPE, MEDIA_AUDIO_TYPE
}
