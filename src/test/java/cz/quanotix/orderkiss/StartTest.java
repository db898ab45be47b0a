/*
 * Checks the first screen the app shows when the terminal already holds an active order and an
 * unread text message. The test dispatches a pickup order to the terminal, marks it active through
 * the SDK's order client, and receives a message. It then starts the manifest's launcher activity
 * through AppHost. Finally it asserts that the menu screen is in front, its header names the order
 * number and destination, no running activity is shown, and the message button uses the red
 * envelope drawable.
 */
package cz.quanotix.orderkiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.service.TerminalServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class StartTest {

    @Test
    public void startShowsMainMenuWithActiveOrderAndUnreadMessage() throws Exception {
        TerminalServices terminal = AppHost.installTerminal();
        Order order = new Order(Version.CURRENT);
        order.number = "4711-1";
        order.type = OrderType.PICKUP;
        order.destinationDescription = "Zlín, Průmyslová 12";
        order.description = "Palety";
        // The id that the state request below needs is read from the order dispatchOrder returns,
        // not from the one built here.
        order = terminal.orders.dispatchOrder(order);
        // The order is made active before launch, so the launcher finds it on its first read.
        new ProConnectSdk(RuntimeEnvironment.getApplication()).getOrderClient()
                .setTechnicalOrderState(new SetTechnicalOrderStateRequest(order.id, TechnicalOrderState.ACTIVE));
        terminal.textMessages.receiveTextMessage("Dispečink", "Dobrý den");

        Activity screen = AppHost.launch();

        assertTrue(screen instanceof MenuHlaseni);
        String header = ((TextView) screen.findViewById(R.id.menu_hlaseni_actual_command)).getText() + " "
                + ((TextView) screen.findViewById(R.id.menu_hlaseni_actual_command_details)).getText();
        assertTrue(header, header.contains("4711-1") && header.contains("Zlín, Průmyslová 12"));
        // Four dashes are expected in the activity field while no activity is running.
        assertEquals("----", ((TextView) screen.findViewById(R.id.menu_hlaseni_actualactivity)).getText().toString());
        ImageButton envelope = screen.findViewById(R.id.menu_hlaseni_ab_message);
        // getCreatedFromResId gives the drawable resource the button image was loaded from. The
        // red envelope is expected because the message received above is unread.
        assertEquals(R.drawable.ic_envelope_red, shadowOf(envelope.getDrawable()).getCreatedFromResId());
    }
}
