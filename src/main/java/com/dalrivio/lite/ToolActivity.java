/*
 * Runs one single-purpose video tool selected by a mode number. onCreate loads the passed paths as
 * MediaObjects, initSetting fills the option row for that mode, and rebuild combines the first
 * media (or all media for the album, GIF and transition modes) with the current setting into
 * mVideo and builds it into the player. Chip clicks (except pen colours), picked files, filter
 * changes and recognition results all lead back to rebuild, which resets mVideo each time. For
 * that reason all per-mode state lives in fields such as mOption, mStart, mEnd, mSplitAt and
 * mExtraPath. Export takes two steps: onExportClick registers mExportReceiver and forwards the
 * click to SdkEntryHandler, and the broadcast answer runs export, which sizes the output, writes
 * it and returns its path through finishWith.
 */
package com.dalrivio.lite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.SdkEntryHandler;
import com.dalrivio.camera.helper.IFilterHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.fragment.filter.FilterGroupFragment;
import com.dalrivio.publik.ui.ExtProgressDialog;
import com.dalrivio.publik.ui.PreviewControls;
import com.dalrivio.publik.utils.PathUtils;
import com.pelvovik.asr.AsrManager;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.handler.task.AsrTask;
import com.pelvovik.handler.task.TaskListener;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.model.CustomException;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.whisper.ResultText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 单项工具: the picked media in one tool's mode, previewed in the engine's player, with the tool's
 * setting. Export asks the host first (the export callback given at initialize); its answer, the
 * "msg_export" broadcast, carries the watermark choice and the size, and the file (a picture for
 * the frame tools) is written into the SDK's export folder. The result holds its path
 * (BaseSdkEntry.EDIT_RESULT).
 */
public class ToolActivity extends EditHost implements IFilterHandler {
    /**
     * Each mode number is also the index of its screen title in TITLES; onCreate falls back to
     * MODE_TRANSCODE when the intent carries no mode.
     */
    public static final int MODE_CROP = 1;
    public static final int MODE_TRANSCODE = 2;
    public static final int MODE_REVERSE = 3;
    public static final int MODE_COVER = 4;
    public static final int MODE_INTERCEPT = 5;
    public static final int MODE_COMPRESS = 6;
    public static final int MODE_SCREENSHOT = 7;
    public static final int MODE_MUSIC_ALBUM = 9;
    public static final int MODE_MV_ALBUM = 10;
    public static final int MODE_MATTING = 11;
    public static final int MODE_EFFECT = 12;
    public static final int MODE_SPEED = 13;
    public static final int MODE_WORD = 14;
    public static final int MODE_TRANSITION = 15;
    public static final int MODE_GRAFFITI = 16;
    public static final int MODE_TONING = 17;
    public static final int MODE_DIVISION = 18;
    public static final int MODE_WATERMARK_REMOVAL = 19;
    public static final int MODE_FILTER = 20;
    public static final int MODE_STICKER = 21;
    public static final int MODE_BEAUTY = 22;
    public static final int MODE_DUBBING = 23;
    public static final int MODE_SOUND_EFFECT = 24;
    public static final int MODE_WATERMARK = 25;
    public static final int MODE_VIDEO_GIF = 26;
    public static final int MODE_PICTURE_GIF = 27;

    /**
     * Intent extra keys written by start and read back in onCreate.
     */
    private static final String EXTRA_MODE = "tool_mode";
    private static final String EXTRA_PATHS = "tool_paths";
    /**
     * Request codes that onActivityResult uses to tell a picked sound document from a picture
     * chosen in SelectMediaActivity.
     */
    private static final int REQUEST_SOUND = 1;
    private static final int REQUEST_PICTURE = 2;
    /**
     * Indexed by mMode, so its order must follow the MODE_ numbers; slot 0 is empty because no
     * mode uses 0.
     */
    private static final String[] TITLES = {"", "视频裁剪", "视频转码", "视频倒放", "封面设置", "视频截取", "视频压缩",
            "视频截图", "音频提取", "音乐相册", "MV相册", "视频抠图", "视频特效", "慢放快放", "添加字幕", "视频转场", "视频涂鸦",
            "视频调色", "视频分割", "消除痕迹", "精美滤镜", "视频贴纸", "美颜", "视频配音", "音效调整", "加水印", "视频转GIF",
            "图片转GIF"};
    /**
     * Crop ratios (width over height) in the order of the 剪裁 chips; the leading 0 means "keep the
     * media's own ratio" in rebuild.
     */
    private static final float[] ASPECTS = {0, 1, 9 / 16f, 16 / 9f, 4 / 3f};
    /**
     * Playback speeds for the 慢放快放 chips, passed straight to MediaObject.setSpeed.
     */
    private static final float[] SPEEDS = {0.5f, 1.5f, 2f};
    /**
     * Size factors for the 压缩 chips, applied to both sides of the output in export.
     */
    private static final float[] COMPRESS = {0.75f, 0.5f, 0.35f};
    /**
     * Scene background colours shown behind the chroma-keyed media in 抠图 mode, one per chip.
     */
    private static final int[] COLORS = {Color.GREEN, Color.BLUE, Color.WHITE};
    /**
     * Pen colours for the 涂鸦 chips; DoodleView starts with the first one, matching the chip
     * highlighted at start.
     */
    private static final int[] PENS = {Color.RED, Color.YELLOW, Color.WHITE};
    /**
     * Effects for the 特效 chips, in chip order; each one covers the whole timeline in rebuild.
     */
    private static final EffectType[] EFFECTS = {EffectType.AWAKENE, EffectType.HEARTBEAT, EffectType.TREMBLE, EffectType.SPOTLIGHT};
    /**
     * Shared by the MV album and transition modes, whose three chips index this array through
     * mOption.
     */
    private static final TransitionType[] TRANSITIONS = {TransitionType.TRANSITION_BLINK_BLACK,
            TransitionType.TRANSITION_BLINK_WHITE, TransitionType.TRANSITION_GRAY};

