package net.talveren.android.tracker.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;

import net.talveren.android.tracker.inject.Core;

public final class DeviceUtil {
	private DeviceUtil() {
	}

	/**
	 * The screen orientation of the tracker's context, as Configuration.ORIENTATION_*.
	 */
	public static int getOrientation() {
		return Core.getInstance().getContext().getResources().getConfiguration().orientation;
	}

	/**
	 * A currency symbol in its compatibility form without spaces, so a full-width "￦" reads "₩".
	 */
	public static String normalizeSymbol(final String symbol) {
		// NFKC folds compatibility forms into their plain ones, and every whitespace character is
		// removed, inner ones too, not just the ends. A null symbol throws from Normalizer.
		return Normalizer.normalize(symbol, Normalizer.Form.NFKC).replaceAll("\\s", "");
	}

	/**
	 * The SHA-256 digest of the UTF-8 body, in lower-case hex.
	 */
	public static String createSignature(final String body) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(body.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a negative byte into 0..255, so -1 prints "ff"; the 32 digest
				// bytes always give 64 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256 and UTF-8, so both catches only turn
			// checked exceptions into unchecked ones.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
