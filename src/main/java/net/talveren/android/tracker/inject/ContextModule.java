/*
 * Binds the Context and a ConfigServiceImpl built from it as ready-made instances, so the injector
 * never has to construct either one itself.
 */
package net.talveren.android.tracker.inject;

import android.content.Context;

import net.talveren.android.tracker.config.ConfigServiceImpl;

public final class ContextModule extends Module {
    private Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    @Override
    protected final void configure() {
        bind(android.content.Context.class, context);
        bind(ConfigServiceImpl.class, new ConfigServiceImpl(context));
    }
}
