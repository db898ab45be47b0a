package cz.quanotix.orderkiss.transport;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.service.TerminalServices;

import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.background.APIService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The terminal stand-in with the transports' orders, and the app launched on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public abstract class TransportTestBase {

    /** Main menu positions (AuxiliaryClass.getMainMenu). */
    static final int START = 0, END = 1, PAUSE = 2;

    TerminalServices terminal;
    SharedPreferences prefs;

    private static final Thread NO_NAG = new Thread();

    @Before
    public void setUpTerminal() throws Exception {
        // The "enter an activity" nag of APIService opens its dialog over any screen a minute after
        // the last one; these tests leave it out (it is the service's to test): no nag thread of
        // their own, and one left running from before waits its minute from now.
        if (nag("threadBeep").get(null) == null) {
            nag("threadBeep").set(null, NO_NAG);
        }
        nag("lastNotifyShow").set(null, System.currentTimeMillis());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        terminal = AppHost.installTerminal();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void giveBackTheNag() throws Exception {
        if (nag("threadBeep").get(null) == NO_NAG) {
            nag("threadBeep").set(null, null);
        }
    }

    private static Field nag(String name) throws Exception {
        Field field = APIService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Dispatch sends an order; a state other than RECEIVED is then set in the terminal. */
    Order order(String number, OrderType type, Long plannedArrival, TechnicalOrderState state) {
        Order sent = new Order(Version.CURRENT);
        sent.number = number;
        sent.type = type;
        sent.plannedArrival = plannedArrival;
        sent.destinationDescription = "Cíl " + number;
        sent.description = "Popis " + number;
        Order order = terminal.orders.dispatchOrder(sent);
        if (state != TechnicalOrderState.RECEIVED) {
            terminal.orders.setTechnicalOrderState(null, new SetTechnicalOrderStateRequest(order.id, state), new OnResultAidl.Stub() {
                @Override
                public void onResult(List result) {
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                }
            });
        }
        return order;
    }

    TechnicalOrderState stateOf(Order order) {
        return terminal.orders.getOrder(order.id).orderState.technicalOrderState;
    }

    static void tap(AdapterView<?> list, int position) throws Exception {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.drain();
    }

    static void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        AppHost.drain();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The WebFleet reports (#KISS:...) the app sent, oldest first. */
    List<String> reports() {
        List<String> texts = new ArrayList<>();
        terminal.textMessages.getSentStatusMessages().forEach(request -> {
            if (request.text.startsWith("#KISS:")) {
                texts.add(request.text);
            }
        });
        return texts;
    }

    /** The report of this event and end code, e.g. "PP10"; null when none was sent. */
    String report(String eventAndCode) {
        String found = null;
        for (String text : reports()) {
            if (text.startsWith("#KISS:" + eventAndCode + ";")) {
                if (found != null) {
                    throw new AssertionError("Sent twice: " + eventAndCode);
                }
                found = text;
            }
        }
        return found;
    }
}
