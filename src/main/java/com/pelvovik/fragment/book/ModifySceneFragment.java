/*
 * Lets the user swap, crop, re-record or change the volume of the media in one scene: the scene's
 * own media comes first in the list, followed by each picture-in-picture item in mList. Tapping a
 * list entry stores it in mEdit and opens a popup menu, and the menu callbacks (onReplace, onCrop,
 * onRecorder, onVolume) act on whatever mEdit holds. Album, recorder and crop results come back
 * through launchers registered in onCreateView. They are written into the Scene or CollageInfo,
 * after which the host is told through clickListener.onMediaChanged and the list is rebuilt.
 * mScene, mList and the ClickListener must be set before the view is created, because init reads
 * them immediately.
 */
package com.pelvovik.fragment.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ReplaceBookAdapter;
import com.pelvovik.contracts.CropMediaContract;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.fragment.VolumeNewFragment;
import com.pelvovik.fragment.book.bean.MediaItem;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.ReplaceHelper;
import com.pelvovik.utils.helper.TemplateUseHandler;
import com.pelvovik.utils.pop.PopUseMenuHelper;
import com.pelvovik.viewmodel.BookViewModel;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.camera.activity.RecorderActivity;

import java.util.ArrayList;
import java.util.List;

public class ModifySceneFragment extends BaseFragment implements View.OnClickListener, PopUseMenuHelper.Callback {

    /**
     * Callbacks to the host: it receives close, complete and media-changed events, and it supplies
     * the canvas aspect ratio, effect list and word layout that replacement and cropping need.
     */
    public interface ClickListener {
        /**
         * 点击关闭
         */
        void onClose();

        /**
         * 点击完成
         */
        void onComplete();

        /**
         * 画布通知刷新
         */
        void onMediaChanged();

        /**
         * 获取当前比例
         */
        float getAspectRatio();

        /**
         * 获取当前的特效
         */
        ArrayList<ExtEffectInfo> getEffectList();

        /**
         * 获取当前文字布局
         */
        ViewGroup getWordLayout();
    }

    private TextView tvComplete;
    private RecyclerView rvMedia;
    private ImageView img_close;

    /**
     * PopWindow
     *
     */
    private PopUseMenuHelper mPopBookMenuHelper;
    private ClickListener clickListener;
    private VideoHandlerListener mVideoHandlerListener;
    /**
     * The scene being edited, assigned from outside; its first media is the background entry at
     * list position 0.
     */
    public Scene mScene;
    /**
     * Picture-in-picture items of the scene; item i appears at adapter position i + 1.
     */
    public List<CollageInfo> mList;
    private BookViewModel mBookViewModel;

    /**
     * 编辑模式
     * <p>
     * Scene|CollageInfo
     *
     * @link Scene
     * @link CollageInfo
     */
    private Object mEdit;

    /**
     * 背景/画中画列表
     */
    private ReplaceBookAdapter mReplaceBookAdapter;

    /**
     * Rebuilt from scratch by initData each time the media change.
     */
    private ArrayList<MediaItem> mMediaItemList = new ArrayList<>();
    private VolumeNewFragment mVolumeFragment;
    /**
     * Child fragment currently shown in fragmentChild, or null while the main panel is visible.
     */
    private Fragment mCurrentFragment;
    private ActivityResultLauncher mRecordLauncher;
    private ActivityResultLauncher<SelectMediaContract.IParam> mAlbumLauncher;
    private ActivityResultLauncher mCropLauncher;

