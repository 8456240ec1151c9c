// Stands in for the cloud speech recognition the editor's AsrManager calls (asr.service.example,
// part of ContentServer): the private cloud engines (funasr, fast-whisper) and Tencent's, which
// takes only a registered secret id (setting asr.secretIds, comma separated, none by default:
// AuthFailure.SecretIdNotFound) with free time left (setting asr.freeSeconds, seconds per id, no
// limit by default: FailedOperation.UserHasNoFreeAmount). The sound it is sent is cut where it
// falls quiet: a 16-bit WAV is heard in 100 ms windows, those under a tenth of the loudest (or
// near silence) are quiet; a file without samples (the engine's MP4/M4A headers) counts as speech
// throughout, cut every 5 s. Each stretch of speech becomes a line of 4 characters a second.
package com.app.server;

import com.alvaza.internal.editor.MediaProbe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AsrApi {
	private static final String WORDS = "我们今天一起来聊聊这段视频里的精彩内容";
	/** seconds heard per secret id */
	private final Map<String, Float> used = new HashMap<>();

	static void register(ContentServer server) {
		AsrApi api = new AsrApi();
		server.route("/v1/recognize", api::recognize);
	}

	private ContentServer.Response recognize(ContentServer.Request request) throws IOException {
		File audio = File.createTempFile("asr", ".audio");
		try {
			Files.write(audio.toPath(), request.body);
			MediaProbe.Info info = MediaProbe.probe(audio.getPath());
			if (info == null || !info.hasAudio) return answer(1, "FailedOperation.NoAudio", null);
			float seconds = info.durationMs / 1000f;
			if ("tencent".equals(request.param("engine"))) {
				String id = request.param("secretId");
				if (id.isEmpty() || !Arrays.asList(System.getProperty("asr.secretIds", "").split(",")).contains(id)) {
					return answer(1, "AuthFailure.SecretIdNotFound", null);
				}
				float free = Float.parseFloat(System.getProperty("asr.freeSeconds", "1e9"));
				if (used.getOrDefault(id, 0f) + seconds > free) return answer(1, "FailedOperation.UserHasNoFreeAmount", null);
				used.merge(id, seconds, Float::sum);
			}
			JSONArray lines = new JSONArray();
			List<float[]> speech = isWav(request.body) ? speech(request.body) : every5s(seconds);
			for (int i = 0; i < speech.size(); i++) {
				float[] s = speech.get(i);
				StringBuilder text = new StringBuilder();
				for (int c = 0, n = Math.max(2, Math.round((s[1] - s[0]) * 4)); c < n; c++) {
					text.append(WORDS.charAt((i + c) % WORDS.length()));
				}
				lines.put(new JSONObject().put("begin", s[0]).put("end", s[1]).put("text", text.toString()));
			}
			return answer(0, "ok", lines);
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			audio.delete();
		}
	}

	private static ContentServer.Response answer(int code, String msg, JSONArray data) throws JSONException {
		return ContentServer.Response.text("application/json; charset=utf-8",
				new JSONObject().put("code", code).put("msg", msg).putOpt("data", data).toString());
	}

	private static boolean isWav(byte[] b) {
		return b.length > 44 && new String(b, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")
				&& new String(b, 8, 4, StandardCharsets.ISO_8859_1).equals("WAVE");
	}

	private static List<float[]> every5s(float seconds) {
		List<float[]> list = new ArrayList<>();
		for (float t = 0; t < seconds - 0.05f; t += 5) list.add(new float[]{t, Math.min(seconds, t + 5)});
		return list;
	}

	/** The stretches (seconds) of a 16-bit WAV louder than its quiet; gaps under 0.3 s are kept. */
	private static List<float[]> speech(byte[] wav) {
		ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		int channels = b.getShort(22), rate = b.getInt(24), window = Math.max(1, rate * channels / 10);
		int samples = (wav.length - 44) / 2;
		double[] loud = new double[(samples + window - 1) / window];
		double loudest = 0;
		for (int w = 0; w < loud.length; w++) {
			double sum = 0;
			int n = Math.min(window, samples - w * window);
			for (int i = 0; i < n; i++) {
				double v = b.getShort(44 + 2 * (w * window + i));
				sum += v * v;
			}
			loud[w] = Math.sqrt(sum / n);
			loudest = Math.max(loudest, loud[w]);
		}
		double quiet = Math.max(loudest / 10, 100);
		List<float[]> list = new ArrayList<>();
		int start = -1, lastLoud = -10;
		for (int w = 0; w <= loud.length; w++) {
			boolean heard = w < loud.length && loud[w] >= quiet;
			if (heard && start < 0) start = w;
			if (heard) lastLoud = w;
			if (start >= 0 && (w == loud.length || w - lastLoud >= 3)) {
				list.add(new float[]{start / 10f, (lastLoud + 1) / 10f});
				start = -1;
			}
		}
		return list;
	}
}
