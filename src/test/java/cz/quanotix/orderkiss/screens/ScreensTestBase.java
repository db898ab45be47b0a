package cz.quanotix.orderkiss.screens;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.GeoPosition;
import com.obsatro.telematics.proconnectsdk.service.TerminalServices;

import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.MenuHlaseni;
import cz.quanotix.orderkiss.PlanPrepravy;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.ZacatekPrepravy;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The app started on the terminal stand-in, and what a driver does on its screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public abstract class ScreensTestBase {

    static final int GREEN = 0xFF0E8121;
    static final int RED = 0xFF810E23;

    protected Application app;
    protected TerminalServices terminal;
    protected SharedPreferences prefs;
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void installTerminal() {
        app = RuntimeEnvironment.getApplication();
        terminal = AppHost.installTerminal();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The driver taps the app's tile on the terminal's launcher; the app opens its main menu. */
    protected MenuHlaseni launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        startedSince().clear();
        AppHost.start(launcher);
        return open(MenuHlaseni.class);
    }

    /** An order as dispatch writes it (position in microdegrees, as the terminal keeps it). */
    static Order order(String number, OrderType type, Long plannedArrival, int latitude, int longitude) {
        Order order = new Order(Version.CURRENT);
        order.number = number;
        order.type = type;
        order.plannedArrival = plannedArrival;
        order.destinationDescription = "Brno, Hlavní 5";
        order.destinationPosition = new GeoPosition(Version.CURRENT, latitude, longitude);
        order.description = "Palety vrátit";
        order.contactName = "Petr Malý";
        order.contactTel = "+420777123456";
        return order;
    }

    protected void dispatch(String number, OrderType type, Long plannedArrival, int latitude, int longitude) {
        terminal.orders.dispatchOrder(order(number, type, plannedArrival, latitude, longitude));
    }

    /** Starts the screen of this class the app last asked for (the service's prompts pass over). */
    protected <T extends Activity> T open(Class<T> screen) throws Exception {
        AppHost.drain();
        Intent wanted = null;
        for (Intent intent : startedSince()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                wanted = intent;
            }
        }
        started.clear();
        assertNotNull(screen.getSimpleName() + " was not opened", wanted);
        return screen.cast(AppHost.start(wanted));
    }

    /** Activities the app asked for since the last open(), oldest first. */
    protected List<Intent> startedSince() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent);
        }
        return started;
    }

    /** The driver starts the first transport's first order: main menu, transports, plan, start icon. */
    protected MenuHlaseni startFirstOrder(MenuHlaseni menu) throws Exception {
        ((GridView) menu.findViewById(R.id.menu_hlaseni_grid)).performItemClick(null, 0, 0);
        ZacatekPrepravy transports = open(ZacatekPrepravy.class);
        ((ListView) transports.findViewById(R.id.zacatek_prepravy_list)).performItemClick(null, 0, 0);
        ListView orders = (ListView) open(PlanPrepravy.class).findViewById(R.id.plan_prepravy_list);
        orders.getAdapter().getView(0, null, orders).findViewById(R.id.plan_prepravy_tile_icon).performClick();
        AppHost.drain();
        // the app went to the terminal's home screen; the driver taps the app's tile again
        return launch();
    }

    /** The driver pauses the active transport from the main menu (third item) and confirms. */
    protected void pauseTransport(MenuHlaseni menu) throws Exception {
        ((GridView) menu.findViewById(R.id.menu_hlaseni_grid)).performItemClick(null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.uni_dialog_2but_positive_button).performClick();
        AppHost.drain();
    }

    /** The driver taps the main menu's order line; the order detail opens. */
    static Dialog tapOrderLine(MenuHlaseni menu) throws Exception {
        menu.findViewById(R.id.menu_hlaseni_ll2).performClick();
        AppHost.drain();
        return ShadowDialog.getLatestDialog();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static int background(Activity screen, int id) {
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    static int image(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The button showing this text (the navigation bars' buttons have no ids). */
    static Button button(Activity screen, int label) {
        Button found = find(screen.getWindow().getDecorView(), screen.getString(label));
        assertNotNull(screen.getString(label), found);
        return found;
    }

    private static Button find(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
