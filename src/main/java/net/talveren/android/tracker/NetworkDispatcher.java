/*
 * Sends batches of stored events; the tracker attaches a listener, then calls shutdown on stop or
 * replacement.
 */
package net.talveren.android.tracker;

interface NetworkDispatcher {
	void sendEvents(LogEvent[] events);
	void setListener(DispatchListener listener);
	void shutdown();
}
