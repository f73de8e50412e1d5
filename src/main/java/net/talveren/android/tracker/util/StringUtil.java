package net.talveren.android.tracker.util;

public final class StringUtil {
	private StringUtil() {
	}

	/**
	 * "" for null, else the value's text.
	 */
	public static String stringify(final Object value) {
		// Unlike String.valueOf, null gives "" rather than "null".
		return value == null ? "" : value.toString();
	}
}
