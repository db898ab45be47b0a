// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part does the host's part under Robolectric only: it installs the packages and
// answers the app's binds with the stand-in's binders.
package com.obsatro.telematics.proconnectsdk.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * What the device does for the SDK, under Robolectric: the services package and a NavApp (with
 * its launcher activity) are installed, and a bind to a sub-service's intent action gets that
 * sub-service's binder, delivered at once (the SDK waits for it on the calling thread).
 */
public final class RobolectricTerminalHost {

    /** The NavApp package the SDK looks for first. */
    public static final String NAVAPP_PACKAGE = "com.obsatro.navpad.navapp";

    private RobolectricTerminalHost() {
    }

    public static void install(Application application, TerminalServices terminal) {
        installPackage(application, TerminalServices.PACKAGE);
        installPackage(application, NAVAPP_PACKAGE);
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        ComponentName navApp = new ComponentName(NAVAPP_PACKAGE, NAVAPP_PACKAGE + ".Main");
        packages.addActivityIfNotPresent(navApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(navApp, launcher);
        ShadowApplication host = shadowOf(application);
        for (ProConnectSdkSubService subService : ProConnectSdkSubService.values()) {
            Intent intent = new Intent(subService.intentAction).setPackage(TerminalServices.PACKAGE);
            host.setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(TerminalServices.PACKAGE, TerminalServices.PACKAGE + "." + subService.name()),
                    terminal.binderFor(subService));
        }
        host.setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    private static void installPackage(Application application, String packageName) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        shadowOf(application.getPackageManager()).installPackage(packageInfo);
    }
}
