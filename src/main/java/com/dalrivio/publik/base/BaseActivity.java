package com.dalrivio.publik.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrivio.publik.utils.Utils;

/**
 * 基础Activity: sets the content view from getLayoutId() before the subclass binds its views
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** True from onCreate until onDestroy. */
    protected boolean isRunning;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        setContentView(getLayoutId());
    }

    public void onToast(String msg) {
        Utils.autoToastNomal(this, msg);
    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }
}
