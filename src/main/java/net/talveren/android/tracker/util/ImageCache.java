package net.talveren.android.tracker.util;

import android.content.Context;

import java.io.File;

/**
 * Remembers which button image the single cache file btn_cache.png holds.
 */
public final class ImageCache {
	private static String cachedUrl = null;

	private ImageCache() {
	}

	public static synchronized boolean needsDownload(final String url, final Context context) {
		// True when another URL is asked for, or when the file is gone even though the URL
		// matches. A null url throws.
		return !url.equals(cachedUrl) || !new File(context.getFilesDir(), "btn_cache.png").exists();
	}

	public static synchronized void markDownloaded(final String url) {
		cachedUrl = url;
	}

	/**
	 * Forgets the cached image, so the next session fetches it again.
	 */
	public static synchronized void clear() {
		// After this, needsDownload is true for any URL, even with the file still there.
		cachedUrl = null;
	}
}
