/*
 * Drives the app's screens under Robolectric through ScreensTestBase and checks the header they
 * share: the order line with its green or red background, the activity line, the driver panel, the
 * message envelope and the speed line. Tests set up state by dispatching orders and events on the
 * terminal object and by writing shared preferences directly. They then start screens through
 * AppHost and read views back with the base class's text, background and image helpers.
 * AppHost.drain() follows each terminal event so the app has handled it before any view is read.
 */
package cz.quanotix.orderkiss.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;

import cz.quanotix.orderkiss.Activities;
import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.MenuHlaseni;
import cz.quanotix.orderkiss.MessageClient;
import cz.quanotix.orderkiss.PlanPrepravy;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.ZacatekPrepravy;
import cz.quanotix.orderkiss.other.BridgeConn;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/** Job: every screen's header (order line, activity line, driver panel, envelope, speed line). */
public class HeaderTest extends ScreensTestBase {

    /**
     * Each row pairs a screen class with its order-line text view, its details text view and the
     * container whose background colour is checked. orderLineShowsOtherDriveTransportOrPause
     * starts every class listed here for every case, so a screen added as a row is covered by all
     * cases.
     */
    private static final Object[][] ORDER_LINES = {
            {MenuHlaseni.class, R.id.menu_hlaseni_actual_command, R.id.menu_hlaseni_actual_command_details, R.id.menu_hlaseni_ll2},
            {Activities.class, R.id.stop_menu_actual_command, R.id.stop_menu_actual_command_details, R.id.stop_menu_ll2},
            {MessageClient.class, R.id.message_client_actual_command, R.id.message_client_actual_command_details, R.id.message_client_ll2},
    };

