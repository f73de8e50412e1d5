/*
 * Keeps the SDK parameters in one static map that init replaces wholesale and putParam mutates in
 * place. getParams hands out that same map, so callers see and can change the live state.
 */
package net.talveren.android.tracker.inject;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.talveren.android.tracker.util.StringUtil;

public class CoreData {
    private static Map params = new HashMap();
    private static final String TAG = CoreData.class.getSimpleName();

    private CoreData () {
    }

    /**
     * Any exception from stringify is swallowed, and the empty string is returned instead.
     */
    public static String getParam(String key) {
        String value = "";
        try {
        	value = StringUtil.stringify(params.get(key));
        } catch (Exception e) {
            // no op
        }

        return value;
    }

    public static Map getParams() {
        return params;
    }

    public static Map putParam(String key, String value) {
        params.put(key, value);
        return params;
    }

    public static void init(Context context, Map params) {
        if(context == null){
            throw new IllegalArgumentException("Null context when initialize CoreData");
        }

        if(params == null){
            throw new IllegalArgumentException("Null Params when initialize CoreData");
        }

        CoreData.params = params;
    }
}
