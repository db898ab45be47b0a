/*
 * Stand-in for the navigation app's client library (not served by any registry). make() gives a
 * client only while one of the navigation app packages is installed and not disabled (a disabled
 * app can't be connected to); otherwise it reports an error to the callback and returns null.
 * The client plans trips through the stand-in TripManager.
 */
package com.obsatro.navapp;

import android.content.Context;
import android.content.pm.PackageManager;

public class NavAppClient {

    private static final String[] NAVAPP_PACKAGES = {"com.obsatro.navpad.navapp", "com.obsatro.pnd.navapp"};

    private final TripManager tripManager = new TripManager();

    private NavAppClient() {
    }

    public TripManager getTripManager() {
        return tripManager;
    }

    public Routeable makeRouteable(double latitude, double longitude) {
        return new Routeable(latitude, longitude);
    }

    public static class Factory {

        public static NavAppClient make(Context context, ErrorCallback errorCallback) {
            for (String navAppPackage : NAVAPP_PACKAGES) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    packageManager.getPackageInfo(navAppPackage, 0);
                    int enabled = packageManager.getApplicationEnabledSetting(navAppPackage);
                    if (enabled != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                            && enabled != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                        return new NavAppClient();
                    }
                } catch (PackageManager.NameNotFoundException ignore) {
                }
            }
            if (errorCallback != null) {
                errorCallback.onError(new NavAppError("NavApp not installed or disabled"));
            }
            return null;
        }
    }
}
