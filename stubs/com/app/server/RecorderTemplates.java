// Stands in for the zips of the camera's AE recorder templates in the SDK catalogue (part of
// ContentServer): GET /aezip/<name>_<n>s.zip makes a template of n seconds, a zip holding
// config.json (name, duration in ms, music file, pre-processing) and the template's music (a tone of
// that length). Names with "segment" ask for portrait segmentation.
package com.app.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class RecorderTemplates {
	private static final Pattern NAME = Pattern.compile("/aezip/(\\w+?)_(\\d+)s\\.zip");

	static void register(ContentServer server) {
		server.routePrefix("/aezip/", RecorderTemplates::zip);
	}

	private static ContentServer.Response zip(ContentServer.Request request) throws IOException {
		Matcher m = NAME.matcher(request.path);
		if (!m.matches()) return new ContentServer.Response(404, "text/plain", new byte[0]);
		int seconds = Integer.parseInt(m.group(2));
		JSONObject config = new JSONObject();
		try {
			config.put("name", m.group(1)).put("duration", seconds * 1000).put("music", "music.wav");
			JSONArray pre = new JSONArray();
			if (m.group(1).contains("segment")) pre.put(new JSONObject().put("filterEx", "Segment"));
			config.put("preprocess", pre);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("config.json"));
			out.write(config.toString().getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("music.wav"));
			out.write(SdkCatalogue.wav(seconds, m.group(1).hashCode()));
			out.closeEntry();
		}
		return new ContentServer.Response(200, "application/zip", zip.toByteArray());
	}
}
