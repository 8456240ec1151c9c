/*
 * Sends blocking HTTP requests over HttpURLConnection. post encodes name/value pairs as a
 * URL-encoded form and hands the bytes to request, which writes the body, accepts only 2xx answers
 * and reads the whole reply. Each connection stays in a shared weak set while in use, so ShutDown
 * can disconnect calls still open from another thread. Every access to that set is synchronized on
 * it.
 */
package com.alvaza.base.net;

import com.alvaza.base.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Blocking HTTP calls of the engine (call off the main thread).
 */
public class HttpClient {
    /**
     * Weak keys let a connection that is no longer referenced drop out of the set; request also
     * removes its own entry in finally.
     */
    private static final Set<HttpURLConnection> open = Collections.newSetFromMap(new WeakHashMap<HttpURLConnection, Boolean>());
    private static final int TIMEOUT_MS = 15000;

    /** Posts the fields as a form; the body of a 2xx answer, else null. */
    public static String post(String url, NameValuePair... params) {
        StringBuilder form = new StringBuilder();
        try {
            for (NameValuePair p : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as an empty field. For example, pairs (a, "x y") and (b,
                // null) give a=x+y&b=.
                form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
            byte[] answer = request(url, "POST", "application/x-www-form-urlencoded", body);
            return answer == null ? null : new String(answer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // An encoding or connection failure gives null, the same result as a non-2xx answer.
            return null;
        }
    }

    /** The answer's bytes for a 2xx status, else null. */
    public static byte[] request(String url, String method, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        synchronized (open) {
            open.add(c);
        }
        try {
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            // Integer division keeps only 200 to 299: 204/100 is 2, 304/100 is 3, and -1 (no valid
            // status) gives 0.
            if (c.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read on a non-empty buffer returns at least one byte or -1 at end of stream, so
                // the loop stops at the end.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            }
        } finally {
            // The connection leaves the set before disconnect, whether the call returned bytes,
            // returned null or threw.
            synchronized (open) {
                open.remove(c);
            }
            c.disconnect();
        }
    }

    /** Drops every call still open. */
    public static void ShutDown() {
        synchronized (open) {
            // Disconnects each connection from an array copy of the set, then empties the set.
            for (HttpURLConnection c : open.toArray(new HttpURLConnection[0])) {
                c.disconnect();
            }
            open.clear();
        }
    }
}