    /** Opens the tool for a result from an activity, else as a new task. */
    public static void start(Context context, int mode, ArrayList<String> paths, int requestCode) {
        // The paths list is stored as-is and later iterated in onCreate, where each path becomes
        // one MediaObject.
        Intent intent = new Intent(context, ToolActivity.class).putExtra(EXTRA_MODE, mode)
                .putStringArrayListExtra(EXTRA_PATHS, paths);
        // Only an Activity can receive a result, so requestCode matters only in this branch.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // A non-activity context must add FLAG_ACTIVITY_NEW_TASK to start an activity, and no
            // result comes back in that case.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Fixed for the life of the activity; initSetting and rebuild both switch on it.
     */
    private int mMode;
    /**
     * Media that failed to load are left out, so index 0 (first()) is always the first path that
     * loaded.
     */
    private final List<MediaObject> mMedia = new ArrayList<>();
    /**
     * A single instance reused across every preview build: rebuild resets it and then refills it,
     * and onDestroy releases it.
     */
    private final VirtualVideo mVideo = new VirtualVideo();
    private VirtualVideoView mPlayer;
    private TextView mTip;
    private PreviewControls mControls;
    private LinearLayout mOptions;
    private DoodleView mDoodle;
    /** The chosen option of the mode's one setting. */
    private int mOption;
    /** intercept range (the start also where a sound effect goes in), split point (seconds) */
    private float mStart, mEnd = -1, mSplitAt = -1;
    /** a picked music, sound effect or watermark picture */
    private String mExtraPath;
    /** 文字水印: the text typed */
    private EditText mMarkText;
    /**
     * The standalone audition player for a picked sound effect; it is kept so listen can stop the
     * previous one and onDestroy can stop it.
     */
    private VirtualAudio mListen;
    /**
     * Shown only while mVideo.export runs and dismissed in onExportEnd.
     */
    private ExtProgressDialog mProgress;
    /** 添加字幕: the recognised lines */
    private List<ResultText> mSubtitles = new ArrayList<>();
    /** the crop's aspect ratio, 0 for the media's own */
    private float mAspect;

    /**
     * Receives the host's answer to the export request; it registers per click in onExportClick
     * and unregisters itself at once, so each click produces at most one export.
     */
    private final BroadcastReceiver mExportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(ToolActivity.this).unregisterReceiver(this);
            // A missing watermark extra defaults to adding the watermark; a size of 0 means no
            // short-side choice, which keeps the natural size in export.
            export(intent.getBooleanExtra(BaseSdkEntry.EXPORT_WITH_WATERMARK, true),
                    intent.getIntExtra(BaseSdkEntry.EXPORT_VIDEO_WH, 0));
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_lite_tool;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode must be read before any setup, because initSetting and rebuild switch on it.
        mMode = getIntent().getIntExtra(EXTRA_MODE, MODE_TRANSCODE);
        // Each path that fails to load shows a toast and is skipped instead of ending the screen.
        for (String path : getIntent().getStringArrayListExtra(EXTRA_PATHS)) {
            try {
                mMedia.add(new MediaObject(this, path));
            } catch (InvalidArgumentException e) {
                onToast(getString(R.string.preview_failed));
            }
        }
        // With no usable media, nothing below runs, so mPlayer stays null; onDestroy guards
        // against that.
        if (mMedia.isEmpty()) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.lite_title)).setText(TITLES[mMode]);
        mPlayer = findViewById(R.id.lite_player);
        mTip = findViewById(R.id.lite_tip);
        mOptions = findViewById(R.id.lite_options);
        findViewById(R.id.lite_back).setOnClickListener(v -> finish());
        findViewById(R.id.lite_export).setOnClickListener(v -> onExportClick());
        // PreviewControls ties the play button, seek bar and time label to the player; the
        // override only adds the intercept-range tip.
        mControls = new PreviewControls(mPlayer, findViewById(R.id.lite_play), findViewById(R.id.lite_seek),
                findViewById(R.id.lite_time)) {
            @Override
            protected void onTime(float seconds) {
                super.onTime(seconds);
                if (mMode == MODE_INTERCEPT) {
                    // A negative mEnd means no end has been set, so the tip shows the media's full
                    // duration as the end.
                    mTip.setText(getString(R.string.lite_range, mStart, mEnd < 0 ? first().getDuration() : mEnd));
                }
            }
        };
        // The settings row must exist before the first rebuild, because rebuild reads mOption,
        // mMarkText and mDoodle.
        initSetting();
        rebuild();
    }

    /**
     * Safe only after onCreate's empty check, which guarantees at least one entry.
     */
    private MediaObject first() {
        return mMedia.get(0);
    }

    /** The mode's one setting: a row of choices and actions. */
    private void initSetting() {
        // Each case builds the option row; modes without a case (transcode aside, e.g. reverse and
        // screenshot) get an empty row and just the plain preview.
        switch (mMode) {
            case MODE_CROP:
                choices(new String[]{"原始", "1:1", "9:16", "16:9", "4:3"});
                break;
            case MODE_TRANSCODE:
                choices(new String[]{"原长", "5秒", "10秒", "15秒"});
                break;
            case MODE_COVER:
                choices(new String[]{"开头", "1/4处", "中间", "3/4处"});
                break;
            case MODE_INTERCEPT:
                // The action chip rebuilds right after this, so an out-of-range start or end is
                // caught and reset by rebuild's intercept check.
                action("设为起点", () -> mStart = mPlayer.getCurrentPosition());
                action("设为终点", () -> mEnd = mPlayer.getCurrentPosition());
                break;
            case MODE_COMPRESS:
                choices(new String[]{"高清", "标清", "流畅"});
                break;
            case MODE_MUSIC_ALBUM:
                choices(new String[]{"每张2秒", "每张3秒", "每张5秒"});
                action("选择音乐", () -> pick("audio/*", REQUEST_SOUND));
                break;
            case MODE_MV_ALBUM:
            // Both modes share the three transition chips; only the MV album also gets the music
            // picker.
            case MODE_TRANSITION:
                choices(new String[]{"闪黑", "闪白", "渐变"});
                if (mMode == MODE_MV_ALBUM) {
                    action("选择音乐", () -> pick("audio/*", REQUEST_SOUND));
                }
                break;
            case MODE_MATTING:
                choices(new String[]{"绿色背景", "蓝色背景", "白色背景"});
                break;
            case MODE_EFFECT:
                choices(new String[]{"闪白", "心跳", "抖动", "聚光"});
                break;
            case MODE_SPEED:
                choices(new String[]{"0.5x", "1.5x", "2x"});
                break;
            case MODE_GRAFFITI:
                // The overlay is added to the stage on top of the preview; its strokes are
                // rasterised only at export.
                mDoodle = new DoodleView(this);
                ((FrameLayout) findViewById(R.id.lite_stage)).addView(mDoodle);
                choices(new String[]{"红色", "黄色", "白色"});
                action("清除", () -> mDoodle.clear());
                break;
            case MODE_TONING:
                choices(new String[]{"明亮", "鲜艳", "冷色", "暖色"});
                break;
            case MODE_DIVISION:
                action("在此分割", () -> mSplitAt = mPlayer.getCurrentPosition());
                break;
            case MODE_WATERMARK_REMOVAL:
                choices(new String[]{"左上角", "右上角", "左下角", "右下角"});
                break;
            case MODE_FILTER:
                // The filter panel is hidden by default and shown only for this mode.
                findViewById(R.id.lite_panel).setVisibility(View.VISIBLE);
                FilterGroupFragment filters = FilterGroupFragment.newInstance(BaseSdkEntry.getSdkService().getUIConfig(), true);
                filters.setHideBottomMenu(true);
                filters.setMediaObject(first());
                filters.setOnFilterGroupListener(new FilterGroupFragment.OnFilterGroupListener() {
                    @Override
                    public void onProgressChanged(List<VisualFilterConfig> list) {
                    }

                    @Override
                    public void onStopTrackingTouch(List<VisualFilterConfig> list) {
                        // Filters are applied only when the user lets go of a slider, so dragging
                        // does not rebuild the preview on every step.
                        filters(first(), list);
                        rebuild();
                    }

                    @Override
                    public void onSure() {
                    }
                });
                // commitNow attaches the fragment synchronously, so it exists before onCreate's
                // first rebuild.
                getSupportFragmentManager().beginTransaction().replace(R.id.lite_panel, filters).commitNow();
                break;
            case MODE_BEAUTY:
                choices(new String[]{"磨皮", "美白", "红润"});
                break;
            case MODE_SOUND_EFFECT:
                choices(new String[]{"音量30%", "音量60%", "音量100%"});
                action("选择音效", () -> {
                    // Remembers the playhead as the sound effect's insertion time before the
                    // picker opens; the result arrives later in onActivityResult.
                    mStart = mPlayer.getCurrentPosition();
                    pick("audio/*", REQUEST_SOUND);
                });
                break;
            case MODE_WATERMARK:
                choices(new String[]{"文字水印", "图片水印"});
                mMarkText = new EditText(this);
                // The text mark starts as the app name, so 文字水印 shows a mark before anything is
                // typed.
                mMarkText.setText(R.string.app_name);
                mMarkText.setHint("水印文字");
                mMarkText.setTextColor(Color.WHITE);
                mMarkText.setHintTextColor(Color.LTGRAY);
                mMarkText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit renders a new text picture and rebuilds the whole preview.
                        rebuild();
                    }
                });
                mOptions.addView(mMarkText);
                // Extra mode 2 is passed to SelectMediaActivity as-is; the chosen path returns
                // through BaseSdkEntry.ALBUM_RESULT in onActivityResult.
                action("选择图片", () -> startActivityForResult(SelectMediaActivity.createSelectMediaIntent(this)
                        .putExtra(SelectMediaActivity.EXTRA_MODE, 2), REQUEST_PICTURE));
                break;
            case MODE_VIDEO_GIF:
                choices(new String[]{"宽240", "宽320", "宽480"});
                break;
            case MODE_WORD:
                // Recognition starts immediately; captions appear only after its completion
                // callback fills mSubtitles and rebuilds.
                recognize();
                break;
            case MODE_STICKER:
                action("添加贴纸", this::sticker);
                action("编辑贴纸", this::editSticker);
                action("删除贴纸", this::deleteSticker);
                action("运动跟踪", this::track);
                break;
            case MODE_PICTURE_GIF:
                choices(new String[]{"每帧0.2秒", "每帧0.5秒", "每帧1秒"});
                break;
        }
    }

    /**
     * 添加字幕: the editor's auto-subtitle task (speech recognition of the video's sound) runs in
     * the task list; its timed lines become the captions.
     */
    private void recognize() {
        // Recognition runs on its own VirtualVideo holding a copy of the media, so it never
        // touches the preview's mVideo.
        VirtualVideo video = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(first().copy());
        video.addScene(scene);
        TaskViewModel tasks = new ViewModelProvider(this).get(TaskViewModel.class);
        // The audio file name comes from the media path's hash, so the same source always maps to
        // the same name; the media's width-to-height ratio is passed along as well.
        AsrTask task = new AsrTask(this, AsrManager.create(this), video, "asr_" + first().getMediaPath().hashCode() + ".m4a",
                first().getWidth() / (float) first().getHeight());
        task.addState(new TaskListener() {
            @Override
            public void complete() {
                // Replacing the list and rebuilding is what places the captions; rebuild's 字幕 case
                // adds one overlay per line.
                mSubtitles = task.getSubtitleList();
                mTip.setText(getString(com.pelvovik.R.string.vemultitrack_asr_done, mSubtitles.size()));
                // The task is unregistered on both completion and error, so it does not stay in
                // the shared TaskViewModel list.
                tasks.unRegisterTask(task);
                rebuild();
            }

            @Override
            public void error(CustomException e) {
                mTip.setText(e.getMessage());
                tasks.unRegisterTask(task);
            }
        });
        tasks.registerTask(task);
        mTip.setText(task.getName());
        task.startTask();
    }

    private TextView chip(String label) {
        TextView chip = new TextView(this);
        chip.setText(label);
        // The padding is 10dp horizontally and 5dp vertically, converted to pixels through the
        // display density.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        chip.setPadding(pad, pad / 2, pad, pad / 2);
        chip.setTextColor(Color.WHITE);
        // Chips are appended to mOptions in call order, so the row reads in the order initSetting
        // adds them.
        mOptions.addView(chip);
        return chip;
    }

    private void choices(String[] labels) {
        List<TextView> chips = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            // The index is copied into a final local so each click lambda keeps its own option
            // number.
            final int option = i;
            TextView chip = chip(labels[i]);
            chips.add(chip);
            chip.setOnClickListener(v -> {
                mOption = option;
                for (TextView c : chips) {
                    // Only the clicked chip is highlighted, so the row always shows exactly one
                    // choice.
                    c.setBackgroundColor(c == v ? Color.parseColor("#FF3B6D") : Color.TRANSPARENT);
                }
                // A pen colour only affects strokes drawn afterwards; the preview is not rebuilt
                // because the doodle lives in its own overlay view.
                if (mMode == MODE_GRAFFITI) {
                    mDoodle.setColor(PENS[option]);
                } else {
                    rebuild();
                }
            });
        }
        // The first chip starts highlighted to match mOption's default of 0.
        chips.get(0).setBackgroundColor(Color.parseColor("#FF3B6D"));
    }

    private void action(String label, Runnable action) {
        TextView chip = chip(label);
        chip.setBackgroundColor(Color.DKGRAY);
        // Every action is followed by rebuild, so any field the action sets is reflected in the
        // preview at once.
        chip.setOnClickListener(v -> {
            action.run();
            rebuild();
        });
    }

    private void pick(String mime, int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(mime).addCategory(Intent.CATEGORY_OPENABLE), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result leaves mExtraPath and the preview unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_SOUND && data.getData() != null) {
            // The content URI is copied into a local file because the engine is given a file path;
            // a failed copy leaves mExtraPath null, so no music is added.
            mExtraPath = copy(data.getData(), "sound");
            // Only 音效调整 auditions the picked sound by itself; the album modes just rebuild with
            // it.
            if (mMode == MODE_SOUND_EFFECT && mExtraPath != null) {
                listen(mExtraPath);
            }
        } else if (requestCode == REQUEST_PICTURE) {
            ArrayList<String> list = data.getStringArrayListExtra(BaseSdkEntry.ALBUM_RESULT);
            // Only the first picked picture is used; an empty result clears any earlier picture.
            mExtraPath = list == null || list.isEmpty() ? null : list.get(0);
        }
        rebuild();
    }

    /** A picked document as a file in the SDK's temp folder. */
    private String copy(Uri uri, String name) {
        // The millisecond timestamp in the name keeps each pick from overwriting the previous
        // copy.
        File file = new File(PathUtils.getTemp(), name + System.currentTimeMillis());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
            return file.getPath();
        } catch (IOException | NullPointerException e) {
            onToast(getString(R.string.preview_failed));
            return null;
        }
    }

    /** The mode's video from the picked media and the setting, built into the preview. */
    private void rebuild() {
        // The player stops and the video resets first, so each build starts from an empty project
        // instead of stacking scenes or effects.
        mPlayer.stop();
        mVideo.reset();
        // Reset so that only the crop case sets a preview and export ratio; every other mode uses
        // the media's own.
        mAspect = 0;
        // The media is copied so trims, filters and clip rects applied here never build up on the
        // loaded original.
        MediaObject media = first().copy();
        float length = media.getDuration();
        switch (mMode) {
            case MODE_CROP:
                // For a 1920x1080 video at 1:1, w = min(1, 1080/1920) = 0.5625 and h = min(1,
                // 1920/1080) = 1, which gives the centred clip rect 0.21875,0 to 0.78125,1.
                float aspect = ASPECTS[mOption] > 0 ? ASPECTS[mOption] : media.getWidth() / (float) media.getHeight();
                float w = Math.min(1, aspect * media.getHeight() / media.getWidth());
                float h = Math.min(1, media.getWidth() / (aspect * media.getHeight()));
                media.setClipRectF(new RectF((1 - w) / 2, (1 - h) / 2, (1 + w) / 2, (1 + h) / 2));
                mAspect = aspect;
                scene(media);
                break;
            case MODE_TRANSCODE:
                if (mOption > 0) {
                    // The chip index times 5 gives the kept length, capped at the media length:
                    // chip 2 keeps the first 10 seconds, or the whole clip if it is shorter.
                    media.setTimeRange(0, Math.min(length, mOption * 5));
                }
                scene(media);
                break;
            case MODE_INTERCEPT:
                float end = mEnd < 0 ? length : mEnd;
                // The range must be non-empty and end inside the media; anything else shows a
                // toast and goes back to the full media (start 0, end unset).
                if (mStart < end && end <= length) {
                    media.setTimeRange(mStart, end);
                } else {
                    onToast(getString(R.string.lite_range_invalid));
                    mStart = 0;
                    mEnd = -1;
                }
                scene(media);
                break;
            case MODE_MUSIC_ALBUM:
            case MODE_MV_ALBUM:
            case MODE_PICTURE_GIF:
                // Pictures get 2, 3 or 5 seconds each in 音乐相册, 0.2, 0.5 or 1 second in 图片转GIF, and
                // a fixed 3 seconds in MV相册; videos keep their own length.
                float each = mMode == MODE_MUSIC_ALBUM ? new float[]{2, 3, 5}[mOption]
                        : mMode == MODE_PICTURE_GIF ? new float[]{0.2f, 0.5f, 1}[mOption] : 3;
                float total = 0;
                for (MediaObject m : mMedia) {
                    MediaObject item = m.copy();
                    if (item.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                        item.setIntrinsicDuration(each);
                    }
                    Scene scene = scene(item);
                    if (mMode == MODE_MV_ALBUM) {
                        scene.setTransition(new Transition(TRANSITIONS[mOption]).setDuration(0.5f));
                    }
                    // The total length of all scenes bounds the music, so it never runs past the
                    // last picture.
                    total += item.getDuration();
                }
                // Does nothing when no music has been picked; the music mixes at factor 100.
                music(mExtraPath, 0, total, 100);
                break;
            case MODE_MATTING:
                filter(media, new VisualFilterConfig.ChromaKey());
                // The scene's background colour shows through where the chroma key removes the
                // media's backdrop.
                scene(media).setBackground(COLORS[mOption]);
                break;
            case MODE_EFFECT:
            case MODE_REVERSE:
                scene(media);
                EffectInfo effect = new EffectInfo(mMode == MODE_REVERSE ? EffectType.REVERSE : EFFECTS[mOption]);
                // The effect spans the media's full length, so reverse and each special effect
                // apply to the whole clip.
                effect.setTimelineRange(0, length);
                mVideo.updatePip(effect);
                break;
            case MODE_SPEED:
                media.setSpeed(SPEEDS[mOption]);
                scene(media);
                break;
            case MODE_TRANSITION:
                // With several media each one becomes a scene with the chosen transition; a single
                // media is cut in half so there is a join to show it.
                if (mMedia.size() > 1) {
                    for (MediaObject m : mMedia) {
                        scene(m.copy()).setTransition(new Transition(TRANSITIONS[mOption]).setDuration(0.5f));
                    }
                } else {
                    split(media, length / 2).setTransition(new Transition(TRANSITIONS[mOption]).setDuration(0.5f));
                }
                break;
            case MODE_TONING:
                VisualFilterConfig tone = new VisualFilterConfig(0);
                // Chip 0 brightens, chip 1 saturates, and chips 2 and 3 shift the colour
                // temperature to -0.3 (cool) or +0.3 (warm).
                if (mOption == 0) tone.setBrightness(0.2f);
                else if (mOption == 1) tone.setSaturation(0.3f);
                else tone.setTemperature(mOption == 2 ? -0.3f : 0.3f);
                filter(media, tone);
                scene(media);
                break;
            case MODE_DIVISION:
                // A split point must leave at least 0.1 s on each side: with a 10 s media, 9.95 is
                // rejected and reset to -1.
                if (mSplitAt >= 0 && (mSplitAt < 0.1f || mSplitAt > length - 0.1f)) {
                    onToast(getString(R.string.lite_range_invalid));
                    mSplitAt = -1;
                }
                // After a reset, or before any split is set, the value is -1 and the media plays
                // as one scene.
                if (mSplitAt > 0) {
                    split(media, mSplitAt);
                } else {
                    scene(media);
                }
                break;
            case MODE_WORD:
                scene(media);
                for (ResultText line : mSubtitles) {
                    // Each recognised line becomes a timed picture overlay, sized against the
                    // media's width-to-height ratio.
                    subtitle(line, media.getWidth() / (float) media.getHeight());
                }
                break;
            case MODE_WATERMARK_REMOVAL:
                // Chips 0-3 give the corners top-left (0,0), top-right (0.7,0), bottom-left
                // (0,0.88) and bottom-right (0.7,0.88); each mosaic covers 0.3 of the width and
                // 0.12 of the height.
                float left = mOption % 2 == 0 ? 0 : 0.7f, top = mOption < 2 ? 0 : 0.88f;
                filter(media, new VisualFilterConfig.Mosaic(left, top, left + 0.3f, top + 0.12f));
                scene(media);
                break;
            case MODE_BEAUTY:
                VisualFilterConfig.SkinBeauty beauty = new VisualFilterConfig.SkinBeauty();
                // Each chip sets exactly one skin-beauty strength to 0.6 and leaves the others at
                // their defaults.
                if (mOption == 0) beauty.setBeauty(0.6f);
                else if (mOption == 1) beauty.setWhitening(0.6f);
                else beauty.setRuddy(0.6f);
                filter(media, beauty);
                scene(media);
                break;
            case MODE_SOUND_EFFECT:
                scene(media);
                // The sound effect starts at the saved insertion time and is capped at the media's
                // end, mixing at 30, 60 or 100 by chip.
                music(mExtraPath, mStart, length, new int[]{30, 60, 100}[mOption]);
                break;
            case MODE_WATERMARK:
                scene(media);
                // In 图片水印 mode nothing is shown until a picture is picked; in text mode the typed
                // text is rendered to a picture on every rebuild.
                String mark = mOption == 1 ? mExtraPath : textPicture(mMarkText.getText().toString());
                MediaObject picture = mark == null ? null : watermark(mark, 0, 0, 1, 1);
                if (picture != null) {
                    // The mark is fitted into the top-right band 0.72,0.04 to 0.96,0.14 of the
                    // video, keeping its own proportions.
                    mVideo.setWatermark(fit(picture, media.getWidth() / (float) media.getHeight(), 0.72f, 0.04f, 0.96f, 0.14f));
                }
                break;
            default:
                scene(media);
        }
        // 0 unless the crop case set a ratio above.
        mVideo.setPreviewAspectRatio(mAspect);
        try {
            mVideo.build(mPlayer);
        } catch (InvalidStateException e) {
            onToast(getString(R.string.preview_failed));
        }
        if (mMode == MODE_STICKER) {
            // Stickers have to be laid onto mVideo again after every build, because the reset at
            // the top drops them.
            layStickers();
        }
        if (mMode == MODE_COVER) {
            // The cover chip picks a quarter of the duration: chip 2 of a 12 s video seeks to 6 s,
            // which export then captures as the cover.
            mPlayer.seekTo(mPlayer.getDuration() * mOption / 4f);
        }
        mControls.updatePlay();
    }

    /** 视频贴纸: the stickers over the built video, moving as tracked. */
    private void layStickers() {
        // The sticker list comes from the host's param handler.
        List<StickerInfo> stickers = getParamHandler().getStickerInfo();
        for (StickerInfo sticker : stickers) {
            // Each sticker is first passed through removeListLiteObject(null) before
            // StickerExportHandler lays all of them onto mVideo at the stage's current size.
            sticker.removeListLiteObject(null);
        }
        new StickerExportHandler(this, stickers, getContainer().getWidth(), getContainer().getHeight()).export(mVideo);
        for (StickerInfo sticker : stickers) {
            if (sticker.isEnableTracking()) {
                // Tracked stickers refresh against the newly built video so they follow their
                // tracked motion.
                sticker.trackerRefresh(mVideo);
            }
        }
    }

    @Override
    void onChanged() {
        // EditHost's change hook; any change it reports triggers a full rebuild.
        rebuild();
    }

    @Override
    public VirtualVideoView getEditor() {
        return mPlayer;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return mVideo;
    }

    @Override
    public FrameLayout getContainer() {
        return findViewById(R.id.lite_stage);
    }

    /** The picked media as the one scene (copies). */
    @Override
    public List<Scene> getSceneList() {
        // A fresh scene with a copy of the first media is made on every call, so callers never
        // receive the preview's own scenes.
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(first().copy());
        return java.util.Collections.singletonList(scene);
    }

    private void filter(MediaObject media, VisualFilterConfig config) {
        List<VisualFilterConfig> list = new ArrayList<>();
        list.add(config);
        // On rejection the media keeps its previous filters and only a toast is shown.
        filters(media, list);
    }

    private void filters(MediaObject media, List<VisualFilterConfig> list) {
        try {
            media.changeFilterList(list);
        } catch (InvalidArgumentException e) {
            onToast(getString(R.string.preview_failed));
        }
    }

    private Scene scene(MediaObject media) {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);
        // Scenes play in the order they are added, which is why split adds the first half before
        // the second.
        mVideo.addScene(scene);
        return scene;
    }

    /** Two scenes cut at the time; returns the first. */
    private Scene split(MediaObject media, float at) {
        MediaObject second = media.copy();
        // The cut time is relative to the media's trim start: with trim 2-12 and at = 4, the first
        // part is 2-6 and the second 6-12.
        media.setTimeRange(media.getTrimStart(), media.getTrimStart() + at);
        // This uses media's trim start, which the previous line left unchanged, so the second part
        // begins exactly where the first ends.
        second.setTimeRange(media.getTrimStart() + at, second.getTrimEnd());
        Scene scene = scene(media);
        scene(second);
        return scene;
    }

    private void music(String path, float from, float to, int mix) {
        if (path == null) {
            return;
        }
        Music music = VirtualVideo.createMusic(path);
        try {
            // The music ends at whichever comes first, the given end or its own length: from 4
            // with a 2 s sound and an end of 10 gives 4-6.
            music.setTimelineRange(from, Math.min(to, from + music.getIntrinsicDuration()));
            music.setMixFactor(mix);
            mVideo.addMusic(music);
        } catch (InvalidArgumentException e) {
            onToast(getString(R.string.preview_failed));
            // Clearing the path means later rebuilds skip this music instead of failing again.
            mExtraPath = null;
        }
    }

    /** 试听: the picked sound effect on its own, once when it is picked. */
    private void listen(String path) {
        // Stopping the previous audition first keeps two picked effects from playing over each
        // other.
        if (mListen != null) {
            mListen.stop();
        }
        mListen = new VirtualAudio(this);
        try {
            mListen.addMusic(path);
            mListen.build();
            mListen.start();
        } catch (InvalidArgumentException ignored) {
        }
    }

    /** A picture shown over the whole video at a part of it (fractions). */
    private MediaObject watermark(String path, float l, float t, float r, float b) {
        try {
            // The rect is in fractions of the video frame, so 0,0,1,1 first covers the whole frame
            // until a caller resizes it.
            MediaObject mark = new MediaObject(this, path);
            mark.setShowRectF(new RectF(l, t, r, b));
            return mark;
        } catch (InvalidArgumentException e) {
            // A picture that cannot be loaded yields null, and callers skip the overlay.
            return null;
        }
    }

    /**
     * The picture at its own proportions, as large as fits the part l,t - r,b (fractions) of a
     * video of this aspect, at the part's corner nearest the video's edges.
     */
    private static MediaObject fit(MediaObject picture, float aspect, float l, float t, float r, float b) {
        // The width follows from the part's height, the picture's ratio and the video's ratio;
        // scale shrinks both sides only when that width overflows the part.
        float h = b - t, w = h * picture.getWidth() / picture.getHeight() / aspect, scale = Math.min(1, (r - l) / w);
        // A part whose centre lies right of (or below) the middle anchors at its right (bottom)
        // edge: for 0.72,0.04,0.96,0.14, a 4:1 picture on 16:9 gets w = 0.225 and x = 0.735, y =
        // 0.04.
        float x = l + r > 1 ? r - w * scale : l, y = t + b > 1 ? b - h * scale : t;
        picture.setShowRectF(new RectF(x, y, x + w * scale, y + h * scale));
        return picture;
    }

    /** A subtitle line: its text as a picture over the bottom of the video during its time. */
    private void subtitle(ResultText line, float aspect) {
        MediaObject text = watermark(textPicture(line.getText()), 0, 0, 1, 1);
        if (text != null) {
            // Height is the line's text size over 200 (size 20 gives 0.1 of the frame); the width
            // keeps the picture's ratio, capped at 0.96.
            float h = line.getTextSize() / 200f, w = Math.min(0.96f, h * text.getWidth() / text.getHeight() / aspect);
            // The line is centred horizontally and its bottom edge sits at 0.92 of the frame
            // height.
            text.setShowRectF(new RectF(0.5f - w / 2, 0.92f - h, 0.5f + w / 2, 0.92f));
            text.setIntrinsicDuration((line.getEnd() - line.getStart()) / 1000f);
            // Recognised times are in milliseconds: 1500-4000 becomes 1.5-4 s on the timeline with
            // a 2.5 s duration.
            text.setTimelineRange(line.getStart() / 1000f, line.getEnd() / 1000f);
            mVideo.addPIPMediaObject(text);
        }
    }

    /** The text drawn as a picture in the temp folder. */
    private String textPicture(String text) {
        // The file name comes from the text's hash, so the same text always writes to the same
        // file.
        return BitmapUtils.textPicture(text, 48, Color.WHITE, new File(PathUtils.getTemp(), "mark_" + text.hashCode() + ".png").getPath());
    }

    private static String save(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG output at quality 100; a failed compress or write returns null instead of a
            // path.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getPath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** 滤镜: the lookup picked in the filter panel (null: none). */
    @Override
    public void changeFilterLookup(VisualFilterConfig vfc, int index, String type) {
        // A null lookup passes a null list, which the filter panel uses to mean no filter.
        filters(first(), vfc == null ? null : java.util.Collections.singletonList(vfc));
        rebuild();
    }

    @Override
    public void changeFilterValue(float value) {
        // Only the first filter's strength changes, and only when a filter has already been
        // applied.
        if (first().getFilterList() != null && !first().getFilterList().isEmpty()) {
            first().getFilterList().get(0).setDefaultValue(value);
            rebuild();
        }
    }

    /** 导出: asks the host (confirm, watermark or size), which answers with the msg_export broadcast. */
    private void onExportClick() {
        // Playback pauses before the host is asked, so the frame at the playhead stays put for the
        // cover and screenshot modes.
        mPlayer.pause();
        mControls.updatePlay();
        // The receiver must be registered before the host is asked, so an answer that arrives
        // during onExportClick is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mExportReceiver, new IntentFilter(BaseSdkEntry.MSG_EXPORT));
        // Compression and the two GIF modes report their own export types; every other mode
        // reports a plain video export.
        int type = mMode == MODE_COMPRESS ? BaseSdkEntry.EXPORT_COMPRESS
                : mMode == MODE_VIDEO_GIF || mMode == MODE_PICTURE_GIF ? BaseSdkEntry.EXPORT_GIF
                : BaseSdkEntry.EXPORT_VIDEO;
        SdkEntryHandler.getInstance().onExportClick(this, type);
    }

    /**
     * Writes the result: a picture of the chosen frame, or the video at its size (the
     * short side given by the host's size choice, when it made one).
     */
    private void export(boolean withWatermark, int shortSide) {
        int width = first().getWidth(), height = first().getHeight();
        // Crop ratios shrink one side of the media size: 1920x1080 at 1:1 becomes 1080x1080, and
        // 1080x1920 at 16:9 becomes 1080x608.
        if (mAspect > width / (float) height) {
            height = Math.round(width / mAspect);
        } else if (mAspect > 0) {
            width = Math.round(height * mAspect);
        }
        // Compression scales by its chip factor; 视频转GIF scales to a target width of 240, 320 or
        // 480; other modes scale so the short side matches the host's choice, or keep the size at
        // 1.
        float scale = mMode == MODE_COMPRESS ? COMPRESS[mOption]
                : mMode == MODE_VIDEO_GIF ? new int[]{240, 320, 480}[mOption] / (float) width
                : shortSide > 0 ? shortSide / (float) Math.min(width, height) : 1;
        // Both sides are rounded to even numbers: 1920x1080 at 0.35 gives 672x378, and with a
        // short side of 720 it gives 1280x720.
        width = Math.round(width * scale / 2) * 2;
        height = Math.round(height * scale / 2) * 2;
        File dir = new File(PathUtils.getRootPath(), "export");
        dir.mkdirs();
        // The timestamp in the name keeps exports from overwriting each other in the shared export
        // folder.
        String name = "ve_" + System.currentTimeMillis();
        if (mMode == MODE_COVER || mMode == MODE_SCREENSHOT) {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The current playhead frame is drawn into a bitmap of the computed size; for 封面设置
            // that is the quarter point chosen in rebuild.
            mVideo.getSnapshot(this, mPlayer.getCurrentPosition(), frame, false);
            String saved = save(frame, new File(dir, name + ".png"));
            if (saved == null) {
                onToast(getString(R.string.lite_export_failed));
                return;
            }
            finishWith(saved);
            return;
        }
        // Strokes are rasterised at the output size only when there are some, and are added to
        // mVideo just for this export.
        if (mMode == MODE_GRAFFITI && !mDoodle.isEmpty()) {
            mVideo.updatePip(new Doodle(save(mDoodle.getBitmap(width, height), new File(PathUtils.getTemp(), name + ".png")),
                    width, height));
        }
        if (withWatermark && mMode != MODE_WATERMARK) {
            MediaObject appName = watermark(textPicture(getString(R.string.app_name)), 0, 0, 1, 1);
            // The app-name mark goes into the bottom-left band 0.02,0.9 to 0.3,0.98 of the output,
            // fitted at the output's ratio; 加水印 mode skips it.
            mVideo.setWatermark(appName == null ? null : fit(appName, width / (float) height, 0.02f, 0.9f, 0.3f, 0.98f));
        }
        String ext = mMode == MODE_VIDEO_GIF || mMode == MODE_PICTURE_GIF ? ".gif" : ".mp4";
        mProgress = new ExtProgressDialog(this);
        mProgress.setMessage(getString(R.string.lite_exporting));
        // The dialog cannot be dismissed by the user; it stays up until onExportEnd.
        mProgress.setCancelable(false);
        mProgress.show();
        mVideo.export(this, new File(dir, name + ext).getPath(), new VideoConfig().setVideoSize(width, height),
                new ExportListener() {
                    @Override
                    public void onExportStart() {
                    }

                    @Override
                    public boolean onExporting(int progress, int max) {
                        mProgress.setMax(max);
                        mProgress.setProgress(progress);
                        // Progress updates the dialog, and the host's isRunning flag is handed
                        // back to the engine.
                        return isRunning;
                    }

                    @Override
                    public void onExportEnd(int result, int extra, String path) {
                        mProgress.dismiss();
                        if (result == VirtualVideo.RESULT_SUCCESS) {
                            finishWith(path);
                        } else {
                            onToast(getString(R.string.lite_export_failed));
                            // After a failure the preview is rebuilt, which resets mVideo and
                            // drops the doodle and app-name mark added for this export.
                            rebuild();
                        }
                    }
                });
    }

    private void finishWith(String path) {
        onToast(getString(R.string.lite_saved, path));
        // The caller reads the written file's path from BaseSdkEntry.EDIT_RESULT.
        setResult(RESULT_OK, new Intent().putExtra(BaseSdkEntry.EDIT_RESULT, path));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters in case the activity closes while an export answer is still pending.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mExportReceiver);
        // mPlayer is null when onCreate finished early because no media loaded.
        if (mPlayer != null) {
            mPlayer.stop();
        }
        if (mListen != null) {
            mListen.stop();
        }
        mVideo.release();
        super.onDestroy();
    }

    /** 涂鸦板: strokes drawn with the finger over the preview. */
    static class DoodleView extends View {
        /**
         * mPaths and mColors are parallel lists: the stroke at each index is drawn in the colour
         * stored at the same index.
         */
        private final List<Path> mPaths = new ArrayList<>();
        private final List<Integer> mColors = new ArrayList<>();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The colour applies to the next stroke only; earlier strokes keep the colour stored for
         * them.
         */
        private int mColor = PENS[0];

        DoodleView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        void setColor(int color) {
            mColor = color;
        }

        void clear() {
            mPaths.clear();
            mColors.clear();
            invalidate();
        }

        boolean isEmpty() {
            return mPaths.isEmpty();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A down event starts a new stroke in the current colour; any later event extends the
            // newest stroke.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Path path = new Path();
                path.moveTo(event.getX(), event.getY());
                mPaths.add(path);
                mColors.add(mColor);
            } else if (!mPaths.isEmpty()) {
                mPaths.get(mPaths.size() - 1).lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The stroke is 8dp wide, converted to pixels through the display density.
            mPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < mPaths.size(); i++) {
                mPaint.setColor(mColors.get(i));
                canvas.drawPath(mPaths.get(i), mPaint);
            }
        }

        /** The strokes scaled to a picture of the video's size. */
        Bitmap getBitmap(int width, int height) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // View coordinates are scaled to the output size, and Math.max(1, …) avoids dividing
            // by zero if the view has not been laid out.
            canvas.scale(width / (float) Math.max(1, getWidth()), height / (float) Math.max(1, getHeight()));
            draw(canvas);
            return bitmap;
        }
    }
}
