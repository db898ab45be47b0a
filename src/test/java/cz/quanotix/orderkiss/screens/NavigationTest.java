/*
 * Walks the navigation bars of the main menu, activities, transports, plan and message screens.
 * Each tap must finish the current screen and open the expected one with the expected extras. One
 * loop drives a table of steps, pressing a labelled button or the envelope through tap, then
 * starting the requested activity with ScreensTestBase.open. After the walk, the test checks that
 * the APIService instance and its drive-reason prompt timestamp are unchanged.
 */
package cz.quanotix.orderkiss.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;

import cz.quanotix.orderkiss.Activities;
import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.MenuHlaseni;
import cz.quanotix.orderkiss.MessageClient;
import cz.quanotix.orderkiss.PlanPrepravy;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.ZacatekPrepravy;
import cz.quanotix.orderkiss.background.APIService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job: each screen's navigation bar opens the other screens; "plan" needs an active transport. */
public class NavigationTest extends ScreensTestBase {

    /**
     * Marks the envelope, which is pressed by view id rather than by label; -1 cannot be confused
     * with the positive string resource ids the other constants hold.
     */
    private static final int ENVELOPE = -1;
    private static final int HOME = R.string.NAV_HLASENI;
    private static final int ACTIVITIES = R.string.NAV_AKTIVITY;
    private static final int TRANSPORTS = R.string.NAV_PREPRAVY;
    private static final int PLAN = R.string.NAV_PLAN;

    @Test
    public void navigationBarsOpenTheOtherScreens() throws Exception {
        dispatch("T400-1", OrderType.PICKUP, null, 0, 0);
        MenuHlaseni menu = launch();
        // the service runs once: moving between the screens neither creates it again nor resets it
        APIService service = AppHost.service(APIService.class);
        // The prompt timestamp is moved 61 000 ms back and the result kept, so the check after the
        // walk shows that no screen switch reset it.
        long lastDrivePrompt = APIService.lastDriveReasonPrompt -= 61_000;
        // Before any order is started, PLAN only shows a toast and the menu stays open.
        button(menu, PLAN).performClick();
        assertEquals("Není aktivní přeprava.", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        menu = startFirstOrder(menu);
        // With no planned arrival, the time slot reads "Čas neudán".
        assertEquals("NAKLÁDKA, Čas neudán, T400-1, Brno, Hlavní 5", text(menu, R.id.menu_hlaseni_actual_command));

        // the driver walks every button of every bar once
        button(menu, PLAN).performClick();
        Activity screen = open(PlanPrepravy.class);
        // Columns: a button label or ENVELOPE, the screen it should open, and the expected
        // viewOnly extra, where null skips the check. TRANSPORTS opens read-only from every bar
        // except the plan's. BTN_ZPET on the plan returns to the transports screen with viewOnly
        // false.
        Object[][] walk = {
                // button (text, or the envelope), the screen it opens, its viewOnly extra
                {HOME, MenuHlaseni.class, null}, {ACTIVITIES, Activities.class, null}, {HOME, MenuHlaseni.class, null},
                {TRANSPORTS, ZacatekPrepravy.class, true}, {HOME, MenuHlaseni.class, null}, {PLAN, PlanPrepravy.class, null},
                {ACTIVITIES, Activities.class, null}, {TRANSPORTS, ZacatekPrepravy.class, true}, {ACTIVITIES, Activities.class, null},
                {PLAN, PlanPrepravy.class, null}, {ENVELOPE, MessageClient.class, null}, {HOME, MenuHlaseni.class, null},
                {ENVELOPE, MessageClient.class, null}, {ACTIVITIES, Activities.class, null}, {ENVELOPE, MessageClient.class, null},
                {TRANSPORTS, ZacatekPrepravy.class, true}, {ENVELOPE, MessageClient.class, null}, {PLAN, PlanPrepravy.class, null},
                {TRANSPORTS, ZacatekPrepravy.class, false}, {PLAN, PlanPrepravy.class, null}, {R.string.BTN_ZPET, ZacatekPrepravy.class, false},
        };
        for (Object[] step : walk) {
            // Clearing the recorded starts before each tap makes open pick the intent produced by
            // this step and not one left over from an earlier step.
            startedSince().clear();
            tap(screen, (Integer) step[0]);
            String what = screen.getClass().getSimpleName() + " -> " + ((Class<?>) step[1]).getSimpleName();
            // The screen being left must finish.
            assertTrue(what, screen.isFinishing());
            screen = open((Class<? extends Activity>) step[1]);
            Intent to = screen.getIntent();
            if (step[2] != null) {
                assertEquals(what, step[2], to.getBooleanExtra("viewOnly", false));
            }
            // Every opening of the plan must carry the active transport number T400 and mode 2.
            if (step[1] == PlanPrepravy.class) {
                assertEquals(what, "T400", to.getStringExtra("transport_mask"));
                assertEquals(what, 2, to.getIntExtra("mode", 0));
            }
        }
        // assertSame shows the walk reused the one service instance instead of creating a new one.
        assertSame(service, AppHost.service(APIService.class));
        assertEquals(lastDrivePrompt, APIService.lastDriveReasonPrompt);
        // "back" on the transports only closes them
        startedSince().clear();
        button(screen, R.string.BTN_ZPET).performClick();
        assertTrue(screen.isFinishing());
        // "Back" on the transports screen may start only activities whose class name contains
        // "Dialog", so it opens no other screen.
        assertTrue(startedSince().stream().allMatch(i -> i.getComponent().getClassName().contains("Dialog")));
    }

    /**
     * Presses the button with this label text, or for ENVELOPE the envelope of whichever screen is
     * shown. The screens use different envelope ids, so each id is tried and only a view that
     * exists is clicked.
     */
    private static void tap(Activity screen, int label) {
        if (label != ENVELOPE) {
            button(screen, label).performClick();
            return;
        }
        for (int id : new int[] {R.id.menu_hlaseni_ab_message, R.id.stop_menu_ab_message, R.id.zacatek_prepravy_ab_message, R.id.plan_prepravy_ab_message}) {
            if (screen.findViewById(id) != null) {
                screen.findViewById(id).performClick();
            }
        }
    }
}
