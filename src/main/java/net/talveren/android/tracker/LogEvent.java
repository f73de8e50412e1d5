package net.talveren.android.tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored event: its row id, time in milliseconds, name and its data as JSON text (or null).
 */
final class LogEvent {
	final long id;
	final long time;
	final String event;
	final String data;

	LogEvent(long id, long time, String event, String data) {
		this.id = id;
		this.time = time;
		this.event = event;
		this.data = data;
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("time", time);
		json.put("event", event);
		// A null data leaves the "data" key out. Text that is not valid JSON throws JSONException,
		// which fails the whole batch.
		if (data != null) {
			json.put("data", new JSONObject(data));
		}
		return json;
	}
}
