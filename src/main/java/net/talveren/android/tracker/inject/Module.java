/*
 * Base for groups of bindings. install hands the module an Injector and then runs configure, so
 * bind works only inside or after install.
 */
package net.talveren.android.tracker.inject;

public abstract class Module {
    private Injector injector;

    protected abstract void configure();

    protected final void bind(Class clz , Object instance) {
        injector.bind(clz, instance);
    }

    public final synchronized void install(Injector injector) {
        this.injector = injector;

        configure();
    }
}
