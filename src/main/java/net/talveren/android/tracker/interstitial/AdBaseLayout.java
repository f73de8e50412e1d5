/*
 * Base for ad views built on a relative layout: subclasses supply the ad size in
 * density-independent units, and callers attach the listener that hears load results.
 */
package net.talveren.android.tracker.interstitial;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class AdBaseLayout extends RelativeLayout  {
	protected AdViewListener listener;
	
	public AdBaseLayout(Context context)
	{
		super(context);
	}
	
	public final void setListener(AdViewListener listener)
	{
		this.listener = listener;
	}
	
	protected abstract int getAdWidth();
	protected abstract int getAdHeight();
}
