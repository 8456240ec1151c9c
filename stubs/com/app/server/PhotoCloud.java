// Stands in for the cloud vision service the photo SDK uploads pictures to (LoadingUtils,
// vision.cloud.example), part of ContentServer. POST /<action> with the picture as the body;
// each action computes its result from the picture: segmentHDCommonImage keeps the pixels that
// differ from the picture's border colour (the subject on a plain background), cut to their
// bounds, the rest transparent; colorizeImage maps grey levels onto a colour ramp; removeStain
// takes the median of each 3 x 3 neighbourhood (specks vanish); festivalAvatar puts a red frame
// round the picture. The answer is {"data":{"result":{"imageUrl"}}}, the result PNG served at
// that address; a picture that cannot be read, or one with no subject, is answered with 400.
package com.app.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;

class PhotoCloud {
	static final String HOST = "http://vision.cloud.example";
	/** How far (sum of the channel differences) a subject pixel lies from the background colour. */
	private static final int SUBJECT_DISTANCE = 48;

	static void register(ContentServer server) {
		Map<String, byte[]> results = new ConcurrentHashMap<>();
		tool(server, results, "/segmentHDCommonImage", PhotoCloud::segment);
		tool(server, results, "/colorizeImage", PhotoCloud::colorize);
		tool(server, results, "/removeStain", PhotoCloud::removeStain);
		tool(server, results, "/festivalAvatar", PhotoCloud::festivalAvatar);
		server.routePrefix("/result/", request -> {
			byte[] png = results.get(request.path.substring("/result/".length()));
			return new ContentServer.Response(png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
		});
	}

	/** The action's result (null: nothing found in the picture), kept under a new address. */
	private static void tool(ContentServer server, Map<String, byte[]> results, String path, UnaryOperator<BufferedImage> action) {
		server.route(path, request -> {
			BufferedImage picture = ImageIO.read(new ByteArrayInputStream(request.body));
			BufferedImage result = picture == null ? null : action.apply(picture);
			try {
				if (result == null) {
					String message = picture == null ? "图片无法读取" : "未检测到主体";
					return new ContentServer.Response(400, "application/json",
							new JSONObject().put("code", "InvalidImage").put("message", message).toString().getBytes("UTF-8"));
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(result, "png", png);
				String name = results.size() + 1 + ".png";
				results.put(name, png.toByteArray());
				JSONObject url = new JSONObject().put("imageUrl", HOST + "/result/" + name);
				return ContentServer.Response.text("application/json",
						new JSONObject().put("data", new JSONObject().put("result", url)).toString());
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
	}

	private static BufferedImage segment(BufferedImage in) {
		int w = in.getWidth(), h = in.getHeight();
		long r = 0, g = 0, b = 0, n = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x += (y == 0 || y == h - 1) ? 1 : Math.max(1, w - 1)) {
				int c = in.getRGB(x, y);
				r += c >> 16 & 0xff;
				g += c >> 8 & 0xff;
				b += c & 0xff;
				n++;
			}
		}
		int back = (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
		int left = w, top = h, right = -1, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (distance(in.getRGB(x, y), back) > SUBJECT_DISTANCE) {
					left = Math.min(left, x);
					top = Math.min(top, y);
					right = Math.max(right, x);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0) return null;
		BufferedImage out = new BufferedImage(right - left + 1, bottom - top + 1, BufferedImage.TYPE_INT_ARGB);
		for (int y = top; y <= bottom; y++) {
			for (int x = left; x <= right; x++) {
				int c = in.getRGB(x, y);
				out.setRGB(x - left, y - top, distance(c, back) > SUBJECT_DISTANCE ? c | 0xff000000 : 0);
			}
		}
		return out;
	}

	private static int distance(int c1, int c2) {
		return Math.abs((c1 >> 16 & 0xff) - (c2 >> 16 & 0xff)) + Math.abs((c1 >> 8 & 0xff) - (c2 >> 8 & 0xff))
				+ Math.abs((c1 & 0xff) - (c2 & 0xff));
	}

	/** Grey level 0..255 onto dark blue, warm skin and pale cream. */
	private static BufferedImage colorize(BufferedImage in) {
		int[][] ramp = {{24, 32, 80}, {214, 150, 110}, {255, 244, 228}};
		BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < in.getHeight(); y++) {
			for (int x = 0; x < in.getWidth(); x++) {
				int c = in.getRGB(x, y);
				int grey = ((c >> 16 & 0xff) * 30 + (c >> 8 & 0xff) * 59 + (c & 0xff) * 11) / 100;
				int[] from = ramp[grey < 128 ? 0 : 1], to = ramp[grey < 128 ? 1 : 2];
				int t = grey < 128 ? grey * 2 : (grey - 128) * 2;
				int rgb = 0;
				for (int k = 0; k < 3; k++) rgb = rgb << 8 | from[k] + (to[k] - from[k]) * t / 255;
				out.setRGB(x, y, rgb);
			}
		}
		return out;
	}

	private static BufferedImage removeStain(BufferedImage in) {
		int w = in.getWidth(), h = in.getHeight();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] r = new int[9], g = new int[9], b = new int[9];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				for (int k = 0; k < 9; k++) {
					int c = in.getRGB(Math.min(w - 1, Math.max(0, x + k % 3 - 1)), Math.min(h - 1, Math.max(0, y + k / 3 - 1)));
					r[k] = c >> 16 & 0xff;
					g[k] = c >> 8 & 0xff;
					b[k] = c & 0xff;
				}
				Arrays.sort(r);
				Arrays.sort(g);
				Arrays.sort(b);
				out.setRGB(x, y, r[4] << 16 | g[4] << 8 | b[4]);
			}
		}
		return out;
	}

	/** A festive red frame, a tenth of the shorter side wide. */
	private static BufferedImage festivalAvatar(BufferedImage in) {
		int w = in.getWidth(), h = in.getHeight(), band = Math.max(1, Math.min(w, h) / 10);
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				boolean frame = x < band || y < band || x >= w - band || y >= h - band;
				out.setRGB(x, y, frame ? 0xd32f2f : in.getRGB(x, y));
			}
		}
		return out;
	}
}
