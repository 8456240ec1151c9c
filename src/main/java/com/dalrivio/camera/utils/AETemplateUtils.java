/*
 * Unpacks an AE template archive into a sibling folder and builds an AETemplateInfo from the
 * config.json inside it. parseAE calls unzip first and then reads the config; unzip streams each
 * entry through copy. The folder path is stored in the result so later steps find the unpacked
 * files there.
 */
package com.dalrivio.camera.utils;

import com.alvaza.VirtualVideo;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.model.particle.PreProcessInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解析AE模板: unpacks the template's zip beside it and reads its config.json (name, duration in ms,
 * music file, pre-processing steps).
 */
public class AETemplateUtils {

    /**
     * Returns null when the archive holds no config.json. "/a/t.zip" unpacks to "/a/t.zip_data",
     * and a second call unpacks over the same folder, overwriting the files.
     */
    public static AETemplateInfo parseAE(String zipPath) throws JSONException, IOException {
        File dir = new File(zipPath + "_data");
        unzip(new File(zipPath), dir);
        File configFile = new File(dir, "config.json");
        if (!configFile.exists()) {
            return null;
        }
        JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
        AETemplateInfo info = new AETemplateInfo();
        info.setName(config.optString("name"));
        // A missing duration gives 0.
        info.setDurationMs(config.optInt("duration"));
        info.setDataPath(dir.getPath());
        String music = config.optString("music");
        if (!music.isEmpty()) {
            info.setMusic(VirtualVideo.createMusic(new File(dir, music).getPath()));
        }
        JSONArray pre = config.optJSONArray("preprocess");
        for (int i = 0; pre != null && i < pre.length(); i++) {
            JSONObject step = pre.getJSONObject(i);
            // filterEx is required, and a step without it throws JSONException; from and to may be
            // absent, and then they are null.
            info.getProcessInfoList().add(new PreProcessInfo(step.getString("filterEx"),
                    step.optString("from", null), step.optString("to", null)));
        }
        return info;
    }

    private static void unzip(File zip, File dir) throws IOException {
        dir.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                // An entry whose resolved path leaves the target folder, such as "../x", stops the
                // unzip with IOException; files written before it remain.
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here because entries may come without their own
                // directory entries.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
