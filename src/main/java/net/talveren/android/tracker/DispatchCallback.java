package net.talveren.android.tracker;

/**
 * Sent events leave the store; either way the tracker's dispatcher is free again.
 */
final class DispatchCallback implements DispatchListener {
	final GreeServiceTracker tracker;

	DispatchCallback(GreeServiceTracker tracker) {
		this.tracker = tracker;
	}

	public void onDispatched(LogEvent[] events, boolean sent) {
		// A failed batch stays in the store and is sent again later.
		if (sent) {
			tracker.mPersistEventStore.delete(events);
		}
		// Runs either way, so the next dispatch can start.
		tracker.dispatchFinished();
	}
}
