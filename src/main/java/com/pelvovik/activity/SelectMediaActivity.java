package com.pelvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.pelvovik.R;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;

import java.util.ArrayList;

/**
 * 模板选素材: the album filling a template's slots, each with a pick of its kind; it returns the
 * slots with their media as "extra_media_list" once every slot has one.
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
        ArrayList<MediaObject> left = new ArrayList<>();
        try {
            for (String path : picked) {
                left.add(new MediaObject(path));
            }
        } catch (InvalidArgumentException e) {
            onToast(getString(R.string.vecamera_error_parsing));
            return;
        }
        // Locked slots first, so that a free slot does not take the only pick a locked one can have.
        ArrayList<ReplaceMedia> order = new ArrayList<>(slots);
        order.sort((a, b) -> Boolean.compare(b.isLocking(), a.isLocking()));
        for (ReplaceMedia slot : order) {
            MediaObject media = null;
            for (MediaObject m : left) {
                boolean video = m.getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
                if (slot.getLockingType() != (video ? LockingType.LockingImage : LockingType.LockingVideo)) {
                    media = m;
                    break;
                }
            }
            if (media == null) {
                onToast(getString(R.string.template_media_kind));
                return;
            }
            left.remove(media);
            slot.setMediaObject(media);
            slot.setCover(media.getMediaPath());
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_MEDIA_LIST, slots));
        finish();
    }
}
