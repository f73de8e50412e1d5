package net.talveren.android.tracker;

import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps logged events until the dispatcher has sent them.
 */
interface EventStore {
	void store(long time, String event, Map<String, String> param);
	void store(long time, String event, JSONObject data);
	int getEventCount();
	boolean isEmpty();
	LogEvent[] getEvents();
	/**
	 * Matches by each event's id, so pass the events that getEvents returned.
	 */
	void delete(LogEvent[] events);
}
