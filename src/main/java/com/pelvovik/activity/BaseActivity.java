/*
 * Base screen giving each subclass a log tag from its own class name, a typed view lookup, toasts
 * by text or string resource, and an empty permissions-granted hook.
 */
package com.pelvovik.activity;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvovik.utils.Utils;

/**
 * 编辑SDK的基础Activity
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();

    /**
     * T is inferred from the assignment, so callers need no cast.
     */
    public <T extends View> T $(int id) {
        return findViewById(id);
    }

    public void onToast(String msg) {
        Utils.autoToastNormal(this, msg);
    }

    public void onToast(int msgId) {
        Utils.autoToastNormal(this, msgId);
    }

    /** The permissions asked for were granted. */
    protected void onPermissionsSuccess() {
    }
}
