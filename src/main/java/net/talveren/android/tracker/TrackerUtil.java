/*
 * Starts the tracker's Core with a parameter map holding the application id, and keeps the user's
 * gender and birthday in a private SharedPreferences file reached through Core's context, so the
 * save methods need initialize to have run first. shutdown only clears the image cache.
 */
package net.talveren.android.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TreeMap;

import net.talveren.android.tracker.inject.Core;
import net.talveren.android.tracker.util.ImageCache;

/**
 * Starts the tracker's core with the app's id and keeps the user segment in its preferences.
 */
final class TrackerUtil {
	private TrackerUtil() {
	}

	static boolean initialize(Context context, String id) {
		// A raw TreeMap whose only entry is the application id.
		TreeMap params = new TreeMap();
		params.put("applicationId", id);
		Core.init(context, params);
		// Always returns true; nothing here reports a failed start.
		return true;
	}

	private static SharedPreferences preferences() {
		return Core.getInstance().getContext().getSharedPreferences("Gree", Context.MODE_PRIVATE);
	}

	static void saveGender(int gender) {
		// commit writes synchronously, so the value is on disk when the call returns.
		preferences().edit().putInt("gender", gender).commit();
	}

	static void saveBirthday(String birthday) {
		preferences().edit().putString("birthday", birthday).commit();
	}

	static void shutdown() {
		ImageCache.clear();
	}
}
