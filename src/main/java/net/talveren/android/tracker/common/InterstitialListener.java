/*
 * Builds one ad request. The constructor gathers the app parameter, user, Android ID, orientation,
 * language, OS release and SDK version into a JSON object and keeps only its text, so getBody()
 * returns the same string every time. getHeaders(kind) makes a fresh map on each call.
 */
package net.talveren.android.tracker.common;

import android.content.res.Configuration;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.talveren.android.tracker.inject.Core;
import net.talveren.android.tracker.inject.CoreData;
import net.talveren.android.tracker.inject.DeviceIds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad request: what the app and device are, built once so every getBody() call gives the same
 * text.
 */
public final class InterstitialListener {
	private final String body;

	public InterstitialListener() {
		JSONObject json = new JSONObject();
		try {
			// A null value makes JSONObject.put drop the key, so that field is left out of the
			// body.
			json.put("app_id", CoreData.getParam("applicationId"));
			json.put("user_id", Core.getUserId());
			json.put("device_id", DeviceIds.getAndroidId());
			// Every orientation other than landscape is sent as portrait, square and undefined
			// included.
			json.put("orientation", Configuration.ORIENTATION_LANDSCAPE == DeviceUtil.getOrientation() ? "landscape" : "portrait");
			json.put("language", Locale.getDefault().getLanguage());
			json.put("os_version", Build.VERSION.RELEASE);
			json.put("sdk_version", Core.getVersion());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		body = json.toString();
	}

	public Map<String, String> getHeaders(final String kind) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=UTF-8");
		headers.put("X-GREE-Tracker-Request", kind);
		String userAgent = Core.getInstance().getUserAgent();
		// The user agent is added only when one is known; otherwise the header is left out.
		if (userAgent != null) {
			headers.put("User-Agent", userAgent);
		}
		return headers;
	}

	public String getBody() {
		return body;
	}
}
