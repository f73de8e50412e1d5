/*
 * Callback pair for a view-level load: the ready view on success, an error code otherwise.
 */
package net.talveren.android.tracker.interstitial;

import net.talveren.android.tracker.common.ErrorCode;

public interface AdViewListener {
	public void onLoaded(AdBaseLayout view);
	public void onError(ErrorCode code);
}
