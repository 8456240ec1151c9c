/*
 * Turns a project's audio into timed subtitle entries. If a cached audio file already exists at
 * the template path built from name, recognition starts on it at once. Otherwise the
 * VirtualVideo's audio is exported to a temp file, copied to that cached path and then passed to
 * the IAsr recognizer. Recognized nodes become ResultText entries whose line length and text size
 * depend on the preview aspect. Nodes with too much text are split and their time span is shared
 * out per character. The TaskListener then gets complete() on the main thread, or error() with a
 * numeric CustomException code.
 */
package com.pelvovik.handler.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.asr.AsrManager;
import com.pelvovik.asr.IAsr;
import com.pelvovik.asr.IAsrListener;
import com.pelvovik.asr.internal.TextUtil;
import com.pelvovik.model.CustomException;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.whisper.ResultText;
import com.alvaza.VirtualVideo;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.VideoConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * auto subtitles
 */
public class AsrTask implements BaseTask {

    private static final String TAG = "AsrTask";
    private final Context context;
    private final String name;
    /**
     * Filled only by the recognizer's onSuccess, which clears it first; callers read it through
     * getSubtitleList after complete() fires.
     */
    private final ArrayList<ResultText> subtitleList = new ArrayList<>();
    private final Handler handler;
    /**
     * Released and set to null as soon as an export ends, whatever the result, so a later
     * startTask without the cached file exports nothing.
     */
    private VirtualVideo virtualVideo;
    private TaskListener listener;
    /**
     * Set to null after recognition succeeds or fails, and by cancelTask.
     */
    private IAsr mAsr;
    /**
     * Read by the export progress callback; once it is true, exporting stops.
     */
    private boolean cancel = false;

    /**
     * Preview aspect that selects both the per-line character limit and the subtitle text size.
     */
    private float mPreviewAsp;

    public AsrTask(Context context, IAsr iAsr, VirtualVideo virtualVideo, String name, float aspect) {
        this.mPreviewAsp = aspect;
        this.mAsr = iAsr;
        this.context = context;
        this.virtualVideo = virtualVideo;
        this.name = name;
        // Bound to the main looper so that complete() is delivered on the UI thread, even though
        // recognition results may arrive on another thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getName() {
        return context.getString(R.string.vemultitrack_asr_ing);
    }

    @Override
    public boolean startTask() {

        cancel = false;
        // This path derived from name acts as a cache: when the file is already there, the export
        // step is skipped entirely.
        final String musicPath = PathUtils.getTemplatePath(name);
        if (PathUtils.fileExists(musicPath)) {
            audio2text(musicPath);
            return true;
        }

        if (virtualVideo != null) {
            String ext = AsrManager.getAudioExtension(mAsr);
            // The temp file's extension comes from AsrManager for the given recognizer, so the
            // exported audio matches what that recognizer reads.
            final String path = PathUtils.getTempFileNameForSdcard("Temp_audio", ext);
            VideoConfig videoConfig = new VideoConfig();
            videoConfig.setAudioEncodingParameters(1, 16000, 128000);
            virtualVideo.export(context, path, videoConfig, new ExportListener() {
                @Override
                public void onExportStart() {
                }

                @Override
                public boolean onExporting(int currentTime, int total) {
                    // Keep exporting unless cancelled
                    return !cancel;
                }


                @Override
                public void onExportEnd(int result, int what, String message) {
                    // The video is freed before the result is checked, so it is released on
                    // success, cancel and failure alike.
                    virtualVideo.release();
                    virtualVideo = null;
                    // Results at or above RESULT_SUCCESS count as success; the temp file is copied
                    // to the cached path and then deleted, so the next run can reuse the cached
                    // copy.
                    if (result >= VirtualVideo.RESULT_SUCCESS) {
                        FileUtils.syncCopyFile(new File(path), new File(musicPath), null);
                        new File(path).delete();
                        audio2text(musicPath);
                    } else if (null != listener) {
                        // Code 7 reports a cancelled export and code 6 any other export failure;
                        // without a listener the failure goes unreported.
                        if (result == VirtualVideo.WHAT_EXPORT_CANCEL) {
                            String msg = context.getResources().getString(R.string.vemultitrack_cancel_sub_recognition);
                            listener.error(new CustomException(7, msg));
                        } else {
                            String msg = context.getResources().getString(R.string.vemultitrack_export_error);
                            listener.error(new CustomException(6, msg));
                        }
                    }
                }
            });
        }

        // Also returns true when there is neither a cached file nor a video; no listener callback
        // fires in that case.
        return true;
    }

    @Override
    public void cancelTask() {
        // The flag stops a running export, and the recognizer is cancelled and dropped.
        cancel = true;
        if (mAsr != null) {
            mAsr.cancel();
            mAsr = null;
        }
    }

    @Override
    public void addState(TaskListener taskListener) {
        this.listener = taskListener;
    }

