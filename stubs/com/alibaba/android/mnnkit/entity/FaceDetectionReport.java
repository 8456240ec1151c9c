// Stand-in for MNN Kit's face result (see actor/FaceDetector): 106 key points as x,y pairs.
package com.alibaba.android.mnnkit.entity;

public class FaceDetectionReport {
	public final float[] keyPoints = new float[212];
}
