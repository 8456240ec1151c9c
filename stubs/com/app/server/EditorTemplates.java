// Stands in for the editor's template downloads (part of ContentServer): GET /template/<id>.zip on
// the catalogue host makes the zip of the item with that id in catalogue/templateapi.json from its
// "template" object. The zip holds config.json (that object) and the files it names (pages' media,
// music), made like the catalogue's files. An AE template (not "book") also gets data.json: an
// animation of one replaceable picture layer per slot ("replace": [{type, duration}]), one after
// another at "fps", and config.json names it ("ae").
package com.app.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class EditorTemplates {

	static void register(ContentServer server) {
		server.routePrefix("/template/", EditorTemplates::zip);
	}

	/** The catalogue item with the id, or null. */
	static JSONObject item(String id) throws IOException {
		JSONObject items = SdkCatalogue.load("templateapi").optJSONObject("items");
		for (Iterator<String> it = items.keys(); it.hasNext(); ) {
			JSONArray list = items.optJSONArray(it.next());
			for (int i = 0; i < list.length(); i++) {
				if (id.equals(list.optJSONObject(i).optString("id"))) return list.optJSONObject(i);
			}
		}
		return null;
	}

	private static ContentServer.Response zip(ContentServer.Request request) throws IOException {
		String id = request.path.substring("/template/".length()).replaceAll("\\.zip$", "");
		JSONObject item = item(id);
		if (item == null) return new ContentServer.Response(404, "text/plain", new byte[0]);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			JSONObject config = new JSONObject(item.getJSONObject("template").toString());
			JSONArray pages = config.optJSONArray("pages");
			for (int i = 0; pages != null && i < pages.length(); i++) {
				put(out, pages.getJSONObject(i).getString("media"), SdkCatalogue.make(pages.getJSONObject(i).getString("media")).bytes);
			}
			if (config.has("music")) put(out, config.getString("music"), SdkCatalogue.make(config.getString("music")).bytes);
			if (!config.optBoolean("book")) {
				config.put("ae", "data.json");
				put(out, "data.json", animation(config, item.optInt("width", 720), item.optInt("height", 1280)).getBytes(StandardCharsets.UTF_8));
			}
			put(out, "config.json", config.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return new ContentServer.Response(200, "application/zip", zip.toByteArray());
	}

	private static void put(ZipOutputStream out, String name, byte[] bytes) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		out.write(bytes);
		out.closeEntry();
	}

	private static String animation(JSONObject config, int width, int height) throws JSONException {
		int fps = config.optInt("fps", 30), frame = 0;
		JSONArray assets = new JSONArray(), layers = new JSONArray();
		JSONArray slots = config.getJSONArray("replace");
		for (int i = 0; i < slots.length(); i++) {
			int frames = (int) Math.round(slots.getJSONObject(i).optDouble("duration", 3) * fps);
			assets.put(new JSONObject().put("id", "image_" + i).put("w", width).put("h", height).put("u", "images/").put("p", "img_" + i + ".png"));
			layers.put(new JSONObject().put("ty", 2).put("nm", "Replaceable_" + i + ".png").put("refId", "image_" + i)
					.put("ip", frame).put("op", frame + frames));
			frame += frames;
		}
		return new JSONObject().put("v", "5.7.0").put("fr", fps).put("ip", 0).put("op", frame).put("w", width).put("h", height)
				.put("assets", assets).put("layers", layers).toString();
	}
}
