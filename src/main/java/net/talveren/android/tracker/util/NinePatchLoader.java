/*
 * Downloads an image over HTTP and wraps it as a NinePatchDrawable, using the chunk the decoder
 * keeps for compiled nine-patch PNGs and the padding parsed from that chunk. A null URL, a body
 * that does not decode, or a bitmap without a valid chunk each end in an IOException.
 */
package net.talveren.android.tracker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.talveren.android.tracker.interstitial.NinePatchChunk;

/**
 * Fetches a compiled nine-patch image; anything the device cannot use as one is an IOException.
 */
public final class NinePatchLoader {
	private NinePatchLoader() {
	}

	public static NinePatchDrawable load(final String url, final Context context) throws IOException {
		if (url == null) {
			throw new IOException("no frame URL");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each time out after 5000 ms.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		InputStream in = conn.getInputStream();
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		if (bitmap == null) {
			throw new IOException("frame is not an image");
		}
		byte[] chunk = bitmap.getNinePatchChunk();
		if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
			throw new IOException("frame is not a nine-patch");
		}
		return new NinePatchDrawable(context.getResources(), bitmap, chunk, NinePatchChunk.parse(chunk).padding, null);
	}
}