    /**
     * Walks one menu through a chain of terminal events and checks the header after each step, so
     * the steps depend on their order. The TACHO setting must arrive before the driver panel
     * shows, and the order must be started before it can be paused.
     */
    @Test
    public void headerFollowsTheTerminal() throws Exception {
        // Planned arrival in epoch milliseconds; the expected text is formatted from it with the
        // same pattern further down, so the assertion holds in any default time zone.
        long arrival = 1741181400000L;
        // Dispatching does not start the order, which is why the order line still shows dashes on
        // red until startFirstOrder.
        dispatch("T100-1", OrderType.PICKUP, arrival, 49195000, 16608000);
        MenuHlaseni menu = launch();
        assertEquals("----", text(menu, R.id.menu_hlaseni_actual_command));
        assertEquals(RED, background(menu, R.id.menu_hlaseni_ll2));
        assertEquals("----", text(menu, R.id.menu_hlaseni_actualactivity));
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.driver_info_api).getVisibility());
        assertEquals(R.drawable.ic_envelop_black, image(menu, R.id.menu_hlaseni_ab_message));

        // dispatch switches the header to the terminal's driver, then a driver logs in
        terminal.textMessages.receiveTextMessage("Dispečink", "#OrderKISS-SET:TACHO=0");
        // The panel is read right after this, so the queued setting message has to be processed
        // first.
        AppHost.drain();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.driver_info_api).getVisibility());
        assertEquals("Nepřihlášen", text(menu, R.id.driver_info_api_content));
        // Logging in on the terminal replaces the "Nepřihlášen" placeholder on the screen that is
        // already open.
        terminal.driver.logIn(7, "Jan Novák");
        AppHost.drain();
        assertEquals("Jan Novák", text(menu, R.id.driver_info_api_content));

        terminal.textMessages.receiveTextMessage("Dispečink", "Zavolej na dispečink.");
        AppHost.drain();
        // An ordinary text from dispatch turns the black envelope red.
        assertEquals(R.drawable.ic_envelope_red, image(menu, R.id.menu_hlaseni_ab_message));

        // the truck drives off: the speed line follows and the activity line shows the drive
        terminal.vehicleStatus.addDistance(1500);
        terminal.vehicleStatus.setSpeed(42);
        AppHost.drain();
        // The line is the total distance in metres, then the speed with one decimal: 1500 m added
        // and speed 42 give "1500 m | 42.0 km/h".
        assertEquals("1500 m | 42.0 km/h", text(menu, R.id.menu_hlaeni_speed));
        // still driving 6 s later
        BridgeConn.isVehicleMovingLastChange -= 6_000;
        // Distance accumulates, 1500 + 250 = 1750 m, while the speed is replaced by 38.5.
        terminal.vehicleStatus.addDistance(250);
        terminal.vehicleStatus.setSpeed(38.5);
        AppHost.drain();
        assertEquals("1750 m | 38.5 km/h", text(menu, R.id.menu_hlaeni_speed));
        String activity = text(menu, R.id.menu_hlaseni_actualactivity);
        // Only the shape "Od: dd.MM. HH:mm - Jízda" is checked, because the start time comes from
        // the clock at run time.
        assertTrue(activity, activity.matches("Od: \\d\\d\\.\\d\\d\\. \\d\\d:\\d\\d - Jízda"));

        // startFirstOrder relaunches the app and returns a new menu activity, so the later reads
        // must use the returned reference.
        menu = startFirstOrder(menu);
        String planned = new SimpleDateFormat("dd.MM. HH:mm").format(new Date(arrival));
        // With an active order the line holds type, planned time, order number and destination,
        // separated by commas. The details line holds the order description.
        assertEquals("NAKLÁDKA, " + planned + ", T100-1, Brno, Hlavní 5", text(menu, R.id.menu_hlaseni_actual_command));
        assertEquals("Palety vrátit", text(menu, R.id.menu_hlaseni_actual_command_details));
        assertEquals(GREEN, background(menu, R.id.menu_hlaseni_ll2));

        // After pausing, the line shows the paused state on red, the same colour as with no order.
        pauseTransport(menu);
        assertEquals("PŘERUŠENÁ PŘEPRAVA", text(menu, R.id.menu_hlaseni_actual_command));
        assertEquals(RED, background(menu, R.id.menu_hlaseni_ll2));
    }

    /** Without an active order the three order lines show the other drive, transport or pause alike. */
    @Test
    public void orderLineShowsOtherDriveTransportOrPause() throws Exception {
        // The order has an unknown type and no time or position, and it is never started. The
        // preference values written for each case decide what the order lines show.
        dispatch("T200-1", OrderType.UNKNOWN, null, 0, 0);
        // Columns: the other_order flag, other_order_type, active_transportation, a single paused
        // transport number, the expected line, the expected details (null skips the check), and
        // "G" for green with any other value meaning red. Type 0 shows a service drive and type 1
        // an unplanned transport.
        String[][] cases = {
                // other_order, other_order_type, active transport, paused -> line, details, green?
                {"true", "0", null, null, "Servisní jízda", null, "G"},
                {"true", "1", null, null, "Neplánovaná přeprava", null, "G"},
                {"false", "1", "T200", null, "----", "Přeprava: T200", "R"},
                {"false", "1", null, "T200", "PŘERUŠENÁ PŘEPRAVA", "----", "R"},
                {"false", "1", null, null, "----", "----", "R"},
        };
        for (String[] c : cases) {
            // Clearing first keeps one case's keys from leaking into the next. A null string or
            // set passed to the editor removes that key, so a case without an active or paused
            // transport leaves those keys absent.
            prefs.edit().clear().putBoolean("other_order", Boolean.parseBoolean(c[0])).putInt("other_order_type", Integer.parseInt(c[1]))
                    .putString("active_transportation", c[2])
                    .putStringSet("PAUSED_TRANSPORTS", c[3] == null ? null : new HashSet<>(Arrays.asList(c[3]))).commit();
            for (Object[] s : ORDER_LINES) {
                // Each screen is started fresh after the commit, so it builds its header from the
                // values just written.
                Activity screen = AppHost.start(new Intent(app, (Class<?>) s[0]));
                // The message names the screen and the whole case row, so a failure shows which
                // combination broke.
                String what = screen.getClass().getSimpleName() + " " + Arrays.toString(c);
                assertEquals(what, c[4], text(screen, (Integer) s[1]));
                if (c[5] != null) {
                    assertEquals(what, c[5], text(screen, (Integer) s[2]));
                }
                assertEquals(what, c[6].equals("G") ? GREEN : RED, background(screen, (Integer) s[3]));
            }
        }
    }

    /** Every screen shows the terminal's driver and the unread envelope; TACHO "X" hides the panels. */
    @Test
    public void everyScreenShowsDriverAndUnreadMessages() throws Exception {
        // TACHO "0" makes the driver panel visible from the start. The TACHO=X message at the end
        // hides both panels.
        prefs.edit().putString("TACHO", "0").commit();
        terminal.driver.logIn(3, "Eva Dlouhá");
        // Before any message arrives, the envelope on the message screen is gray.
        Activity screen = AppHost.start(new Intent(app, MessageClient.class));
        assertEquals(R.drawable.ic_envelope_gray, image(screen, R.id.message_client_msgbtn));
        // The message arrives once, before the loop, and every screen started afterwards is
        // expected to show the red envelope when created.
        terminal.textMessages.receiveTextMessage("Dispečink", "Zpráva");
        Object[][] screens = {
                {MessageClient.class, R.id.message_client_msgbtn}, {MenuHlaseni.class, R.id.menu_hlaseni_ab_message},
                {Activities.class, R.id.stop_menu_ab_message}, {ZacatekPrepravy.class, R.id.zacatek_prepravy_ab_message},
                {PlanPrepravy.class, R.id.plan_prepravy_ab_message},
        };
        for (Object[] s : screens) {
            // One intent form serves the whole table. The transport_mask and mode extras match
            // what NavigationTest expects on intents opening PlanPrepravy, and the other screens
            // receive them too.
            screen = AppHost.start(new Intent(app, (Class<?>) s[0]).putExtra("transport_mask", "T1").putExtra("mode", 2));
            String what = screen.getClass().getSimpleName();
            assertEquals(what, "Eva Dlouhá", text(screen, R.id.driver_info_api_content));
            assertEquals(what, View.VISIBLE, screen.findViewById(R.id.driver_info_api).getVisibility());
            assertEquals(what, R.drawable.ic_envelope_red, image(screen, (Integer) s[1]));
        }
        // The checks after logout and the TACHO change use the loop's last screen, PlanPrepravy,
        // which stays open.
        terminal.driver.logOut();
        AppHost.drain();
        assertEquals("Nepřihlášen", text(screen, R.id.driver_info_api_content));
        terminal.textMessages.receiveTextMessage("Dispečink", "#OrderKISS-SET:TACHO=X");
        AppHost.drain();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.driver_info_api).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.driver_info_tacho).getVisibility());
    }
}
