/*
 * Shared base for the report tests, run under Robolectric with a terminal installed through
 * AppHost before each test. It records every MediaPlayer created, resets the screens' static
 * isShowing flags after each test, and drives screens through their own widgets: grid tiles found
 * by label, buttons found by label or id, and text typed one character at a time. Child screens
 * are opened from the app's recorded start requests, and their results are handed back by hand
 * with giveBack. reports then reads the status messages sent to the terminal and reduces each one
 * to its code and fields, so tests can compare them as short strings.
 */
package cz.quanotix.orderkiss.reports;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obsatro.telematics.proconnectsdk.service.TerminalServices;

import cz.quanotix.orderkiss.Activities;
import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.MainActivity;
import cz.quanotix.orderkiss.MenuHlaseni;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.dialogs.DialogDetailPlatby;
import cz.quanotix.orderkiss.dialogs.DialogPoplatek;
import cz.quanotix.orderkiss.dialogs.DialogPozadavekNaOpravu;
import cz.quanotix.orderkiss.dialogs.DialogPredaniSoupravy;
import cz.quanotix.orderkiss.dialogs.DialogTankovani;
import cz.quanotix.orderkiss.dialogs.DialogZadejteAktivitu;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The reports on the terminal stand-in: screens driven by their own buttons, WebFleet texts read back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public abstract class ReportTestBase {

    protected Application app;
    protected TerminalServices terminal;
    protected SharedPreferences prefs;
    /**
     * Shadows of the MediaPlayers created during a test, in creation order, so tests can check
     * which sound was played.
     */
    protected final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    @Before
    public void installTerminal() {
        app = RuntimeEnvironment.getApplication();
        terminal = AppHost.installTerminal();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Reports every media source with a duration of 100 and no preparation delay, so players
        // can prepare and play raw resources under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The screens started here are never stopped: their flags must not reach the next test. */
    @After
    public void leaveNoScreenShowing() {
        // Chained assignments set each flag to false.
        MainActivity.isShowing = MenuHlaseni.isShowing = Activities.isShowing = DialogZadejteAktivitu.isShowing = false;
        DialogTankovani.isShowing = DialogDetailPlatby.isShowing = DialogPoplatek.isShowing = false;
        DialogPozadavekNaOpravu.isShowing = DialogPredaniSoupravy.isShowing = false;
    }

    /**
     * Starts the screen of the given class that the app asked for. The service's "enter an
     * activity" reminder may be asked for at the same moment, so the last request is not enough.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Class<T> screen) throws Exception {
        // Each intent taken from the queue is consumed, matching or not. A later open for a screen
        // whose intent was skipped here fails.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return (T) AppHost.start(intent);
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not opened");
    }

    /** Taps the grid tile that shows the label. */
    protected void tap(Activity screen, int gridId, String label) throws Exception {
        GridView grid = screen.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Builds a fresh tile per position and looks for a TextView with exactly the label
            // anywhere inside it. The item click passes the position as the id too.
            View tile = grid.getAdapter().getView(i, null, grid);
            if (find(tile, label) != null) {
                grid.performItemClick(tile, i, i);
                AppHost.drain();
                return;
            }
        }
        throw new AssertionError("No tile " + label);
    }

    protected List<String> tiles(Activity screen, int gridId) {
        GridView grid = screen.findViewById(gridId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A tile's label is the text of all its TextViews joined depth-first, with nothing
            // placed between them.
            labels.add(text(grid.getAdapter().getView(i, null, grid)));
        }
        return labels;
    }

    private static String text(View view) {
        String found = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found += text(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    private static View find(View view, String label) {
        // contentEquals compares against the CharSequence itself, so styled text matches its plain
        // characters.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        View found = null;
        // Depth-first search that stops at the first match, so the earliest view in tree order
        // wins.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), label);
        }
        return found;
    }

    /** Presses the button that shows the label. */
    protected void press(Activity screen, String label) throws Exception {
        // Searches the whole window from the decor view, not just the content layout.
        View button = find(screen.getWindow().getDecorView(), label);
        assertNotNull("no button " + label, button);
        button.performClick();
        AppHost.drain();
    }

    protected void click(Activity screen, int id) throws Exception {
        View view = screen.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        AppHost.drain();
    }

    /** Types into the field as the keyboard does, through its input filters. */
    protected String type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        // Clearing the field and then appending one character at a time runs the field's input
        // filters on each keystroke. The returned text is what the filters kept.
        field.getText().clear();
        for (char c : text.toCharArray()) {
            field.getText().append(c);
        }
        return field.getText().toString();
    }

    /** Presses the system back key, down and up. */
    protected void back(Activity screen) throws Exception {
        // Sends both halves of the key press, because some handlers act only on the up event.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.drain();
    }

    protected void answerStorno(int button) throws Exception {
        // Fails unless the storno question is actually showing before its button is pressed.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppHost.drain();
    }

    protected void confirmStorno() throws Exception {
        answerStorno(DialogInterface.BUTTON_POSITIVE);
    }

    /** Hands the child's result back to the parent that asked for it. */
    protected void giveBack(Activity parent, Activity child) throws Exception {
        // The child must have finished. Its result code and result intent are then delivered to
        // the parent, as if for a request made with the child's own intent.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppHost.drain();
    }

    /** Card or cash, document, amount, currency; returns the finished child. */
    protected DialogDetailPlatby paid(int methodButton, String document, String amount, int currencyButton) throws Exception {
        // Steps through method, document, amount and currency in the detail's order. Each next
        // moves on only if the field was accepted.
        DialogDetailPlatby detail = open(DialogDetailPlatby.class);
        click(detail, methodButton);
        type(detail, R.id.uni_dialog_smalltext_text, document);
        click(detail, R.id.uni_dialog_smalltext_next);
        type(detail, R.id.uni_dialog_smalltext_text, amount);
        click(detail, R.id.uni_dialog_smalltext_next);
        click(detail, currencyButton);
        return detail;
    }

    /**
     * The WebFleet reports of the event that reached the terminal, each as "code fields" without
     * the time and the check sum: "#KISS:TN20;0315143000;L45.5;FA;X4B0" gives "20 L45.5;FA;".
     */
    protected List<String> reports(String event) throws Exception {
        // Drains first so that sends still queued are counted.
        AppHost.drain();
        List<String> found = new ArrayList<>();
        terminal.textMessages.getSentStatusMessages().forEach(request -> {
            String text = request.text;
            // Only status code 15 messages whose text starts with "#KISS:" followed by the event
            // are read.
            if (request.statusCode == 15 && text.startsWith("#KISS:" + event)) {
                int time = text.indexOf(';');
                // In the example, the first ';' comes right after "20". Skipping 12 characters
                // passes that ';', the 10-digit time and the next ';', and the cut stops before
                // the last 'X', which gives "L45.5;FA;".
                String fields = text.substring(time + 12, text.lastIndexOf('X'));
                // Skips "#KISS:" (6 characters) and the event, so "TN" yields "20". That code and
                // the fields are joined with a space.
                found.add(text.substring(6 + event.length(), time) + " " + fields);
            }
        });
        return found;
    }

    protected void setUsecase(String usecase) {
        // commit writes synchronously, so the screen started next reads the new USECASE.
        prefs.edit().putString("USECASE", usecase).commit();
    }
}
