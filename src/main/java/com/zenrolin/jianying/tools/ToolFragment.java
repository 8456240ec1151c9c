/*
 * Fragment for the tools tab: it shows three icon grids of video actions and sends each tap to
 * MainActivity's veInstance or to ExtractVideoActivity. initView binds the view fields through
 * ButterKnife, and onDestroyView unbinds them. onViewCreated stores the host as mainActivity,
 * fills the grids in initIconView, and wires the VIP text and the banner. Each grid tap is wrapped
 * in a Runnable and handed to PermissionDialog with storage permission, or with storage plus
 * RECORD_AUDIO or CAMERA for the items that record.
 */
package com.zenrolin.jianying.tools;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.custom.ext;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.PermissionDialog;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.base.BaseFragment;
import com.zenrolin.jianying.MainActivity;
import com.zenrolin.jianying.R;
import com.zenrolin.jianying.adapter.VideoBianjiAdapter;
import com.zenrolin.jianying.home.ExtractVideoActivity;
import com.zenrolin.jianying.login.WXLoginActivity;
import com.zenrolin.jianying.vip.VipActivity;
import com.zenrolin.mycommon.UserManager;
import com.zenrolin.mycommon.model.ItemViewModel;

import java.util.ArrayList;
import java.util.List;

public class ToolFragment extends BaseFragment {
    private static final String PARAM_SR_PATH = "sr_path";

    /**
     * These view fields are filled by ToolFragment_ViewBinding from the layout returned by
     * getLayoutId and set to null again on unbind.
     */
    @BindView(R.id.bianJiRy)
    RecyclerView bianJiRy;
    @BindView(R.id.effectsEditRy)
    RecyclerView effectsEditRy;
    @BindView(R.id.afterTreatmentRy)
    RecyclerView afterTreatmentRy;
    /**
     * The field name differs from the view id: tvUpVip is bound to R.id.tvSj.
     */
    @BindView(R.id.tvSj)
    TextView tvUpVip;
    @BindView(R.id.banner)
    View banner;

    /**
     * Holds the binding created in initView; onDestroyView needs it to release the views.
     */
    Unbinder unbinder;

    public static ToolFragment newInstance() {
        return new ToolFragment();
    }

