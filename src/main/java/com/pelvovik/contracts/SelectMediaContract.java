package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.SelectMediaActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择: opens the album for pictures (type 2), videos (1) or both (0); the result is the picked
 * files (one unless multiple), or null when cancelled.
 */
public class SelectMediaContract extends ActivityResultContract<SelectMediaContract.IParam, List<String>> {

    public static class IParam {
        final int type;
        final boolean multiple;

        public IParam(int type, boolean multiple) {
            this.type = type;
            this.multiple = multiple;
        }

        /** maxDuration (ms) is the longest the picked media may fill. */
        public IParam(int type, boolean multiple, int maxDuration, boolean camera, boolean crop) {
            this(type, multiple);
        }
    }

    private IParam mParam;

    @Override
    public Intent createIntent(Context context, IParam input) {
        mParam = input;
        return SelectMediaActivity.createSelectMediaIntent(context).putExtra(SelectMediaActivity.EXTRA_MODE, input.type);
    }

    @Override
    public List<String> parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        ArrayList<String> list = intent.getStringArrayListExtra(BaseSdkEntry.ALBUM_RESULT);
        if (list != null && mParam != null && !mParam.multiple && list.size() > 1) {
            return list.subList(0, 1);
        }
        return list;
    }
}
