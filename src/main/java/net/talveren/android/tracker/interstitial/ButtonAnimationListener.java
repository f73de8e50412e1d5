/*
 * Reacts to the end of the interstitial's show and hide animations, telling them apart by identity
 * against the view's showAnimation and hideAnimation fields; start and repeat events are ignored.
 */
package net.talveren.android.tracker.interstitial;

import android.os.Build;
import android.os.Handler;
import android.view.animation.Animation;

final class ButtonAnimationListener implements Animation.AnimationListener {
    final InterstitialView view;

    ButtonAnimationListener(InterstitialView v) {
        this.view = v;
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationEnd(Animation animationArg) {
        if (animationArg == this.view.showAnimation) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.view.setBackground(InterstitialView.createBackground(128));
            } else {
                this.view.setBackgroundDrawable(InterstitialView.createBackground(128));
            }
            // A new Handler posts to the current thread's looper, so the impression is logged only
            // after this animation callback has returned.
            new Handler().post(new ShowButtonRunnable(this));
        } else if (animationArg == this.view.hideAnimation) {
            new Handler().post(new HideButtonRunnable(this));
        }
    }
}
