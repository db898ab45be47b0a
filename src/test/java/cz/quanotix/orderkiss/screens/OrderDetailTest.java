/*
 * Checks the order detail dialog, opened from the order lines and from a plan row. Also covers
 * route planning to the order's destination through the navigation library, the toasts and status
 * reports when that fails, and the commodity list with its search. Orders are dispatched and
 * started through ScreensTestBase, and the detail opens through tapOrderLine. lastError reads
 * error reports back from the status messages the app sent. The commodity search is tested both in
 * the dialog and by calling AuxiliaryClass.searchCommodity directly.
 */
package cz.quanotix.orderkiss.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.TripManager;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.service.RobolectricTerminalHost;

import cz.quanotix.orderkiss.Activities;
import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.MenuHlaseni;
import cz.quanotix.orderkiss.MessageClient;
import cz.quanotix.orderkiss.PlanPrepravy;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.objects.Commodity;
import cz.quanotix.orderkiss.other.AuxiliaryClass;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Jobs: order detail, navigation to the destination, commodities of an order. */
public class OrderDetailTest extends ScreensTestBase {

    /**
     * Package of the navigation app on the terminal host. It is used to recognise the intent that
     * hands over to navigation and to disable that app.
     */
    private static final String NAVAPP = RobolectricTerminalHost.NAVAPP_PACKAGE;

    @Test
    public void orderDetailFromOrderLinesAndPlanRow() throws Exception {
        long arrival = 1741181400000L;
        dispatch("T500-1", OrderType.PICKUP, arrival, 49195000, 16608000);
        // The second order has no planned time and a phone number with dashes, to show how the
        // detail renders both.
        Order second = order("T500-2", OrderType.DELIVERY, null, 49195000, 16608000);
        second.contactTel = "602-111-222";
        terminal.orders.dispatchOrder(second);
        MenuHlaseni menu = startFirstOrder(launch());

        // The title is a fixed prefix plus the order number. The content holds type, planned time,
        // destination, contact and phone, then a blank line and the description.
        Dialog detail = tapOrderLine(menu);
        assertEquals("PROHLÍŽENÍ PLÁNU - DETAIL PŘÍKAZU T500-1", text(detail, R.id.dialog_command_detail_orderid));
        String planned = new SimpleDateFormat("dd.MM. HH:mm").format(new Date(arrival));
        assertEquals("NAKLÁDKA " + planned + " Brno, Hlavní 5\nKontakt: Petr Malý       Telefon: +420777123456\n\nPalety vrátit",
                text(detail, R.id.dialog_command_detail_content));
        detail.findViewById(R.id.dialog_command_detail_btn_back).performClick();
        assertFalse(detail.isShowing());
        // The activities and message screens open the same detail from their own order-line
        // containers.
        for (Class<?> type : new Class<?>[] {Activities.class, MessageClient.class}) {
            Activity screen = AppHost.start(new Intent(app, type));
            screen.findViewById(type == Activities.class ? R.id.stop_menu_ll2 : R.id.message_client_ll2).performClick();
            AppHost.drain();
            assertEquals("PROHLÍŽENÍ PLÁNU - DETAIL PŘÍKAZU T500-1", text(ShadowDialog.getLatestDialog(), R.id.dialog_command_detail_orderid));
        }

        // Plan row 1 is the second order, a delivery. Its missing time appears as "(Čas neudán)",
        // and only the contact name follows "Kontakt:".
        button(menu, R.string.NAV_PLAN).performClick();
        ((ListView) open(PlanPrepravy.class).findViewById(R.id.plan_prepravy_list)).performItemClick(null, 1, 1);
        // a phone number with '-' is left out
        assertEquals("VYKLÁDKA (Čas neudán) Brno, Hlavní 5\nKontakt: Petr Malý       \n\nPalety vrátit",
                text(ShadowDialog.getLatestDialog(), R.id.dialog_command_detail_content));
    }

