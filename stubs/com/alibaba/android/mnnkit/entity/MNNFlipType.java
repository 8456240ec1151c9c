// Stand-in for MNN Kit's frame flip modes (see actor/FaceDetector).
package com.alibaba.android.mnnkit.entity;

public enum MNNFlipType {
	FLIP_NONE, FLIP_X, FLIP_Y, FLIP_XY
}
