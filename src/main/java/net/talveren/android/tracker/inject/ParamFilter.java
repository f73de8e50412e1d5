/*
 * Decides which parameter keys may be forwarded. Null or empty keys and a fixed list of credential
 * and device-identifier names are refused.
 */
package net.talveren.android.tracker.inject;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public final class ParamFilter {
    public static boolean isAllowed(String key) {
        return !TextUtils.isEmpty(key) && !RESERVED_KEYS.contains(key);
    }

    private static final List RESERVED_KEYS = Arrays.asList(new String[] {
            "consumerKey", "consumerSecret", "token", "tokenSecret",
            "udid", "macAddress"
    });
}
