/*
 * Runs one cloud photo tool on a picked picture and shows the result beside the original. The
 * intent's index chooses the title and the action once, in onCreate. onPicked decodes the original
 * locally. A worker thread then uploads the file, extracts the result address and downloads the
 * picture. On the UI thread the code either shows a failure toast or shows both pictures.
 */
package com.evletor.sdk.ui;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.evletor.sdk.aliyun.utils.LoadingUtils;
import com.evletor.sdk.util.ImageUtils;
import com.evletor.sdk.util.LoadingDialog;

import java.util.List;

/**
 * 云端修图 (index 0 黑白上色, 2 照片去污, 8 节日头像): the picked picture goes to the cloud tool, and
 * its result is shown beside the original and can be saved.
 */
public class MeijBeforeAfterActivity extends MeijBaseActivity {
    private String mAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any index other than 2 or 8, including a missing extra, falls through to colorizing.
        switch (getIntent().getIntExtra("index", 0)) {
            case 2:
                setTitleText("照片去污");
                mAction = "removeStain";
                break;
            case 8:
                setTitleText("节日头像");
                mAction = "festivalAvatar";
                break;
            default:
                setTitleText("黑白上色");
                mAction = "colorizeImage";
                break;
        }
    }

    @Override
    protected void onPicked(List<String> paths) {
        // Decoded on the UI thread. A null original still lets the result show, with the before
        // view hidden.
        Bitmap original = ImageUtils.load(paths.get(0));
        LoadingDialog.showLoading(this);
        new Thread(() -> {
            String url = LoadingUtils.resultUrl(LoadingUtils.onCloudImage(mAction, paths.get(0)));
            Bitmap result = url == null ? null : ImageUtils.load(url);
            runOnUiThread(() -> {
                LoadingDialog.cancelLoading();
                if (result == null) {
                    toast("处理失败，请重试");
                } else {
                    show(original, result);
                }
            });
        }).start();
    }
}
