/*
 * Implements TrackerListener with no methods of its own and only keeps a reference to its
 * interstitial view.
 */
package net.talveren.android.tracker.interstitial;

final class InterstitialLayoutListener implements TrackerListener {
	
	final InterstitialView interstitial;
	
	InterstitialLayoutListener(InterstitialView interstitial)
	{
		this.interstitial = interstitial;
	}
}
