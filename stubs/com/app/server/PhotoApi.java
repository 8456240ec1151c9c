// Stands in for the photo SDK's API (MeijConfig.BASE_URL, photo.service.example), part of
// ContentServer: matTypeList lists the template categories, matList (typeId) one category's
// templates, both from catalogue/meij.json, in the app API's Base64 envelope. The template
// pictures are made on request from their names under /app/bgimg/file/: bg_<rrggbb>.png a
// 360 x 480 picture of that colour, front_<rrggbb>.png a frame of that colour, clear inside.
package com.app.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class PhotoApi {
	static final String FILES = "http://photo.service.example/app/bgimg/file/";

	static void register(ContentServer server) {
		server.route("/app/bgimg/u/matTypeList", request -> AppApi.answer(true, "成功", SdkCatalogue.load("meij").optJSONArray("categories")));
		server.route("/app/bgimg/u/matList", PhotoApi::templates);
		server.routePrefix("/app/bgimg/file/", PhotoApi::picture);
	}

	private static ContentServer.Response templates(ContentServer.Request request) throws IOException {
		JSONArray items = SdkCatalogue.load("meij").optJSONObject("items").optJSONArray(request.param("typeId"));
		if (items == null) return AppApi.answer(false, "分类不存在", null);
		try {
			JSONArray list = new JSONArray();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				String front = item.getString("fileFront");
				list.put(new JSONObject().put("coverHd", FILES + item.getString("coverHd"))
						.put("fileFront", front.isBlank() ? front : FILES + front));
			}
			return AppApi.answer(true, "成功", list);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static ContentServer.Response picture(ContentServer.Request request) throws IOException {
		String name = request.path.substring(request.path.lastIndexOf('/') + 1);
		if (!name.matches("(bg|front)_[0-9a-f]{6}\\.png")) return new ContentServer.Response(404, "text/plain", new byte[0]);
		int color = 0xff000000 | Integer.parseInt(name.substring(name.indexOf('_') + 1, name.indexOf('.')), 16);
		boolean frame = name.startsWith("front");
		BufferedImage image = new BufferedImage(360, 480, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 360; x++) {
				boolean edge = x < 24 || y < 24 || x >= 336 || y >= 456;
				image.setRGB(x, y, !frame || edge ? color : 0);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new ContentServer.Response(200, "image/png", png.toByteArray());
	}
}
