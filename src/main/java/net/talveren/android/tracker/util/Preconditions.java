/*
 * Null guards that return their argument for inline use; requireNonNull throws
 * NullPointerException and checkNotNull throws IllegalArgumentException, each with the given
 * message.
 */
package net.talveren.android.tracker.util;

public final class Preconditions {
	private Preconditions() {
	}

	public static <T> T requireNonNull(final T object, final String message) {
		if (object == null) {
			throw new NullPointerException(message);
		}
		return object;
	}

	public static <T> T checkNotNull(final T object, final String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
		return object;
	}
}
