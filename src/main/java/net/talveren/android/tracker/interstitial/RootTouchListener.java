/*
 * Handles finger lifts anywhere on the interstitial's root view. A lift inside the image view's
 * rectangle marks a click in progress, while a lift outside it clears the flag and closes the
 * interstitial. Every event is consumed.
 */
package net.talveren.android.tracker.interstitial;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.talveren.android.tracker.GreeServiceTracker;

final class RootTouchListener implements View.OnTouchListener {
    final ImageLoadTask task;

    RootTouchListener(ImageLoadTask v) {
        this.task = v;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        String str = "touch: getRawX():" + (int) event.getRawX() +
                " getRawY():" + event.getRawY() + " getLeft:" + view.getLeft
                () + " getTop:" + view.getTop();

        if (event.getAction() == MotionEvent.ACTION_UP) {
            ImageView imageView = task.imageProvider.getImageView();

            int imageViewTop = imageView.getTop();
            int imageViewBottom = imageView.getBottom();
            int imageViewLeft = imageView.getLeft();
            int imageViewRight = imageView.getRight();
            float evX = event.getX();
            float evY = event.getY();

            // The box comes from the image view's getLeft, getTop, getRight and getBottom, which
            // are relative to its parent, and is compared with the event's position within the
            // root view.
            if ((evY >= imageViewTop) && (evY <= imageViewBottom) &&
                    (evX >= imageViewLeft) && (evX <= imageViewRight)) {
                ImageLoadTask.clickInProgress = true;
            } else {
                ImageLoadTask.clickInProgress = false;
                GreeServiceTracker.getInstance().getInterstitial().close();
            }
        }
        return true;
    }
}
