package com.evletor.sdk.ui;

import android.os.Bundle;

import com.evletor.sdk.util.ImageUtils;

import java.util.List;

/**
 * 照片: a picked photo shown, and saved as a copy.
 */
public class MeijPhotoActivity extends MeijBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("照片");
    }

    @Override
    protected void onPicked(List<String> paths) {
        show(null, ImageUtils.load(paths.get(0)));
    }
}
