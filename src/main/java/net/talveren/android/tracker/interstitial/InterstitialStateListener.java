/*
 * Implements TrackerCallback with no methods of its own and only keeps a reference to its
 * interstitial view.
 */
package net.talveren.android.tracker.interstitial;

final class InterstitialStateListener implements TrackerCallback {

	final InterstitialView interstitial;
	
	InterstitialStateListener(InterstitialView interstitial)
	{
		this.interstitial = interstitial;
	}
}
