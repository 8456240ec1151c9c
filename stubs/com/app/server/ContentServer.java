// Stands in for the content servers the app and its SDKs call by their own host names (the app
// API, the SDK catalogues and media): one small HTTP server on 127.0.0.1 that the app reaches as
// its HTTP proxy, so the code's URLs stay as they are. The tests and the start command start it
// and point the JVM's proxy setting at it (http.proxyHost / http.proxyPort). Each part of the
// API registers its paths (see AppApi); answers are computed from the request.
package com.app.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContentServer {

	/** One request: host, path, and the query and form fields together. */
	public static class Request {
		public final String method, host, path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final byte[] body;

		Request(String method, String host, String path, String query, byte[] body, String contentType) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.body = body;
			parse(query);
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parse(String fields) {
			if (fields == null || fields.isEmpty()) return;
			for (String pair : fields.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	public static class Response {
		final int status;
		final String contentType;
		final byte[] bytes;

		public Response(int status, String contentType, byte[] bytes) {
			this.status = status;
			this.contentType = contentType;
			this.bytes = bytes;
		}

		public static Response text(String contentType, String text) {
			return new Response(200, contentType, text.getBytes(StandardCharsets.UTF_8));
		}
	}

	public interface Handler {
		Response handle(Request request) throws IOException;
	}

	private static ContentServer running;

	private final HttpServer server;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Handler> prefixes = new LinkedHashMap<>();

	/** Starts a fresh server (a running one is stopped first) on the port (0 = any free one); returns the port. */
	public static synchronized int start(int port) throws IOException {
		stop();
		running = new ContentServer(port);
		return running.server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (running != null) running.server.stop(0);
		running = null;
	}

	private ContentServer(int port) throws IOException {
		AppApi.register(this);
		SdkCatalogue.register(this);
		RecorderTemplates.register(this);
		EditorTemplates.register(this);
		TtsApi.register(this);
		AsrApi.register(this);
		TextImageApi.register(this);
		PhotoApi.register(this);
		PhotoCloud.register(this);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Answers requests for exactly this path. */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Answers requests for every path that starts with this prefix. */
	public void routePrefix(String prefix, Handler handler) {
		prefixes.put(prefix, handler);
	}

	private void handle(HttpExchange exchange) throws IOException {
		// as a proxy it gets the absolute URL; its host is the one the app asked for
		String host = exchange.getRequestURI().getHost();
		if (host == null) host = exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().getPath();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(body);
		Request request = new Request(exchange.getRequestMethod(), host, path, exchange.getRequestURI().getRawQuery(),
				body.toByteArray(), exchange.getRequestHeaders().getFirst("Content-Type"));
		Handler handler = routes.get(path);
		for (Map.Entry<String, Handler> entry : prefixes.entrySet()) {
			if (handler == null && path.startsWith(entry.getKey())) handler = entry.getValue();
		}
		Response response;
		try {
			response = handler == null ? Response.text("text/plain", "not found") : handler.handle(request);
			if (handler == null) response = new Response(404, response.contentType, response.bytes);
		} catch (IOException | RuntimeException e) {
			response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		exchange.sendResponseHeaders(response.status, response.bytes.length == 0 ? -1 : response.bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response.bytes);
		}
	}
}
