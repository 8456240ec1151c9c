// Stand-in for MNN Kit's creation callback (see actor/FaceDetector).
package com.alibaba.android.mnnkit.intf;

public interface InstanceCreatedListener<T> {
	void onSucceeded(T instance);

	void onFailed(int code, Error error);
}