    @Override
    public boolean isCancel() {
        return true;
    }

    /**
     * Picks the first threshold the aspect reaches; for example, 0.8 gives 16 characters, 0.5
     * gives 10 and 0.2 gives 3.
     */
    private int getMaxTextLength() {
        // Max characters per subtitle line by preview aspect
        if (mPreviewAsp >= 1) {
            return 21;
        } else if (mPreviewAsp >= 0.75f) {
            return 16;
        } else if (mPreviewAsp >= 0.45f) {
            return 10;
        } else if (mPreviewAsp >= 0.3f) {
            return 5;
        } else {
            return 3;
        }
    }

    /**
     * Uses the same aspect breakpoints as getMaxTextLength; the size shrinks from DEFAULT_SIZE by
     * 4 for aspects of 1 or more, down to 10 for aspects below 0.3.
     */
    private float getTextSize() {
        // Text size by preview aspect
        if (mPreviewAsp >= 1) {
            return CommonStyleUtils.DEFAULT_SIZE - 4;
        } else if (mPreviewAsp >= 0.75f) {
            return CommonStyleUtils.DEFAULT_SIZE - 5;
        } else if (mPreviewAsp >= 0.45f) {
            return CommonStyleUtils.DEFAULT_SIZE - 7;
        } else if (mPreviewAsp >= 0.3f) {
            return CommonStyleUtils.DEFAULT_SIZE - 9;
        } else {
            return CommonStyleUtils.DEFAULT_SIZE - 10;
        }
    }

    /**
     * If the audio file is missing, error code 6 is reported instead of running recognition.
     */
    private void audio2text(String path) {
        if (PathUtils.fileExists(path)) {
            // Both limits are computed once here and captured by the listener, so every node in
            // one result uses the same length and size.
            final int nMaxTextLength = getMaxTextLength();
            final float nTextSize = getTextSize();
            mAsr.process(context, new IAsrListener() {
                @Override
                public void onSuccess(List<TextNode> result) {
                    subtitleList.clear();
                    if (result != null) {
                        for (TextNode node : result) {
                            String text = node.getText();
                            // Nodes with null or empty text produce no subtitle.
                            if (TextUtils.isEmpty(text)) {
                                continue;
                            }
                            if (text.length() > nMaxTextLength) {
                                doLongText(node);
                            } else {
                                // The node's hashCode serves as the entry id; the begin and end
                                // times are converted with Utils.s2ms.
                                ResultText tempText = new ResultText(node.hashCode(), text, Utils.s2ms(node.getBegin()), Utils.s2ms(node.getEnd()));
                                tempText.setTextSize(nTextSize);
                                subtitleList.add(tempText);
                            }
                        }
                    }
                    if (listener != null) {
                        handler.post(() -> listener.complete());
                    }
                    mAsr = null;
                }

                // Splits with TextUtil.breakSentenceText and spreads the node's duration evenly
                // per character using integer division. Example: begin 1000 ms, end 4000 ms and 30
                // characters give 100 ms per char. A first 15-char chunk then spans 1000–2500. The
                // builder now holds 16 chars, so the next chunk starts at 2600.
                private void doLongText(TextNode node) {
                    String nodeText = node.getText();
                    List<String> list = TextUtil.breakSentenceText(nodeText, nMaxTextLength);
                    int startTime = Utils.s2ms(node.getBegin());
                    int endTime = Utils.s2ms(node.getEnd());
                    int msPerChar = ((endTime - startTime) / nodeText.length());
                    StringBuilder builder = new StringBuilder();
                    for (String s : list) {
                        if (!TextUtils.isEmpty(s)) {
                            // The builder's length counts every earlier chunk plus one space each,
                            // so each offset includes those separators.
                            int start = startTime + (builder.length() * msPerChar);
                            // Clamp to the node's end time
                            int end = Math.min(start + (s.length() * msPerChar), endTime);
                            ResultText tempText = new ResultText(s.hashCode(), s, start, end);
                            tempText.setTextSize(nTextSize);
                            subtitleList.add(tempText);
                            builder.append(s + " ");
                        }
                    }
                }

                @Override
                public void onFailed(String errorMsg) {
                    // Error code 8 is the default; 5 and 4 are used only for exact matches of
                    // these two error strings.
                    int code = 8;
                    if ("AuthFailure.SecretIdNotFound".equals(errorMsg)) {
                        code = 5;
                    } else if ("FailedOperation.UserHasNoFreeAmount".equals(errorMsg)) {
                        code = 4;
                    }
                    if (listener != null) {
                        listener.error(new CustomException(code, errorMsg));
                    }
                    mAsr = null;
                }
            }, path);
        } else {
            if (null != listener) {
                listener.error(new CustomException(6, context.getResources().getString(R.string.vemultitrack_export_error)));
            }
        }
    }

    public ArrayList<ResultText> getSubtitleList() {
        return subtitleList;
    }
}
