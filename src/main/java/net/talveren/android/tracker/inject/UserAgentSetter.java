/*
 * Reads the default WebView user agent string into Core's userAgent field; it must run on the main
 * thread.
 */
package net.talveren.android.tracker.inject;

import android.webkit.WebView;

final class UserAgentSetter implements Runnable {
    final Core core;
    UserAgentSetter(Core core) {
        this.core = core;
    }

    public final void run() {
        core.userAgent = (new WebView(core.context)).getSettings().getUserAgentString();
    }
}
