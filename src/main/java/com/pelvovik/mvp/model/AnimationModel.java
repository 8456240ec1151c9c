/*
 * Loads animation presets by category from a sort API and caches them in three lists: in, out and
 * group. It also turns a preset's keyframe corner points into timed AnimationObject frames on a
 * media object. initNewAnim must run first, because it creates the SortModel and the callback that
 * getAnim relies on. getAnim answers from the cache or fetches through loadAnim; if the sort list
 * is still empty, loadAnim fetches the sorts and onSort retries the pending type. Fetched lists
 * reach the caller through CallBackData.onData, and registered replaces a cached entry with a
 * downloaded copy.
 */
package com.pelvovik.mvp.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pelvovik.handler.MediaAnimHandler;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.template.TemplateUtils;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

public class AnimationModel {

    /**
     * These codes are also the ids parsed in onData. getAnim and onData handle only IN, OUT and
     * GROUP, so OTHER is never dispatched.
     */
    public static final int ANIM_TYPE_IN = 1;
    public static final int ANIM_TYPE_OUT = 2;
    public static final int ANIM_TYPE_GROUP = 3;
    public static final int ANIM_TYPE_OTHER = 4;

    /**
     * Keyframe coordinates are divided by these sizes to turn them into fractions of the scene.
     */
    private static final float SceneWidth = 1280f;
    private static final float SceneHeight = 1280f;

    /**
     * A scratch list and a matrix that are reused across calls, rebuilt or reset on each use
     * rather than reallocated.
     */
    private final List<AnimInfo> mInfoList = new ArrayList<>();
    private final Matrix matrix = new Matrix();

    private final ArrayList<ISortApi> mSortList = new ArrayList<>();
    private SortModel mSortModel;

    private final ArrayList<AnimInfo> mInAnimInfoList = new ArrayList<>();
    private final ArrayList<AnimInfo> mOutAnimInfoList = new ArrayList<>();
    private final ArrayList<AnimInfo> mGroupAnimInfoList = new ArrayList<>();

    private Context mContext;
    private CallBackData mCallBackData;

    /**
     * Merges the three caches in the order in, out, group, so a name present in several lists
     * resolves to the earliest one. Returns null if no preset matches.
     */
    public AnimInfo getTargetAnimation(String uniqueId) {
        mInfoList.clear();
        mInfoList.addAll(mInAnimInfoList);
        mInfoList.addAll(mOutAnimInfoList);
        mInfoList.addAll(mGroupAnimInfoList);
        int size = mInfoList.size();
        for (int i = 0; i < size; i++) {
            AnimInfo item = mInfoList.get(i);
            if (item.getName().equals(uniqueId)) {
                return item;
            }
        }
        return null;
    }

    public interface CallBackData {
        void onData(ArrayList<AnimInfo> animInfos, int type);

        void onFailed(String error);
    }

    private int mType = 0;

    public AnimationModel(Context context) {
        mContext = context;
    }

    /**
     * 根据一帧的4个点计算显示区域，写入animationObject
     *
     * @param ratio  比例
     * @return 该帧的旋转角度
     */
    private float fixAnimationFrame(int index, int total,
                                    PointF plt, PointF prt,
                                    PointF plb, PointF prb,
                                    float ratio, int width, int height,
                                    AnimationObject animationObject, float scale, int rotate, float translateX, float translateY, RectF showRect) {

        float rotation = 0;
        // The center is the midpoint of the left-top and right-bottom corners, as a fraction of
        // the scene; for example, plt (0,0) and prb (640,640) give (0.25, 0.25).
        PointF centerPoint = new PointF((plt.x + prb.x) / SceneWidth / 2, (plt.y + prb.y) / SceneHeight / 2);

        // Only a sloped top edge yields a rotation. The third point (prt.x, plt.y) sits level with
        // plt and below or above prt, forming a right triangle with the top edge. The sign is
        // flipped when plt is lower (larger y) than prt.
        if (plt.y != prt.y) {
            rotation = (float) MediaAnimHandler.getDegree((int) (plt.x), (int) (plt.y), (int) (prt.x), (int) (prt.y), (int) (prt.x), (int) (plt.y));
            if (plt.y > prt.y) {
                rotation = -rotation;
            }
        }
        // The width comes from the media's show-rect fraction and the height from the aspect
        // ratio, both truncated to whole pixels. For example, width 1000, show width 0.5 and ratio
        // 2 give w 500 and h 250.
        float w = (int) (width * showRect.width());
        float h = (int) (w / ratio);
        // Centers the box on the keyframe center in output pixels; with center x 0.25 and width
        // 1000, left is 250 − 250 = 0.
        float left = width * centerPoint.x - w / 2;
        float top = height * centerPoint.y - h / 2;
        RectF rectF = new RectF(left, top, left + w, top + h);

        //初始化4个点 左上 右上 左下 右下
        float[] srcPtsLT = {rectF.left, rectF.top};
        float[] srcPtsRT = {rectF.right, rectF.top};
        float[] srcPtsLB = {rectF.left, rectF.bottom};
        float[] srcPtsRB = {rectF.right, rectF.bottom};


        matrix.reset();
        //减去初始角度(默认角度)
        matrix.setRotate(rotation - rotate, rectF.centerX(), rectF.centerY());
        if (scale != 1.0f) {
            matrix.postScale(scale, scale, rectF.centerX(), rectF.centerY());
        }
        if (translateX != 0 || translateY != 0) {
            matrix.postTranslate(translateX, translateY);
        }
        float[] dstPtsLT = new float[2];
        float[] dstPtsRT = new float[2];
        float[] dstPtsLB = new float[2];
        float[] dstPtsRB = new float[2];

        // Each corner is mapped and then divided by the output size, so setShowPointFs receives
        // fractions of the width and height.
        matrix.mapPoints(dstPtsLT, srcPtsLT);
        matrix.mapPoints(dstPtsRT, srcPtsRT);
        matrix.mapPoints(dstPtsLB, srcPtsLB);
        matrix.mapPoints(dstPtsRB, srcPtsRB);

        dstPtsLT[0] /= width;
        dstPtsLT[1] /= height;

        dstPtsRT[0] /= width;
        dstPtsRT[1] /= height;

        dstPtsLB[0] /= width;
        dstPtsLB[1] /= height;

        dstPtsRB[0] /= width;
        dstPtsRB[1] /= height;

        animationObject.setShowPointFs(new PointF(dstPtsLT[0], dstPtsLT[1]),
                new PointF(dstPtsRT[0], dstPtsRT[1]),
                new PointF(dstPtsLB[0], dstPtsLB[1]),
                new PointF(dstPtsRB[0], dstPtsRB[1])
                );

        // The returned angle excludes rotate, scale and translation; bindAnim stores it with each
        // frame.
        return rotation;
    }

