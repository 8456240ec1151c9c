package com.evletor.sdk.aliyun.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 云端图像处理: uploads a picture to the cloud vision service and answers with
 * {"statusCode": the HTTP status, "body": the service's answer}; null when the call fails. The
 * result picture is at body.data.result.imageUrl. Blocks: call it off the UI thread.
 */
public class LoadingUtils {
    static final String CLOUD_URL = "http://vision.cloud.example/";

    /** 通用分割: the subject of the picture on a transparent background. */
    public static String onSegmentHDCommonImage(String path) {
        return onCloudImage("segmentHDCommonImage", path);
    }

    /** One of the cloud photo tools: colorizeImage, removeStain, festivalAvatar. */
    public static String onCloudImage(String action, String path) {
        Request request = new Request.Builder().url(CLOUD_URL + action)
                .post(RequestBody.create(new File(path), MediaType.get("application/octet-stream")))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject answer = new JSONObject();
            answer.put("statusCode", response.code());
            answer.put("body", JSON.parseObject(response.body().string()));
            return answer.toJSONString();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The result picture's address in an answer, or null when the call failed. */
    public static String resultUrl(String answer) {
        JSONObject json = answer == null ? null : JSON.parseObject(answer);
        if (json == null || json.getIntValue("statusCode") != 200) return null;
        JSONObject body = json.getJSONObject("body");
        JSONObject data = body == null ? null : body.getJSONObject("data");
        JSONObject result = data == null ? null : data.getJSONObject("result");
        return result == null ? null : result.getString("imageUrl");
    }
}
