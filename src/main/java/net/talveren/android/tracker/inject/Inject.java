package net.talveren.android.tracker.inject;

/**
 * Injector looks for this on a constructor to choose it and supply its parameters.
 */
public @interface Inject {

}
