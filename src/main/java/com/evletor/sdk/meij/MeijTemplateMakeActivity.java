/*
 * Composes a template's picture with a cut-out subject passed in by path or address; the picker is
 * hidden because nothing is picked here. The background, the subject and the optional front layer
 * load on a worker thread while the loading dialog shows. Back on the UI thread the dialog closes,
 * and either a failure toast appears or the placed result is shown, ready for the base class to
 * save.
 */
package com.evletor.sdk.meij;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.evletor.sdk.R;
import com.evletor.sdk.entity.TemplateModel;
import com.evletor.sdk.ui.MeijBaseActivity;
import com.evletor.sdk.util.ImageUtils;
import com.evletor.sdk.util.LoadingDialog;

/**
 * 制作同款: the cut-out subject ("local") placed on the template's picture, under its front layer.
 */
public class MeijTemplateMakeActivity extends MeijBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("制作同款");
        findViewById(R.id.tv_pick).setVisibility(View.GONE);
        TemplateModel data = (TemplateModel) getIntent().getSerializableExtra("data");
        String local = getIntent().getStringExtra("local");
        LoadingDialog.showLoading(this);
        new Thread(() -> {
            Bitmap back = ImageUtils.load(data.getCoverHd());
            Bitmap subject = ImageUtils.load(local);
            Bitmap front = data.getFileFront() == null ? null : ImageUtils.load(data.getFileFront());
            runOnUiThread(() -> {
                LoadingDialog.cancelLoading();
                if (back == null || subject == null) {
                    toast("图片加载失败");
                } else {
                    show(null, ImageUtils.place(back, subject, front));
                }
            });
        }).start();
    }
}
