// Stands in for the app's own API (api.service.example/appManage/...), part of ContentServer:
// urlParse takes the text a user pasted from a share sheet, finds the video link in it and answers
// with the address of that video without watermark; the video itself (an MP4 whose length and size
// follow from the link) is served under /appManage/media/. App API answers are Base64 JSON.
package com.app.server;

import com.alvaza.internal.editor.MediaProbe;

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
