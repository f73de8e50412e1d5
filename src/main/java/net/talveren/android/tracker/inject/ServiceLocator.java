/*
 * Builds one static container from a ContextModule and answers lookups against it; resolve before
 * init throws a NullPointerException because container is still null.
 */
package net.talveren.android.tracker.inject;

import android.content.Context;

import net.talveren.android.tracker.util.Preconditions;

public final class ServiceLocator {
    private static volatile Container container;

    public static Object resolve(Class clz){
        return container.get(clz);
    }

    public synchronized static void init(Context context) {
        Preconditions.checkNotNull(context, "Context is null");

        Module[] modules = {new ContextModule(context)};
        Injector injector = Injector.create();
        for (int i = 0, sz = modules.length; i < sz; i++) {
            modules[i].install(injector);
        }
        injector.resolveAll();
        // Because the field is volatile, resolve on other threads sees the finished container.
        container = new Container(injector.getInstances());
    };
}
