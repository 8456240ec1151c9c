/*
 * Fills a CoverTemplateInfo's configs from config.json in its folder, only once: a null path or
 * configs already present make it return at once. Each cover entry becomes a CoverConfig with its
 * aspect, word boxes and sticker boxes, and these are added in file order. Any read or parse error
 * is printed and ends the loop, and the covers parsed before the error stay in the list.
 */
package com.pelvovik.fragment.cover.helper;

import android.graphics.RectF;

import com.pelvovik.model.CoverConfig;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 封面模板解析: the template folder's config.json: "covers" [{asp, words [{text, rect}], stickers
 * [{file, rect}]}], rects in 0..1.
 */
public class CoverTemplateHelper {

    public static void parseCoverTemplate(CoverTemplateInfo info) {
        if (info.getPath() == null || !info.getConfigs().isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(info.getPath(), "config.json").toPath()),
                    StandardCharsets.UTF_8));
            JSONArray covers = json.optJSONArray("covers");
            for (int i = 0; covers != null && i < covers.length(); i++) {
                JSONObject c = covers.getJSONObject(i);
                // A missing asp defaults to 9/16 = 0.5625.
                CoverConfig config = new CoverConfig((float) c.optDouble("asp", 9 / 16.0));
                JSONArray words = c.optJSONArray("words");
                for (int j = 0; words != null && j < words.length(); j++) {
                    JSONObject w = words.getJSONObject(j);
                    config.getWordExtList().add(new TemplateWordExt(w.optString("text"), rect(w.optJSONArray("rect"))));
                }
                JSONArray stickers = c.optJSONArray("stickers");
                for (int j = 0; stickers != null && j < stickers.length(); j++) {
                    JSONObject s = stickers.getJSONObject(j);
                    config.getStickerList().add(new TemplateSticker(s.optString("file"), rect(s.optJSONArray("rect"))));
                }
                info.getConfigs().add(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static RectF rect(JSONArray a) {
        // A missing rect, or one with fewer than four numbers, becomes the box from 0.1,0.4 to
        // 0.9,0.6. Otherwise the four numbers are read in order as left, top, right and bottom,
        // which is the order RectF's constructor takes.
        return a == null || a.length() < 4 ? new RectF(0.1f, 0.4f, 0.9f, 0.6f)
                : new RectF((float) a.optDouble(0), (float) a.optDouble(1), (float) a.optDouble(2), (float) a.optDouble(3));
    }
}