    public void bindAnim(AnimInfo animInfo, MediaObject mediaObject,
                         MediaAnimParam animParam,
                         float duration, int width, int height) {
        List<AnimInfo.IRect> list = animInfo.getList();
        int size = list.size();
        if (size == 0) { //没点就直接退出
            return;
        }
        List<AnimationObject> animationObjectList = new ArrayList<>();
        List<MediaAnimParam.IFrame> frameList = new ArrayList<>();

        // The factor stretches keyframe times so that the last keyframe lands at duration. For
        // example, a last time of 2 and a duration of 4 give factor 2, so a keyframe at 1 plays at
        // 2.
        float factor = duration / list.get(size - 1).getTime();
        RectF showRectF = MediaAnimHandler.getShowRectF(mediaObject, width, height);
        // This is the pixel aspect ratio of the media's display area, with showRectF used as
        // fractions of width and height.
        float ratio = showRectF.width() * width / (showRectF.height() * height);

        // When checkIsLandRotate is true, frames are scaled by height/width; for a 720×1280 output
        // that is about 1.78.
        float scale = mediaObject.checkIsLandRotate() ? height * 1.0f / width : 1;

        for (int i = 0; i < size; i++) {
            AnimInfo.IRect iRect = list.get(i);
            float atTime = iRect.getTime() * factor;
            // Keyframes that land at or after the media's own duration are dropped, so both output
            // lists can be shorter than the keyframe list.
            if (atTime < mediaObject.getDuration()) {
                AnimationObject animationObject = new AnimationObject();
                animationObject.setAtTime(atTime);
                animationObject.setAlpha(mediaObject.getAlpha());

                // Passes rotate 0 and no translation, so only the landscape scale changes the
                // frame beyond the keyframe itself.
                float rotation = fixAnimationFrame(i, size, iRect.getPlt(), iRect.getPrt(), iRect.getPlb(), iRect.getPrb(), ratio, width, height, animationObject, scale, 0, 0, 0, showRectF);
                animationObjectList.add(animationObject);
                frameList.add(new MediaAnimParam.IFrame(rotation, animationObject.copy()));
            }
        }

        // Both outputs are replaced even when every keyframe was dropped and the lists are empty.
        mediaObject.setAnimationList_2(animationObjectList);
        animParam.setList(frameList);
    }

