// Stands in for the SDKs' resource catalogue (music, filters, stickers, fonts, effects, templates,
// ...), part of ContentServer, at http://sdk.catalogue.example. Each kind of resource is one data
// file, catalogue/<type>.json: {"categories":[{"id","name","icon"}], "items":{"<category id>":[{...}]}}.
// POST /api/type (type) lists a kind's categories; POST /api/data (type, category, page, pageSize)
// pages through one category's items (or, with search instead of category, the items of all
// categories whose names hold the text). Item and category fields that name a file ("file", "cover",
// "icon", "url", "music") are answered as URLs under /files/, where the file is made on request
// from its name: a sound (.wav/.mp3/.m4a/.aac, its length in seconds from the name's "_<n>s" part,
// else 10 s), a picture (.png/.jpg/.webp, its colour from the name), a zip holding config.json
// (the item it belongs to) or an MP4 (.mp4, length as for sounds). Answers: {"code":0,"msg","data"}.
package com.app.server;

import com.alvaza.internal.editor.MediaProbe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class SdkCatalogue {
	static final String HOST = "http://sdk.catalogue.example";
	private static final String[] FILE_FIELDS = {"file", "cover", "icon", "url", "music"};
	private static final Pattern SECONDS = Pattern.compile("_(\\d+)s\\.");

	static void register(ContentServer server) {
		server.route("/api/type", SdkCatalogue::types);
		server.route("/api/data", SdkCatalogue::data);
		server.routePrefix("/files/", SdkCatalogue::file);
	}

	private static ContentServer.Response ok(Object data) {
		try {
			return ContentServer.Response.text("application/json; charset=utf-8",
					new JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ContentServer.Response fail(String msg) {
		return ContentServer.Response.text("application/json; charset=utf-8", "{\"code\":404,\"msg\":\"" + msg + "\"}");
	}

	/** The kind's data file, or null. */
	static JSONObject load(String type) throws IOException {
		if (!type.matches("[\\w-]+")) return null;
		try (InputStream in = SdkCatalogue.class.getResourceAsStream("catalogue/" + type + ".json")) {
			return in == null ? null : new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static ContentServer.Response types(ContentServer.Request request) throws IOException {
		JSONObject catalogue = load(request.param("type"));
		if (catalogue == null) return fail("no such type");
		return ok(withUrls(catalogue.optJSONArray("categories")));
	}

	private static ContentServer.Response data(ContentServer.Request request) throws IOException {
		JSONObject catalogue = load(request.param("type"));
		if (catalogue == null) return fail("no such type");
		JSONArray all = request.param("search").isEmpty() ? catalogue.optJSONObject("items").optJSONArray(request.param("category"))
				: search(catalogue.optJSONObject("items"), request.param("search"));
		if (all == null) return fail("no such category");
		int page = Math.max(1, parse(request.param("page"), 1));
		int size = Math.max(1, parse(request.param("pageSize"), 20));
		int last = Math.max(1, (all.length() + size - 1) / size);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
			list.put(all.opt(i));
		}
		try {
			return ok(new JSONObject().put("list", withUrls(list)).put("currentPage", page).put("lastPage", last));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The items of every category whose name holds the text. */
	private static JSONArray search(JSONObject items, String text) {
		JSONArray found = new JSONArray();
		for (java.util.Iterator<String> it = items.keys(); it.hasNext(); ) {
			JSONArray list = items.optJSONArray(it.next());
			for (int i = 0; list != null && i < list.length(); i++) {
				if (list.optJSONObject(i).optString("name").contains(text)) found.put(list.opt(i));
			}
		}
		return found;
	}

	static int parse(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** Copies of the objects with their file names as URLs. */
	private static JSONArray withUrls(JSONArray list) {
		JSONArray out = new JSONArray();
		try {
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = new JSONObject(list.getJSONObject(i).toString());
				for (String field : FILE_FIELDS) {
					String name = item.optString(field, "");
					if (!name.isEmpty() && !name.contains("://")) item.put(field, HOST + "/files/" + name);
				}
				out.put(item);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	private static ContentServer.Response file(ContentServer.Request request) throws IOException {
		return make(request.path.substring("/files/".length()));
	}

	/** The file of this name, made as described above. */
	static ContentServer.Response make(String name) throws IOException {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		Matcher m = SECONDS.matcher(name);
		int seconds = m.find() ? Integer.parseInt(m.group(1)) : 10;
		switch (ext) {
			case "wav": case "mp3": case "m4a": case "aac":
				return new ContentServer.Response(200, "audio/wav", wav(seconds, name.hashCode()));
			case "png": case "jpg": case "webp":
				BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, name.hashCode() & 0xffffff);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				return new ContentServer.Response(200, "image/png", png.toByteArray());
			case "mp4":
				File video = File.createTempFile("catalogue", ".mp4");
				try {
					MediaProbe.write(video.getPath(), seconds * 1000, 720, 1280, true, name);
					return new ContentServer.Response(200, "video/mp4", Files.readAllBytes(video.toPath()));
				} finally {
					video.delete();
				}
			case "zip":
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				try (ZipOutputStream out = new ZipOutputStream(zip)) {
					out.putNextEntry(new ZipEntry("config.json"));
					out.write(("{\"name\":\"" + name.replaceAll("\\.zip$", "") + "\"}").getBytes(StandardCharsets.UTF_8));
					out.closeEntry();
				}
				return new ContentServer.Response(200, "application/zip", zip.toByteArray());
			default:
				return new ContentServer.Response(404, "text/plain", new byte[0]);
		}
	}

	/** 16-bit mono 16 kHz PCM: a tone whose pitch follows the seed. */
	static byte[] wav(int seconds, int seed) {
		return wav(seconds, seed, 1);
	}

	/** The tone's pitch times factor. */
	static byte[] wav(int seconds, int seed, double factor) {
		int rate = 16000, samples = rate * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
		b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
		double hz = (220 + Math.floorMod(seed, 440)) * factor;
		for (int i = 0; i < samples; i++) {
			b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
		}
		return b.array();
	}
}
