/*
 * Opens the loading and unloading dialogs from the activity menu for a running order and answers
 * their questions through button sequences. For each job it checks the report sent under the start
 * code when the dialog opens and under the end code at the finish, along with the order's
 * functional and technical states, the blocked flag in preferences, the opened plan screen and the
 * photo upload files. The commodity test first feeds an items message from dispatch so the choice
 * screen has a list to search. The photo test takes pictures through the camera and checks that
 * the upload copies are separate readable images.
 */
package cz.quanotix.orderkiss.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;

import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.PlanPrepravy;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.dialogs.DialogFoto;
import cz.quanotix.orderkiss.dialogs.DialogNakladka;
import cz.quanotix.orderkiss.dialogs.DialogVyberKomodity;
import cz.quanotix.orderkiss.dialogs.DialogVykladka;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** J1 loading, J2 unloading, J3 commodity choice and J4 photos, each from the activity menu. */
public class LoadingJobsTest extends LoadingTestBase {

    @Test
    public void loadingWithoutReservationReportsStartAndEndFinishesTheOrderAndOpensThePlan() throws Exception {
        // In these tests use case M is where the loading asks for tonnes; commit writes the value
        // before the dialog reads it.
        prefs.edit().putString("USECASE", "M").commit();
        running("N300-2", OrderType.PICKUP);
        DialogNakladka loading = fromMenu(DialogNakladka.class, "NAKLADKA");

        // At the start the report holds only the order number field.
        assertEquals("pN300-2;", sent("NK10"));
        assertEquals("NAKLADKA", prefs.getString("blocked_activity_designation", null));
        assertEquals(FunctionalOrderState.STARTED_WORK, functional());

        click(loading, NO, YES, YES, NEXT); // not done yet, OK, done, no tonnes
        // NEXT with no weight entered leaves the dialog on the field and sets ZADEJTE_HMOTNOST as
        // its error.
        assertEquals(app.getString(R.string.ZADEJTE_HMOTNOST), ((EditText) loading.findViewById(TEXT)).getError().toString());
        // Of 123.55 the field keeps 12.5: the third integer digit and the second decimal digit are
        // refused, in line with the two-and-one digit limit for tonnes.
        assertEquals("12.5", type(loading, TEXT, "123.55"));
        click(loading, NEXT, FIRST); // loaded without reservation

        // The end report adds the weight as it was kept, 12.5, after the order field.
        assertEquals("pN300-2;t12.5;mBV;", sent("NK20"));
        assertEquals(TechnicalOrderState.FINISHED, terminal.orders.getOrder(order.id).orderState.technicalOrderState);
        Intent plan = opened(PlanPrepravy.class);
        // The plan is expected to open with mask N300 for order N300-2, in mode 1.
        assertEquals("N300", plan.getStringExtra("transport_mask"));
        assertEquals(1, plan.getIntExtra("mode", 0));
        assertFalse(prefs.getBoolean("blocked", true));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void unloadingRefusedAsDamagedCountsAndCopiesTheTakenPhotos() throws Exception {
        running("V200-1", OrderType.DELIVERY);
        DialogVykladka unloading = fromMenu(DialogVykladka.class, "VYKLADKA");
        assertEquals("pV200-1;", sent("VK10"));
        assertEquals(FunctionalOrderState.STARTED_WORK, functional());

        click(unloading, YES, THIRD, SECOND, SECOND); // done, not unloaded, refused, damaged
        commodity(unloading, "Sklo", "Rozbité tabule", "3");
        photos(unloading, 2);
        click(unloading, YES, NO); // told dispatch, no other reason

        // Fields follow the answers in order; the typed count 3 is reported as 3.0 and the two
        // photos as f2.
        assertEquals("pV200-1;mNV;mON;mPO;v;zSklo;PRozbité tabule;K3.0;f2;uA;", sent("VK20"));
        assertEquals(TechnicalOrderState.FINISHED, terminal.orders.getOrder(order.id).orderState.technicalOrderState);
        List<String> files = uploads();
        // One upload file for each photo taken.
        assertEquals(2, files.size());
        for (String name : files) {
            // no commodity of the list: the other drive's number (none, "null") takes its place
            assertTrue(name, name.matches("KISS_1AB2345_V200-1_null_\\d{12}_\\d+\\.jpg"));
        }
        assertFalse(prefs.getBoolean("blocked", true));
    }

    @Test
    public void commodityIsPickedFromTheOrdersListWithLiveSearchThenDescribedAndCounted() throws Exception {
        running("N300-2", OrderType.PICKUP);
        DialogNakladka loading = fromMenu(DialogNakladka.class, "NAKLADKA");
        // The message lists two commodities, Palety and Hřebíky, for order N300-2; AppHost.drain
        // lets the app take it in before the choice opens.
        terminal.textMessages.receiveTextMessage("Dispečink",
                "#KISS-ITEMS;1;N300-2\r\n2\r\nL2\r\n5\r\nks\r\nPalety\r\n1\r\nL1\r\n10\r\nkg\r\nHřebíky");
        AppHost.drain();

        click(loading, YES, SECOND, R.id.uni_dialog_8but_btn3); // done, with reservation, not as disposed
        DialogVyberKomodity choice = open(DialogVyberKomodity.class);
        ListView list = choice.findViewById(R.id.uni_dialog_listview_list);
        assertEquals(2, list.getAdapter().getCount());
        // A search with no match shows the caution view.
        type(choice, R.id.uni_dialog_listview_search, "zzz");
        assertEquals(View.VISIBLE, choice.findViewById(R.id.uni_dialog_listview_caution).getVisibility());
        // "hrebik" still matches Hřebíky, so the search ignores case and the accents on ř and í.
        type(choice, R.id.uni_dialog_listview_search, "hrebik");
        assertEquals(1, list.getAdapter().getCount());
        // Picks the only row left after filtering.
        list.performItemClick(null, 0, 0);

        TextView prompt = choice.findViewById(R.id.uni_dialog_bigdescription_subtitle);
        assertEquals(app.getString(R.string.POPIS_NESROVNALOSTI), prompt.getText().toString());
        // With an empty description the toast joins ZADEJTE and the lowercased prompt, and the
        // flow does not go on.
        click(choice, R.id.uni_dialog_bigdescription_next);
        assertEquals(app.getString(R.string.ZADEJTE) + " " + app.getString(R.string.POPIS_NESROVNALOSTI).toLowerCase(),
                ShadowToast.getTextOfLatestToast());
        type(choice, R.id.uni_dialog_bigdescription_text, "Chybí 2 ks");
        click(choice, R.id.uni_dialog_bigdescription_next);
        // 8.25 fits the quantity limit of five integer and five decimal digits and is reported
        // unchanged.
        type(choice, TEXT, "8.25");
        click(choice, NEXT);
        giveBack(loading, choice);
        photos(loading, 1);
        click(loading, NO, NO);

        assertEquals("pN300-2;mNV;mND;R1;PChybí 2 ks;K8.25;f1;uN;", sent("NK20"));
        // With a commodity taken from the list the file name carries 1 where the unloading test's
        // names had null.
        assertTrue(uploads().get(0).matches("KISS_1AB2345_N300-2_1_\\d{12}_\\d+\\.jpg"));
    }

    @Test
    public void photosAreTakenWithTheCameraCountedAndRecompressedForUpload() throws Exception {
        running("N300-2", OrderType.PICKUP);
        DialogNakladka loading = fromMenu(DialogNakladka.class, "NAKLADKA");
        click(loading, YES, THIRD, R.id.uni_dialog_4but_btn3); // done, not loaded, goods damaged
        commodity(loading, "Skříně", "Promáčklé", "2");

        DialogFoto foto = open(DialogFoto.class);
        click(foto, NO);
        // NO with no photo taken shows FOTO_ZADNA instead of going back.
        assertEquals(app.getString(R.string.FOTO_ZADNA), ShadowToast.getTextOfLatestToast());
        // A cancelled capture is not counted: after it and one good shot the subtitle ends in 1.
        camera(foto, false);
        camera(foto, true);
        TextView count = foto.findViewById(R.id.uni_dialog_2but_subtitle);
        assertTrue(count.getText().toString().endsWith(" 1"));
        camera(foto, true);
        click(foto, NO);
        giveBack(loading, foto);
        click(loading, YES, NO);

        // The two good shots give f2; the cancelled one is left out.
        assertEquals("pN300-2;mNN;mZP;zSkříně;PPromáčklé;K2.0;f2;uA;", sent("NK20"));
        List<String> files = uploads();
        assertEquals(2, files.size());
        File upload = new File(new File(Environment.getExternalStorageDirectory(), "images_for_upload"), files.get(0));
        // A non-null decode shows that the upload copy is a readable image.
        assertTrue(BitmapFactory.decodeFile(upload.getPath()) != null);
        // recompressed copies: the camera's own files stay where they were
        assertEquals(2, foto.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles().length);
    }
}
