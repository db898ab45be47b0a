/*
 * Tests the Activities menu screen on three fronts: what tapping each grid item does, which items
 * the grid enables, and how the service and trailer dialog activities report, block and release
 * activities. The tests seed shared preferences, terminal orders or vehicle details, then start
 * the menu and tap items by designation. They check the blocked preferences, the reports (each
 * read by index as a code plus a parameter string), toasts and started intents. The later tests
 * build the screen directly and call renderMenu page by page to read which items are enabled.
 */
package cz.quanotix.orderkiss.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;

import cz.quanotix.orderkiss.Activities;
import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.PlanPrepravy;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.dialogs.DialogDetailPlatby;
import cz.quanotix.orderkiss.dialogs.DialogNakladka;
import cz.quanotix.orderkiss.dialogs.DialogNaves;
import cz.quanotix.orderkiss.dialogs.DialogServis;
import cz.quanotix.orderkiss.dialogs.DialogTankovani;
import cz.quanotix.orderkiss.dialogs.DialogVykladka;
import cz.quanotix.orderkiss.objects.EDCData;
import cz.quanotix.orderkiss.other.AuxiliaryClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.TreeSet;

/**
 * The activity menu from the launcher: each job once through the grid and the dialogs it opens, then
 * the rules they rest on (enabled items, ending, the service and trailer dialogs).
 */
public class ActivityMenuTest extends ActivityMenuTestBase {

    @Test
    public void waitingIsHeldShownAndReportedAMinuteLater() throws Exception {
        Activities menu = launchMenu();
        // Tapping CEKANI blocks it at once and shows the notice, but sends no report yet.
        tap(menu, "CEKANI");

        assertEquals("CEKANI", prefs.getString("blocked_activity_designation", null));
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.blockedactivity_content);
        assertEquals("Je spuštěna aktivita Čekání\n", notice.getText().toString());
        assertTrue(((TextView) menu.findViewById(R.id.stop_menu_actualactivity)).getText().toString().endsWith(" - Čekání"));
        assertEquals(Collections.emptyList(), reports());

