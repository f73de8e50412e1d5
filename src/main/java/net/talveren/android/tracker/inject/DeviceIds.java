/*
 * Reads device identifiers through the Context held by Core and caches each one in a static field
 * once it is non-null, so Core.init must run first.
 */
package net.talveren.android.tracker.inject;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public final class DeviceIds {

    private static String androidId;
    private static String macAddress;

    public static String getAndroidId() {
        if (androidId == null)
            androidId = Settings.Secure.getString(Core.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    public static String getMacAddress() {
        if (macAddress == null) {
            // Without ACCESS_WIFI_STATE the result stays null and nothing is cached, so each call
            // checks the permission again.
            boolean permission = (PackageManager.PERMISSION_GRANTED == Core.getInstance().getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE));
            if (!permission)
                macAddress = null;
            else {
                WifiManager manager = (WifiManager) Core.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                String address = info.getMacAddress();
                // A null hardware address is replaced by the all-ff placeholder, which then stays
                // cached.
                macAddress = (address != null ? address : "ff:ff:ff:ff:ff:ff");
            }
        }
        return macAddress;
    }
}