    @Test
    public void navigateToTheDestination() throws Exception {
        dispatch("T600-1", OrderType.PICKUP, null, 49195000, 16608000);
        MenuHlaseni menu = startFirstOrder(launch());

        Dialog detail = tapOrderLine(menu);
        // Navigating closes the dialog, plans a trip to the destination converted from
        // microdegrees (49195000 becomes 49.195), starts the navigation app and finishes the menu.
        detail.findViewById(R.id.dialog_command_detail_btn_navigate).performClick();
        AppHost.drain();
        assertFalse(detail.isShowing());
        Routeable destination = TripManager.getPlannedTrip().getDestination();
        assertEquals(49.195, destination.getLatitude(), 1e-9);
        assertEquals(16.608, destination.getLongitude(), 1e-9);
        // An intent with no component cannot be the navigation app, so the null check comes first.
        assertTrue(startedSince().stream().anyMatch(i -> i.getComponent() != null && NAVAPP.equals(i.getComponent().getPackageName())));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void navigationFailuresAreToldAndReported() throws Exception {
        // a destination off the map (95 degrees north) can't be planned
        dispatch("T700-1", OrderType.PICKUP, null, 95000000, 16608000);
        MenuHlaseni menu = startFirstOrder(launch());
        tapOrderLine(menu).findViewById(R.id.dialog_command_detail_btn_navigate).performClick();
        AppHost.drain();
        // The driver gets a toast, and the app sends an error status whose text starts with
        // "ERR+", a code and the reason, then "+SUM+". The menu stays open.
        assertEquals("Nepodařilo se naplánovat trasu v navigaci.", ShadowToast.getTextOfLatestToast());
        assertTrue(lastError(), lastError().startsWith("ERR+IE03+Destination off the map: 95.0, 16.608+SUM+"));
        assertFalse(menu.isFinishing());

        // the navigation app is disabled on the terminal: no client connects
        app.getPackageManager().setApplicationEnabledSetting(NAVAPP, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        // With the navigation app disabled, no client connects; this failure has its own toast and
        // its own code in the report.
        tapOrderLine(menu).findViewById(R.id.dialog_command_detail_btn_navigate).performClick();
        AppHost.drain();
        assertEquals("Nepodařilo se spojit s navigací.", ShadowToast.getTextOfLatestToast());
        assertTrue(lastError(), lastError().startsWith("ERR+IE04+Nepodařilo se spojit s modulem navapp+SUM+"));
    }

    @Test
    public void commoditiesOfAnOrder() throws Exception {
        dispatch("T800-1", OrderType.PICKUP, null, 49195000, 16608000);
        MenuHlaseni menu = startFirstOrder(launch());
        // Before any item message arrives, the order has no commodities and only a toast appears.
        tapOrderLine(menu).findViewById(R.id.dialog_command_detail_btn_kom).performClick();
        assertEquals("Komodity nebyly nalezeny.", ShadowToast.getTextOfLatestToast());

        // The #KISS-ITEMS message names order T800-1 and carries three items. The dialog is
        // expected to list them in a different order from the message.
        terminal.textMessages.receiveTextMessage("Dispečink", "#KISS-ITEMS;1;T800-1\n2\nAB-7\n3\nks\nŽelezné tyče\n"
                + "1\nL-100\n40\nkg\nŠrouby M8\n3\nL-300\n1\npal\nPalety EUR");
        AppHost.drain();
        tapOrderLine(menu).findViewById(R.id.dialog_command_detail_btn_kom).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        assertEquals("Seznam komodit", text(list, R.id.uni_dialog_listview_title));
        ListView rows = (ListView) list.findViewById(R.id.uni_dialog_listview_list);
        assertEquals(Arrays.asList("Šrouby M8", "Železné tyče", "Palety EUR"), shown(rows.getAdapter()));
        EditText search = (EditText) list.findViewById(R.id.uni_dialog_listview_search);
        // The search ignores case and Czech diacritics: "zelezne TYCE" finds "Železné tyče", and
        // the caution view stays hidden.
        search.setText("zelezne TYCE");
        assertEquals(Arrays.asList("Železné tyče"), shown(rows.getAdapter()));
        assertEquals(View.INVISIBLE, list.findViewById(R.id.uni_dialog_listview_caution).getVisibility());
        // When nothing matches, the list is empty and the caution view shows. The new-search
        // button brings back all three items.
        search.setText("cement");
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.uni_dialog_listview_caution).getVisibility());
        list.findViewById(R.id.uni_dialog_listview_newsearch_btn).performClick();
        assertEquals(3, rows.getAdapter().getCount());
        list.findViewById(R.id.uni_dialog_listview_storno).performClick();
        assertFalse(list.isShowing());
    }

    @Test
    public void searchCommodityIgnoresCaseCzechDiacriticsAndSpaces() {
        // Builds three commodities with load numbers and descriptions and calls the search
        // directly, without any screen.
        ArrayList<Commodity> items = new ArrayList<>();
        String[][] data = {{"L-100", "Šrouby M8"}, {"AB-7", "Železné tyče"}, {"L-300", "Palety EUR"}};
        for (String[] d : data) {
            Commodity c = new Commodity();
            c.setLoadNumber(d[0]);
            c.setDescription(d[1]);
            items.add(c);
        }
        // Each row holds a keyword, then the expected descriptions in list order. An empty keyword
        // keeps every item, and load numbers match too ("ab-7", "L-"). Spaces are ignored
        // ("šroubym8"), and "palety euro" expects no result.
        String[][] searches = {
                // keyword -> descriptions found
                {"", "Šrouby M8", "Železné tyče", "Palety EUR"}, {"ab-7", "Železné tyče"}, {"L-", "Šrouby M8", "Palety EUR"},
                {"SROUBY", "Šrouby M8"}, {"šroubym8", "Šrouby M8"}, {"ŽELEZNÉ", "Železné tyče"}, {"zeleznetyce", "Železné tyče"},
                {"palety euro"},
        };
        for (String[] s : searches) {
            List<Commodity> found = AuxiliaryClass.searchCommodity(s[0], items);
            List<String> descriptions = new ArrayList<>();
            found.forEach(c -> descriptions.add(c.getDescription()));
            // For a row holding only a keyword, subList(1, 1) is empty, so the row asserts that
            // nothing is found.
            assertEquals(s[0], Arrays.asList(s).subList(1, s.length), descriptions);
        }
    }

    /**
     * Returns the text of the last sent status message with status code 14, or "none" if there is
     * none. The loop overwrites on each match, so the latest one wins; the error reports checked
     * above come back through this.
     */
    private String lastError() {
        String last = "none";
        for (SendTextStatusMessageRequest r : terminal.textMessages.getSentStatusMessages()) {
            last = r.statusCode == 14 ? r.text : last;
        }
        return last;
    }

    /**
     * Casts each adapter item to Commodity and collects the descriptions in displayed order, so
     * the assertions see the list after filtering.
     */
    private static List<String> shown(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((Commodity) adapter.getItem(i)).getDescription());
        }
        return out;
    }
}
