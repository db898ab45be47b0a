package cz.quanotix.orderkiss.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.service.TerminalServices;

import cz.quanotix.orderkiss.Activities;
import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.background.APIService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/** The activity menu on the terminal stand-in: its grid, the reports it sends, the dialogs it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public abstract class ActivityMenuTestBase {

    protected Application app;
    protected TerminalServices terminal;
    protected SharedPreferences prefs;
    protected final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    @Before
    public void installTerminal() {
        app = RuntimeEnvironment.getApplication();
        terminal = AppHost.installTerminal();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // screens of earlier tests must not hear this test's GUI refreshes
        APIService.setOnGUIDataChagedListener(app, null);
        APIService.edcData = null;
        APIService.temporalyBlockedTACHO = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** From the start: the launcher, then "Aktivity" in the main menu's bar. */
    protected Activities launchMenu() throws Exception {
        Activity main = AppHost.launch();
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.NAV_AKTIVITY), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return (Activities) open(Activities.class);
    }

    /** Starts what started() finds (the service may have asked for its prompt meanwhile). */
    protected Activity open(Class<?> screen) throws Exception {
        return AppHost.start(started(screen));
    }

    /** The last start of this screen asked for since the previous call, or null. */
    protected Intent started(Class<?> screen) throws Exception {
        AppHost.drain();
        Intent last = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(screen.getName())) {
                last = intent;
            }
        }
        return last;
    }

    /** Taps the grid item with this designation on the page shown. */
    protected void tap(Activities screen, String designation) throws Exception {
        int i = Arrays.asList(items(screen).split(" ")).indexOf(designation);
        GridView grid = screen.findViewById(R.id.stop_menu_grid);
        grid.performItemClick(grid.getChildAt(i), i, i);
        AppHost.drain();
    }

    protected static void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        AppHost.drain();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The designations on the grid's page, in order. */
    protected static String items(Activities screen) {
        StringBuilder items = new StringBuilder();
        screen.rendered.forEach(item -> items.append(items.length() == 0 ? "" : " ").append(item.getDesignation()));
        return items.toString();
    }

    /** The WebFleet reports the terminal got, oldest first. */
    protected List<String> reports() {
        List<String> texts = new ArrayList<>();
        terminal.textMessages.getSentStatusMessages().forEach(request -> texts.add(request.text));
        return texts;
    }

    /** Report i is "#KISS:" + head + ";" + time + ";" + fields + "X" + its checksum. */
    protected void assertReport(int i, String head, String fields) {
        String report = reports().get(i);
        String body = report.substring(0, report.lastIndexOf('X'));
        assertTrue(report, body.matches("#KISS:" + head + ";\\d{10};" + Pattern.quote(fields)));
        assertEquals(report, body + "X" + Integer.toHexString(body.length() * 18).toUpperCase());
    }

    /** Dispatch sent the order (allowing these functional states, or all); it is the running transport's active one. */
    protected Order runningOrder(String number, OrderType type, FunctionalOrderState... allowed) throws Exception {
        return AppHost.runningOrder(terminal, number, type, allowed);
    }
}
