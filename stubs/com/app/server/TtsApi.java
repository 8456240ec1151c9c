// Stands in for the speech service the engine's TTSService calls (tts.service.example/v1/synthesize,
// part of ContentServer): takes the SSML, answers speech as WAV (a tone in the voice's pitch, raised
// or lowered by the prosody's pitch in %) whose length follows the text: 0.3 s a character, at least 1 s.
package com.app.server;

import java.nio.charset.StandardCharsets;

class TtsApi {

	static void register(ContentServer server) {
		server.route("/v1/synthesize", TtsApi::synthesize);
	}

	private static ContentServer.Response synthesize(ContentServer.Request request) {
		String ssml = new String(request.body, StandardCharsets.UTF_8);
		String text = ssml.replaceAll("<[^>]*>", "").trim();
		if (text.isEmpty()) return new ContentServer.Response(400, "text/plain", new byte[0]);
		java.util.regex.Matcher voice = java.util.regex.Pattern.compile("name=['\"]([^'\"]+)").matcher(ssml);
		int seconds = Math.max(1, (int) Math.ceil(text.codePointCount(0, text.length()) * 0.3));
		java.util.regex.Matcher pitch = java.util.regex.Pattern.compile("pitch=['\"]([+-]?\\d+)%").matcher(ssml);
		return new ContentServer.Response(200, "audio/wav", SdkCatalogue.wav(seconds, voice.find() ? voice.group(1).hashCode() : 0,
				1 + (pitch.find() ? Integer.parseInt(pitch.group(1)) : 0) / 100.0));
	}
}
