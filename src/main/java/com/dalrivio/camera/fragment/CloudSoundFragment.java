/*
 * Wraps the shared cloud music list for one camera music category. The category name may arrive
 * before the view exists, so it is stored and applied again in onViewCreated. setListener converts
 * each chosen MyMusicInfo into the camera's MusicData and maps a cancel to onComplete.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalrivio.camera.model.MusicData;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.fragment.music.CloudSoundFragmentNew;
import com.dalrivio.publik.model.MyMusicInfo;

/**
 * 在线配乐 of one category for the camera: the shared cloud-music list, titled with the
 * category, handing the downloaded sound on as the camera's music.
 */
public class CloudSoundFragment extends CloudSoundFragmentNew {
    private String mTypeName;

    public void setTypeName(String name) {
        mTypeName = name;
        View view = getView();
        if (view != null) {
            // tvTitle is looked up in the shared library's R, from the parent fragment's layout.
            TextView title = view.findViewById(R.id.tvTitle);
            title.setText(name);
            title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mTypeName != null) setTypeName(mTypeName);
    }

    public void setListener(OnSelectionListener listener) {
        setListener(new SoundSelectionFragment.OnSelectionListener() {
            @Override
            public void onSelected(MyMusicInfo info) {
                MusicData data = new MusicData(info.getLocalPath());
                data.setName(info.getWebInfo().name);
                data.setArtist(info.getWebInfo().artist);
                // The web duration is in seconds, and 1000L keeps the product a long; e.g. 30
                // becomes 30000 ms.
                data.setDurationMs(info.getWebInfo().duration * 1000L);
                listener.onSelection(data);
            }

            @Override
            public void onCancel() {
                listener.onComplete();
            }
        });
    }

    public interface OnSelectionListener {
        void onSelection(MusicData data);

        void onComplete();
    }
}
