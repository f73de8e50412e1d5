/*
 * Receives the interstitial's load result: on load it shows the tracker's current interstitial,
 * and on error it only logs the code.
 */
package net.talveren.android.tracker;

import android.util.Log;

import net.talveren.android.tracker.common.ErrorCode;
import net.talveren.android.tracker.interstitial.AdBaseLayout;
import net.talveren.android.tracker.interstitial.AdViewListener;
import net.talveren.android.tracker.interstitial.InterstitialView;

/**
 * Shows the interstitial once its ad is loaded.
 */
final class InterstitialCallback implements AdViewListener {
	final GreeServiceTracker tracker;

	InterstitialCallback(GreeServiceTracker tracker) {
		this.tracker = tracker;
	}

	public void onLoaded(AdBaseLayout view) {
		// The interstitial can be gone by the time loading ends, and then nothing is shown.
		InterstitialView interstitial = tracker.getInterstitial();
		if (interstitial != null) {
			interstitial.show();
		}
	}

	public void onError(ErrorCode code) {
		Log.w("TrackerLog", "interstitial not loaded: " + code);
	}
}
