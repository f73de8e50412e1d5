/*
 * Drives the two-stage ad display. load runs the ad request, and a successful response calls show,
 * which loads the images. Along the way, a static state shared by every holder moves to 1 in load,
 * 2 in show, then 3 on success or back to 0 on error or cancelAll.
 */
package net.talveren.android.tracker.interstitial;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.talveren.android.tracker.common.InterstitialListener;

public abstract class ImageHolder extends AdBaseLayout {
	
	protected ImageView imageView;
	protected static int state;
	protected ImageLoadTask showTask;
	protected AdLoadTask loadTask;

	public ImageHolder(final Context context) {
		super(context);

		loadTask = null;
		showTask = null;
		imageView = new ImageView(context);
		
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// getAdWidth and getAdHeight run here, before any subclass constructor body, so they must
		// not depend on subclass instance fields; at density 2.0 a 300 by 300 ad becomes 600 by
		// 600 pixels.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(getAdWidth() * metrics.density), (int)(getAdHeight() * metrics.density));
		imageView.setLayoutParams(params);
		
		addView(imageView);
		state = 0;
	}
	
	public static boolean isActive()
	{
		return 3 == state || state == 0 ? false : true;
	}
	
	public final ImageView getImageView()
	{
		return imageView;
	}
	
	public final void load(final InterstitialListener request) 
	{
		// An earlier request or image load still running is cancelled before the new request
		// starts.
		cancelAll();
		state = 1;
		loadTask = new AdLoadTask(getContext(), new AdViewLoadListener(this));
		loadTask.execute(request);
	}
	
	protected final void show(final ButtonData button)
	{
		if (showTask != null)
			showTask.cancel(true);
		
		state = 2;
		// Selects the campaign by the response's own id, so the id-checked getters then match it.
		button.selectCampaign(Integer.valueOf(button.getJsonCampaignId()));
		showTask = new ImageLoadTask(this, new AdViewCallback(this));
		showTask.execute(button);
	}
	
	public final boolean isShowing() 
	{
		return showTask == null ? false : showTask.getState() == 2;
	}
	
	public final void cancelAll()
	{
		if (loadTask != null)
			loadTask.cancel(true);
		if (showTask != null)
			showTask.cancel(true);
		
		state = 0;
	}
}
