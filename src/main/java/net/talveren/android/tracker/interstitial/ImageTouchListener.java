/*
 * Handles a finger lift on the advertisement image. A lift inside the view's bounds logs a click,
 * opens the ad's link and closes the interstitial, while a lift outside clears the shared click
 * flag. Touches are ignored while ImageLoadTask.clickInProgress is set, and every event is
 * consumed.
 */
package net.talveren.android.tracker.interstitial;

import android.view.MotionEvent;
import android.view.View;

import net.talveren.android.tracker.GreeServiceTracker;

final class ImageTouchListener implements View.OnTouchListener {
    final ImageLoadTask task;

    ImageTouchListener(ImageLoadTask v) {
        this.task = v;
    }

    @Override public boolean onTouch(View view, MotionEvent event) {
        if (!ImageLoadTask.clickInProgress) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int vWidth = view.getWidth();
                int vHeight = view.getHeight();
                float evX = event.getX();
                float evY = event.getY();
                if ((evY >= 0) && (evY <= vHeight) && (evX >= 0) && (evX <=
                        vWidth)) {
                    // For a lift at x=50 in a view 100 pixels wide, the logged x is
                    // (int)(50*65535/100) = 32767.
                    ImageLoadTask.clickInProgress = true;
                    // click position is reported scaled to the range 0..65535
                    GreeServiceTracker.getInstance().logClick(task.buttonData.getCampaignId(),
                            this.task.buttonData.getAdId(), this.task.buttonData.getInstiId(),
                            (int) (evX * 65535.0F / vWidth),
                            (int) (evY * 65535.0F / vHeight));
                    // Blocks the touching thread for up to one second before the link is opened;
                    // an interrupt ends the wait early and is ignored.
                    try {
                        synchronized (this) {
                            this.wait(1000);
                        }
                    } catch (InterruptedException e) {
                    }
                    this.task.buttonData.openLink(view.getContext());
                    GreeServiceTracker.getInstance().getInterstitial().close();
                    ImageLoadTask.clickInProgress = true;
                } else {
                    ImageLoadTask.clickInProgress = false;
                }
            }
        }
        return true;
    }
}
