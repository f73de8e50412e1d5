/*
 * Looks up injected instances by their class key; an unbound class yields null.
 */
package net.talveren.android.tracker.inject;

import java.util.Map;

public final class Container {
    private Map instances;

    public Container(Map instances){
        this.instances = instances;
    }

    public final Object get(Class clz){
        return instances.get(clz);
    };
}
