package com.dalrivio.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalrivio.publik.R;
import com.dalrivio.publik.base.BaseActivity;

import java.util.ArrayList;

/**
 * 单项工具: the picked media in one tool's mode.
 */
public class ToolActivity extends BaseActivity {
    public static final int MODE_CROP = 1;
    public static final int MODE_TRANSCODE = 2;
    public static final int MODE_REVERSE = 3;
    public static final int MODE_COVER = 4;
    public static final int MODE_INTERCEPT = 5;
    public static final int MODE_COMPRESS = 6;
    public static final int MODE_SCREENSHOT = 7;
    public static final int MODE_EXTRACT_SOUND = 8;
    public static final int MODE_MUSIC_ALBUM = 9;
    public static final int MODE_MV_ALBUM = 10;
    public static final int MODE_MATTING = 11;

    private static final String EXTRA_MODE = "tool_mode";
    private static final String EXTRA_PATHS = "tool_paths";

    /** Opens the tool for a result from an activity, else as a new task. */
    public static void start(Context context, int mode, ArrayList<String> paths, int requestCode) {
        Intent intent = new Intent(context, ToolActivity.class).putExtra(EXTRA_MODE, mode)
                .putStringArrayListExtra(EXTRA_PATHS, paths);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lite_tool;
    }
}
