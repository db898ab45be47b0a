package cz.quanotix.orderkiss.loading;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.GridView;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.service.TerminalServices;

import cz.quanotix.orderkiss.Activities;
import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.MenuHlaseni;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.dialogs.DialogFoto;
import cz.quanotix.orderkiss.dialogs.DialogVyberKomodity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Loading and unloading on the terminal stand-in: the dialogs, their children and the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public abstract class LoadingTestBase {

    protected Application app;
    protected TerminalServices terminal;
    protected SharedPreferences prefs;
    protected Order order;

    protected static final int YES = R.id.uni_dialog_2but_positive_button, NO = R.id.uni_dialog_2but_negative_button,
            FIRST = R.id.uni_dialog_3but_first, SECOND = R.id.uni_dialog_3but_second, THIRD = R.id.uni_dialog_3but_third,
            TEXT = R.id.uni_dialog_smalltext_text, NEXT = R.id.uni_dialog_smalltext_next;

    @Before
    public void installTerminal() {
        app = RuntimeEnvironment.getApplication();
        terminal = AppHost.installTerminal();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // each test's app has new storage folders; the provider keeps the roots of the first one
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // screens of earlier tests must not hear this test's GUI refreshes
        APIService.setOnGUIDataChagedListener(app, null);
    }

    /** Dispatch sends the order; it is the running transport's active one. */
    protected void running(String number, OrderType type, FunctionalOrderState... allowed) throws Exception {
        order = AppHost.runningOrder(terminal, number, type, allowed);
        terminal.vehicleDetails.setVehicleDetails("1AB2345", "Tahač 7");
    }

    /** From the start: the launcher, "Aktivity", then the menu item with this designation. */
    protected <T extends Activity> T fromMenu(Class<T> dialog, String designation) throws Exception {
        ((MenuHlaseni) AppHost.launch()).hlaseniMenuAktivity(null);
        Activities activities = open(Activities.class);
        GridView grid = activities.findViewById(R.id.stop_menu_grid);
        for (int i = 0; i < activities.rendered.size(); i++) {
            if (activities.rendered.get(i).getDesignation().equals(designation)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        return open(dialog);
    }

    /** Starts the screen of this class that the app asked for (the service may ask for its prompts too). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Class<T> screen) throws Exception {
        return (T) AppHost.start(opened(screen));
    }

    /** Presses the buttons one after another. */
    protected void click(Activity screen, int... ids) throws Exception {
        for (int id : ids) {
            screen.findViewById(id).performClick();
            AppHost.drain();
        }
    }

    /** Types into the field as the keyboard does, through its input filters. */
    protected String type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.getText().clear();
        for (char c : text.toCharArray()) {
            field.getText().append(c);
        }
        return field.getText().toString();
    }

    /** Answers the storno question with this button. */
    protected void answer(int button) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppHost.drain();
    }

    /** Hands the finished child's result back to the parent that asked for it. */
    protected void giveBack(Activity parent, Activity child) throws Exception {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppHost.drain();
    }

    /** The dialog started as the menu would start it for the running order. */
    protected Activity started(Class<? extends Activity> dialog) throws Exception {
        return AppHost.start(new Intent(app, dialog).putExtra("ORDER_NUMBER", order.number).putExtra("SPZ", "1AB2345"));
    }

    /**
     * The fields of the last WebFleet report with this event and end code on either channel (order
     * status 45, or text status 15 when no order is active), without time and check sum; null if none.
     */
    protected String sent(String eventAndEnd) throws Exception {
        AppHost.drain();
        List<String> texts = new ArrayList<>();
        terminal.orders.getSentStatusMessages().forEach(r -> texts.add(r.text));
        terminal.textMessages.getSentStatusMessages().forEach(r -> texts.add(r.text));
        String found = null;
        for (String text : texts) {
            if (text.startsWith("#KISS:" + eventAndEnd + ";")) {
                found = text.substring(text.indexOf(';') + 12, text.lastIndexOf('X'));
            }
        }
        return found;
    }

    protected FunctionalOrderState functional() {
        return terminal.orders.getOrder(order.id).orderState.functionalOrderState;
    }

    /** Free text (no list stored), the extra description when asked, the quantity; given back. */
    protected void commodity(Activity parent, String description, String problem, String quantity) throws Exception {
        DialogVyberKomodity choice = open(DialogVyberKomodity.class);
        type(choice, R.id.uni_dialog_bigdescription_text, description);
        click(choice, R.id.uni_dialog_bigdescription_next);
        if (problem != null) {
            type(choice, R.id.uni_dialog_bigdescription_text, problem);
            click(choice, R.id.uni_dialog_bigdescription_next);
        }
        type(choice, TEXT, quantity);
        click(choice, NEXT);
        giveBack(parent, choice);
    }

    /** "Vyfotit", then the camera answers: it saves a picture to the file it was given, or is cancelled. */
    protected void camera(DialogFoto foto, boolean saved) throws Exception {
        click(foto, YES);
        ShadowActivity.IntentForResult capture;
        do {
            capture = shadowOf(foto).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.intent.getAction()));
        if (saved) {
            // the file behind the provider's uri (fotky/ = the app's external Pictures folder)
            Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            File file = new File(foto.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        shadowOf(foto).receiveResult(capture.intent, saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        AppHost.drain();
    }

    /** The photo dialog the parent opened: the pictures taken, then "Hotovo", given back. */
    protected void photos(Activity parent, int count) throws Exception {
        DialogFoto foto = open(DialogFoto.class);
        for (int i = 0; i < count; i++) {
            camera(foto, true);
        }
        click(foto, NO);
        giveBack(parent, foto);
    }

    /** The names of the files waiting for upload. */
    protected List<String> uploads() {
        String[] names = new File(Environment.getExternalStorageDirectory(), "images_for_upload").list();
        return names == null ? new ArrayList<>() : Arrays.asList(names);
    }

    protected Intent opened(Class<?> screen) throws Exception {
        AppHost.drain();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not opened");
    }
}
