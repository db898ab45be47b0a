package cz.quanotix.orderkiss.transport;

import static com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType.*;
import static com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;

import cz.quanotix.orderkiss.Activities;
import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.MenuHlaseni;
import cz.quanotix.orderkiss.PlanPrepravy;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.ZacatekPrepravy;
import cz.quanotix.orderkiss.dialogs.DialogJinaJizda;
import cz.quanotix.orderkiss.dialogs.DialogNakladka;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The transport jobs as a driver does them, from the app's start on the terminal stand-in. */
public class TransportJobsTest extends TransportTestBase {

    /**
     * Only meaningful on the main menu activity, whose grid positions are the START, END and PAUSE
     * constants used with tap.
     */
    private static GridView grid(Activity menu) {
        return (GridView) menu.findViewById(R.id.menu_hlaseni_grid);
    }

    /**
     * Looks up a list by id on any screen, so the same helper serves the transport list and the
     * plan.
     */
    private static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    @Test
    public void startTransportListsTransportsByEarliestArrivalAndOpensThePlan() throws Exception {
        // Four orders in three transports, grouped by the part before the last dash. By the
        // earliest arrival of unfinished orders, T100 comes first (1 000 000), then T200 (2 000
        // 000). T300's only order is finished, so it sorts last although its 500 000 is the
        // smallest.
        order("T100-2", DELIVERY, 3_000_000L, RECEIVED);
        order("T100-1", PICKUP, 1_000_000L, RECEIVED);
        order("T200-1", PICKUP, 2_000_000L, RECEIVED);
        order("T300-1", PICKUP, 500_000L, FINISHED);

        Activity menu = AppHost.launch();
        tap(grid(menu), START);
        Activity transports = AppHost.follow(menu);
        assertTrue(transports instanceof ZacatekPrepravy);

        ListView rows = list(transports, R.id.zacatek_prepravy_list);
        // One row per transport base, not one per order: four orders give three rows.
        assertEquals(3, rows.getChildCount());
        View first = rows.getChildAt(0);
        // The header counts both T100 orders, and the detail lines list T100-1 before T100-2 even
        // though T100-2 was dispatched first.
        assertEquals("T100 - Nezačato, 2 příkazy", text(first, R.id.zacatek_prepravy_tile_h1));
        assertTrue(text(first, R.id.zacatek_prepravy_tile_h2).endsWith("Cíl T100-1, Popis T100-1"));
        assertTrue(text(first, R.id.zacatek_prepravy_tile_h3).endsWith("Cíl T100-2, Popis T100-2"));
        assertEquals("T200 - Nezačato, 1 příkaz", text(rows.getChildAt(1), R.id.zacatek_prepravy_tile_h1));
        // A transport with only finished orders has no arrival to wait for and comes last.
        assertEquals("T300 - Vyřízeno, 1 příkaz", text(rows.getChildAt(2), R.id.zacatek_prepravy_tile_h1));

        // The first row is startable, so the plan opens with the base as transport_mask, mode 1
        // and canStart true.
        tap(rows, 0);
        Activity plan = AppHost.follow(transports);
        assertTrue(plan instanceof PlanPrepravy);
        assertEquals("T100", plan.getIntent().getStringExtra("transport_mask"));
        assertEquals(1, plan.getIntent().getIntExtra("mode", 0));
        assertTrue(plan.getIntent().getBooleanExtra("canStart", false));
    }

