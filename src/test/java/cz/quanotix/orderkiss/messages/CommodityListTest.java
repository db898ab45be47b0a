/*
 * Checks how the running service takes "#KISS-ITEMS" text messages from dispatch, stores each list
 * as JSON in the shared preferences under the order number, and merges a later list for the same
 * order by serial number. The first test sends a list while the app runs and follows it into the
 * plan's order detail and into the commodity choice dialog. The second test leaves lists in the
 * terminal's inbox before the service starts, then sends a merging list and one with a non-numeric
 * header field. Handled lists are deleted from the inbox and other texts stay.
 */
package cz.quanotix.orderkiss.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;

import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.MenuHlaseni;
import cz.quanotix.orderkiss.PlanPrepravy;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.background.ServiceTestBase;
import cz.quanotix.orderkiss.dialogs.DialogVyberKomodity;
import cz.quanotix.orderkiss.objects.Commodities;
import cz.quanotix.orderkiss.objects.Commodity;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Commodity lists that dispatch sends as "#KISS-ITEMS" text messages. */
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class CommodityListTest extends ServiceTestBase {

    /**
     * The header names the target order; after it every item takes five lines: serial, load
     * number, amount, unit and description. Lines here end in CRLF, while the other test's
     * messages use a bare newline, and both forms are read.
     */
    private static final String ITEMS = "#KISS-ITEMS;1;T100-1\r\n2\r\nL2\r\n5\r\nks\r\nPalety\r\n1\r\nL1\r\n10\r\nkg\r\nHřebíky";

    /**
     * Builds a fresh row through the adapter, with no view to reuse, and reads the text of one
     * child view, so the check does not depend on what the list has laid out.
     */
    private static String row(ListView list, int position, int text) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(text)).getText().toString();
    }

    private String stored(String order) {
        // A missing key falls back to the JSON literal "null", which Gson parses to null, so an
        // order with no list gives null instead of an exception.
        Commodities commodities = new Gson().fromJson(prefs.getString("ORDERKISS-ITEMS-DATA:" + order, "null"), Commodities.class);
        if (commodities == null) {
            return null;
        }
        // Flattens the items in their stored order as serial|load|amount|unit|description; for
        // ITEMS this gives "2|L2|5|ks|Palety;1|L1|10|kg|Hřebíky;".
        StringBuilder items = new StringBuilder();
        for (Commodity c : commodities.getCommoditiesData()) {
            items.append(c.getSerialNumber()).append('|').append(c.getLoadNumber()).append('|').append(c.getAmount())
                    .append('|').append(c.getUnit()).append('|').append(c.getDescription()).append(';');
        }
        return items.toString();
    }

    @Test
    public void listArrivingWhileRunningShowsInTheOrderDetailAndTheChoice() throws Exception {
        Order order = new Order(Version.CURRENT);
        order.number = "T100-1";
        order.type = OrderType.PICKUP;
        order.destinationDescription = "Brno, Vídeňská 12";
        order.description = "Nakládka palet";
        terminal.orders.dispatchOrder(order);
        // The active transportation "T100" is set so that the order "T100-1" counts as part of the
        // running transport.
        new PreferencesAsistent(app).setActiveTransportation("T100");
        MenuHlaseni menu = (MenuHlaseni) AppHost.launch();
        service = (APIService) APIService.service;

        TextMessage items = terminal.textMessages.receiveTextMessage("Dispečink", ITEMS);
        AppHost.drain();
        // A null lookup means the service deleted the handled list message from the terminal.
        assertNull(terminal.textMessages.getReceivedTextMessage(items.id));
        assertEquals("2|L2|5|ks|Palety;1|L1|10|kg|Hřebíky;", stored("T100-1"));

        menu.hlaseniMenuPlan(null);
        // Each row of the list view is rendered on its own.
        Activity plan = AppHost.start(opened(PlanPrepravy.class).get(0));
        ((ListView) plan.findViewById(R.id.plan_prepravy_list)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_detail_btn_kom).performClick();
        Dialog commodities = ShadowDialog.getLatestDialog();
        assertEquals("Seznam komodit", ((TextView) commodities.findViewById(R.id.uni_dialog_listview_title)).getText().toString());
        ListView list = (ListView) commodities.findViewById(R.id.uni_dialog_listview_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 shows Hřebíky, the item with serial 1, although it was stored second, so the
        // dialog lists items by serial; its second line joins serial, amount with unit, and load
        // number.
        assertEquals("Hřebíky", row(list, 0, R.id.row_komodita_t1));
        assertEquals("1>> 10kg, L1", row(list, 0, R.id.row_komodita_t2));

        // the commodity choice of a loading on this order
        Intent choose = new Intent(app, DialogVyberKomodity.class).putExtra("TITLE_NAME", "Nakládka")
                .putExtra("STORNO_TEXT", "Zrušit?").putExtra("ORDER_NUMBER", "T100-1").putExtra("CODE", "#VK1");
        Activity choice = AppHost.start(choose);
        list = (ListView) choice.findViewById(R.id.uni_dialog_listview_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Palety", row(list, 1, R.id.row_komodita_t1));
    }

    @Test
    public void listsInTheTerminalAtStartAreTakenAndASecondListIsMergedBySerial() throws Exception {
        TextMessage first = terminal.textMessages.receiveTextMessage("Dispečink", ITEMS);
        TextMessage other = terminal.textMessages.receiveTextMessage("Dispečink", "#KISS-ITEMS;1;T200-3\n7\nA\n1\nt\nPísek");
        TextMessage plain = terminal.textMessages.receiveTextMessage("Dispečink", "Dobrý den");
        // The three messages are already waiting when the service starts, so this covers the pass
        // over the inbox at startup, not the arrival callback.
        startService(false);

        assertNull(terminal.textMessages.getReceivedTextMessage(first.id));
        assertNull(terminal.textMessages.getReceivedTextMessage(other.id));
        assertNotNull(terminal.textMessages.getReceivedTextMessage(plain.id));
        assertEquals("2|L2|5|ks|Palety;1|L1|10|kg|Hřebíky;", stored("T100-1"));
        assertEquals("7|A|1|t|Písek;", stored("T200-3"));

        // serial 2 is replaced, 3 is added, an item whose serial is no number is left out, 1 stays
        terminal.textMessages.receiveTextMessage("Dispečink",
                "#KISS-ITEMS;2;T100-1\nx\nL9\n1\nks\nChybné\n2\nL2\n8\nks\nPalety EUR\n3\nL3\n1\nm3\nPísek");
        drain();
        // After the merge the stored list runs in serial order 1, 2, 3, where the first list was
        // stored as 2 then 1.
        assertEquals("1|L1|10|kg|Hřebíky;2|L2|8|ks|Palety EUR;3|L3|1|m3|Písek;", stored("T100-1"));

        // The header field is not a number here: the message is still deleted from the inbox, but
        // nothing is stored for T300-1.
        TextMessage broken = terminal.textMessages.receiveTextMessage("Dispečink", "#KISS-ITEMS;druhá;T300-1\n1\nA\n1\nt\nPísek");
        drain();
        assertNull(terminal.textMessages.getReceivedTextMessage(broken.id));
        assertFalse(prefs.contains("ORDERKISS-ITEMS-DATA:T300-1"));
    }
}
