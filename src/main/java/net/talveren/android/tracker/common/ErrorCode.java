package net.talveren.android.tracker.common;

/**
 * Why an ad could not be loaded or shown.
 */
public enum ErrorCode {
	NETWORK_UNAVAILABLE,
	NETWORK_ERROR,
	SERVER_ERROR,
	INVALID_REQUEST,
	VERSION_TOO_LOW,
	NO_AD,
	CANCELLED,
	/**
	 * Ordinals follow declaration order, so inserting or reordering constants changes them.
	 */
	UNKNOWN
}
