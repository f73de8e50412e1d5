/*
 * When run, calls logImpression on the showTask of the tracker's current interstitial; the stored
 * listener is not read.
 */
package net.talveren.android.tracker.interstitial;

import net.talveren.android.tracker.GreeServiceTracker;

final class ShowButtonRunnable implements Runnable {
    final ButtonAnimationListener listener;

    ShowButtonRunnable(ButtonAnimationListener v) {
        this.listener = v;
    }

    public final void run() {
        GreeServiceTracker.getInstance().getInterstitial().showTask.logImpression();
    }
}
