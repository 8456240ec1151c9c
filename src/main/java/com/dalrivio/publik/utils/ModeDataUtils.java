package com.dalrivio.publik.utils;

import android.content.Context;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.net.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 素材数据: the app key the catalogue requests carry, and a catalogue category's items (kept on
 * disk, so the last answer serves when the catalogue cannot be reached).
 */
public class ModeDataUtils {
    private static String mAppkey;
    private static Context mContext;

    public static void init(String appKey, Context context) {
        mAppkey = appKey;
        mContext = context.getApplicationContext();
    }

    public static String getAppkey() {
        return mAppkey;
    }

    /** The category's items of the kind: {"code":0,"data":[...]}; the kept copy without network. */
    public static String getModeData(String modeId, String type) {
        File cache = new File(mContext.getCacheDir(), "mode_" + type + "_" + modeId + ".json");
        String body = HttpClient.post("http://sdk.catalogue.example/api/data", new NameValuePair("type", type),
                new NameValuePair("category", modeId), new NameValuePair("page", "1"), new NameValuePair("pageSize", "200"));
        try {
            JSONObject answer = new JSONObject(body);
            String data = new JSONObject().put("code", answer.getInt("code"))
                    .put("data", answer.getJSONObject("data").getJSONArray("list")).toString();
            Files.write(cache.toPath(), data.getBytes(StandardCharsets.UTF_8));
            return data;
        } catch (JSONException | NullPointerException | IOException e) {
            try {
                return cache.exists() ? new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8) : null;
            } catch (IOException ex) {
                return null;
            }
        }
    }
}
