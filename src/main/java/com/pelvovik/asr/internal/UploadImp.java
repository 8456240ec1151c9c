package com.pelvovik.asr.internal;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.net.HttpClient;
import com.pelvovik.utils.ModeDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 云服务: the key of the text-to-picture service, and audio sent to the speech recognition service
 * of an engine. Answers are {"code":0,"data":...}, else {"code":n,"msg":"error"}.
 */
public class UploadImp {
    static final String CLOUD_URL = "http://cloud.service.example/v1/";
    static final String ASR_URL = "http://asr.service.example/v1/recognize";

    /** The app's key for the picture service, or null when it has none. */
    public String getPk() throws JSONException {
        String answer = HttpClient.post(CLOUD_URL + "pk", new NameValuePair("appkey", ModeDataUtils.getAppkey()));
        JSONObject data = answer == null ? null : new JSONObject(answer).optJSONObject("data");
        return data == null ? null : data.optString("pk", null);
    }

    /** The recognition of the audio file by the engine (a cloud engine's secret id with it). */
    public JSONObject recognize(String path, String engine, String secretId) throws IOException, JSONException {
        String url = ASR_URL + "?engine=" + engine + (secretId == null ? "" : "&secretId=" + java.net.URLEncoder.encode(secretId, "UTF-8"));
        byte[] answer = HttpClient.request(url, "POST", "application/octet-stream", Files.readAllBytes(Paths.get(path)));
        if (answer == null) {
            throw new IOException("no answer");
        }
        return new JSONObject(new String(answer, "UTF-8"));
    }
}