    /**
     * Each call replaces the callback and builds a new SortModel, then requests the sort list
     * before any category data.
     */
    public void initNewAnim(String typeUrl, String dataUrl, CallBackData callBackData) {
        mCallBackData = callBackData;
        mSortModel = new SortModel(mContext, typeUrl, dataUrl, "animate", new SortModel.SortAndDataCallBack<AnimInfo>() {
            @Override
            public void onSort(ArrayList<ISortApi> list) {//先获取分类列表
                mSortList.clear();
                if (list != null && list.size() > 0) {
                    mSortList.addAll(list);
                }
                // mType is set by loadAnim when it had to wait for the sort list. It starts at 0,
                // which matches no type, so the first sort load requests nothing. Nor does an
                // empty sort list, since loadAnim would only fetch the sorts again.
                if (mSortList.size() > 0) getAnim(mType);//请求当前类型的动画
            }

            @Override
            public void onData(List<AnimInfo> tInfos, String id) {//获取分类下的素材
                // Integer.parseInt throws NumberFormatException for a non-numeric id. Types other
                // than in, out and group neither update a cache nor notify.
                int type = Integer.parseInt(id);
                if (type == ANIM_TYPE_IN) {
                    mInAnimInfoList.clear();
                    mInAnimInfoList.addAll(tInfos);
                    mCallBackData.onData(mInAnimInfoList, type);
                } else if (type == ANIM_TYPE_OUT) {
                    mOutAnimInfoList.clear();
                    mOutAnimInfoList.addAll(tInfos);
                    mCallBackData.onData(mOutAnimInfoList, type);
                } else if (type == ANIM_TYPE_GROUP) {
                    mGroupAnimInfoList.clear();
                    mGroupAnimInfoList.addAll(tInfos);
                    mCallBackData.onData(mGroupAnimInfoList, type);
                }
            }

            @Override
            public void onFailed(String msg) {
                mCallBackData.onFailed(msg);
            }
        });
        mSortModel.getApiSort();
    }


    /**
     * A filled cache is reported synchronously through CallBackData; otherwise a fetch starts and
     * its result arrives later through onData. Other type values do nothing.
     */
    public void getAnim(int type) {
        if (type == ANIM_TYPE_IN) {
            getInAnimInfos();
        } else if (type == ANIM_TYPE_OUT) {
            getOutAnimInfos();
        } else if (type == ANIM_TYPE_GROUP) {
            getGroupAnimInfos();
        }
    }

    /**
     * Only when TemplateUtils reports the preset as registered is its cached entry updated; the
     * result is returned either way.
     */
    public boolean registered(final AnimInfo animInfo) {
        boolean isRegEd = TemplateUtils.registeredAnim(animInfo);
        if (isRegEd) {
            setAnim(animInfo);
        }
        return isRegEd;
    }
    
    /**
     * Marks the passed object as downloaded, then swaps a copy into the list for its type at the
     * first entry with the same code. If no entry has that code, the caches stay unchanged.
     */
    private void setAnim(AnimInfo animInfo) {
        if (animInfo == null)
            return;
        int type = animInfo.getAnimType();
        animInfo.setDownloaded(true);
        if (type == AnimationModel.ANIM_TYPE_IN) {
            for (int i = 0; i < mInAnimInfoList.size(); i++) {
                if (mInAnimInfoList.get(i).getCode() == animInfo.getCode()) {
                    mInAnimInfoList.set(i, animInfo.copy());
                    return;
                }
            }
        } else if (type == AnimationModel.ANIM_TYPE_OUT) {
            for (int i = 0; i < mOutAnimInfoList.size(); i++) {
                if (mOutAnimInfoList.get(i).getCode() == animInfo.getCode()) {
                    mOutAnimInfoList.set(i, animInfo.copy());
                    return;
                }
            }
        } else if (type == AnimationModel.ANIM_TYPE_GROUP) {
            for (int i = 0; i < mGroupAnimInfoList.size(); i++) {
                if (mGroupAnimInfoList.get(i).getCode() == animInfo.getCode()) {
                    mGroupAnimInfoList.set(i, animInfo.copy());
                    return;
                }
            }
        }
    }

    /**
     * With no sorts loaded, remembers the type and refetches the sorts so that onSort can call
     * getAnim again. Otherwise it requests the first sort whose name equals name; if none matches,
     * no request is sent and no callback follows.
     */
    private void loadAnim(final int type, final String name) {
        if (mSortList.size() <= 0) {
            mType = type;
            mSortModel.getApiSort();
        } else {
            for (int i = 0; i < mSortList.size(); i++) {
                ISortApi iSortApi = mSortList.get(i);
                if (name.equals(iSortApi.getName())) {
                    mSortModel.getNewAnim(iSortApi.getId(), type);
                    break;
                }
            }
        }
    }

    /**
     * Recycles only the SortModel; the cached preset lists and the sort list are kept.
     */
    public void reset() {
        if (mSortModel != null)
            mSortModel.recycle();
    }

    /**
     * An empty cache counts as not loaded, so a category that returned no items is fetched again
     * on every request.
     */
    private void getInAnimInfos() {
        if (mInAnimInfoList.size() > 0) {
            mCallBackData.onData(mInAnimInfoList, ANIM_TYPE_IN);
        } else {
            loadAnim(ANIM_TYPE_IN, "入场");
        }
    }

    private void getOutAnimInfos() {
        if (mOutAnimInfoList.size() > 0) {
            mCallBackData.onData(mOutAnimInfoList, ANIM_TYPE_OUT);
        } else {
            loadAnim(ANIM_TYPE_OUT, "出场");
        }
    }

    private void getGroupAnimInfos() {
        if (mGroupAnimInfoList.size() > 0) {
            mCallBackData.onData(mGroupAnimInfoList, ANIM_TYPE_GROUP);
        } else {
            loadAnim(ANIM_TYPE_GROUP, "组合");
        }
    }

}
