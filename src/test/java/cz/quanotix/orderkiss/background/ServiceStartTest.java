/*
 * Starts the service once through the first screen, then checks in sequence that it posts an
 * ongoing notification leading to UpdateApp, passes on the terminal's vehicle speed, writes its
 * widget and config files and runs its beep thread. It then stops the service and starts it again,
 * and expects a new instance whose predecessor's beep thread has ended and whose receivers were
 * replaced one for one. Last, it sends a system shutdown broadcast and expects its time saved in
 * preferences. The steps must stay in this order: the restart checks compare against the thread
 * and receiver count captured before the stop.
 */
package cz.quanotix.orderkiss.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.UpdateApp;
import cz.quanotix.orderkiss.other.AuxiliaryClass;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ServiceStartTest extends ServiceTestBase {

    @Test
    public void serviceRunsComesBackWhenDestroyedAndShutdownIsRemembered() throws Exception {
        // the app writes its two files to the terminal's /sdcard; on this host it may be missing
        File sdcard = new File("/sdcard");
        // mkdir returns true only if this test created the directory, so the finally block deletes
        // the files and the directory only in that case.
        boolean madeSdcard = sdcard.mkdir();
        File widgets = new File(sdcard, "widgets.json");
        File config = new File(sdcard, "orderkiss.config");
        try {
            startService(false);

            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification running = shadowOf(notifications).getNotification(225);
            assertNotEquals(0, running.flags & Notification.FLAG_ONGOING_EVENT);
            assertEquals(UpdateApp.class.getName(), shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());

            terminal.vehicleStatus.setSpeed(2.5);
            // drain runs queued SDK tasks and main-looper work three times over, so the speed
            // callback has reached the service before the static is read.
            drain();
            assertEquals(2.5, APIService.lastVehicleSpeed, 0);

            assertEquals(AuxiliaryClass.widgetsConfig, new String(Files.readAllBytes(widgets.toPath())));
            // The config file holds Base64 text of a JSON object, so it is decoded before parsing.
            JSONObject saved = new JSONObject(AuxiliaryClass.decodeBase64(new String(Files.readAllBytes(config.toPath()))));
            assertEquals("X", saved.getString("TACHO"));
            assertEquals("6103", saved.getString("EDCBTP"));
            assertTrue(APIService.threadBeep.isAlive());

            // Captured before the stop so the restarted service can be compared against the old
            // thread and the old receiver count.
            Thread beep = APIService.threadBeep;
            int receivers = shadowOf(app).getRegisteredReceivers().size();
            AppHost.stopService(APIService.class);
            assertNull(shadowOf(notifications).getNotification(225));
            // Runs whatever the stop queued on the main thread before the services are started
            // again.
            shadowOf(Looper.getMainLooper()).idle();
            AppHost.startServices();
            assertNotSame(service, AppHost.service(APIService.class));
            // the old service's loops end and its receivers are gone
            beep.join(5000);
            assertFalse(beep.isAlive());
            // Equal counts mean the new service registered as many receivers as the old one left
            // behind.
            assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());

            // Taken before the broadcast, so the saved time must be at least this; the default of
            // 0 makes a missing value fail.
            long beforeShutdown = System.currentTimeMillis();
            app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(prefs.getLong("last_shutdown", 0) >= beforeShutdown);
        } finally {
            if (madeSdcard) {
                widgets.delete();
                config.delete();
                sdcard.delete();
            }
        }
    }
}
