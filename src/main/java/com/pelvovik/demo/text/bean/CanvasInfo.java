package com.pelvovik.demo.text.bean;

import android.graphics.Color;

/**
 * 画布: the video's background, a colour or a picture.
 */
public class CanvasInfo {
    public int color = Color.BLACK;
    public String bg;
}