        // Moving the main looper's clock 61 seconds runs what was posted for a minute later. drain
        // then runs the queued background work and what it posts back, after which exactly one
        // CE10 report exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppHost.drain();
        assertEquals(1, reports().size());
        assertReport(0, "CE10", "");
    }

    @Test
    public void endingABreakdownReportsItAndReleasesItThenNothingRuns() throws Exception {
        Activities menu = launchMenu();
        tap(menu, "PORUCHA/NEHODA");
        // Cleared so the later check only sees the sound played when the activity ends.
        players.clear();
        tap(menu, "ZRUSIT_AKTIVITU");

        // Two reports: PX10 from starting the breakdown and PX20 from ending it.
        assertEquals(2, reports().size());
        assertReport(0, "PX10", "");
        assertReport(1, "PX20", "");
        assertFalse(prefs.getBoolean("blocked", true));
        assertEquals("Aktivita Porucha / nehoda byla ukončena.", ShadowToast.getTextOfLatestToast());
        assertTrue(players.stream().anyMatch(player -> player.getSourceResId() == R.raw.notify));
        assertEquals("----", ((TextView) menu.findViewById(R.id.stop_menu_actualactivity)).getText().toString());

        // A second end with nothing running only toasts, so the report count stays at two.
        tap(menu, "ZRUSIT_AKTIVITU");
        assertEquals("Není spuštěna žádná aktivita.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, reports().size());
    }

    @Test
    public void serviceWorkStartsAndEndsThePlannedServiceOrder() throws Exception {
        // The order's number shows up as pS200-1 in both reports, and its base S200 as the plan
        // screen's transport_mask.
        Order order = runningOrder("S200-1", OrderType.SERVICE);
        Activities menu = launchMenu();
        // SERVIS is on the second page, so the grid is moved down first.
        click(menu, R.id.stop_menu_movedown);
        tap(menu, "SERVIS");

        assertEquals("SERVIS", prefs.getString("blocked_activity_designation", null));
        assertReport(0, "SP10", "pS200-1;");
        // Starting the work sets the order's functional state on the terminal. Ending it marks the
        // order technically FINISHED.
        assertEquals(FunctionalOrderState.STARTED_WORK, terminal.orders.getOrder(order.id).orderState.functionalOrderState);

        tap(menu, "ZRUSIT_AKTIVITU");
        assertReport(1, "SP20", "pS200-1;");
        assertEquals(TechnicalOrderState.FINISHED, terminal.orders.getOrder(order.id).orderState.technicalOrderState);
        assertFalse(prefs.getBoolean("blocked", true));
        // Ending the service work opens PlanPrepravy in mode 1 for the same transport.
        Intent plan = started(PlanPrepravy.class);
        assertEquals("S200", plan.getStringExtra("transport_mask"));
        assertEquals(1, plan.getIntExtra("mode", 0));
    }

    @Test
    public void serviceDuringAServiceDriveIsPaidByCard() throws Exception {
        // With other_order set (type 0, number SJ7) and no running order, SERVIS opens
        // DialogServis and reports SR10 instead of SP10.
        prefs.edit().putBoolean("other_order", true).putInt("other_order_type", 0).putString("other_order_number", "SJ7").commit();
        Activities menu = launchMenu();
        click(menu, R.id.stop_menu_movedown);
        tap(menu, "SERVIS");

        Activity servis = open(DialogServis.class);
        assertReport(0, "SR10", "");
        assertEquals("SERVIS", prefs.getString("blocked_activity_designation", null));
        type(servis, R.id.uni_dialog_bigdescription_text, "Pneuservis Zlín");
        click(servis, R.id.uni_dialog_bigdescription_next);
        click(servis, R.id.uni_dialog_2but_positive_button);
        // Name, next, confirm, then the third of three buttons, which asks for DialogDetailPlatby
        // to be started.
        click(servis, R.id.uni_dialog_3but_third);

        Intent asked = started(DialogDetailPlatby.class);
        Activity platba = AppHost.start(asked);
        click(platba, R.id.uni_dialog_2but_positive_button);
        type(platba, R.id.uni_dialog_smalltext_text, "F-123");
        click(platba, R.id.uni_dialog_smalltext_next);
        type(platba, R.id.uni_dialog_smalltext_text, "1500.5");
        click(platba, R.id.uni_dialog_smalltext_next);
        click(platba, R.id.uni_dialog_2but_positive_button);
        // The payment screen's result is not passed back by itself here, so it is handed to
        // DialogServis as onActivityResult would receive it.
        shadowOf(servis).receiveResult(asked, shadowOf(platba).getResultCode(), shadowOf(platba).getResultIntent());
        AppHost.drain();

        // Each field is a one-letter key, its value and a semicolon. S carries the typed service
        // name, D the F-123 typed in the payment screen, and A the amount 1500.5.
        assertReport(1, "SR20", "SPneuservis Zlín;jHoKa;JVI;DF-123;A1500.5;CCZK;");
        assertFalse(prefs.getBoolean("blocked", true));
        assertTrue(servis.isFinishing());
    }

    @Test
    public void trailerIsConnectedThenDisconnectedFromTheRememberedOnes() throws Exception {
        Activities menu = launchMenu();
        click(menu, R.id.stop_menu_movedown);
        tap(menu, "PRIPOJENI_NAVESU");
        Activity naves = open(DialogNaves.class);
        // Typed with a space; the list entry and reports below show it kept as 1AB234.
        type(naves, R.id.uni_dialog_smalltext_text, "1AB 234");
        click(naves, R.id.uni_dialog_smalltext_next);

        tap(menu, "ODPOJENI_NAVESU");
        naves = open(DialogNaves.class);
        ListView list = naves.findViewById(R.id.uni_dialog_onlylist_list);
        // Disconnecting lists the one remembered trailer plus a final entry for another trailer.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Jiný návěs", list.getAdapter().getItem(1));
        // Choosing the first entry fills the number field with the remembered value.
        list.performItemClick(null, 0, 0);
        assertEquals("1AB234", ((EditText) naves.findViewById(R.id.uni_dialog_smalltext_text)).getText().toString());
        click(naves, R.id.uni_dialog_smalltext_next);

        assertEquals(4, reports().size());
        assertReport(0, "PN10", "");
        assertReport(1, "PN20", "n1AB234;");
        assertReport(2, "ON10", "");
        assertReport(3, "ON20", "n1AB234;");
        // After disconnecting, NAVESY1 is left as an empty set rather than removed.
        assertEquals(Collections.emptySet(), prefs.getStringSet("NAVESY1", null));
        assertFalse(prefs.getBoolean("blocked", true));
    }

    @Test
    public void loadingAndRefuellingOpenTheirDialogsWithOrderAndVehicle() throws Exception {
        // The vehicle's registration is what the loading dialog receives as SPZ.
        terminal.vehicleDetails.setVehicleDetails("2Z3 4567", "Tahač 12");
        runningOrder("N300-2", OrderType.PICKUP);
        Activities menu = launchMenu();

        tap(menu, "NAKLADKA");
        Intent nakladka = started(DialogNakladka.class);
        assertEquals("N300-2", nakladka.getStringExtra("ORDER_NUMBER"));
        assertEquals("2Z3 4567", nakladka.getStringExtra("SPZ"));

        tap(menu, "TANKOVANI");
        assertTrue(started(DialogTankovani.class) != null);
    }

    @Test
    public void pagesMoveUpAndDownAndADisabledItemRefuses() throws Exception {
        Activities menu = launchMenu();
        Button up = menu.findViewById(R.id.stop_menu_moveup);
        Button down = menu.findViewById(R.id.stop_menu_movedown);
        // The first page in grid order; ZRUSIT_AKTIVITU is the last cell of both pages.
        String first = "NAKLADKA DOPRAVNI_ZACPA VYKLADKA TANKOVANI ODPOCINEK PORUCHA/NEHODA CEKANI ZRUSIT_AKTIVITU";
        assertEquals(first, items(menu));
        assertFalse(up.isEnabled());
        tap(menu, "NAKLADKA");
        // With no running order NAKLADKA is disabled, and tapping a disabled item toasts
        // NO_PERMISSION.
        assertEquals(NO_PERMISSION, ShadowToast.getTextOfLatestToast());

        click(menu, R.id.stop_menu_movedown);
        assertEquals("PRIPOJENI_NAVESU SERVIS ODPOJENI_NAVESU GRID_SPACE GRID_SPACE GRID_SPACE GRID_SPACE ZRUSIT_AKTIVITU", items(menu));
        assertTrue(up.isEnabled());
        assertFalse(down.isEnabled());
        // Reset, so the next check can only pass on a toast from the GRID_SPACE tap, not on the
        // earlier identical one.
        ShadowToast.reset();
        tap(menu, "GRID_SPACE");
        assertEquals(NO_PERMISSION, ShadowToast.getTextOfLatestToast());

        click(menu, R.id.stop_menu_moveup);
        assertEquals(first, items(menu));
        // Paging and refused taps send no reports.
        assertEquals(Collections.emptyList(), reports());
    }

    private static final String NO_PERMISSION = "Na spuštění této aktivity nemáte oprávnění.";

    // --- rules ---

    private Activities screen() throws Exception {
        // Built directly instead of through the launcher, then drained so the work started while
        // the screen comes up has finished.
        Activities screen = Robolectric.buildActivity(Activities.class).setup().get();
        AppHost.drain();
        return screen;
    }

    private void block(String designation) {
        // Sets the three preferences that together mark an activity as running; the activity and
        // its designation get the same string.
        prefs.edit().putBoolean("blocked", true).putString("blocked_activity", designation)
                .putString("blocked_activity_designation", designation).commit();
    }

    /** The items of both pages the grid enables for this active order. */
    private String enabled(Activities screen, Order activeOrder) {
        // A TreeSet sorts the designations and keeps each once across both pages, which is why the
        // expected strings are alphabetical and not in grid order.
        TreeSet<String> enabled = new TreeSet<>();
        for (int page = 1; page <= 2; page++) {
            // rendered is read right after each renderMenu call, for the page just drawn.
            screen.renderMenu(AuxiliaryClass.getMenuList(screen, page), activeOrder);
            screen.rendered.forEach(item -> {
                if (item.isEnabled()) {
                    enabled.add(item.getDesignation());
                }
            });
        }
        return String.join(" ", enabled);
    }

    private static void answer(int button) throws Exception {
        // Presses a button of the newest alert dialog, then drains so the work it starts has
        // finished.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppHost.drain();
    }

    @Test
    public void itemsAreEnabledByBlockTransportOrderAndTachograph() throws Exception {
        Activities screen = screen();
        // No order, no block, no tachograph: every item except NAKLADKA, VYKLADKA, SERVIS,
        // GRID_SPACE and ZRUSIT_AKTIVITU.
        assertEquals("CEKANI DOPRAVNI_ZACPA ODPOCINEK ODPOJENI_NAVESU PORUCHA/NEHODA PRIPOJENI_NAVESU TANKOVANI", enabled(screen, null));

        Order order = new Order(Version.CURRENT);
        order.type = OrderType.PICKUP;
        prefs.edit().putString("active_transportation", "T100").commit();
        // A pickup order with an active transport adds NAKLADKA and drops PORUCHA/NEHODA. A
        // service order swaps NAKLADKA for SERVIS.
        assertEquals("CEKANI DOPRAVNI_ZACPA NAKLADKA ODPOCINEK ODPOJENI_NAVESU PRIPOJENI_NAVESU TANKOVANI", enabled(screen, order));
        order.type = OrderType.SERVICE;
        assertEquals("CEKANI DOPRAVNI_ZACPA ODPOCINEK ODPOJENI_NAVESU PRIPOJENI_NAVESU SERVIS TANKOVANI", enabled(screen, order));

        // A paused transport leaves only rest, breakdown and the two trailer items.
        prefs.edit().remove("active_transportation").putStringSet("PAUSED_TRANSPORTS", Collections.singleton("T100")).commit();
        assertEquals("ODPOCINEK ODPOJENI_NAVESU PORUCHA/NEHODA PRIPOJENI_NAVESU", enabled(screen, null));

        // other_order of type 1 enables NAKLADKA, VYKLADKA and SERVIS without any order object,
        // and drops PORUCHA/NEHODA.
        prefs.edit().remove("PAUSED_TRANSPORTS").putBoolean("other_order", true).putInt("other_order_type", 1).commit();
        assertEquals("CEKANI DOPRAVNI_ZACPA NAKLADKA ODPOCINEK ODPOJENI_NAVESU PRIPOJENI_NAVESU SERVIS TANKOVANI VYKLADKA",
                enabled(screen, null));
        prefs.edit().remove("other_order").commit();

        // A blocked ODPOCINEK leaves only ending. A blocked PRIPOJENI_NAVESU stays enabled beside
        // ending. A blocked JIZDA leaves only DOPRAVNI_ZACPA, without ending.
        block("ODPOCINEK");
        assertEquals("ZRUSIT_AKTIVITU", enabled(screen, null));
        block("PRIPOJENI_NAVESU");
        assertEquals("PRIPOJENI_NAVESU ZRUSIT_AKTIVITU", enabled(screen, null));
        block("JIZDA");
        assertEquals("DOPRAVNI_ZACPA", enabled(screen, null));

        // With a tachograph configured and before edcData is set here, nothing is enabled. Each
        // driver-1 activity below then enables its own set.
        prefs.edit().putBoolean("blocked", false).putString("TACHO", "VDO").commit();
        assertEquals("", enabled(screen, null));
        APIService.edcData = new EDCData();
        APIService.edcData.setDriver1(EDCData.Activity.Rest);
        assertEquals("ODPOCINEK", enabled(screen, null));
        APIService.edcData.setDriver1(EDCData.Activity.Available);
        assertEquals("CEKANI", enabled(screen, null));
        APIService.edcData.setDriver1(EDCData.Activity.Work);
        // Work gives the unblocked set without CEKANI and ODPOCINEK.
        assertEquals("DOPRAVNI_ZACPA ODPOJENI_NAVESU PORUCHA/NEHODA PRIPOJENI_NAVESU TANKOVANI", enabled(screen, null));
    }

    @Test
    public void endingTheDriveIsRefusedAndADialogActivityOpensItsDialogAgain() throws Exception {
        Activities screen = screen();
        block("JIZDA");
        tap(screen, "ZRUSIT_AKTIVITU");
        // JIZDA cannot be ended here: a toast appears and the block stays as it was.
        assertEquals("Aktivitu Jízda nelze z tohoto menu ukončit.", ShadowToast.getTextOfLatestToast());
        assertEquals("JIZDA", prefs.getString("blocked_activity_designation", null));

        block("PRIPOJENI_NAVESU");
        tap(screen, "ZRUSIT_AKTIVITU");
        // Ending an activity that runs in a dialog reopens that dialog. Here ODPOJENI is false,
        // whereas true blocks ODPOJENI_NAVESU in the last test.
        assertFalse(started(DialogNaves.class).getBooleanExtra("ODPOJENI", true));
        block("TANKOVANI");
        tap(screen, "ZRUSIT_AKTIVITU");
        assertTrue(started(DialogTankovani.class) != null);
        block("VYKLADKA");
        tap(screen, "ZRUSIT_AKTIVITU");
        Intent vykladka = started(DialogVykladka.class);
        // With no order and no vehicle details, the unloading dialog gets no order number and
        // UNKNOWN as SPZ.
        assertNull(vykladka.getStringExtra("ORDER_NUMBER"));
        assertEquals("UNKNOWN", vykladka.getStringExtra("SPZ"));

        block("SERVIS");
        prefs.edit().putBoolean("other_order", true).commit();
        tap(screen, "ZRUSIT_AKTIVITU");
        Activity servis = open(DialogServis.class);
        assertTrue(servis.findViewById(R.id.uni_dialog_bigdescription_text).isShown());
        // The service dialog returns on its text step, and no report is sent, unlike a first
        // opening, which reports SR10.
        assertEquals("reopened, not started again", Collections.emptyList(), reports());
    }

    @Test
    public void serviceWorkOnAnOrderThatDoesNotAllowItIsReportedButNotSet() throws Exception {
        // The allowed states hold only STARTED. SP10 is still reported and the activity stays
        // blocked, but the order is left without a functional state.
        Order order = runningOrder("S200-1", OrderType.SERVICE, FunctionalOrderState.STARTED);
        Activities screen = screen();
        click(screen, R.id.stop_menu_movedown);
        tap(screen, "SERVIS");

        assertEquals("Nelze nastavit stav příkazu.", ShadowToast.getTextOfLatestToast());
        assertReport(0, "SP10", "pS200-1;");
        assertNull(terminal.orders.getOrder(order.id).orderState.functionalOrderState);
        assertTrue(prefs.getBoolean("blocked", false));
    }

    @Test
    public void serviceReportNeedsANameAndIsPaidOrCancelled() throws Exception {
        // Started without the menu. Its start report takes index 0, so the end report is read at
        // index 1.
        Activity servis = AppHost.start(new Intent(app, DialogServis.class));
        click(servis, R.id.uni_dialog_bigdescription_next);
        assertEquals("Zadejte název servisu", ShadowToast.getTextOfLatestToast());
        type(servis, R.id.uni_dialog_bigdescription_text, "Autoservis");
        click(servis, R.id.uni_dialog_bigdescription_next);
        // not done yet: "Dokonči servis", OK, asked again
        click(servis, R.id.uni_dialog_2but_negative_button);
        click(servis, R.id.uni_dialog_2but_positive_button);
        click(servis, R.id.uni_dialog_2but_positive_button);
        // The second of the three buttons ends without the payment screen, so the report carries
        // only the name and the choice.
        click(servis, R.id.uni_dialog_3but_second);
        assertReport(1, "SR20", "SAutoservis;jJinaFA;");
        assertFalse(prefs.getBoolean("blocked", true));

        servis = AppHost.start(new Intent(app, DialogServis.class));
        // Cancelling asks first. Confirming reports SR50 at index 3, after the second opening's
        // own report at index 2.
        click(servis, R.id.uni_dialog_bigdescription_storno);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertReport(3, "SR50", "");
        assertFalse(prefs.getBoolean("blocked", true));
        assertTrue(servis.isFinishing());
    }

    @Test
    public void theBackKeyAsksBeforeTheServiceReportIsCancelled() throws Exception {
        Activity servis = AppHost.start(new Intent(app, DialogServis.class));
        type(servis, R.id.uni_dialog_bigdescription_text, "Autoservis");
        click(servis, R.id.uni_dialog_bigdescription_next);
        // Key down and key up are both sent, as a real back press is, then drain lets the
        // confirmation dialog appear.
        servis.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        servis.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.drain();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertReport(1, "SR50", "");
        assertFalse(prefs.getBoolean("blocked", true));
        assertTrue(servis.isFinishing());
    }

    @Test
    public void trailerNeedsANumberAndACancelIsReported() throws Exception {
        // With ODPOJENI true, the dialog blocks ODPOJENI_NAVESU as soon as it starts.
        Activity naves = AppHost.start(new Intent(app, DialogNaves.class).putExtra("ODPOJENI", true));
        assertEquals("ODPOJENI_NAVESU", prefs.getString("blocked_activity_designation", null));
        click(naves, R.id.uni_dialog_smalltext_next);
        assertEquals("Zadejte číslo návěsu", ShadowToast.getTextOfLatestToast());

        click(naves, R.id.uni_dialog_smalltext_storno);
        // The negative answer keeps the dialog open and reports nothing; only the positive one
        // cancels, giving ON50.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(naves.isFinishing());
        click(naves, R.id.uni_dialog_smalltext_storno);
        answer(DialogInterface.BUTTON_POSITIVE);

        assertReport(0, "ON10", "");
        assertReport(1, "ON50", "");
        assertFalse(prefs.getBoolean("blocked", true));
        assertTrue(naves.isFinishing());
    }
}
