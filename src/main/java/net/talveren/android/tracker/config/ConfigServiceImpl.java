/*
 * Reads and writes the tracker's parameters in a private preferences file. getParams returns a
 * sorted TreeMap copy of everything stored. putParams writes each entry as a string, with
 * String.valueOf turning null into "null". It adds or overwrites keys, removes none, and commits
 * before returning.
 */
package net.talveren.android.tracker.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tracker's parameters, kept in the app's preferences across launches.
 */
public final class ConfigServiceImpl {
	private final SharedPreferences preferences;

	public ConfigServiceImpl(final Context context) {
		preferences = context.getSharedPreferences("GreeConfig", Context.MODE_PRIVATE);
	}

	public Map getParams() {
		return new TreeMap(preferences.getAll());
	}

	public void putParams(final TreeMap params) {
		SharedPreferences.Editor editor = preferences.edit();
		for (Iterator iter = params.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			editor.putString((String) entry.getKey(), String.valueOf(entry.getValue()));
		}
		editor.commit();
	}
}
