package net.talveren.android.tracker;

/**
 * The scheduled dispatch of stored events.
 */
final class DispatchRunner implements Runnable {
	final GreeServiceTracker tracker;

	DispatchRunner(GreeServiceTracker tracker) {
		this.tracker = tracker;
	}

	/**
	 * Posted by the tracker; each run starts one dispatch of the stored events.
	 */
	public void run() {
		tracker.dispatch();
	}
}
