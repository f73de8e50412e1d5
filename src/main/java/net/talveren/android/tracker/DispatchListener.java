package net.talveren.android.tracker;

/**
 * Told on the main thread how a batch handed to a NetworkDispatcher ended.
 */
interface DispatchListener {
	/**
	 * events is the same array that was handed to sendEvents.
	 */
	void onDispatched(LogEvent[] events, boolean sent);
}
