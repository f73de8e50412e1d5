/*
 * Marks the constructor Injector fills from bindings; kept at runtime for reflection.
 */
package net.talveren.android.tracker.inject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {

}
