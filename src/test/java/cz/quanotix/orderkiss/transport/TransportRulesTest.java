/*
 * Checks, one rule at a time, the rules the transport screens rest on. Most tests start a screen
 * directly with chosen intent extras instead of navigating to it: transportList and plan build
 * those intents, and tapIcon presses a plan row's start icon. The rules cover how order numbers
 * split into base and suffix, how sortCommands orders them, and how transports are grouped, stated
 * and marked startable. They also cover which main menu items renderMenu enables, and which
 * starts, ends and other drives are refused or reported. Preferences seeded beforehand stand in
 * for the app's running, paused and other-drive state.
 */
package cz.quanotix.orderkiss.transport;

import static com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType.*;
import static com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;

import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.MenuHlaseni;
import cz.quanotix.orderkiss.PlanPrepravy;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.ZacatekPrepravy;
import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.dialogs.DialogJinaJizda;
import cz.quanotix.orderkiss.dialogs.DialogZadejteDuvodJizdy;
import cz.quanotix.orderkiss.objects.ActivityMenuChoice;
import cz.quanotix.orderkiss.objects.TransportFolder;
import cz.quanotix.orderkiss.other.AuxiliaryClass;
import cz.quanotix.orderkiss.other.BridgeConn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The rules the transport jobs rest on. */
public class TransportRulesTest extends TransportTestBase {

