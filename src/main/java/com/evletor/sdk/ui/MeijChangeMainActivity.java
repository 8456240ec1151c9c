/*
 * Places a photo's subject onto a chosen background. Exactly two pictures are picked: the first is
 * the background, and the second is sent to the cloud segmenter. The cut-out is downloaded and
 * drawn centred at the background's foot, with no front layer. Loading runs on a worker thread
 * while the dialog shows.
 */
package com.evletor.sdk.ui;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.evletor.sdk.aliyun.utils.LoadingUtils;
import com.evletor.sdk.util.ImageUtils;
import com.evletor.sdk.util.LoadingDialog;

import java.util.List;

/**
 * 更换主体: pick a background, then a photo; the photo's subject (cut out in the cloud) is placed
 * on the background.
 */
public class MeijChangeMainActivity extends MeijBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("更换主体");
    }

    @Override
    protected void pick() {
        pick(2, 2);
    }

    @Override
    protected void onPicked(List<String> paths) {
        LoadingDialog.showLoading(this);
        new Thread(() -> {
            Bitmap back = ImageUtils.load(paths.get(0));
            // Pick order matters: the second picture, paths.get(1), is the one that gets cut out.
            String url = LoadingUtils.resultUrl(LoadingUtils.onSegmentHDCommonImage(paths.get(1)));
            Bitmap subject = url == null ? null : ImageUtils.load(url);
            runOnUiThread(() -> {
                LoadingDialog.cancelLoading();
                if (back == null || subject == null) {
                    toast("识别结果有误");
                } else {
                    show(null, ImageUtils.place(back, subject, null));
                }
            });
        }).start();
    }
}