    @Test
    public void startingAnOrderFromThePlanActivatesItAndStartsTheTransport() throws Exception {
        // T100-10 has no planned arrival and lands in the plan's second row, below T100-2.
        order("T100-10", DELIVERY, null, RECEIVED);
        Order first = order("T100-2", PICKUP, 1_000_000L, RECEIVED);

        Activity menu = AppHost.launch();
        tap(grid(menu), START);
        Activity transports = AppHost.follow(menu);
        tap(list(transports, R.id.zacatek_prepravy_list), 0);
        Activity plan = AppHost.follow(transports);

        ListView rows = list(plan, R.id.plan_prepravy_list);
        assertEquals(2, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals("NAKLÁDKA", text(row, R.id.plan_prepravy_tile_type));
        assertEquals("Nezačato", text(row, R.id.plan_prepravy_tile_status));
        assertTrue(text(row, R.id.plan_prepravy_tile_line1).endsWith(" Cíl T100-2"));
        // The second line joins the suffix after the last dash, here 2, with the order's
        // description.
        assertEquals("2 - Popis T100-2", text(row, R.id.plan_prepravy_tile_line2));
        // With no planned arrival, the date and time print as dashes before the destination.
        assertEquals("- - . - - . - -:- - Cíl T100-10", text(rows.getChildAt(1), R.id.plan_prepravy_tile_line1));

        // Pressing the row's icon starts that order. The order becomes ACTIVE, one PP10 report
        // carries the base as ;pT100;, active_transportation holds the base, and the app sends the
        // user to the home screen.
        row.findViewById(R.id.plan_prepravy_tile_icon).performClick();
        AppHost.drain();

        assertEquals(ACTIVE, stateOf(first));
        assertTrue(report("PP10").contains(";pT100;"));
        assertEquals("T100", prefs.getString("active_transportation", null));
        // The home intent is read from the application's started activities, because it leaves the
        // app's own screens.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void resumingAPausedTransportFromItsPlanReportsTheResume() throws Exception {
        // The paused set is seeded before launch. T100's arrival, 2 000 000, is later than T200's
        // 1 000 000, so the paused transport is row 1.
        prefs.edit().putStringSet("PAUSED_TRANSPORTS", Collections.singleton("T100")).commit();
        Order suspended = order("T100-1", PICKUP, 2_000_000L, SUSPENDED);
        order("T200-1", PICKUP, 1_000_000L, RECEIVED);

        Activity menu = AppHost.launch();
        tap(grid(menu), START);
        Activity transports = AppHost.follow(menu);
        ListView rows = list(transports, R.id.zacatek_prepravy_list);
        assertEquals("T100 - Přerušeno, 1 příkaz", text(rows.getChildAt(1), R.id.zacatek_prepravy_tile_h1));
        tap(rows, 1);
        Activity plan = AppHost.follow(transports);
        // The resume button is shown only on a paused transport's plan and is hidden again once
        // resuming succeeds.
        View resume = plan.findViewById(R.id.plan_prepravy_zahajit);
        assertEquals(View.VISIBLE, resume.getVisibility());

        // Resuming moves the base from PAUSED_TRANSPORTS to active_transportation and sends PP40,
        // but leaves the suspended order SUSPENDED.
        click(plan, R.id.plan_prepravy_zahajit);

        assertEquals("Přeprava T100 byla aktivována.", ShadowToast.getTextOfLatestToast());
        assertTrue(report("PP40").contains(";pT100;"));
        assertEquals("T100", prefs.getString("active_transportation", null));
        assertTrue(prefs.getStringSet("PAUSED_TRANSPORTS", null).isEmpty());
        assertEquals(View.INVISIBLE, resume.getVisibility());
        assertEquals(SUSPENDED, stateOf(suspended));
    }

    @Test
    public void pausingTheTransportSuspendsItsActiveOrder() throws Exception {
        // The base itself contains a dash. T-100-1 splits at its last dash into T-100, which
        // matches the active_transportation value.
        prefs.edit().putString("active_transportation", "T-100").commit();
        Order active = order("T-100-1", PICKUP, 1_000_000L, ACTIVE);

        Activity menu = AppHost.launch();
        // Pausing asks first; only the positive button of the two-button dialog goes on to
        // suspend.
        tap(grid(menu), PAUSE);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Opravdu chcete přerušit přepravu?", text(confirm.getWindow().getDecorView(), R.id.uni_dialog_2but_subtitle));
        confirm.findViewById(R.id.uni_dialog_2but_positive_button).performClick();
        AppHost.drain();

        // One confirmed pause sends PP30, clears the active transport, adds its base to the paused
        // set, suspends its active order and changes the menu header.
        assertTrue(report("PP30").contains(";pT-100;"));
        assertFalse(prefs.contains("active_transportation"));
        assertEquals(Collections.singleton("T-100"), prefs.getStringSet("PAUSED_TRANSPORTS", null));
        assertEquals(SUSPENDED, stateOf(active));
        assertEquals("PŘERUŠENÁ PŘEPRAVA", text(menu.getWindow().getDecorView(), R.id.menu_hlaseni_actual_command));
    }

    @Test
    public void endingAFinishedTransportDeletesItsOrdersAndReportsTheEnd() throws Exception {
        // Item data stored under the order's number is seeded so the test can check that ending
        // the transport removes it too.
        prefs.edit().putString("active_transportation", "T-100")
                .putString("ORDERKISS-ITEMS-DATA:T-100-1", "{}").commit();
        Order finished = order("T-100-1", PICKUP, 1_000_000L, FINISHED);
        Order cancelled = order("T-100-2", DELIVERY, 2_000_000L, CANCELLED);
        // An order of another transport, which must survive the end of T-100.
        Order other = order("T200-1", PICKUP, 3_000_000L, RECEIVED);

        Activity menu = AppHost.launch();
        // With no unfinished orders left, END opens the end dialog titled with the active base
        // instead of refusing.
        tap(grid(menu), END);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Konec přepravy T-100", text(confirm.getWindow().getDecorView(), R.id.dialog_jina_jizda_konec_nadpis));
        confirm.findViewById(R.id.dialog_jina_jizda_konec_ukoncit).performClick();
        AppHost.drain();

        // Both the finished and the cancelled order of T-100 are deleted from the terminal, while
        // T200's order stays.
        assertNull(terminal.orders.getOrder(finished.id));
        assertNull(terminal.orders.getOrder(cancelled.id));
        assertNotNull(terminal.orders.getOrder(other.id));
        assertFalse(prefs.contains("ORDERKISS-ITEMS-DATA:T-100-1"));
        assertTrue(report("PP20").contains(";pT-100;"));
        assertFalse(prefs.contains("active_transportation"));
    }

    @Test
    public void otherDriveFromTheTransportListStartsAnUnplannedTransport() throws Exception {
        // No orders and no active transport, so the other-drive button starts enabled.
        Activity menu = AppHost.launch();
        tap(grid(menu), START);
        Activity transports = AppHost.follow(menu);
        assertTrue(transports.findViewById(R.id.zacatek_prepravy_jina_jizda).isEnabled());
        click(transports, R.id.zacatek_prepravy_jina_jizda);
        Activity other = AppHost.follow(transports);
        assertTrue(other instanceof DialogJinaJizda);

        // The negative button picks the drive kind reported as NP; the positive one picks the
        // service drive reported as SJ.
        click(other, R.id.uni_dialog_2but_negative_button);
        ((EditText) other.findViewById(R.id.uni_dialog_smalltext_text)).setText("NP-77");
        click(other, R.id.uni_dialog_smalltext_next);

        // Entering a number and going on closes the dialog, sends NP10 with that number and sets
        // other_order.
        assertTrue(other.isFinishing());
        assertTrue(report("NP10").contains(";pNP-77;"));
        assertTrue(prefs.getBoolean("other_order", false));
        // Pausing and resuming the list makes it re-read its state; with an other drive running,
        // the button is then disabled.
        new Instrumentation().callActivityOnPause(transports);
        new Instrumentation().callActivityOnResume(transports);
        assertFalse(transports.findViewById(R.id.zacatek_prepravy_jina_jizda).isEnabled());

        ((ZacatekPrepravy) transports).zacatekPrepravyHome(null);
        Activity home = AppHost.follow(transports);
        assertEquals("Neplánovaná přeprava", text(home.getWindow().getDecorView(), R.id.menu_hlaseni_actual_command));

        ((MenuHlaseni) home).hlaseniMenuAktivity(null);
        Activity activities = AppHost.follow(home);
        assertTrue(activities instanceof Activities);
        tap((GridView) activities.findViewById(R.id.stop_menu_grid), 0);
        Activity loading = AppHost.follow(activities);
        assertTrue(loading instanceof DialogNakladka);
        // In that mode the loading asks for the customer first and reports under the drive's number.
        assertNotNull(loading.findViewById(R.id.uni_dialog_smalltext_text));
        assertTrue(report("NK10").contains(";pNP-77;"));
    }
}
