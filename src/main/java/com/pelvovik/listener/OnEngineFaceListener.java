package com.pelvovik.listener;

import android.graphics.PointF;

/**
 * 人脸: the face's outline and eye points (fractions of the frame) and its size, or why none.
 */
public interface OnEngineFaceListener {
    void onSuccess(PointF[] facePoints, PointF[] eyePoints, float scale);

    void onFail(String error);
}
