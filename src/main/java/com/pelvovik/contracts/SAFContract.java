/*
 * Opens the system document picker for the request's MIME types and returns the picked URIs
 * together with the result intent's flags.
 */
package com.pelvovik.contracts;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统文件选择 (ACTION_OPEN_DOCUMENT): the picked documents and the grant flags, or null.
 */
public class SAFContract extends ActivityResultContract<SAFRequst, SAFContract.Result> {

    public static class Result {
        private final List<Uri> uriList;
        private final int flags;

        Result(List<Uri> uriList, int flags) {
            this.uriList = uriList;
            this.flags = flags;
        }

        public List<Uri> getUriList() {
            return uriList;
        }

        public int getFlags() {
            return flags;
        }
    }

    @Override
    public Intent createIntent(Context context, SAFRequst input) {
        return new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, input.mimeTypes).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input.multiple)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    }

    @Override
    public Result parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        List<Uri> list = new ArrayList<>();
        // With several picks the URIs arrive in ClipData; a single pick may come only as getData,
        // which is read next.
        ClipData clip = intent.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            list.add(clip.getItemAt(i).getUri());
        }
        // getData is used only when ClipData gave nothing, so a single URI present in both is not
        // added twice.
        if (list.isEmpty() && intent.getData() != null) {
            list.add(intent.getData());
        }
        // An OK result with no URI is treated like a cancel and gives null.
        return list.isEmpty() ? null : new Result(list, intent.getFlags());
    }
}
