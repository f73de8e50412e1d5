/*
 * When run, tells the listener's interstitial view that its hide animation has ended by calling
 * onHideFinished.
 */
package net.talveren.android.tracker.interstitial;

final class HideButtonRunnable implements Runnable {
    final ButtonAnimationListener listener;

    HideButtonRunnable(ButtonAnimationListener v) {
        this.listener = v;
    }

    public final void run() {
        this.listener.view.onHideFinished();
    }
}
