/*
 * Builds the Wi-Fi join text from the SSID, password and type, encodes it with ZXing's
 * QRCodeWriter, and copies the module matrix into an opaque black-on-white ARGB bitmap. Special
 * characters in the SSID and password are escaped first.
 */
package com.jh08.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the QR code a camera reads to join the Wi-Fi network. The text is the common Wi-Fi QR
 * form, WIFI:T:&lt;type&gt;;S:&lt;ssid&gt;;P:&lt;password&gt;;;, where the app's enctype (1 open, 2 WEP,
 * 10 WPA) becomes nopass, WEP or WPA.
 */
public class BitmapUtil {

	public static Bitmap createQRCode(String ssid, String password, int enctype, int size)
			throws WriterException {
		String type;
		// Any enctype other than 2 or 10 counts as open, and then no password field is written.
		// For example, enctype 10 with SSID Home and password pw gives WIFI:T:WPA;S:Home;P:pw;;.
		if (enctype == 2) {
			type = "WEP";
		} else if (enctype == 10) {
			type = "WPA";
		} else {
			type = "nopass";
		}
		StringBuilder text = new StringBuilder("WIFI:T:").append(type).append(";S:")
				.append(escape(ssid)).append(";");
		if (!"nopass".equals(type)) {
			text.append("P:").append(escape(password)).append(";");
		}
		text.append(";");

		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A margin of one module leaves a thin quiet zone so more of the requested size goes to
		// the code itself.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(text.toString(), BarcodeFormat.QR_CODE, size,
				size, hints);
		// The size is read from the result, which can exceed the requested size when the code
		// needs more modules than fit.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			// Backslash, semicolon, comma, colon and quote each get a backslash in front, so
			// my;net becomes my\;net. A null gives an empty field.
			if (c == '\\' || c == ';' || c == ',' || c == ':' || c == '"') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