    /**
     * Opens the transport list with no extras, skipping the menu.
     */
    private static Activity transportList() throws Exception {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ZacatekPrepravy.class));
    }

    /**
     * Mode 1 is the starting plan and mode 2 only views it, as the title and refusals below show;
     * canStart says whether this transport may be started.
     */
    private static Activity plan(String mask, int mode, boolean canStart) throws Exception {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PlanPrepravy.class)
                .putExtra("transport_mask", mask).putExtra("mode", mode).putExtra("canStart", canStart));
    }

    /**
     * Uses the child index directly, so the row must be on screen.
     */
    private static void tapIcon(Activity plan, int row) throws Exception {
        ((ListView) plan.findViewById(R.id.plan_prepravy_list)).getChildAt(row).findViewById(R.id.plan_prepravy_tile_icon).performClick();
        AppHost.drain();
    }

    @Test
    public void orderBaseAndSuffixSplitAtTheLastDash() {
        // The split is at the last dash only, so ABC-12-3 keeps ABC-12 as its base. A number with
        // no dash is both its own base and its own suffix.
        assertEquals("ABC-12", AuxiliaryClass.getOrderBase("ABC-12-3"));
        assertEquals("3", AuxiliaryClass.getOrderSuffix("ABC-12-3"));
        assertEquals("12345", AuxiliaryClass.getOrderBase("12345"));
        assertEquals("12345", AuxiliaryClass.getOrderSuffix("12345"));
    }

    @Test
    public void sortCommandsOrdersByNumericSuffixHighestFirstOrLeavesTheListAsItIs() {
        Order one = order("T-1", PICKUP, null, RECEIVED);
        Order ten = order("T-10", PICKUP, null, RECEIVED);
        Order two = order("T-2", PICKUP, null, RECEIVED);
        // Sorted by the suffix as a number, highest first: 10, 2, 1. As strings, "2" would come
        // before "10".
        ArrayList<Order> sorted = AuxiliaryClass.sortCommands(new ArrayList<>(Arrays.asList(two, one, ten)));
        assertEquals(Arrays.asList("T-10", "T-2", "T-1"), Arrays.asList(sorted.get(0).number, sorted.get(1).number, sorted.get(2).number));
        // T-2 and T-02 have the same numeric suffix, 2, and stay in their input order.
        sorted = AuxiliaryClass.sortCommands(new ArrayList<>(Arrays.asList(two, order("T-02", PICKUP, null, RECEIVED))));
        assertEquals(Arrays.asList("T-2", "T-02"), Arrays.asList(sorted.get(0).number, sorted.get(1).number));

        // One suffix that is not a number makes sortCommands return the very list it was given,
        // unsorted.
        ArrayList<Order> named = new ArrayList<>(Arrays.asList(two, order("T-A", PICKUP, null, RECEIVED)));
        assertSame(named, AuxiliaryClass.sortCommands(named));
    }

    @Test
    public void transportsAreGroupedByBaseWithTheirStateAndStartableRows() throws Exception {
        // P is paused, so its RECEIVED order is shown as paused rather than not started.
        prefs.edit().putStringSet("PAUSED_TRANSPORTS", Collections.singleton("P")).commit();
        order("P-1", PICKUP, 9_000L, RECEIVED);
        order("A-1", PICKUP, 1_000L, FINISHED);
        order("A-2", DELIVERY, 5_000L, ACTIVE);
        order("S-1", PICKUP, 6_000L, SUSPENDED);
        order("C-1", PICKUP, 2_000L, CANCELLED);
        order("C-2", PICKUP, 3_000L, REJECTED);
        order("N-1", PICKUP, 7_000L, CANCELLED);
        order("N-2", PICKUP, 8_000L, ACCEPTED);
        order("F-1", PICKUP, 4_000L, FINISHED);
        order("M-1", PICKUP, null, FINISHED);
        order("M-2", PICKUP, null, RECEIVED);

        // Traced: C counts its cancelled order's 2 000, A counts 5 000 (A-1 is finished), then S 6
        // 000, N 7 000 and P 9 000. M and F keep no arrival, and M comes first because it was
        // dispatched later. C's cancelled and rejected orders show as cancelled, and N's cancelled
        // plus accepted orders as not started.
        Activity list = transportList();
        ListView rows = (ListView) list.findViewById(R.id.zacatek_prepravy_list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Items are read from the adapter, not from row views, so every transport is checked
            // whether or not its row is on screen.
            TransportFolder folder = (TransportFolder) rows.getAdapter().getItem(i);
            shown.append(folder.getBase()).append('=').append(folder.getStav()).append(' ');
        }
        // Sorted by the earliest arrival of the unfinished orders; a finished order's arrival and a
        // missing one do not count (ties come last, latest dispatched first). Mixed finished and
        // waiting orders match no state.
        assertEquals("C=Zrušeno A=Na cestě S=Přerušeno N=Nezačato P=Přerušeno M= F=Vyřízeno ", shown.toString());

        // Startable: the first row and a paused transport; the others only for viewing.
        tap(rows, 4);
        // Row 4 is P, which is startable because it is paused.
        assertTrue(AppHost.follow(list).getIntent().getBooleanExtra("canStart", false));
        tap(rows, 3);
        // Row 3 is N, neither first nor paused, so its plan only views.
        assertFalse(AppHost.follow(list).getIntent().getBooleanExtra("canStart", true));
    }

    /** Enabled (1) or not (0), in menu order: start, end, pause, repair, fees, handover. */
    private static String menuItems(MenuHlaseni menu, boolean noneUnfinished, Order activeOrder) {
        // renderMenu sets each choice's enabled flag in place, so reading the same list afterwards
        // shows what it decided from its arguments and the preferences.
        ArrayList<ActivityMenuChoice> choices = AuxiliaryClass.getMainMenu(menu);
        menu.renderMenu(choices, noneUnfinished, activeOrder);
        StringBuilder enabled = new StringBuilder();
        for (ActivityMenuChoice choice : choices) {
            enabled.append(choice.isEnabled() ? '1' : '0');
        }
        return enabled.toString();
    }

    @Test
    public void mainMenuItemsFollowTheTransportStateAndStartSaysWhenAnOrderIsActive() throws Exception {
        MenuHlaseni menu = (MenuHlaseni) AppHost.launch();
        Order active = order("T-1", PICKUP, null, ACTIVE);
        // With no transport and no active order, start, repair and fees are on.
        assertEquals("100110", menuItems(menu, true, null));
        // An active order alone turns start off.
        assertEquals("000110", menuItems(menu, true, active));
        // The start action itself also refuses with a toast and opens no screen while an order is
        // active.
        menu.actionZacatekPrepravy();
        AppHost.drain();
        assertEquals("Máte rozpracovanou přepravu.", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.follow(menu));

        prefs.edit().putString("active_transportation", "T").commit();
        // A running transport with unfinished orders enables start and pause but not end.
        assertEquals("101110", menuItems(menu, false, null));
        // a tile the grid recycles for another position shows that position's choice
        GridView grid = (GridView) menu.findViewById(R.id.menu_hlaseni_grid);
        View recycled = grid.getAdapter().getView(2, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(menu.getString(R.string.PRERUSENI_PREPRAVY), ((TextView) recycled.findViewById(R.id.menu_hlaseni_tile_content)).getText().toString());
        // Once all its orders are finished, end joins pause and start goes off.
        assertEquals("011110", menuItems(menu, true, null));
        prefs.edit().remove("active_transportation").putStringSet("PAUSED_TRANSPORTS", Collections.singleton("T")).commit();
        // A paused transport, with none active, leaves the menu as if no transport were running.
        assertEquals("100110", menuItems(menu, true, null));
        prefs.edit().putBoolean("other_order", true).putInt("other_order_type", 0).putString("USECASE", "M").commit();
        // An other drive of type 0 with USECASE M turns start off and end and handover on.
        assertEquals("010111", menuItems(menu, true, null));
    }

    @Test
    public void startingAnOrderIsRefusedWhileAnotherIsActiveOrOnlyViewing() throws Exception {
        Order a1 = order("A-1", PICKUP, null, ACTIVE);
        order("A-2", PICKUP, null, RECEIVED);
        Activity plan = plan("A", 1, true);
        // Row 0 holds the active A-1, so row 1 (A-2) is refused because another order is active,
        // and row 0 because it is already active.
        tapIcon(plan, 1);
        assertEquals("Příkaz nelze aktivovat, je aktivní jiný příkaz.", ShadowToast.getTextOfLatestToast());
        tapIcon(plan, 0);
        assertEquals("Tento příkaz nelze aktivovat, je již aktivní.", ShadowToast.getTextOfLatestToast());

        // Viewing mode refuses every start and names the plan as viewed in its title.
        Activity viewing = plan("A", 2, true);
        assertEquals("Prohlížení plánu přepravy A", text(viewing.getWindow().getDecorView(), R.id.plan_prepravy_title1));
        tapIcon(viewing, 1);
        assertEquals("Příkaz lze aktivovat pouze z menu.", ShadowToast.getTextOfLatestToast());
        // A starting plan with canStart false refuses as well.
        Activity notFirst = plan("A", 1, false);
        tapIcon(notFirst, 1);
        assertEquals("Přepravu nelze zahájit.", ShadowToast.getTextOfLatestToast());
        assertEquals(ACTIVE, stateOf(a1));
        // None of the refusals changes an order or sends a report.
        assertTrue(reports().isEmpty());
    }

    @Test
    public void aRunningTransportIsTheOnlyOneStartableAndItsNextOrderStartsWithoutAReport() throws Exception {
        // A is running. B-1's 2 000 is earlier than A-2's 5 000, so B is row 0 and A is row 1.
        prefs.edit().putString("active_transportation", "A").commit();
        order("A-1", PICKUP, 1_000L, FINISHED);
        Order next = order("A-2", DELIVERY, 5_000L, RECEIVED);
        order("B-1", PICKUP, 2_000L, RECEIVED);
        Activity list = transportList();
        ListView rows = (ListView) list.findViewById(R.id.zacatek_prepravy_list);
        assertEquals("A - Na cestě, 2 příkazy", text(rows.getChildAt(1), R.id.zacatek_prepravy_tile_h1));
        // Other drives are disabled while a transport is running.
        assertFalse(list.findViewById(R.id.zacatek_prepravy_jina_jizda).isEnabled());
        tap(rows, 0);
        // Being the first row does not make B startable while A runs.
        assertFalse(AppHost.follow(list).getIntent().getBooleanExtra("canStart", true));
        tap(rows, 1);
        assertTrue(AppHost.follow(list).getIntent().getBooleanExtra("canStart", false));

        // The running transport's plan opens for starting whatever the intent asked.
        Activity plan = plan("A", 2, false);
        tapIcon(plan, 0);
        // Row 0 is the finished A-1; pressing it opens nothing.
        assertNull(AppHost.follow(plan));
        tapIcon(plan, 1);
        assertEquals(ACTIVE, stateOf(next));
        // Activating A-2 in an already running transport sends no PP10.
        assertTrue(reports().isEmpty());
    }

    @Test
    public void endingIsRefusedWithUnfinishedOrdersOrNoTransportAndEndsAnOtherDrive() throws Exception {
        MenuHlaseni menu = (MenuHlaseni) AppHost.launch();
        // Without active_transportation, ending is refused with a toast.
        menu.actionKonecPrepravy();
        assertEquals("Není aktivní žádná přeprava.", ShadowToast.getTextOfLatestToast());

        prefs.edit().putString("active_transportation", "T").commit();
        Order finished = order("T-1", PICKUP, null, FINISHED);
        order("T-2", PICKUP, null, SUSPENDED);
        // T-2 is suspended and so unfinished, which blocks the end: nothing is deleted, the
        // transport stays active and no report is sent.
        menu.actionKonecPrepravy();
        AppHost.drain();
        assertEquals("Nejprve dokonči příkazy přepravy T", ShadowToast.getTextOfLatestToast());
        assertEquals(FINISHED, stateOf(finished));
        assertEquals("T", prefs.getString("active_transportation", null));
        assertTrue(reports().isEmpty());

        // During a service drive it ends that drive.
        prefs.edit().putBoolean("other_order", true).putInt("other_order_type", 0).putString("other_order_number", "S-5").commit();
        // active_transportation is still T, but the running service drive takes precedence: its
        // end dialog opens instead.
        menu.actionKonecPrepravy();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Konec servisní jízdy", text(confirm.getWindow().getDecorView(), R.id.dialog_jina_jizda_konec_nadpis));
        confirm.findViewById(R.id.dialog_jina_jizda_konec_ukoncit).performClick();
        AppHost.drain();
        // Confirming sends SJ20 with the drive's number and clears other_order.
        assertTrue(report("SJ20").contains(";pS-5;"));
        assertFalse(prefs.getBoolean("other_order", true));
    }

    @Test
    public void otherDriveFromTheDriveReasonPromptStartsAServiceDrive() throws Exception {
        AppHost.launch();
        // Resetting lastDriveReasonPrompt to 0 and then reporting speed through the terminal is
        // what brings up the drive-reason prompt below.
        APIService.lastDriveReasonPrompt = 0;
        terminal.vehicleStatus.setSpeed(50);
        AppHost.drain();
        // still moving 6 s later
        BridgeConn.isVehicleMovingLastChange -= 6_000;
        terminal.vehicleStatus.setSpeed(51);
        AppHost.drain();
        // The prompt is started by the service, not by a screen, so it is followed from null.
        Activity prompt = AppHost.follow(null);
        assertTrue(prompt instanceof DialogZadejteDuvodJizdy);
        click(prompt, R.id.dialog_vystraha_jina_jizda);
        Activity other = AppHost.follow(prompt);
        assertTrue(other instanceof DialogJinaJizda);
        // The positive button picks the service drive; going on with an empty number is refused
        // and the dialog stays open.
        click(other, R.id.uni_dialog_2but_positive_button);
        click(other, R.id.uni_dialog_smalltext_next);
        assertEquals("Zadejte číslo servisní jízdy", ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing());

        ((EditText) other.findViewById(R.id.uni_dialog_smalltext_text)).setText("S-9");
        // With a number entered, SJ10 is sent and other_order_type 0 and the number are stored.
        click(other, R.id.uni_dialog_smalltext_next);
        assertTrue(report("SJ10").contains(";pS-9;"));
        assertEquals(0, prefs.getInt("other_order_type", 1));
        assertEquals("S-9", prefs.getString("other_order_number", null));
    }
}
