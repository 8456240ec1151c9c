/*
 * Plays a recorded audio file, transcribes it to text through the SDK, and lets the user copy or
 * export the text, share the audio, or turn the audio into a video. onCreate takes either a plain
 * path or a one-item parcelable list from the intent. It then builds the views and the
 * VirtualAudio player, opens the transcription dialog whose confirmation calls extractText, and
 * loads the audio. The transcript fills a plain-text view and a timeline view, and isText records
 * which one is shown so that getText copies or exports the visible one. A text export writes a
 * temp file, asks the user to pick a document tree, and copies the file there once that result
 * returns.
 */
package com.pelvovik.demo.recorder.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.activity.VideoPreviewActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TextCallback;
import com.pelvovik.demo.recorder.Utils;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.pelvovik.demo.recorder.dialog.AudioTranscriptionDialog;
import com.pelvovik.demo.recorder.dialog.FontSizeDialog;
import com.pelvovik.demo.recorder.dialog.MultipleDialog;
import com.pelvovik.demo.recorder.dialog.ShareDialog;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.listener.CoverCallback;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

import java.util.ArrayList;

public class ConvertToTextActivity extends BaseActivity {

    /**
     * Intent extra key for the plain-path launch variant; the parcelable variant uses
     * "intent_extra_scene" instead.
     */
    private final static String VIDEO_TO_TEXT = "video_to_text";
    private ImageView mIvLeft;
    private TextView mTvTitle, mTvRight;
    private LinearLayout mLLTextBtn;
    private EditText mEtTimeline;
    private TextView mTvTimeline;
    private EditText mTvtext;
    private TextView mTvTextBtn;
    private LinearLayout mLLTips;
    private TextView mTvTips;
    private TextView mTvZhuanxie;
    private ExtSeekBar2 mSbPlay;
    private TextView mTvPlayTime, mTvTotalTime;
    private ImageView mIvPlay;
    private String audioPath;
    private VirtualAudio mVirtualAudio;
    /**
     * Index of the selected option, handed back to MultipleDialog so it can preselect the current
     * speed.
     */
    private int mSpeedPosition = 3;
    /**
     * mSpeed is the speed chosen in the dialog; mTempSpeed is the speed held before the last
     * dialog change, so a mismatch means the player has not been reloaded at the new speed yet.
     */
    private float mSpeed = 1.0f, mTempSpeed = 1.0f;
    private int mFontSizePosition = 1;
    /**
     * True while the plain-text view is shown, false while the timeline view is shown; getText
     * reads from whichever view this selects.
     */
    private boolean isText = true;
    /**
     * Temp file written by onShadow and read back in onActivityResult, so it must survive until
     * the tree picker returns.
     */
    private String extractTextPath;
    /**
     * Set only when the activity was launched with a RecordAudioInfo.
     */
    private RecordAudioInfo mRecordAudioInfo;

    /**
     * Launches the screen for a plain file path, under the VIDEO_TO_TEXT key.
     */
    public static void newInstance(Activity activity, int requestCode, String audioPath) {
        Intent intent = new Intent(activity, ConvertToTextActivity.class);
        intent.putExtra(VIDEO_TO_TEXT, audioPath);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Wraps the single record in a list because onCreate reads the record as a parcelable list and
     * uses only its first element.
     */
    public static void newInstance(Activity activity, int requestCode, RecordAudioInfo audioInfo) {
        Intent intent = new Intent(activity, ConvertToTextActivity.class);
        ArrayList<RecordAudioInfo> records = new ArrayList<>();
        records.add(audioInfo);
        intent.putParcelableArrayListExtra("intent_extra_scene", records);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }


    /**
     * 记录是否是第一次播放
     */
    private boolean isFirst = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_to_text);
        ArrayList<RecordAudioInfo> recordAudioInfos = new ArrayList<>();
        audioPath = getIntent().getStringExtra(VIDEO_TO_TEXT);
        // The record list is read only when no path was given, so a path always wins over a
        // record.
        if (TextUtils.isEmpty(audioPath)) {
            recordAudioInfos = getIntent().getParcelableArrayListExtra("intent_extra_scene");
        }
        // Without a path or at least one record there is nothing to play, so the screen closes
        // before any view or player is built.
        if (TextUtils.isEmpty(audioPath) && (recordAudioInfos == null || recordAudioInfos.size() < 1)) {
            finish();
            return;
        }


