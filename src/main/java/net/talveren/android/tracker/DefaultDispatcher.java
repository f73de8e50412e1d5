/*
 * Sends a batch of logged events to the tracking server and reports the outcome. sendEvents starts
 * one thread per batch, which builds an {"events": [...]} JSON body, POSTs it with a signature
 * header and waits for the response code. The result is posted to the main thread, where the
 * current listener, if any, gets the batch back with true only for an HTTP 200.
 */
package net.talveren.android.tracker;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.talveren.android.tracker.common.DeviceUtil;
import net.talveren.android.tracker.common.ServerConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a batch of events as JSON to the server's v1.0/events on a thread of its own, then tells
 * the listener on the main thread whether the server took it.
 */
final class DefaultDispatcher implements NetworkDispatcher {
	/**
	 * Bound to the main Looper, so the listener is always called on the main thread whatever
	 * thread did the send.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * volatile because it is written from the caller's thread and read in the posted runnable;
	 * shutdown clears it so results that arrive later are dropped.
	 */
	private volatile DispatchListener listener;

	public void setListener(DispatchListener listener) {
		this.listener = listener;
	}

	public void shutdown() {
		listener = null;
	}

	public void sendEvents(final LogEvent[] events) {
		new Thread(new Runnable() {
			public void run() {
				final boolean sent = post(events);
				mainHandler.post(new Runnable() {
					public void run() {
						// Copied to a local so the null check and the call see the same listener
						// even if shutdown runs in between.
						DispatchListener current = listener;
						if (current != null) {
							current.onDispatched(events, sent);
						}
					}
				});
			}
		}, "TrackerDispatch").start();
	}

	private static boolean post(LogEvent[] events) {
		try {
			JSONArray array = new JSONArray();
			for (LogEvent event : events) {
				array.put(event.toJson());
			}
			String body = new JSONObject().put("events", array).toString();
			// The path is appended to the base URL as it stands, so the base must end with a
			// slash.
			HttpURLConnection con = (HttpURLConnection) new URL(ServerConfig.getBaseUrl() + "v1.0/events").openConnection();
			// Ten seconds each for connecting and for reading the response.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// The signature is made from the exact body string that is then sent as UTF-8.
			con.setRequestProperty("X-GREE-Tracker-Signature", DeviceUtil.createSignature(body));
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Only 200 counts as sent; any other code, including other 2xx codes, keeps the events
			// for a later try.
			boolean ok = con.getResponseCode() == HttpURLConnection.HTTP_OK;
			con.disconnect();
			return ok;
		} catch (IOException e) {
			Log.w("TrackerLog", "events not sent: " + e.getMessage());
		} catch (JSONException e) {
			Log.w("TrackerLog", "events not sent: " + e.getMessage());
		}
		// An I/O or JSON failure ends here and reports the batch as not sent.
		return false;
	}
}
