package net.talveren.android.tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by the application-wide session: the interstitial follows the activity that comes to
 * the front, and goes with it.
 */
final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityStarted(Activity activity) {
	}

	public void onActivityResumed(Activity activity) {
		GreeServiceTracker tracker = GreeServiceTracker.getInstance();
		// Only one interstitial exists at a time; a resumed activity starts one only when none is
		// there.
		if (tracker.getInterstitial() == null) {
			tracker.startInterstitial(activity);
		}
	}

	public void onActivityPaused(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityDestroyed(Activity activity) {
		// Any destroyed activity stops the interstitial, whichever activity it was started on.
		GreeServiceTracker.getInstance().stopInterstitial();
	}
}
