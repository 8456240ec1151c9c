// Stands in for the editor's cloud text tools (cloud.service.example, part of ContentServer) that
// TextImageActivityViewModel calls: /v1/pk hands the app a key for the picture service (made from
// its app key), /v1/image answers a sentence with its picture (a PNG whose colour comes from the
// sentence) for a key it handed out, and /v1/article imports an article by its link: the title is
// the link's last path segment, the content its path segments as sentences.
package com.app.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

class TextImageApi {
	private final Set<String> keys = new HashSet<>();

	static void register(ContentServer server) {
		TextImageApi api = new TextImageApi();
		server.route("/v1/pk", api::pk);
		server.route("/v1/image", api::image);
		server.route("/v1/article", TextImageApi::article);
	}

	private static ContentServer.Response ok(JSONObject data) {
		return ContentServer.Response.text("application/json; charset=utf-8", "{\"code\":0,\"data\":" + data + "}");
	}

	private ContentServer.Response pk(ContentServer.Request request) throws IOException {
		String key = "pk" + Integer.toHexString(("text-image:" + request.param("appkey")).hashCode());
		keys.add(key);
		try {
			return ok(new JSONObject().put("pk", key));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private ContentServer.Response image(ContentServer.Request request) throws IOException {
		if (!keys.contains(request.param("pk"))) return new ContentServer.Response(401, "text/plain", new byte[0]);
		return SdkCatalogue.make(request.param("text") + ".png");
	}

	private static ContentServer.Response article(ContentServer.Request request) throws IOException {
		StringBuilder content = new StringBuilder();
		String title = "";
		for (String part : URI.create(request.param("link")).getRawPath().split("/")) {
			if (part.isEmpty()) continue;
			title = URLDecoder.decode(part, StandardCharsets.UTF_8);
			content.append(title).append("。");
		}
		try {
			return ok(new JSONObject().put("title", title).put("content", content.toString()));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
