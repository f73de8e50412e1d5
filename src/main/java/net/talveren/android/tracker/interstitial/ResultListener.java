/*
 * Callback pair through which ImageLoadTask reports a loaded holder or an error code.
 */
package net.talveren.android.tracker.interstitial;

import net.talveren.android.tracker.common.ErrorCode;

public interface ResultListener {
    void onError
            (ErrorCode err);

    void onLoaded(ImageHolder imgp);
}
