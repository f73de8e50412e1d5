/*
 * Declares an empty marker interface that has no methods of its own.
 */
package net.talveren.android.tracker.interstitial;

public interface TrackerListener {}
