/*
 * Callback pair for one ad request: parsed button data on success, an error code otherwise.
 */
package net.talveren.android.tracker.interstitial;

import net.talveren.android.tracker.common.ErrorCode;

public interface AdLoadListener {
	public void onLoaded(ButtonData result);
	public void onError(ErrorCode code);
}
