/*
 * Shared screen for the photo tools: a title, a pick button, a save button, a before image and a
 * result image. Subclasses set the title in onCreate. They then either take a picture from an
 * intent extra through handedIn, or let the user pick and override onPicked to build a result.
 * show displays that result and stores it in mResult for save. pick, save and saved can be
 * overridden, so each tool can change how many pictures are picked or what gets written.
 */
package com.evletor.sdk.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.evletor.sdk.R;
import com.evletor.sdk.util.ImageUtils;
import com.evletor.sdk.util.PictureGlideEngine;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 修图工具页: pictures picked (选择图片) or handed in, the result shown, 保存 saves it.
 */
public abstract class MeijBaseActivity extends FragmentActivity {
    /**
     * Set by show, or directly by a subclass before calling save; null means there is nothing to
     * save yet.
     */
    protected Bitmap mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meij_activity_tool);
        findViewById(R.id.tv_pick).setOnClickListener(v -> pick());
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
    }

    /** The picture handed in under this extra (nothing is picked here); null, and said, when unreadable. */
    protected Bitmap handedIn(String extra) {
        // Hidden before loading, so the pick button stays gone even when the picture cannot be
        // read.
        findViewById(R.id.tv_pick).setVisibility(View.GONE);
        Bitmap picture = ImageUtils.load(getIntent().getStringExtra(extra));
        if (picture == null) {
            toast("图片无法读取");
        }
        return picture;
    }

    protected void setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    /** Opens the picker (选择图片). */
    protected void pick() {
        pick(1, 1);
    }

    protected void pick(int min, int max) {
        // Images only; min and max bound the selection count, so pick(2, 2) requires exactly two
        // pictures.
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage())
                .setMinSelectNum(min)
                .setMaxSelectNum(max)
                .isOriginalControl(false)
                .setImageEngine(PictureGlideEngine.createPictureGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        List<String> paths = new ArrayList<>();
                        for (LocalMedia media : result) {
                            // Real file paths, in the order the picker returns them; subclasses
                            // index into this list by that order.
                            paths.add(media.getRealPath());
                        }
                        onPicked(paths);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /** The pictures picked. */
    protected void onPicked(List<String> paths) {
    }

    /** Shows the result (and the original beside it when given). */
    protected void show(Bitmap original, Bitmap result) {
        ImageView before = findViewById(R.id.iv_before);
        // A null original both hides the before view and clears its image.
        before.setVisibility(original == null ? View.GONE : View.VISIBLE);
        before.setImageBitmap(original);
        ((ImageView) findViewById(R.id.iv_result)).setImageBitmap(result);
        mResult = result;
    }

    /** 保存: the result into the gallery. */
    protected void save() {
        if (mResult == null) {
            toast("请先选择图片");
        } else {
            // The subclass's simple name becomes the file name prefix, and the file is written as
            // PNG at quality 100.
            saved(ImageUtils.save(this, mResult, getClass().getSimpleName(), Bitmap.CompressFormat.PNG, 100) != null);
        }
    }

    protected void saved(boolean ok) {
        toast(ok ? "已保存到相册" : "保存失败");
    }

    protected void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
