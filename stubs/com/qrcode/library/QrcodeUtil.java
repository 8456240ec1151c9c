// Stands in for the separate QR-code module (com.qrcode.library) the rewards code imports; it hands
// the encoding on to ZXing (com.google.zxing:core from Maven Central).
package com.qrcode.library;

import android.graphics.Bitmap;
import android.support.attach.Call;
import android.support.custom.ext;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QrcodeUtil {

	/** Encodes text as a black-on-white QR code of width x height pixels and hands it to call. */
	public static void createQrcode(String text, int width, int height, Call<Bitmap> call) {
		Map<EncodeHintType, Object> hints = new HashMap<>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			call.run(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
		} catch (WriterException e) {
			ext.error("createQrcode: " + e);
		}
	}
}