    @Override
    public void initView(View view) {
        // onViewCreated dereferences the bound views, so this binding must exist before that
        // method runs.
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A second unbind on the same binding throws IllegalStateException, so this must run once
        // per initView.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the host activity's intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the method
        // returns before any setup: mainActivity stays unset and no adapters or click listeners
        // are attached.
        if ((getActivity().getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            return;
        }
        // The host must be a MainActivity, or this cast throws ClassCastException; every grid
        // action later reads veInstance through this field.
        mainActivity = (MainActivity) getActivity();
        initIconView();
        // Logged-out users are sent to WXLoginActivity instead of VipActivity.
        tvUpVip.setOnClickListener(view1 -> {
            if (!UserManager.getInstance().isLogin()) {
                WXLoginActivity.startActiviy(getActivity());
                return;
            }
            VipActivity.startActiviy(getActivity());
        });
        // The banner opens the same ExtractVideoActivity as the first item of the third grid.
        banner.setOnClickListener(view1 -> startActivity(new Intent(getActivity(), ExtractVideoActivity.class)));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // SdkEntry.onExitApp is called with this fragment's context when the fragment is
        // destroyed.
        SdkEntry.onExitApp(getContext());
    }

    public MainActivity mainActivity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results, including those from selectMedia, are only logged as "resultCode:requestCode";
        // no other handling happens here.
        ext.log(resultCode + ":" + requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Does nothing if SdkEntry.appKeyIsInvalid reports true or if CoreUtils.hasJellyBean is false;
     * otherwise it opens SelectMediaActivity for a result under the caller's request code.
     */
    public void selectMedia(int requestCode) {
        if (SdkEntry.appKeyIsInvalid(getActivity())) {
            return;
        }

        if (CoreUtils.hasJellyBean()) {
            Intent intent = new Intent(getContext(), SelectMediaActivity.class);
            // The "edit.addmenu.addimage" extra is added only when the SDK UI config enables
            // openEditbyPicture.
            if (BaseSdkEntry.getSdkService().getUIConfig().openEditbyPicture) {
                intent.putExtra("edit.addmenu.addimage", true);
            }
            startActivityForResult(intent, requestCode);
        }
    }


    private int mAlbumStatue = 0;

    private String[] mLanguages = null;

    private final int MIN_SIDE = 540;

    /**
     * 点击的视图Id
     */
    private int mLastClickViewId = -1;
    private boolean mEnableCheckDraft = true;

    /**
     * Each click position is the index of the item in its list, so adding, removing or reordering
     * an item requires the matching switch case to change with it.
     */
    private void initIconView() {
        List<ItemViewModel> list = new ArrayList<>();
        list.add(new ItemViewModel("视频裁剪", R.mipmap.icon_shipincaijian));
        list.add(new ItemViewModel("视频特效", R.mipmap.icon_pinjie));
        list.add(new ItemViewModel("慢放快放", R.mipmap.icon_kuaijin));
        list.add(new ItemViewModel("添加字幕", R.mipmap.icon_h));
        list.add(new ItemViewModel("视频时长", R.mipmap.icon_shichang));
        list.add(new ItemViewModel("视频转场", R.mipmap.icon_zhuanchang));
        list.add(new ItemViewModel("视频涂鸦", R.mipmap.icon_tuya));
        list.add(new ItemViewModel("视频调色", R.mipmap.icon_ts));
        list.add(new ItemViewModel("视频分割", R.mipmap.icon_fenge));
        VideoBianjiAdapter bianjiAdapter = new VideoBianjiAdapter(list);
        // Every item in this first grid needs only storage permission; positions 0 to 8 follow the
        // nine entries in order, e.g. position 3, the fourth item, calls videoWord.
        bianjiAdapter.setListener(position -> {
            PermissionDialog.getStoragePermission(this, new Runnable() {
                @Override
                public void run() {
                    switch (position) {
                        case 0:
                            mainActivity.veInstance.videoCrop();
                            break;
                        case 1:
                            mainActivity.veInstance.videoEffect();
                            break;
                        case 2:
                            mainActivity.veInstance.videoSpeed();
                            break;
                        case 3:
                            mainActivity.veInstance.videoWord();
                            break;
                        case 4:
                            mainActivity.veInstance.videoTranscod();
                            break;
                        case 5:
                            mainActivity.veInstance.videoTransition();
                            break;
                        case 6:
                            mainActivity.veInstance.videoGraffiti();
                            break;
                        case 7:
                            mainActivity.veInstance.videoToning();
                            break;
                        case 8:
                            mainActivity.veInstance.videoDivision();
                            break;
                    }
                }
            });
        });
        bianJiRy.setAdapter(bianjiAdapter);


        // Second grid: ten items, positions 0 to 9.
        List<ItemViewModel> effectsList = new ArrayList<>();
        effectsList.add(new ItemViewModel("消除痕迹", R.mipmap.icon_yin));
        effectsList.add(new ItemViewModel("封面设置", R.mipmap.icon_fengmian));
        effectsList.add(new ItemViewModel("精美滤镜", R.mipmap.icon_lvjing));
        effectsList.add(new ItemViewModel("视频贴纸", R.mipmap.icon_tiezhi));
        effectsList.add(new ItemViewModel("美颜", R.mipmap.icon_meiyan));
        effectsList.add(new ItemViewModel("视频配音", R.mipmap.icon_luyin));
        effectsList.add(new ItemViewModel("视频压缩", R.mipmap.icon_yasuo));
        effectsList.add(new ItemViewModel("视频倒放", R.mipmap.icon_daofang));
        effectsList.add(new ItemViewModel("音频提取", R.mipmap.icon_yinpin));
        effectsList.add(new ItemViewModel("音效调整", R.mipmap.icon_yinxiao));
        VideoBianjiAdapter effectsAdapter = new VideoBianjiAdapter(effectsList);
        effectsAdapter.setListener(position -> {
            // Position 5, the sixth item, is handled here with a permission argument built from
            // storagePermission() and RECORD_AUDIO, before the storage-only branch is reached.
            if (position == 5) {
                PermissionDialog.getPermissions(this, new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.veInstance.videoDubbing();

                    }
                }, PermissionDialog.storagePermission().a(Manifest.permission.RECORD_AUDIO));
            } else {
                // All other positions in this grid go through storage permission only and map by
                // index to the veInstance call in the switch.
                PermissionDialog.getStoragePermission(this, new Runnable() {
                    @Override
                    public void run() {
                        switch (position) {
                            case 0:
                                mainActivity.veInstance.videoWatermarkRemoval();
                                break;
                            case 1:
                                mainActivity.veInstance.videoCover();
                                break;
                            case 2:
                                mainActivity.veInstance.videoFilter();
                                break;
                            case 3:
                                mainActivity.veInstance.videoSticker();
                                break;
                            case 4:
                                mainActivity.veInstance.videoBeauty();
                                break;
                            case 5:
                                mainActivity.veInstance.videoDubbing();
                                break;
                            case 6:
                                mainActivity.veInstance.videoCompression();
                                break;
                            case 7:
                                mainActivity.veInstance.videoReverse();
                                break;
                            case 8:
                                mainActivity.veInstance.videoAloneExtractSound();
                                break;
                            case 9:
                                mainActivity.veInstance.videoAloneSoundEffect();
                                break;
                        }
                    }
                });

            }

        });
        effectsEditRy.setAdapter(effectsAdapter);
        // Third grid: eight items, positions 0 to 7.
        List<ItemViewModel> afterTreatmentList = new ArrayList<>();
        afterTreatmentList.add(new ItemViewModel("提取视频", R.mipmap.icon_tool_3_1));
        afterTreatmentList.add(new ItemViewModel("加水印", R.mipmap.icon_tool_3_2));
        afterTreatmentList.add(new ItemViewModel("美颜相机", R.mipmap.icon_tool_3_3));
        afterTreatmentList.add(new ItemViewModel("视频转GIF", R.mipmap.icon_tool_3_4));
        afterTreatmentList.add(new ItemViewModel("图片转GIF", R.mipmap.icon_tool_3_5));
        afterTreatmentList.add(new ItemViewModel("视频截图", R.mipmap.icon_tool_3_7));
        afterTreatmentList.add(new ItemViewModel("MD5转码", R.mipmap.icon_tool_3_8));
        afterTreatmentList.add(new ItemViewModel("录音机", R.mipmap.icon_tool_3_9));
        VideoBianjiAdapter afterTreatmentAdapter = new VideoBianjiAdapter(afterTreatmentList);
        afterTreatmentAdapter.setListener(position -> {
            // Position 2, the third item, gets a permission argument built from
            // storagePermission(), CAMERA and RECORD_AUDIO before videoCamera runs.
            if (position == 2) {
                PermissionDialog.getPermissions(this, new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.veInstance.videoCamera();
                    }
                }, PermissionDialog.storagePermission().a(Manifest.permission.CAMERA)
                        .a(Manifest.permission.RECORD_AUDIO));
            } else if (position == 7) {
                PermissionDialog.getPermissions(this, new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.veInstance.videoSRRecord();
                    }
                }, PermissionDialog.storagePermission().a(Manifest.permission.RECORD_AUDIO));
            } else {
                // The remaining positions (0, 1, 3, 4, 5 and 6) need only storage permission.
                PermissionDialog.getStoragePermission(this, new Runnable() {
                    @Override
                    public void run() {
                        switch (position) {
                            case 0://提取视频
                                // Unlike the other items, this one starts an activity from the
                                // fragment itself instead of calling veInstance.
                                startActivity(new Intent(getActivity(), ExtractVideoActivity.class));
                                break;
                            case 1:
                                mainActivity.veInstance.videoWatermark();
                                break;
                            case 2:
                                mainActivity.veInstance.videoCamera();
                                break;
                            case 3:
                                mainActivity.veInstance.videoVideoGif();
                                break;
                            case 4:
                                mainActivity.veInstance.videoPictureGif();
                                break;
                            case 5:
                                mainActivity.veInstance.videoScreenshot();
                                break;
                            case 6:
                                mainActivity.veInstance.videoTranscod();
                                break;
                            case 7:
                                mainActivity.veInstance.videoSRRecord();
                                break;
                        }
                    }
                });
            }
        });
        afterTreatmentRy.setAdapter(afterTreatmentAdapter);
    }


    @Override
    public int getLayoutId() {
        // This layout must contain the views whose ids are bound above, or binding fails.
        return R.layout.toolfragment1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