    public static ModifySceneFragment newInstance() {
        ModifySceneFragment fragment = new ModifySceneFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, or this cast throws
        // ClassCastException.
        mVideoHandlerListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPopBookMenuHelper = new PopUseMenuHelper();
        mBookViewModel = new ViewModelProvider(requireActivity()).get(BookViewModel.class);
        mRoot = inflater.inflate(R.layout.vemultitrack_book_fragment_scene_media_modify, container, false);
        //录制结果
        mRecordLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result != null) {
                onResultRecorder(result.getResultCode(), result.getData());
            }
        });
        //相册结果
        mAlbumLauncher = registerForActivityResult(new SelectMediaContract(), result -> {
            if (result != null)
                onResultReplace(result);
        });
        //裁剪
        mCropLauncher = registerForActivityResult(new CropMediaContract(), result -> {
            if (result != null)
                onResultInterceptCrop(result);
        });
        // init must run first, because onListener uses the views that init looks up.
        init();
        onListener();
        return mRoot;
    }

    /**
     * Hides the main panel and shows the child container, then puts the fragment into it.
     */
    private void enterChild(Fragment f) {
        $(R.id.mainContent).setVisibility(View.GONE);
        $(R.id.fragmentChild).setVisibility(View.VISIBLE);
        changeFragment2(R.id.fragmentChild, f);
    }

    /**
     * Reverses enterChild and drops the volume fragment, so the next onVolume builds a fresh
     * instance.
     */
    private void reset() {
        $(R.id.mainContent).setVisibility(View.VISIBLE);
        $(R.id.fragmentChild).setVisibility(View.GONE);
        removeFragment(mCurrentFragment);
        mVolumeFragment = null;
        mCurrentFragment = null;
    }

    /**
     * Only the first selected path is used, and a null or empty result is ignored; if MediaObject
     * rejects the path, neither the data nor the list is updated.
     */
    private void onResultReplace(List<String> result) {
        if (result == null || result.size() <= 0)
            return;
        try {
            updateData(new MediaObject(result.get(0)));
            initData();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * A picture path is preferred; the video path is read only when the picture path is null or
     * empty, and if both are missing nothing changes.
     */
    private void onResultRecorder(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            if (null != data) {
                String path = data.getStringExtra("intent_key_picture_path");
                if (TextUtils.isEmpty(path)) {
                    path = data.getStringExtra("intent_key_video_path");
                }
                if (path == null)
                    return;
                try {
                    updateData(new MediaObject(path));
                    initData();
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == 10) {
            // 录制页请求改为从相册选择
            onReplace();
        }
    }

    /**
     * When cropMedia reports that no target is selected, the host is not asked to redraw.
     */
    private void onResultInterceptCrop(@NonNull CropMediaContract.Result result) {
        RectF show = result.show;
        //更新裁剪数据
        if (!cropMedia(result.crop, show, result.angle, result.mFlipType, result.trimStart))
            return;
        clickListener.onMediaChanged();
    }

    /**
     * mEdit is set by the list tap before any menu action runs, so it decides whether the scene
     * background or a picture-in-picture item receives the new media.
     */
    private void updateData(MediaObject media) {
        if (mEdit instanceof Scene) {
            replaceScene(media);
        } else
            replaceCollageNew(media, (CollageInfo) mEdit, true);

        clickListener.onMediaChanged();
    }

    /**
     * 裁剪
     *
     * @param clipRectF MediaObject 裁剪区域
     * @param showRectF 显示区域
     * @param angle     角度
     * @param flip      翻转
     * @param trimStart 裁剪入点
     * @return true:更新数据
     */
    private boolean cropMedia(RectF clipRectF, RectF showRectF, int angle, FlipType flip, float trimStart) {
        if (mEdit instanceof Scene) {
            MediaObject mediaObject = ((Scene) mEdit).getAllMedia().get(0);
            if (clipRectF != null) {
                mediaObject.setClipRectF(new RectF(clipRectF.left * mediaObject.getWidth(),
                        clipRectF.top * mediaObject.getHeight(),
                        clipRectF.right * mediaObject.getWidth(),
                        clipRectF.bottom * mediaObject.getHeight()));
            } else {
                mediaObject.setClipRectF(null);
            }
            if (mediaObject.isShowByRectF()) {
                mediaObject.setShowRectF(showRectF);
            }
            mediaObject.setFlipType(flip);
            mediaObject.setShowAngle(angle);
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                mediaObject.setTimeRange(trimStart, mediaObject.getDurationNoneSpeed() + trimStart);
            }
        } else if (mEdit instanceof CollageInfo) {
            MediaObject mediaObject = ((CollageInfo) mEdit).getMediaObject();
            if (clipRectF != null) {
                mediaObject.setClipRectF(new RectF(clipRectF.left * mediaObject.getWidth(),
                        clipRectF.top * mediaObject.getHeight(),
                        clipRectF.right * mediaObject.getWidth(),
                        clipRectF.bottom * mediaObject.getHeight()));
            } else {
                mediaObject.setClipRectF(null);
            }
            mediaObject.setFlipType(flip);
            if (mediaObject.isShowByRectF()) {
                mediaObject.setShowRectF(showRectF);
            }
            mediaObject.setShowAngle(angle);
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                mediaObject.setTimeRange(trimStart, mediaObject.getDurationNoneSpeed() + trimStart);
            }
        } else
            return false;
        return true;
    }

    /**
     * The old media must be read before the list is cleared, because it serves both as the model
     * for TemplateUseHandler.replaceMedia and as the path passed to initSrcBG. Afterwards the
     * scene holds exactly one media, and the word bindings across all scenes are refreshed.
     */
    private void replaceScene(MediaObject media) {
        MediaObject model = mScene.getAllMedia().get(0);
        TemplateUseHandler.replaceMedia(media, model, true, clickListener.getAspectRatio());
        mScene.getAllMedia().clear();
        mScene.addMedia(media);
        mBookViewModel.initSrcBG(mScene, model.getMediaPath());  //更新背景
        ReplaceHelper.freshBindWord(mBookViewModel.getDataHandler().getWordNewList(), mBookViewModel.getSceneList());
    }

    /**
     * 设置画中画的新素材
     *
     * @param bgBean    新素材MediaObject
     * @param itemModel CollageInfo
     * @param isSameTimeRange 是否同步时长
     */
    private void replaceCollageNew(MediaObject bgBean, CollageInfo itemModel, boolean isSameTimeRange) {
        // The new media is built from the book's aspect ratio and the host's effect list, then
        // bound to mScene before it replaces the item's media; updateData always passes true for
        // isSameTimeRange.
        MediaObject newM = TemplateUseHandler.replaceCollageNew(bgBean, itemModel, isSameTimeRange,
                mBookViewModel.getDataHandler().getAsp(),clickListener.getEffectList());
        newM.setBindScene(mScene);
        itemModel.setMedia(newM, null);
    }

    private void init() {

        tvComplete = mRoot.findViewById(R.id.tv_complete);
        rvMedia = mRoot.findViewById(R.id.rvMedia);
        img_close = mRoot.findViewById(R.id.img_close);
        mReplaceBookAdapter = new ReplaceBookAdapter(requireContext(), Glide.with(this));
        rvMedia.setAdapter(mReplaceBookAdapter);
        // Position 0 maps to the scene and any other position p maps to mList.get(p - 1), which
        // matches the order initData uses to build the list.
        mReplaceBookAdapter.setListener((v, position, model) -> {
            if (position == 0) {
                mEdit = mScene;
                showMenu(v, mScene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_VIDEO_TYPE);
            } else {
                CollageInfo bean = mList.get(position - 1);
                mEdit = bean;
                showMenu(v, bean.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE);
            }
        });
        initData();
    }

    /**
     * Called again after every replacement and whenever the fragment is shown, so the thumbnails
     * follow the current media.
     */
    private void initData() {
        mMediaItemList.clear();
        mMediaItemList.add(new MediaItem(mScene.getAllMedia().get(0), ReplaceType.TypeScene));
        for (CollageInfo bean : mList) {
            mMediaItemList.add(new MediaItem(bean.getMediaObject(), ReplaceType.TypePip));
        }
        mReplaceBookAdapter.addStyles(mMediaItemList);
    }

    private void showMenu(View v, boolean isVideo) {
        mPopBookMenuHelper.show(requireContext(), v, isVideo, false, this);
    }

    public void onListener() {
        tvComplete.setOnClickListener(this);
        img_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_complete) {
            clickListener.onComplete();
        } else if (v.getId() == R.id.img_close) {
            clickListener.onClose();
        }
    }


    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onReplace() {
        // The album picker is limited to the duration from getMaxDuration for the current target.
        mAlbumLauncher.launch(new SelectMediaContract.IParam(0, false, getMaxDuration(), false, true));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCrop() {
        // The same Scene/CollageInfo dispatch as in cropMedia; with no entry selected, a toast is
        // shown instead.
        MediaObject mediaObject = null;
        if (mEdit instanceof Scene)
            mediaObject = ((Scene) mEdit).getAllMedia().get(0);
        else if (mEdit instanceof CollageInfo) {
            mediaObject = ((CollageInfo) mEdit).getMediaObject();
        }
        if (mediaObject == null) {
            onToast(getString(R.string.unknown_mistake));
            return;
        }
        // The crop screen works only on copies: cM is a preview placed in its own scene and
        // stripped of animation, effects and mask, while copyM is passed alongside it. The real
        // media change only when the result reaches cropMedia.
        MediaObject copyM = mediaObject.copy();
        MediaObject cM = copyM.copy();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(cM);
        cM.setAnimation_2(2, 0, 0);
        cM.setAnimation_2(1, 0, 0);
        cM.setEffectInfos(null);
        cM.setMaskObject(null);
        cM.setAnimationList_2(null);  //去除动画、特效与蒙版
        // The duration is converted to milliseconds, and the word layout size is sent along with
        // the aspect ratio so the crop screen can match the canvas.
        mCropLauncher.launch(new CropMediaContract.Param(cM, Utils.s2ms(cM.getDurationNoneSpeed()), copyM,
                clickListener.getAspectRatio(), clickListener.getWordLayout().getWidth(), clickListener.getWordLayout().getHeight()));
    }

    /**
     * Converts the scene length from seconds to milliseconds and, for a picture-in-picture item,
     * caps it at that item's timeline span; for example, a 10 s scene gives 10000, and an item
     * from 2 to 5.5 lowers the result to 3500. Fractions of a millisecond are truncated by the int
     * cast.
     */
    private int getMaxDuration() {
        int duration = (int) (mScene.getDuration() * 1000.0f); //s to ms
        if (mEdit instanceof CollageInfo) {
            duration = Math.min(duration, (int) ((((CollageInfo) mEdit).getMediaObject().getTimelineTo() - ((CollageInfo) mEdit).getMediaObject().getTimelineFrom()) * 1000.0f));
        }
        return duration;
    }

    @Override
    public void onRecorder() {
        // The recording length is capped by getMaxDuration, the same as the album picker.
        mRecordLauncher.launch(RecorderActivity.onTemplate(requireActivity(), -1, getMaxDuration()));
    }

    @Override
    public void onVolume() {
        // The volume panel is created once and reused until reset clears it.
        if (mVolumeFragment == null) {
            mVolumeFragment = VolumeNewFragment.newInstance();
            mVolumeFragment.setListener(new VolumeNewFragment.OnVolumeListener() {
                @Override
                public void onPause() {
                    mVideoHandlerListener.onVideoPause();
                }

                @Override
                public void onSure() {
                    reset();
                }

                @Override
                public void applyAll(int progress) {
                    // Volume is applied only to the selected entry; if nothing is selected,
                    // nothing changes.
                    MediaObject bean = null;
                    if (mEdit instanceof Scene) {
                        bean = ((Scene) mEdit).getAllMedia().get(0);
                    } else if (mEdit instanceof CollageInfo) {
                        bean = ((CollageInfo) mEdit).getMediaObject();
                    }
                    if (bean == null)
                        return;
                    // A VideoOb tag is created from the media path when missing, so the mix factor
                    // is kept on both the tag and the media before refresh.
                    VideoOb iMediaBean = (VideoOb) bean.getTag();
                    if (iMediaBean == null) {
                        iMediaBean = VideoOb.createVideoOb(bean.getMediaPath());
                        bean.setTag(iMediaBean);
                    }
                    iMediaBean.setMixFactor(progress);
                    bean.setMixFactor(progress);
                    bean.refresh();
                }
            });
        }

        // Without a selected entry the panel is not opened.
        if (mEdit instanceof Scene) {
            mVolumeFragment.setScene((Scene) mEdit);
        } else if (mEdit instanceof CollageInfo) {
            mVolumeFragment.setCollageInfo((CollageInfo) mEdit);
        } else
            return;
        enterChild(mVolumeFragment);
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The media may have changed while the fragment was hidden, so the list is rebuilt when it
        // becomes visible again.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onEditText() {

    }

    @Override
    public int onBackPressed() {
        // A visible child panel is closed first, and -1 tells the caller that the back press was
        // consumed.
        if (mCurrentFragment != null && mCurrentFragment.isVisible()) {
            reset();
            return -1;
        }
        return super.onBackPressed();
    }

    /**
     * Hides the previous child, then adds the target if it is not already added; the target is
     * removed before the add. commitAllowingStateLoss lets this run after state is saved, but the
     * change may then be lost on restore.
     */
    private void changeFragment2(int id, Fragment to) {
        if (to == null)
            return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        if (!to.isAdded()) {
            transaction.remove(to);
            transaction.add(id, to).show(to);
        } else {
            transaction.show(to);
        }
        transaction.commitAllowingStateLoss();
        mCurrentFragment = to;
    }

    private void removeFragment(Fragment to) {
        // A null fragment is ignored.
        if (to != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(to);
            transaction.commitAllowingStateLoss();
        }
    }
}
