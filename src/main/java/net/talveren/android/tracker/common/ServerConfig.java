package net.talveren.android.tracker.common;

/**
 * Where the tracker's server is. Its address is a setting: the system property
 * "tracker.baseUrl", this machine by default. A non-empty suffix is one more path segment.
 */
public final class ServerConfig {
	private static final String DEFAULT_BASE_URL = "http://localhost:8765/";
	private static String baseUrl = DEFAULT_BASE_URL;

	private ServerConfig() {
	}

	public static void init(final String devMode, final String suffix) {
		String url = System.getProperty("tracker.baseUrl", DEFAULT_BASE_URL);
		if (!url.endsWith("/")) {
			url = url + "/";
		}
		if (suffix != null && suffix.length() > 0) {
			url = url + suffix + "/";
		}
		// Until init runs, getBaseUrl returns the default.
		baseUrl = url;
	}

	public static String getBaseUrl() {
		return baseUrl;
	}
}
