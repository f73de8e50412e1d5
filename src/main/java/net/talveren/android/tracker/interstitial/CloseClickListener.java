/*
 * Closes the interstitial view it was built with whenever the view it is attached to is clicked.
 */
package net.talveren.android.tracker.interstitial;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final InterstitialView view;

    CloseClickListener(InterstitialView v) {
        this.view = v;
    }

    public final void onClick(View v) {
        this.view.close();
    }
}
