package com.dalrivio.camera.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.SortAdapter;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.ISortApi;
import com.dalrivio.camera.model.SortModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 粒子特效 from the catalogue ("particle": name, cover, color, count): the picked effect sends its
 * particles out from the face (or the hand, or the middle of the preview) over the preview.
 */
public class ParticleFragment extends BaseFragment {
    private Callback mCallback;
    private ParticleView mParticleView;
    private JSONObject mCurrent;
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
        mParticleView = new ParticleView(requireContext());
        ((FrameLayout) $(R.id.particleLayout)).addView(mParticleView);
        RecyclerView list = $(R.id.rvParticle);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        SortAdapter adapter = new SortAdapter(getContext(), Glide.with(this));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener((position, item) -> {
            mCurrent = position == 0 ? null : mItems.get(position - 1);
            applyItemEffect();
        });
        $(R.id.ivParticleSure).setOnClickListener(v -> mCallback.sure());
        NetWorkConfiguration config = SdkEntry.getSdkService().getNetConfig();
        mModel = new SortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSuccess(List list) {
            }

            @Override
            public void onSort(ArrayList<ISortApi> list) {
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

    /** Shows the picked effect again (none hides it); face and hand tracking follow it. */
    public void applyItemEffect() {
        if (mParticleView == null) return;
        mCallback.enableFacePoint(mCurrent != null);
        mCallback.enableHand(mCurrent != null);
        mParticleView.setEffect(mCurrent == null ? 0 : Color.parseColor(mCurrent.optString("color", "#FFFFFF")),
                mCurrent == null ? 0 : mCurrent.optInt("count", 20));
    }

    /** The panel closes: the particles stop. */
    public void goneParticleView() {
        if (mParticleView != null) mParticleView.setEffect(0, 0);
        mCallback.enableFacePoint(false);
        mCallback.enableHand(false);
    }

    /** The face's points (fractions of the frame); the particles start at the nose tip. */
    public void setFace(PointF[] points) {
        if (mParticleView != null && points.length > 46 && points[46] != null) mParticleView.setOrigin(points[46].x, points[46].y);
    }

    public void setHand(RectF hand) {
        if (mParticleView != null) mParticleView.setOrigin(hand.centerX(), hand.centerY());
    }

    /** Dots flying out from the origin, one second each, round and round. */
    public static class ParticleView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int mCount;
        private float mX = 0.5f, mY = 0.5f;

        ParticleView(Context context) {
            super(context);
        }

        void setEffect(int color, int count) {
            mPaint.setColor(color);
            mCount = count;
            invalidate();
        }

        void setOrigin(float x, float y) {
            mX = x;
            mY = y;
        }

        public int getCount() {
            return mCount;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mCount <= 0) return;
            float t = (getDrawingTime() % 1000) / 1000f;
            float reach = Math.min(getWidth(), getHeight()) / 3f;
            for (int i = 0; i < mCount; i++) {
                double angle = 2 * Math.PI * i / mCount;
                canvas.drawCircle(mX * getWidth() + (float) Math.cos(angle) * reach * t,
                        mY * getHeight() + (float) Math.sin(angle) * reach * t, 6, mPaint);
            }
            postInvalidateOnAnimation();
        }
    }

    public interface Callback {
        void sure();

        void enableFacePoint(boolean enable);

        void enableHand(boolean enable);
    }
}
