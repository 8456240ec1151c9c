/*
 * Lets the user pick pictures and videos from the device's media store and returns the picked
 * paths. onCreate queries images and then videos into one list, skipping whichever kind the
 * album_mode extra excludes, and sorts that list newest first before the grid adapter reads it.
 * Each tap toggles a path in an ordered pick list; that list drives the numbers drawn on the cells
 * and the count on the OK button, and is returned through onPicked.
 */
package com.dalrivio.publik;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相册: the device's pictures and videos (MediaStore), newest first. Tapping picks or unpicks a
 * file; 完成 returns the picks in the order they were made as the list "album_result".
 */
public class SelectMediaActivity extends BaseActivity {
    /** 0 pictures and videos, 1 only videos, 2 only pictures. */
    public static final String EXTRA_MODE = "album_mode";

    public static Intent createSelectMediaIntent(Context context) {
        return new Intent(context, SelectMediaActivity.class);
    }

    /**
     * Holds all queried files, sorted once in onCreate; adapter positions index straight into it.
     */
    private final List<Media> mMedia = new ArrayList<>();
    /**
     * Holds picked paths in tap order. A path's index plus one is the number drawn on its cell,
     * and this list is what onPicked returns.
     */
    private final ArrayList<String> mPicked = new ArrayList<>();
    private TextView mOk;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_media;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.album_back).setOnClickListener(v -> finish());
        mOk = findViewById(R.id.album_ok);
        mOk.setOnClickListener(v -> {
            // The button is also disabled while nothing is picked, so an empty result is never
            // returned.
            if (!mPicked.isEmpty()) {
                onPicked(mPicked);
            }
        });
        // Images are added before videos. Collections.sort is stable, so files with equal dates
        // keep images ahead of videos.
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        Collections.sort(mMedia, (a, b) -> Long.compare(b.date, a.date));
        findViewById(R.id.album_empty).setVisibility(mMedia.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(R.id.album_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(new MediaAdapter());
        // The button starts out disabled, with a count of 0.
        updateOk();
    }

    /** Returns the picks. */
    protected void onPicked(ArrayList<String> picked) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(BaseSdkEntry.ALBUM_RESULT, picked));
        finish();
    }

    private void query(Uri uri, boolean video) {
        int mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        // Mode 1 skips the image query, because an image query compares against 1, and mode 2
        // skips the video query. Any other value, including the default 0, queries both.
        if (mode == (video ? 2 : 1)) {
            return;
        }
        // Column 0 is the file path and column 1 the modification time, matching the getString(0)
        // and getLong(1) reads below. A null cursor simply adds nothing.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_MODIFIED}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mMedia.add(new Media(cursor.getString(0), cursor.getLong(1), video));
            }
            cursor.close();
        }
    }

    private void updateOk() {
        // The pick count is formatted into the album_ok string.
        mOk.setText(getString(R.string.album_ok, mPicked.size()));
        mOk.setEnabled(!mPicked.isEmpty());
    }

    private static class Media {
        final String path;
        final long date;
        final boolean video;

        Media(String path, long date, boolean video) {
            this.path = path;
            this.date = date;
            this.video = video;
        }
    }

    private class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cells are square, a third of the screen width, so three fit per row. For example, a
            // width of 1080 gives a 360 cell holding a centred 356 image, leaving 2 pixels on each
            // side.
            int side = parent.getResources().getDisplayMetrics().widthPixels / 3;
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(side, side));
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.DKGRAY);
            cell.addView(image, new FrameLayout.LayoutParams(side - 4, side - 4, Gravity.CENTER));
            TextView mark = new TextView(parent.getContext());
            mark.setTextColor(Color.WHITE);
            mark.setPadding(8, 4, 8, 4);
            // -2 is WRAP_CONTENT, so the mark hugs its text in the top end corner. The child order
            // matters: binding reads the image as child 0 and the mark as child 1.
            cell.addView(mark, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Media media = mMedia.get(position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            Glide.with(cell).load(media.path).into((ImageView) cell.getChildAt(0));
            // The result is -1 when the path is not picked, otherwise its zero-based place in tap
            // order.
            int order = mPicked.indexOf(media.path);
            TextView mark = (TextView) cell.getChildAt(1);
            // Picked cells show their pick number on a coloured background, unpicked videos show a
            // play sign, and unpicked pictures show nothing.
            mark.setText(order >= 0 ? String.valueOf(order + 1) : media.video ? "▶" : "");
            mark.setBackgroundColor(order >= 0 ? Color.parseColor("#FF3B6D") : Color.TRANSPARENT);
            cell.setOnClickListener(v -> {
                // remove returns false when the path was not picked, so a tap toggles it. The
                // whole grid is redrawn because removing one pick renumbers every later pick.
                if (!mPicked.remove(media.path)) {
                    mPicked.add(media.path);
                }
                notifyDataSetChanged();
                updateOk();
            });
        }

        @Override
        public int getItemCount() {
            return mMedia.size();
        }
    }
}
