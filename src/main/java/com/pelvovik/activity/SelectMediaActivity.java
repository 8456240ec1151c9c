package com.pelvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.pelvovik.R;
import com.pelvovik.model.template.ReplaceMedia;

import java.util.ArrayList;

/**
 * 模板选素材: the album filling a template's slots in order; it returns the slots with their media
 * as "extra_media_list" once every slot has one.
 */
public class SelectMediaActivity extends com.dalrivio.publik.SelectMediaActivity {
    private static final String EXTRA_SLOTS = "extra_slots";
    public static final String EXTRA_MEDIA_LIST = "extra_media_list";

    /** mode: 0 pictures and videos, 1 videos, 2 pictures. */
    public static void templateEdit(Activity activity, int mode, ArrayList<ReplaceMedia> list, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SelectMediaActivity.class).putExtra(EXTRA_MODE, mode)
                .putParcelableArrayListExtra(EXTRA_SLOTS, list), requestCode);
    }

    @Override
    protected void onPicked(ArrayList<String> picked) {
        ArrayList<ReplaceMedia> slots = getIntent().getParcelableArrayListExtra(EXTRA_SLOTS);
        if (slots == null || picked.size() < slots.size()) {
            Toast.makeText(this, getString(R.string.template_media_count, slots == null ? 0 : slots.size()),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            for (int i = 0; i < slots.size(); i++) {
                MediaObject media = new MediaObject(picked.get(i));
                slots.get(i).setMediaObject(media);
                slots.get(i).setCover(media.getMediaPath());
            }
        } catch (InvalidArgumentException e) {
            onToast(getString(R.string.vecamera_error_parsing));
            return;
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_MEDIA_LIST, slots));
        finish();
    }
}
