/*
 * Relays the image-load outcome to the holder's listener and records it in the shared holder
 * state: 3 after a successful load, which isReady checks, and 0 after an error.
 */
package net.talveren.android.tracker.interstitial;

import net.talveren.android.tracker.common.ErrorCode;

final class AdViewCallback implements ResultListener {
	
	final ImageHolder adView;
	
	AdViewCallback(ImageHolder adView)
	{
		this.adView = adView;
	}

	@Override
	public final void onError(ErrorCode code) {
		
		if (adView.listener != null)
			adView.listener.onError(code);
		
		ImageHolder.state = 0;
	}

	@Override
	public final void onLoaded(ImageHolder view) {

		if (adView.listener != null)
			adView.listener.onLoaded(view);
		
		ImageHolder.state = 3;
	}
}
