/*
 * Lists catalogue sounds as rows and turns a tap into a picked local file. onItemClick maps the
 * row's URL to a fixed local file name: if that file exists the row is picked at once, otherwise
 * it is downloaded and picked when the download finishes. Picking stores the local path on the
 * row, marks it as the last sound and tells the listener. Downloads are tracked so onStop and
 * onDestroy can cancel them. The lifecycle hooks onResume, onPause and onStart do nothing.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.model.MyMusicInfo;
import com.dalrivio.publik.model.WebMusicInfo;
import com.dalrivio.publik.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 音乐列表: each row a catalogue sound (name, artist, length); a tapped one is downloaded, then
 * handed to the listener. The row last picked is marked and scrolled to.
 */
public class MyMusicAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<TreeNode> mNodes = new ArrayList<>();
    /**
     * Tracks every download started by onItemClick so that onStop can cancel them.
     */
    private final ArrayList<DownLoadUtils> mDownloads = new ArrayList<>();
    private SoundSelectionFragment.OnSelectionListener mListener;
    /**
     * Holds the local path of the last picked sound; a row is drawn selected when its local path
     * equals this.
     */
    private String mLastMusic = "";
    private ListView mListView;

    public MyMusicAdapter(Context context) {
        mContext = context;
    }

    public void setSoundListener(SoundSelectionFragment.OnSelectionListener listener) {
        mListener = listener;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    /** No sound plays by itself when the list shows. */
    public void setCanAutoPlay(boolean canAutoPlay) {
    }

    public void replace(ArrayList<TreeNode> nodes, String lastMusic) {
        // The copy is taken before mNodes is cleared, so the adapter keeps its own list apart from
        // the caller's.
        ArrayList<TreeNode> copy = new ArrayList<>(nodes);
        mNodes.clear();
        mNodes.addAll(copy);
        mLastMusic = lastMusic;
        notifyDataSetChanged();
        // Scrolls to the row whose local path equals lastMusic; with several matches the last one
        // wins. Nothing scrolls without a ListView.
        for (int i = 0; mListView != null && i < mNodes.size(); i++) {
            if (lastMusic.equals(mNodes.get(i).childs.getLocalPath())) mListView.setSelection(i);
        }
    }

    public void clear() {
        mNodes.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without redrawing; onStartReload or another notify makes the row appear.
     */
    public void addTreeNode(TreeNode node) {
        mNodes.add(node);
    }

    /** Downloads the row's sound when needed, then hands it on. */
    public void onItemClick(View view, int position, boolean play) {
        MyMusicInfo info = mNodes.get(position).childs;
        WebMusicInfo web = info.getWebInfo();
        // The local name is the MD5 of the URL plus the URL's text from its last dot. For example,
        // a URL ending in song.mp3 becomes the digest followed by .mp3 in the music folder under
        // the root path, so a given URL always maps to the same file.
        String ext = web.url.substring(web.url.lastIndexOf('.'));
        String local = new File(new File(PathUtils.getRootPath(), "music"), MD5.getMD5(web.url) + ext).getPath();
        // A sound that is already on disk is picked at once, without going to the network.
        if (new File(local).exists()) {
            onPicked(info, local);
            return;
        }
        // The URL's hash serves as the download's task id.
        DownLoadUtils download = new DownLoadUtils(mContext, web.url.hashCode(), web.url, local);
        mDownloads.add(download);
        download.DownFile(new IDownListener() {
            @Override
            public void onProgress(long taskID, int progress) {
            }

            @Override
            public void Finished(long taskID, String path) {
                onPicked(info, path);
            }

            @Override
            public void onFailed(long taskID, int code) {
                // On failure only a toast appears; the row is not picked and the listener is not
                // called.
                Toast.makeText(mContext, mContext.getString(R.string.vecamera_download_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void Canceled(long taskID) {
            }
        });
    }

    private void onPicked(MyMusicInfo info, String path) {
        // The local path is stored on the info before the listener sees it, and the redraw moves
        // the selected mark to this row.
        info.setLocalPath(path);
        mLastMusic = path;
        notifyDataSetChanged();
        if (mListener != null) mListener.onSelected(info);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onStartReload() {
        notifyDataSetChanged();
    }

    /** Running downloads stop with the screen. */
    public void onStop() {
        // Every download started so far is cancelled and then forgotten.
        for (DownLoadUtils download : mDownloads) download.cancel();
        mDownloads.clear();
    }

    public void onDestroy() {
        // Cancels running downloads as onStop does, then drops the listener so no later pick
        // reaches it.
        onStop();
        mListener = null;
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public TreeNode getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.vepub_item_music, parent, false);
        MyMusicInfo info = mNodes.get(position).childs;
        // The duration is treated as seconds and shown as minutes:seconds, so 185 shows as 03:05.
        // The artist, when there is one, goes before it with a space.
        WebMusicInfo web = info.getWebInfo();
        ((TextView) view.findViewById(R.id.tvMusicName)).setText(web.name);
        ((TextView) view.findViewById(R.id.tvMusicInfo)).setText(
                (web.artist == null ? "" : web.artist + " ") + String.format("%02d:%02d", web.duration / 60, web.duration % 60));
        // The highlighted row follows mLastMusic, which replace and onPicked both update.
        view.setSelected(info.getLocalPath() != null && info.getLocalPath().equals(mLastMusic));
        return view;
    }

    /** A row: the sound, its kind and tag, and where it stands (section and place in it). */
    public static class TreeNode {
        public MyMusicInfo childs;
        public int type;
        public int tag;
        public int sectionPosition;
        public int listPosition;
    }
}
