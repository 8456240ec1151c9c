/*
 * Creates the speech recognizer from the engine chosen in settings; every choice yields a
 * CloudAsr. process uploads the audio file on a pool thread through UploadImp, parses the answer
 * into TextNode lines and posts the result or error to the main thread. cancel only stops that
 * delivery; the upload still runs.
 */
package com.pelvovik.asr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.publik.mvp.model.SubtitleFragmentModel;
import com.pelvovik.R;
import com.pelvovik.asr.internal.UploadImp;
import com.pelvovik.model.TextNode;
import com.ve.library.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 语音识别引擎: the one chosen in the app's recognition settings (Util.getWhisperPath): the private
 * cloud (funasr or fast-whisper by language), or Tencent's cloud with the SDK's secret id. A local
 * whisper model is used only when its file was downloaded; none can be here, so that choice fails.
 */
public class AsrManager {
    /**
     * The settings value that selects the engine sent as "tencent".
     */
    private static final String TENCENT = "asr_tencent";

    public static IAsr create(Context context) {
        return new CloudAsr(Util.getWhisperPath(context));
    }

    /** The sound format the engine is sent. */
    public static String getAudioExtension(IAsr asr) {
        return "m4a";
    }

    private static class CloudAsr implements IAsr {
        private final String mEngine;
        private final Handler mMain = new Handler(Looper.getMainLooper());
        private volatile boolean mCancel;

        CloudAsr(String choice) {
            // Any other choice, such as a local model, leaves the engine null, so process fails at
            // once.
            mEngine = TENCENT.equals(choice) ? "tencent"
                    : "funasr".equals(choice) || "fast-whisper".equals(choice) ? choice : null;
        }

        @Override
        public void process(Context context, IAsrListener listener, String path) {
            if (mEngine == null) {
                // Posted rather than called, so the listener hears on the main thread here too, as
                // it does for network results.
                mMain.post(() -> listener.onFailed(context.getString(R.string.vemultitrack_asr_no_model)));
                return;
            }
            // Only the tencent engine sends the SDK app key as its secret id.
            String secretId = "tencent".equals(mEngine) ? SubtitleFragmentModel.getAppKey() : null;
            ThreadPoolUtils.executeEx(() -> {
                List<TextNode> nodes = new ArrayList<>();
                String error;
                try {
                    JSONObject answer = new UploadImp().recognize(path, mEngine, secretId);
                    // A code other than 0, or a missing one (-1), is an error carrying the
                    // answer's msg; lines in data are still parsed but not delivered.
                    error = answer.optInt("code", -1) == 0 ? null : answer.optString("msg");
                    JSONArray data = answer.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject o = data.getJSONObject(i);
                        // A data item lacking begin, end or text throws JSONException, which is
                        // reported as the network message.
                        nodes.add(new TextNode((float) o.getDouble("begin"), (float) o.getDouble("end"), o.getString("text")));
                    }
                } catch (IOException | JSONException e) {
                    error = context.getString(R.string.please_check_network);
                }
                final String failed = error;
                mMain.post(() -> {
                    // Checked on the main thread at delivery, so a cancel made before then drops
                    // the result.
                    if (!mCancel) {
                        if (failed == null) listener.onSuccess(nodes);
                        else listener.onFailed(failed);
                    }
                });
            });
        }

        @Override
        public void cancel() {
            mCancel = true;
        }
    }
}