        // The list cannot be null here: a null list with no path has already finished. For a path
        // launch it is still the empty list created above, so this branch runs only for record
        // launches and replaces audioPath with the record's path.
        if (recordAudioInfos.size() > 0) {
            mRecordAudioInfo = recordAudioInfos.get(0);
            audioPath = mRecordAudioInfo.getPath();
        }
        // initView creates mVirtualAudio, so it must run before load(), which uses the player.
        initView();
        onTransferDiaLog();
        load();
    }

    /**
     * Shows the transcription dialog; its confirmation callback ignores the value and starts
     * extraction on the current audioPath.
     */
    private void onTransferDiaLog() {
        AudioTranscriptionDialog.show(this, value -> {
            extractText(audioPath);
        });
    }

    private void initView() {
        mIvLeft = $(R.id.iv_left);
        mTvTitle = $(R.id.tv_title);
        mTvRight = $(R.id.iv_right);
        mLLTextBtn = $(R.id.ll_text_btn);
        mEtTimeline = $(R.id.et_timeline);
        mTvtext = $(R.id.tv_text);
        mTvTimeline = $(R.id.tv_timeline);
        mTvTextBtn = $(R.id.tv_text_btn);
        mLLTips = $(R.id.ll_tips);
        mTvTips = $(R.id.tv_zhuanxie_tips);
        mTvZhuanxie = $(R.id.tv_zhuanxie);
        mSbPlay = $(R.id.sb_play);
        mSbPlay.setHidePrompt();
        mTvPlayTime = $(R.id.tv_play_time);
        mTvTotalTime = $(R.id.tv_total_time);
        mIvPlay = $(R.id.iv_play);

        mIvLeft.setVisibility(View.VISIBLE);
        mTvRight.setVisibility(View.GONE);
        // audioPath was already taken from the record, so the record's name is used only when that
        // path is empty.
        if(TextUtils.isEmpty(audioPath)) {
            mTvTitle.setText(mRecordAudioInfo.getName());
        } else {
            mTvTitle.setText(Utils.getFileName(audioPath));
        }
        mIvLeft.setOnClickListener(view -> {
            pause();
            finish();
        });
        mTvTimeline.setOnClickListener(view -> {
            pause();
            onTimeline();
        });
        mTvTextBtn.setOnClickListener(view -> {
            pause();
            onText();
        });

        mSbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    pause();
                    // The seek bar runs from 0 to 100 as a percentage of the duration: progress 25
                    // on a duration of 80 seeks to 20.
                    float seekTime = progress / 100f * mVirtualAudio.getDuration();
                    seekTo(seekTime);
                    mTvPlayTime.setText(DateTimeUtils.stringForTime(seekTime));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mEtTimeline.setOnTouchListener((v, event) -> false);
        mTvtext.setOnTouchListener((v, event) -> false);
        // The player is built once here and then reused; load() stops and resets it instead of
        // creating a new one.
        mVirtualAudio = new VirtualAudio(this);
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(final float v) {
                mTvPlayTime.setText(DateTimeUtils.stringForTime(v));
                // Converts the position back to a 0 to 100 percentage for the seek bar, the
                // inverse of the seek calculation above.
                mSbPlay.setProgress((int) (v / mVirtualAudio.getDuration() * 100));
            }

            @Override
            public void onPlayerCompletion() {
                pause();
            }

            @Override
            public void onPlayerPrepared() {
                mTvTotalTime.setText(DateTimeUtils.stringForTime(mVirtualAudio.getDuration()));
                // The first prepare comes from the load() in onCreate and does not auto-play.
                // Later prepares come from speed reloads triggered by the play button, so playback
                // starts immediately.
                if (!isFirst) {
                    start();
                }
                isFirst = false;
            }
        });
    }

    /**
     * Shows the plain transcript and marks its tab as selected and bold; onTimeline mirrors this,
     * and both keep isText in step with the visible view.
     */
    private void onText() {
        isText = true;
        mTvtext.setVisibility(View.VISIBLE);
        mEtTimeline.setVisibility(View.GONE);
        mTvTimeline.setSelected(false);
        mTvTimeline.setTypeface(null);
        mTvTextBtn.setTypeface(Typeface.DEFAULT_BOLD);
        mTvTextBtn.setSelected(true);
    }

    private void onTimeline() {
        isText = false;
        mTvtext.setVisibility(View.GONE);
        mEtTimeline.setVisibility(View.VISIBLE);
        mTvTimeline.setSelected(true);
        mTvTimeline.setTypeface(Typeface.DEFAULT_BOLD);
        mTvTextBtn.setTypeface(null);
        mTvTextBtn.setSelected(false);
    }

    /**
     * Shared click handler that dispatches on view id. Every button except play pauses playback
     * first, so copying, exporting or opening a dialog never happens during playback.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.iv_play) {
            pause();
        }
        if (id == R.id.tv_zhuanxie) {
            // The label tells which stage the screen is in. The initial label reopens the
            // confirmation dialog, and once extractText has switched it to the refresh label, a
            // tap reruns extraction directly.
            if (mTvZhuanxie.getText().equals(getString(R.string.vemultitrack_recorder_convert_convert))) {
                onTransferDiaLog();
            } else if (mTvZhuanxie.getText().equals(getString(R.string.vemultitrack_recorder_convert_convert_refresh))) {
                extractText(audioPath);
            }
        } else if (id == R.id.tvCopy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", getText());
            clipboard.setPrimaryClip(clip);
            onToast(R.string.vemultitrack_recorder_image2text_copy_board);
        } else if (id == R.id.tvTranslate) {
            // translation has no action
        } else if (id == R.id.tvShadow) {
            onShadow();
        } else if (id == R.id.iv_left) {
            // Steps back 10 player time units; seekTo clamps results below zero, and the bar is
            // updated by hand because the user did not drag it.
            seekTo(mVirtualAudio.getCurrentPosition() - 10);
            mSbPlay.setProgress((int) (mVirtualAudio.getCurrentPosition() * 1.f / mVirtualAudio.getDuration() * 100));
        } else if (id == R.id.iv_play) {
            // A pending speed change rebuilds the player at the new speed, and onPlayerPrepared
            // then starts it. Otherwise the button simply toggles between play and pause.
            if (mSpeed != mTempSpeed) {
                load();
                mTempSpeed = mSpeed;
            } else {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        } else if (id == R.id.iv_right) {
            // Steps forward 10 units; seekTo does not clamp the upper end.
            seekTo(mVirtualAudio.getCurrentPosition() + 10);
            mSbPlay.setProgress((int) (mVirtualAudio.getCurrentPosition() * 1.f / mVirtualAudio.getDuration() * 100));
        } else if (id == R.id.tv_zihao) {
            onFontSize();
        } else if (id == R.id.tv_beisu) {//MultipleDialog
            onSpeed();
        }
    }

    /**
     * Snapshots the loaded speed before the dialog can change mSpeed, so the play button can
     * detect the change later.
     */
    private void onSpeed() {
        mTempSpeed = mSpeed;
        // The lambda parameters shadow the fields, so the assignments need this.
        MultipleDialog.show(this, mSpeedPosition, (mSpeedPosition, mSpeed) -> {
            this.mSpeedPosition = mSpeedPosition;
            this.mSpeed = mSpeed;
        });
    }

    /**
     * Applies the chosen size to both transcript views, so switching tabs keeps the same size.
     */
    private void onFontSize() {
        FontSizeDialog.show(this, mFontSizePosition, (fontSizeId, fontsize) -> {
            mFontSizePosition = fontSizeId;
            mTvtext.setTextSize(fontsize);
            mEtTimeline.setTextSize(fontsize);
        });
    }

    private String getText() {
        return isText ? mTvtext.getText().toString() : mEtTimeline.getText().toString();
    }

    /**
     * Text and word exports both go through the temp-file and tree-picker path with the currently
     * shown text; audio sharing and video generation use audioPath directly.
     */
    private void onShadow() {
        ShareDialog.show(this, new ShareDialog.OnShareLinstener() {
            @Override
            public void onExportText() {
                onShadow(getText(), "text");
            }

            @Override
            public void onExportWord() {
                onShadow(getText(), "word");
            }

            @Override
            public void onShareAudio() {
                Utils.share2Sys(ConvertToTextActivity.this, audioPath);
            }

            @Override
            public void onGenerateVideo() {
                onGenerateVideos(audioPath);
            }
        });
    }

    /**
     * The temp file is named after the screen title, with the type as its format; request code 200
     * is matched in onActivityResult to finish the copy.
     */
    private void onShadow(String content, String type) {
        extractTextPath = PathUtils.getTempFileNameForSdcard(mTvTitle.getText().toString(), type);
        FileUtils.writeText2File(content, extractTextPath);
        performFileSearch();
    }

    public void performFileSearch() {
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 200);
    }

    /**
     * Builds a video that shows one still image for the whole length of the audio, using the SDK
     * export settings and a blue background.
     */
    private void onGenerateVideos(String path) {
        VideoConfig config = new VideoConfig();
        ExportConfiguration exportConfiguration = SdkEntry.getSdkService().getExportConfig();
        config.setAspectRatio(exportConfiguration.getVideoMinSide(), 1);
        config.setVideoEncodingBitRate(exportConfiguration.getVideoBitRateBps());
        config.setVideoFrameRate(exportConfiguration.getVideoFrameRate());
        config.setBackgroundColor(Color.BLUE);
        // The handler calls addData to fill the video and onSuccess with the output path, which
        // opens the preview screen.
        ExportHandler exportHandler = new ExportHandler(this, new ExportHandler.ExportStatueCallBack() {
            @Override
            public void onSuccess(String path) {
                VideoPreviewActivity.gotoPlay(ConvertToTextActivity.this, path);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void addData(VirtualVideo virtualVideo) {
                Scene scene = VirtualVideo.createScene();
                Music music = null;
                try {
                    music = new Music(path);
                    // The image's timeline range equals the music duration, so the video ends when
                    // the audio ends; on InvalidArgumentException nothing is added.
                    MediaObject mediaObject = new MediaObject(ConvertToTextActivity.this, "asset://ic_generate_video.png");
                    mediaObject.setTimelineRange(0, music.getDuration());
                    scene.addMedia(mediaObject);
                    virtualVideo.addScene(scene);
                    virtualVideo.addMusic(music);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }

            }
        });
        // The cover bitmap is rendered on a background thread; onEnd then passes it to the handler
        // before starting the export, so the cover is set first.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap cover = null;

            @Override
            public void onBackground() {
                // The cover is 720 wide and its height follows the aspect ratio: a ratio of 1
                // gives 720 by 720, and a ratio of 2 gives 720 by 360.
                int outHeight = (int) (720 / config.getAspectRatio());
                cover = CoverUtils.getBitmap(ConvertToTextActivity.this, 720, outHeight, new CoverCallback() {
                    @Override
                    public void load(VirtualVideo mVirtualVideo) {
                        Scene scene = VirtualVideo.createScene();
                        try {
                            MediaObject mediaObject = new MediaObject(ConvertToTextActivity.this, "asset://ic_generate_video.png");
                            // The cover uses the same image over a fixed 3-unit range, independent
                            // of the audio length.
                            mediaObject.setTimelineRange(0, 3.0f);
                            scene.addMedia(mediaObject);
                            mVirtualVideo.addScene(scene);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                exportHandler.setBitmap(cover);
                exportHandler.onExport(false, config, false, 0);
            }
        });
    }


    /**
     * The label switches to refresh right away, so a tap while extraction is running starts
     * another extraction instead of reopening the dialog.
     */
    private void extractText(String path) {
        mTvTips.setText(R.string.vemultitrack_recorder_convert_ing);
        mTvZhuanxie.setText(R.string.vemultitrack_recorder_convert_convert_refresh);
        ArrayList<Music> musics = new ArrayList<>();
        musics.add(VirtualVideo.createMusic(path));
        SdkEntry.extractText(this, true, musics, new TextCallback() {
            @Override
            public void onSuccess(ArrayList<TextNode> data) {
                mLLTextBtn.setVisibility(View.VISIBLE);
                mLLTips.setVisibility(View.GONE);
                onText();
                // An empty result leaves both views unchanged. Nodes with null or literal "null"
                // text are skipped, and textline stays empty until the first kept node, so neither
                // string starts with a newline. For example, "hi" over 0-2 and "yo" over 2-4 give
                // "hi\nyo" and "<0>-<2>\nhi\n<2>-<4>\nyo".
                if (data.size() > 0) {
                    int length = data.size();
                    String textContent = "";
                    String textline = "";
                    for (int i = 0; i < length; i++) {
                        TextNode node = data.get(i);
                        if (node.getText() == null || node.getText().equals("null")) {
                            continue;
                        }
                        if (textline.isEmpty()) {
                            textContent = node.getText();
                            textline = DateTimeUtils.stringForTime(node.getBegin()) + "-" + DateTimeUtils.stringForTime(node.getEnd()) + "\n" + node.getText();
                        } else {
                            textContent = textContent + "\n" + node.getText();
                            textline = textline + "\n" + DateTimeUtils.stringForTime(node.getBegin()) + "-" + DateTimeUtils.stringForTime(node.getEnd()) + "\n" + node.getText();
                        }
                    }
                    mTvtext.setText(textContent);
                    mEtTimeline.setText(textline);
                }
            }


            @Override
            public void onFailed(String msg) {
                com.pelvovik.utils.Utils.autoToastNormal(ConvertToTextActivity.this, msg);
            }
        });
    }

    /**
     * Rebuilds the player from scratch at mSpeed. If the music cannot be created, build still
     * runs, leaving the player without music.
     */
    private void load() {
        mVirtualAudio.stop();
        mVirtualAudio.reset();
        try {
            Music music = VirtualVideo.createMusic(audioPath);
            boolean isRetune = true;
            // 倍速
            music.setSpeed(mSpeed, isRetune);
            mVirtualAudio.addMusic(music, true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        mVirtualAudio.build();
    }

    private void start() {
        mVirtualAudio.start();
        mIvPlay.setBackgroundResource(R.drawable.vemultitrack_ic_recorder_tape_pause);
    }

    private void pause() {
        mVirtualAudio.pause();
        mIvPlay.setBackgroundResource(R.drawable.vemultitrack_ic_recorder_tape_continue);
    }

    /**
     * Negative targets, such as a rewind near the start, are clamped to 0 before reaching the
     * player.
     */
    private void seekTo(float time) {
        if (time < 0) {
            time = 0;
        }
        mVirtualAudio.seekTo(time);
    }

    private boolean isPlaying() {
        // Guards against the player not existing yet.
        if (mVirtualAudio != null) {
            return mVirtualAudio.isPlaying();
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful tree pick from performFileSearch copies the temp file; a cancel leaves
        // it where it is.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            moveExample(data.getData(), extractTextPath);
        }
    }

    /**
     * Creates the document inside the picked tree and copies the temp file's content into it.
     */
    private void moveExample(Uri data, String path) {
        // The document is created as a generic binary type with the display name "name.format",
        // and the temp file's content is copied into the new document.
        FileUtils.writeFile(this, path, DocumentFile.fromTreeUri(this, data).createFile("application/octet-stream", Utils.getFileName(path) + "." + Utils.getFileFormat(path)).getUri());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Playback is paused after the default back handling has begun closing the screen.
        pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and resets the player when the screen is destroyed; it is null only if onCreate
        // finished early.
        if (mVirtualAudio != null) {
            mVirtualAudio.stop();
            mVirtualAudio.reset();
        }
    }
}
