/*
 * Shows a full-screen translucent dialog with a centred spinner as a busy indicator, and removes
 * it. At most one dialog is held in a static field: show does nothing while it is set, and Dismiss
 * clears it so the next show builds a fresh one. SetIndicatorState routes both actions through the
 * UI thread.
 */
package com.GalroRen.Dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.BPApp.MainActivity.MainActivity;

public class BpIndicator {
    public static final int e_BpActivityIndicator_Type_Custom = 1;
    public static final int e_BpActivityIndicator_Type_Default = 0;
    /**
     * Set from show until Dismiss. If the dialog is closed another way, such as the back key, the
     * field stays set and show does nothing until Dismiss runs.
     */
    private static Dialog mIndicator = null;

    public static boolean BpIndicatorIsShowing() {
        return mIndicator != null && mIndicator.isShowing();
    }

    public static void Dismiss() {
        if (mIndicator != null) {
            mIndicator.dismiss();
        }
        mIndicator = null;
    }

    private static Dialog GetDialog() {
        return mIndicator;
    }

    /**
     * When Dialog_On is false, Type is ignored and the indicator is dismissed.
     */
    public static void SetIndicatorState(final boolean Dialog_On, final int Type) {
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                if (Dialog_On) {
                    BpIndicator.show(Type);
                } else {
                    BpIndicator.Dismiss();
                }
            }
        });
    }

    /**
     * Called directly, this must already be on the UI thread, which SetIndicatorState guarantees.
     */
    public static void show(int Type) {
        if (mIndicator == null) {
            mIndicator = new Dialog(MainActivity.GetInstance(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            // Centred both here and in the layout below.
            mIndicator.getWindow().setGravity(Gravity.CENTER);
            ProgressBar mProgressBar = new ProgressBar(MainActivity.GetInstance());
            // The spinner is fixed at 100x100 pixels. The wrapping layout below matches its
            // parent, so the spinner is centred on the whole screen.
            mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
            // The custom type swaps in the "custom_progressbar" drawable. Any other value keeps
            // the platform spinner.
            switch (Type) {
                case e_BpActivityIndicator_Type_Custom:
                    // Indeterminate mode makes the custom drawable animate continuously rather
                    // than show a fill level.
                    mProgressBar.setIndeterminate(true);
                    mProgressBar.setIndeterminateDrawable(MainActivity.GetResDrawable("custom_progressbar", "anim"));
                    break;
            }
            LinearLayout ll = new LinearLayout(MainActivity.GetInstance());
            ll.setGravity(Gravity.CENTER);
            ll.addView(mProgressBar);
            mIndicator.addContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mIndicator.show();
        }
    }
}
