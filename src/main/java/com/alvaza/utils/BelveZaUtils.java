/*
 * Turns a template JSON file into a BelveZaInfoImpl and hands it to a listener on the calling
 * thread before load returns. load checks the path, readText reads the whole file as UTF-8, and
 * parse builds the composition, merges image layers that share an asset, and classifies them by
 * the template's major version. Image paths are resolved against the template's own folder.
 */
package com.alvaza.utils;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.internal.AEData;
import com.alvaza.models.internal.AELayerInfo;
import com.alvaza.models.internal.BelveZaInfoImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads AE (Lottie JSON) templates: size (w, h), frame rate (fr), in and out frames (ip, op) and
 * the image layers (ty 2) with their assets. Layers sharing an asset become one layer with a time
 * line per use. The major of "v" is the template version that decides which layers are editable.
 */
public class BelveZaUtils {
    public interface BelveZaListener {
        void onLoadComplete(BelveZaInfo info);

        void onLoadFailed(int state, String msg);
    }

    /** Loads at once and answers the listener; throws when the path is empty or missing. */
    public static void load(String path, BelveZaListener listener) throws InvalidArgumentException {
        // A blank path or a path that is not a regular file throws. Read and JSON errors do not
        // throw; they reach onLoadFailed with state -1 and the exception message.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            throw new InvalidArgumentException("No template at " + path);
        }
        try {
            // The template's parent folder is passed on so that an asset's "u" path can be
            // resolved next to the template.
            listener.onLoadComplete(parse(readText(path), new File(path).getParent()));
        } catch (IOException | JSONException e) {
            listener.onLoadFailed(-1, e.getMessage());
        }
    }

    private static String readText(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            // The buffer is sized from the file length, and read is looped because one call may
            // fill only part of it. If the stream ends early, only the n bytes read are decoded.
            byte[] data = new byte[(int) new File(path).length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        }
    }

    static BelveZaInfoImpl parse(String json, String folder) throws JSONException {
        JSONObject root = new JSONObject(json);
        float fr = (float) root.getDouble("fr");
        float ip = (float) root.optDouble("ip", 0), op = (float) root.getDouble("op");
        // Duration is in seconds: ip 0, op 150 and fr 30 give 5 s, which the composition receives
        // as 5000 ms.
        float duration = (op - ip) / fr;
        AEData.Composition composition = new AEData.Composition(new Rect(0, 0, root.getInt("w"), root.getInt("h")),
                duration * 1000, fr);
        // Insertion order is kept so the first asset with a "u" sets the image folder. A repeated
        // id keeps the later asset.
        Map<String, JSONObject> assets = new LinkedHashMap<>();
        JSONArray assetArray = root.optJSONArray("assets");
        for (int i = 0; assetArray != null && i < assetArray.length(); i++) {
            JSONObject asset = assetArray.getJSONObject(i);
            assets.put(asset.getString("id"), asset);
        }
        Map<String, AELayerInfo> layers = new LinkedHashMap<>();
        JSONArray layerArray = root.optJSONArray("layers");
        for (int i = 0; layerArray != null && i < layerArray.length(); i++) {
            JSONObject layer = layerArray.getJSONObject(i);
            String refId = layer.optString("refId");
            // Only image layers (ty 2) that point at an asset are kept; all other layers are
            // skipped.
            if (layer.optInt("ty") != 2 || TextUtils.isEmpty(refId)) {
                continue;
            }
            // The first layer using an asset creates the entry, named by nm or else the refId. Its
            // aspect ratio comes from the asset's w and h, each defaulting to 1. Later layers with
            // that refId only add time lines.
            AELayerInfo info = layers.get(refId);
            if (info == null) {
                info = new AELayerInfo(layer.optString("nm", refId), refId, duration);
                JSONObject asset = assets.get(refId);
                if (asset != null) {
                    info.updateAspectRatio(new RectF(0, 0, asset.optInt("w", 1), asset.optInt("h", 1)));
                }
                layers.put(refId, info);
            }
            // Start and end are fractions of the composition span. With ip 0 and op 150, a layer
            // running from 30 to 90 gets 0.2 to 0.6. A layer without its own ip or op gets 0 or 1.
            float start = ((float) layer.optDouble("ip", ip) - ip) / (op - ip);
            float end = ((float) layer.optDouble("op", op) - ip) / (op - ip);
            info.addTimeLine(new AELayerInfo.TimeLineImpl(start, end, duration));
        }
        BelveZaInfoImpl result = new BelveZaInfoImpl(composition);
        result.classifyLayers(new ArrayList<>(layers.values()), majorVersion(root.optString("v")));
        String imageFolder = null;
        // Only the first asset that has a "u" is used. With none, the images folder is null.
        for (JSONObject asset : assets.values()) {
            if (asset.has("u")) {
                imageFolder = new File(folder, asset.getString("u")).getPath();
                break;
            }
        }
        result.setImagesFolder(imageFolder);
        return result;
    }

    /**
     * "5.7.1" gives 5. An empty string or a non-numeric first part gives 0.
     */
    private static int majorVersion(String v) {
        try {
            return TextUtils.isEmpty(v) ? 0 : Integer.parseInt(v.split("\\.")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
