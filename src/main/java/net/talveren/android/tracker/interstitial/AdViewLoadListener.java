/*
 * Bridges the ad request to image loading: a response with a campaign id goes on to the holder's
 * show step, while an error or a response with no campaign goes to the holder's listener and
 * resets the shared state to 0.
 */
package net.talveren.android.tracker.interstitial;

import net.talveren.android.tracker.common.ErrorCode;

final class AdViewLoadListener implements AdLoadListener {

	final ImageHolder adView;
	
	AdViewLoadListener(ImageHolder adView)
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
	public final void onLoaded(ButtonData result) {

		// ボタンデータが存在しなかった場合：NO_AD
		if (!result.hasCampaign())
		{
			if (adView.listener != null)
			{
				adView.listener.onError(ErrorCode.NO_AD);
			}
			ImageHolder.state = 0;
		}
		else 
		{
			adView.show(result);
		}
	}

}
