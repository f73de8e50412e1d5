package net.talveren.android.tracker.interstitial;

import net.talveren.android.tracker.util.LoadError;

/**
 * Receives the outcome of an ImageLoadTask on the UI thread.
 */
public interface ResultListener {
    void onError
            (LoadError err);

    void onLoaded(ImageHolder imgp);
}
