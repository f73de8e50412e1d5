/*
 * Holds the process-wide SDK state. init stores the Context, captures the WebView user agent on
 * the main thread, copies the caller's parameters into CoreData, configures ServerConfig and
 * builds the ServiceLocator container. It then pushes the allowed parameters into the config
 * service and copies the service's parameters back into CoreData. So ServiceLocator.init must come
 * before setup, and setup before applyCoreParams. getInstance, getUserId and the instance getters
 * all depend on init having run first.
 */
package net.talveren.android.tracker.inject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.talveren.android.tracker.config.ConfigServiceImpl;
import net.talveren.android.tracker.util.Preconditions;
import net.talveren.android.tracker.common.ServerConfig;

public final class Core {
    String userAgent;
    Context context;
    private static Context appContext;
    private static Core instance;
    private static boolean initialized = false;
    private static ConfigServiceImpl service;

    private Core(Context context) {
        this.context = context;
        appContext = this.context;
        Runnable runner = new UserAgentSetter(this);
        Looper loop = Looper.getMainLooper();
        // A WebView must be created on the main thread, so the setter runs inline when already
        // there and is posted otherwise; in the posted case userAgent stays null until the main
        // loop runs it.
        if (loop.getThread() == Thread.currentThread()) {
            runner.run();
        } else {
            new Handler(loop).post(runner);
        }
    }

    public static String getVersion() {
        return "1.1.1";
    }

    public static void init(final Context context, TreeMap map) {
        Preconditions.requireNonNull(context,"Null context when initialize GreeCore");
        Preconditions.requireNonNull(map, "Null params when initialize GreeCore");
        instance = new Core(context);
        // A shallow clone, so later putParam calls do not change the caller's map.
        CoreData.init(context, (Map) map.clone());
        final String devMode = CoreData.getParam("developmentMode");
        final String suffix = CoreData.getParam("serverUrlSuffix");
        ServerConfig.init(devMode, suffix);
        ServiceLocator.init(context);

        setup();
        applyCoreParams();
    }

    public static String getUserId() {
        // Needs appContext set by init; returns an empty string when no user id has been stored.
        SharedPreferences preferences = appContext.getSharedPreferences("Gree", Context.MODE_PRIVATE);
        return preferences.getString("userid", "");
    }

    public static Core getInstance() {
        if (instance == null) {
            throw new RuntimeException("Not initialized GREE!");
        }
        return instance;
    }

    private static void applyCoreParams() {
        // Copies every parameter the config service holds back into CoreData as a string,
        // overwriting entries with the same key.
        Map map = getConfigService().getParams();
        if (map != null) {
            Set keySet = map.keySet();
            if (keySet != null) {
                for (Iterator iter = keySet.iterator(); iter.hasNext();) {
                    String key = (String) iter.next();
                    String value = map.get(key).toString();
                    if (value != null) {
                        CoreData.putParam(key, value);
                    }
                }
            }
        }
    }

    private static ConfigServiceImpl getConfigService() {
        // Resolved from the container once and cached in the static field for later calls.
        if (service == null) {
            service = (ConfigServiceImpl) ServiceLocator.resolve(ConfigServiceImpl.class);
        }
        return service;
    }

    private static void setup() {
        Map params = CoreData.getParams();
        if (params != null) {
            TreeMap coreParams = new TreeMap();

            for (Iterator iter = params.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                // Only allowed keys are stringified and forwarded to the config service; reserved
                // keys stay in CoreData with their original values.
                if (ParamFilter.isAllowed(key)) {
                    String value = entry.getValue().toString();
                    CoreData.putParam(key, value);
                    coreParams.put(key, value);
                }
            }

            getConfigService().putParams(coreParams);
        }
    }

    public final Context getContext() {
        return context;
    }

    public final String getUserAgent() {
        return userAgent;
    }
}
