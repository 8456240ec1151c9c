/*
 * Lists the "particle" catalogue and, for the picked item, adds a particle emitter to RecorderCore
 * built from the item's JSON config and its texture file. applyItemEffect is the single entry
 * point: it removes any earlier emitter, switches face and hand tracking on the Callback,
 * downloads a missing texture and then runs again, and finally adds the emitter. The host feeds
 * positions through setFace or setHand, and moveTo keeps the latest one in mX and mY so that an
 * emitter added later starts there too. setCallback has to come before any list pick or
 * tick-button tap, since both use mCallback without a check.
 */
package com.dalrivio.camera.fragment;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.Particle;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.bumptech.glide.Glide;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.SortAdapter;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.ISortApi;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.utils.PathUtils;
import com.dalrivio.publik.model.particle.ParticleEffectConfig;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 粒子特效 from the catalogue ("particle": name, cover, its texture as file, config): the picked
 * effect's config (ParticleEffectConfig) goes to the recorder as a particle emitter at the face (or
 * the hand, or the middle of the picture), so it is recorded.
 */
public class ParticleFragment extends BaseFragment {
    private Callback mCallback;
    /**
     * The picked item's JSON; null when the no-particle entry is picked.
     */
    private JSONObject mCurrent;
    /**
     * The emitter on the recorder and, below, its control; both are null while no effect is on.
     */
    private Particle mParticle;
    private RecorderParticleEffectCtrl mEffect;
    /**
     * The last position as fractions of the picture, starting at the middle.
     */
    private float mX = 0.5f, mY = 0.5f;
    private final ArrayList<JSONObject> mItems = new ArrayList<>();
    private SortModel mModel;

    public static ParticleFragment newInstance() {
        return new ParticleFragment();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_particle, container, false);
        RecyclerView list = $(R.id.rvParticle);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        SortAdapter adapter = new SortAdapter(getContext(), Glide.with(this));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener((position, item) -> {
            // Position 0 is the no-particle entry; position n is mItems entry n - 1.
            mCurrent = position == 0 ? null : mItems.get(position - 1);
            applyItemEffect();
        });
        $(R.id.ivParticleSure).setOnClickListener(v -> mCallback.sure());
        // The catalogue addresses come from the SDK's network config.
        NetWorkConfiguration config = SdkEntry.getSdkService().getNetConfig();
        mModel = new SortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSuccess(List list) {
            }

            @Override
            public void onSort(ArrayList<ISortApi> list) {
                // Only the first category is loaded; an empty category list loads nothing.
                if (!list.isEmpty()) mModel.getData(list.get(0).getId());
            }

            @Override
            public void onData(List list, String sortId) {
                mItems.clear();
                for (Object o : list) mItems.add((JSONObject) o);
                adapter.addNoneAndItems(list);
            }

            @Override
            public void onFailed() {
            }
        }, config.mTypeUrl, config.mAppDataUrl, "particle");
        mModel.getApiSort();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mModel.recycle();
    }

    /** The picked effect on the recorder anew (none takes it off); face and hand tracking follow it. */
    public void applyItemEffect() {
        // The earlier emitter is removed first, so this fragment keeps at most one on the
        // recorder.
        if (mParticle != null) RecorderCore.removeParticle(mParticle);
        mParticle = null;
        mEffect = null;
        // Face and hand tracking are on only while an item is picked.
        mCallback.enableFacePoint(mCurrent != null);
        mCallback.enableHand(mCurrent != null);
        if (mCurrent == null) return;
        JSONObject item = mCurrent;
        // The texture lives in the particle folder under the config's textureFileName; an item
        // without a config object makes optJSONObject return null and this line throw.
        File texture = new File(PathUtils.getParticlePath(), item.optJSONObject("config").optString("textureFileName"));
        if (!texture.exists()) {
            // The texture path's hashCode serves as the task id, and the item's file field is the
            // address.
            DownLoadUtils download = new DownLoadUtils(getContext(), texture.hashCode(), item.optString("file"), texture.getPath());
            download.DownFile(new IDownListener() {
                @Override
                public void onProgress(long taskID, int progress) {
                }

                @Override
                public void Finished(long taskID, String path) {
                    // Runs again only if the same item object is still picked, so a download that
                    // finishes after the user has moved on is not applied.
                    if (item == mCurrent) applyItemEffect();
                }

                @Override
                public void onFailed(long taskID, int code) {
                    if (isAdded()) onToast(getString(R.string.vecamera_download_failed));
                }

                @Override
                public void Canceled(long taskID) {
                }
            });
            // Nothing is added yet; the emitter appears when the finished download runs this
            // method again.
            return;
        }
        ParticleEffectConfig config = new Gson().fromJson(item.optJSONObject("config").toString(), ParticleEffectConfig.class);
        // rootPath is set to the folder that holds the texture.
        config.rootPath = texture.getParent();
        mParticle = new Particle();
        mParticle.setConfig(config.getParticleConfig(null));
        mEffect = RecorderCore.addParticle(mParticle);
        // The new emitter is placed at the last known position, the middle if none has come in
        // yet.
        moveTo(mX, mY);
    }

    /** The panel closes; the effect stays on the recorder. */
    public void goneParticleView() {
    }

    /** The face's points (fractions of the frame); the particles start at the nose tip. */
    public void setFace(PointF[] points) {
        // The length and null checks leave the position unchanged for shorter arrays or a missing
        // point.
        if (points.length > 46 && points[46] != null) moveTo(points[46].x, points[46].y);
    }

    public void setHand(RectF hand) {
        // The emitter goes to the middle of the hand's rectangle.
        moveTo(hand.centerX(), hand.centerY());
    }

    /** The emitter goes to x, y (fractions of the picture). */
    private void moveTo(float x, float y) {
        mX = x;
        mY = y;
        if (mEffect == null) return;
        ParticleEffect effect = mEffect.getParticleEffect();
        // Fractions are scaled by the effect's size, e.g. x 0.5 across a 720-wide effect gives
        // 360.
        effect.setCenterPoint(x * effect.getWidth(), y * effect.getHeight());
    }

    public interface Callback {
        void sure();

        void enableFacePoint(boolean enable);

        void enableHand(boolean enable);
    }
}
