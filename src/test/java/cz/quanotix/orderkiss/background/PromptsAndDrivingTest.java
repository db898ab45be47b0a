/*
 * Drives the service's prompts and driving detection by feeding vehicle speed and distance to the
 * terminal, then checks which dialogs were asked to open, which sounds played, what the
 * preferences hold and which status texts went out. Movement counts only after it has lasted about
 * 6 s, and several throttles run on static timestamps, so the tests set those fields back directly
 * instead of waiting. Each reminder test depends on one activity being blocked first through
 * BridgeConn.blockActivity.
 */
package cz.quanotix.orderkiss.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.ZacatekPrepravy;
import cz.quanotix.orderkiss.dialogs.DialogDokonceteAktivitu;
import cz.quanotix.orderkiss.dialogs.DialogTankovani;
import cz.quanotix.orderkiss.dialogs.DialogZadejteAktivitu;
import cz.quanotix.orderkiss.dialogs.DialogZadejteDuvodJizdy;
import cz.quanotix.orderkiss.other.BridgeConn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class PromptsAndDrivingTest extends ServiceTestBase {

    @Test
    public void idleMinuteWithAScreenInFrontPromptsForAnActivityUntilDriving() throws Exception {
        // the nag thread's clock: the last prompt was just now
        ReflectionHelpers.setStaticField(APIService.class, "lastNotifyShow", System.currentTimeMillis());
        // Right after a prompt, with lastNotifyShow set to now, one second passes without any
        // activity prompt.
        startService(true);
        Thread.sleep(1000);
        assertTrue(opened(DialogZadejteAktivitu.class).isEmpty());

        // a minute later
        ReflectionHelpers.setStaticField(APIService.class, "lastNotifyShow", System.currentTimeMillis() - 60_000);
        // With lastNotifyShow a minute old, the prompt opens, plays R.raw.notify and records its
        // time in ADMONISH_START.
        waitFor("the prompt", () -> !opened(DialogZadejteAktivitu.class).isEmpty(), 10);
        long admonished = prefs.getLong("ADMONISH_START", -1);
        assertTrue(admonished > 0);
        assertEquals(List.of(R.raw.notify), sounds());

        // The prompt is built from the intent the service started, so the test can see it finish.
        ActivityController<DialogZadejteAktivitu> prompt =
                Robolectric.buildActivity(DialogZadejteAktivitu.class, opened(DialogZadejteAktivitu.class).get(0)).setup();
        // The first speed only marks the vehicle as moving; moving isVehicleMovingLastChange 6 s
        // back makes the next update count as sustained driving.
        terminal.vehicleStatus.setSpeed(50);
        drain();
        BridgeConn.isVehicleMovingLastChange -= 6_000;
        terminal.vehicleStatus.setSpeed(51);
        drain();
        // Driving closes the prompt and blocks "JIZDA", dated from the prompt's start, not from
        // when the vehicle moved.
        assertTrue(prompt.get().isFinishing());
        assertEquals("JIZDA", prefs.getString("blocked_activity_designation", null));
        assertEquals(admonished, prefs.getLong("blocked_time", 0));
        prompt.destroy();
    }

    @Test
    public void drivingIsHeldReportedAndAskedForItsReason() throws Exception {
        startService(false);
        // the last drive-reason prompt was over a minute ago
        APIService.lastDriveReasonPrompt = System.currentTimeMillis() - 61_000;
        terminal.vehicleStatus.setSpeed(4);
        drain();
        // One speed update is not enough to block anything.
        assertFalse(prefs.getBoolean("blocked", false));
        // still moving 6 s later
        BridgeConn.isVehicleMovingLastChange -= 6_000;
        terminal.vehicleStatus.setSpeed(5);
        drain();
        assertEquals("JIZDA", prefs.getString("blocked_activity_designation", null));
        Intent reason = opened(DialogZadejteDuvodJizdy.class).get(0);
        // The extra is false because no activity dialog is showing.
        assertFalse(reason.getBooleanExtra("isAnyActivityDialogShowing", true));
        assertEquals(List.of(R.raw.notify2), sounds());
        // The "JI10" start is held for a minute before it goes out, as with the other delayed
        // starts.
        assertTrue(statusTexts().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        drain();
        assertTrue(statusTexts().get(0).startsWith("#KISS:JI10;"));

        ActivityController<DialogZadejteDuvodJizdy> dialog = Robolectric.buildActivity(DialogZadejteDuvodJizdy.class, reason).setup();
        // This button asks for ZacatekPrepravy.
        dialog.get().findViewById(R.id.dialog_vystraha_preprava).performClick();
        assertEquals(1, opened(ZacatekPrepravy.class).size());
        dialog.destroy();

        // it stops 6 s after its last move, five minutes after the last prompt, refuelling dialog open
        APIService.lastVehicleMove = System.currentTimeMillis() - 6_000;
        APIService.lastDriveReasonPrompt = System.currentTimeMillis() - 301_000;
        // The refuelling flag is static, so finally clears it, and later tests do not see it set.
        DialogTankovani.isShowing = true;
        try {
            terminal.vehicleStatus.setSpeed(3);
            drain();
        } finally {
            DialogTankovani.isShowing = false;
        }
        assertFalse(prefs.getBoolean("blocked", true));
        assertTrue(statusTexts().get(1).startsWith("#KISS:JI20;"));
        // Stopping unblocks, sends "JI20" and asks for the reason again, this time with the extra
        // true because the refuelling dialog counts as showing.
        assertTrue(opened(DialogZadejteDuvodJizdy.class).get(1).getBooleanExtra("isAnyActivityDialogShowing", false));
    }

    @Test
    public void drivingOffDuringALoadingRemindsOncePerMinute() throws Exception {
        // A loading must be blocked for a reminder to be possible.
        BridgeConn.blockActivity(app, "Nakládka", "NAKLADKA");
        startService(false);
        // standing at the odometer's 250 km, then off at 40 km/h
        terminal.vehicleStatus.setSpeed(0);
        terminal.vehicleStatus.addDistance(250_000);
        terminal.vehicleStatus.setSpeed(40);
        // 450 m of driving is still under the distance limit, so no reminder opens yet.
        terminal.vehicleStatus.addDistance(450);
        drain();
        assertTrue(opened(DialogDokonceteAktivitu.class).isEmpty());

        // Two more 100 m steps take the drive past the limit, and exactly one reminder opens with
        // R.raw.notify2.
        terminal.vehicleStatus.addDistance(100);
        terminal.vehicleStatus.addDistance(100);
        drain();
        assertEquals(1, opened(DialogDokonceteAktivitu.class).size());
        assertTrue(sounds().contains(R.raw.notify2));
    }

    @Test
    public void trafficJamIsCancelledAfterThreeKilometres() throws Exception {
        // as the activity menu starts a traffic jam
        BridgeConn.blockActivity(app, "Dopravní zácpa", "DOPRAVNI_ZACPA");
        // Resets the stop watchdog before the traffic-jam activity is watched.
        APIService.resetStopWatchdog();
        startService(false);
        terminal.vehicleStatus.addDistance(100_000);
        // 2.9 km past the 100 km mark, the traffic jam is still blocked.
        terminal.vehicleStatus.addDistance(2_900);
        drain();
        assertTrue(prefs.getBoolean("blocked", false));

        // At 3.1 km the jam is unblocked, "DZ50" is sent and the distance toast shows.
        terminal.vehicleStatus.addDistance(200);
        drain();
        assertFalse(prefs.getBoolean("blocked", true));
        assertTrue(statusTexts().get(0).startsWith("#KISS:DZ50;"));
        assertEquals(app.getString(R.string.DP_ZRUSENA_VZDALENOST), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyStationaryActivitiesAreRemindedPastTheLimits() throws Exception {
        startService(false);
        // Every designation is tried at 501 m and speed 36, just past both limits, as checked
        // below.
        String[] designations = {"PORUCHA/NEHODA", "NAKLADKA", "VYKLADKA", "TANKOVANI", "PRIPOJENI_NAVESU",
                "ODPOJENI_NAVESU", "JIZDA", "ODPOCINEK", "CEKANI", "DOPRAVNI_ZACPA", "SERVIS"};
        StringBuilder reminded = new StringBuilder();
        for (String designation : designations) {
            BridgeConn.blockActivity(app, designation, designation);
            if (remindsAt(501, 36)) {
                reminded.append(designation).append(' ');
            }
        }
        // Only the six stationary activities remind; driving, rest, waiting, traffic jam and
        // service do not.
        assertEquals("PORUCHA/NEHODA NAKLADKA VYKLADKA TANKOVANI PRIPOJENI_NAVESU ODPOJENI_NAVESU ", reminded.toString());

        BridgeConn.blockActivity(app, "Nakládka", "NAKLADKA");
        // 500 m or speed 35 are not enough, and with nothing blocked there is no reminder at all.
        assertFalse(remindsAt(500, 36));
        assertFalse(remindsAt(501, 35));
        BridgeConn.unblockActivity(app);
        assertFalse(remindsAt(501, 36));
    }

    /**
     * Clears lastActivityCaution so the one-reminder-per-minute throttle cannot hide a reminder.
     * It then sets the distance and top speed directly, calls distanceFromLastStopChanged, and
     * reports whether a new DialogDokonceteAktivitu start was asked for.
     */
    private boolean remindsAt(long metresFromStop, double maxSpeed) {
        int before = opened(DialogDokonceteAktivitu.class).size();
        ReflectionHelpers.setField(service, "lastActivityCaution", 0L);
        APIService.distanceFromLastStop = metresFromStop;
        service.maxReachedSpeed = maxSpeed;
        service.distanceFromLastStopChanged();
        return opened(DialogDokonceteAktivitu.class).size() > before;
    }
}
