// Stands in for the app's own API (api.service.example/appManage/...), part of ContentServer:
// urlParse takes the text a user pasted from a share sheet, finds the video link in it and answers
// with the address of that video without watermark; the video itself (an MP4 whose length and size
// follow from the link) is served under /appManage/media/. App API answers are Base64 JSON, but for
// aelistPage (the template home's pages: one category of catalogue/templateapi.json, pageNo and
// pageSize), which answers plain JSON.
package com.app.server;

import com.alvaza.internal.editor.MediaProbe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AppApi {
	static final String HOST = "http://api.service.example";
	private static final Pattern LINK = Pattern.compile("https?://[\\w.-]+(/[\\w./?=&%#-]*)?");

	static void register(ContentServer server) {
		server.route("/appManage/app/mv/u/urlParse", AppApi::urlParse);
		server.routePrefix("/appManage/media/", AppApi::media);
		server.route("/appManage/app/ae/u/aelistPage", AppApi::aelistPage);
	}

	/** The app API's envelope, Base64 encoded. */
	static ContentServer.Response answer(boolean success, String message, Object data) {
		try {
			JSONObject json = new JSONObject().put("success", success).put("statusCode", success ? 1 : 0)
					.put("message", message).put("data", data == null ? JSONObject.NULL : data);
			return ContentServer.Response.text("text/plain",
					Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ContentServer.Response urlParse(ContentServer.Request request) throws IOException {
		Matcher link = LINK.matcher(request.param("url"));
		if (!link.find()) {
			return answer(false, "未识别到视频链接", null);
		}
		try {
			return answer(true, "解析成功", new JSONObject().put("videoUrl", HOST + "/appManage/media/" + id(link.group()) + ".mp4"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ContentServer.Response aelistPage(ContentServer.Request request) throws IOException {
		JSONArray all = SdkCatalogue.load("templateapi").optJSONObject("items").optJSONArray(request.param("category"));
		try {
			JSONObject json = new JSONObject().put("success", all != null).put("statusCode", all != null ? 1 : 0)
					.put("message", all != null ? "ok" : "no such category");
			if (all != null) {
				int size = Math.max(1, SdkCatalogue.parse(request.param("pageSize"), 6)), page = Math.max(1, SdkCatalogue.parse(request.param("pageNo"), 1));
				JSONArray list = new JSONArray();
				for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
					JSONObject item = all.getJSONObject(i);
					list.put(new JSONObject().put("file", item.getString("file"))
							.put("cover", SdkCatalogue.HOST + "/files/" + item.getString("cover")).put("name", item.getString("name"))
							.put("updatetime", item.optLong("updatetime")).put("width", item.optInt("width"))
							.put("height", item.optInt("height")).put("video", item.optString("video"))
							.put("picture_need", item.optInt("picture_need")).put("text_need", item.optInt("text_need"))
							.put("video_need", item.optInt("video_need")));
				}
				json.put("data", new JSONObject().put("dataList", list));
			}
			return ContentServer.Response.text("application/json; charset=utf-8", json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A portrait video of 5 to 14 s, its length from the link's id. */
	private static ContentServer.Response media(ContentServer.Request request) throws IOException {
		String name = request.path.substring(request.path.lastIndexOf('/') + 1);
		if (!name.matches("[0-9a-f]{12}\\.mp4")) {
			return new ContentServer.Response(404, "text/plain", new byte[0]);
		}
		File file = File.createTempFile("media", ".mp4");
		try {
			MediaProbe.write(file.getPath(), 5000 + Integer.parseInt(name.substring(0, 2), 16) % 10 * 1000, 720, 1280, true, name);
			return new ContentServer.Response(200, "video/mp4", Files.readAllBytes(file.toPath()));
		} finally {
			file.delete();
		}
	}

	private static String id(String link) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(link.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.substring(0, 12);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
