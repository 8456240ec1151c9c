package com.dalrivio.publik.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 基础Activity: sets the content view from getLayoutId() before the subclass binds its views
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }
}
