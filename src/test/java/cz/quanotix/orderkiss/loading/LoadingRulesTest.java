/*
 * Checks the rules under the loading and unloading dialogs: digit limits on tonnes and commodity
 * quantity, the report fields added by each not-loaded, not-unloaded and reservation answer,
 * storno confirmed from the commodity choice or the photo dialog, a refused state change, and the
 * other-drive flow that asks for a customer name. Each test sets up a running order, opens the
 * dialog and clicks through it, then compares the report sent under the end code, or under the
 * cancel code after storno. The fields in the expected strings follow the order in which the
 * questions were answered, so changing a click sequence changes the expected report.
 */
package cz.quanotix.orderkiss.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;

import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.dialogs.DialogFoto;
import cz.quanotix.orderkiss.dialogs.DialogNakladka;
import cz.quanotix.orderkiss.dialogs.DialogVyberKomodity;
import cz.quanotix.orderkiss.dialogs.DialogVykladka;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The rules under loading and unloading: digit limits, the fields of each outcome, storno, state errors. */
public class LoadingRulesTest extends LoadingTestBase {

    @Test
    public void weightAndQuantityFieldsKeepTheirDigitLimits() throws Exception {
        // tonnes (2,1) and the commodity's quantity (5,5); no comma, sign or lone point
        prefs.edit().putString("USECASE", "M").commit();
        running("N300-2", OrderType.PICKUP);
        Activity loading = started(DialogNakladka.class);
        click(loading, NO, YES, YES); // not done yet, OK, done
        // Typing "5." and then deleting the first character leaves a lone point, which the field
        // cannot reach by typing.
        type(loading, TEXT, "5.");
        ((EditText) loading.findViewById(TEXT)).getText().delete(0, 1); // the 5 erased, the point left
        click(loading, NEXT);
        // A lone point counts as no weight, so NEXT sets the error and the dialog stays.
        assertEquals(app.getString(R.string.ZADEJTE_HMOTNOST), ((EditText) loading.findViewById(TEXT)).getError().toString());
        // From ".,-5" only the 5 is kept: a leading point, the comma and the minus are refused.
        assertEquals("5", type(loading, TEXT, ".,-5"));
        click(loading, NEXT, THIRD, R.id.uni_dialog_4but_btn2); // not loaded, not ready
        DialogVyberKomodity choice = open(DialogVyberKomodity.class);
        type(choice, R.id.uni_dialog_bigdescription_text, "Palety");
        click(choice, R.id.uni_dialog_bigdescription_next);
        // From -123456.123456 the field keeps 12345.12345: the minus, the sixth integer digit and
        // the sixth decimal digit are refused under the five-and-five limit.
        assertEquals("12345.12345", type(choice, TEXT, "-123456.123456"));
        type(choice, TEXT, "1.");
        ((EditText) choice.findViewById(TEXT)).getText().delete(0, 1);
        click(choice, NEXT);
        // A lone point in the quantity gives a toast rather than a field error, and the choice
        // stays open.
        assertEquals(app.getString(R.string.ZADEJTE_MNOZSTVI), ShadowToast.getTextOfLatestToast());
        assertFalse(choice.isFinishing());
    }

    @Test
    public void eachNotLoadedReasonAddsItsFields() throws Exception {
        running("N300-2", OrderType.PICKUP);
        Activity loading = started(DialogNakladka.class);
        // not loaded: closed (told dispatch, another), not ready (commodity, not told, another), other reason
        click(loading, YES, THIRD, R.id.uni_dialog_4but_btn1, YES, YES, R.id.uni_dialog_4but_btn2);
        // A null description leaves no description field: the report shows zPalety;K4.0 with
        // nothing between.
        commodity(loading, "Palety", null, "4");
        click(loading, NO, YES, R.id.uni_dialog_4but_btn4, NEXT);
        // Other reason with no text gives the ZADEJTE_VYHRADU toast, and the dialog waits for
        // text.
        assertEquals(app.getString(R.string.ZADEJTE_VYHRADU), ShadowToast.getTextOfLatestToast());
        type(loading, TEXT, "Rampa obsazena");
        click(loading, NEXT);
        commodity(loading, "Kola", null, "1.5");
        click(loading, NO, NO);

        // Quantities 4 and 1.5 are reported as 4.0 and 1.5, each commodity followed by its own
        // told-dispatch field.
        assertEquals("pN300-2;mNN;mZA;uA;mZN;zPalety;K4.0;uN;mJD;vRampa obsazena;zKola;K1.5;uN;", sent("NK20"));
    }

    @Test
    public void eachLoadingReservationAddsItsFields() throws Exception {
        running("N300-2", OrderType.PICKUP);
        Activity loading = started(DialogNakladka.class);
        // with reservation: no DL/CMR, not let in, cannot secure, other reservation
        click(loading, YES, SECOND, R.id.uni_dialog_8but_btn4, YES, YES, R.id.uni_dialog_8but_btn5, NO, YES);
        click(loading, R.id.uni_dialog_8but_btn6, NO, YES, R.id.uni_dialog_8but_btn7);
        type(loading, R.id.uni_dialog_bigdescription_text, "Plomba chybí");
        click(loading, R.id.uni_dialog_bigdescription_next);
        commodity(loading, "Kontejner", null, "1");
        click(loading, NO, NO);

        // This branch reports f0 even though no photo was taken, unlike the not-loaded reasons,
        // which report no photo field.
        assertEquals("pN300-2;mNV;mNC;uA;mRN;uN;mNZ;uN;mJV;vPlomba chybí;zKontejner;K1.0;f0;uN;", sent("NK20"));
    }

    @Test
    public void eachNotUnloadedReasonAddsItsFields() throws Exception {
        running("V200-1", OrderType.DELIVERY);
        Activity unloading = started(DialogVykladka.class);
        // not unloaded: closed (not told, another), refused as swapped (commodity, told, another), other reason
        click(unloading, YES, THIRD, FIRST, NO, YES, SECOND, FIRST);
        commodity(unloading, "Barva", "Bílá místo šedé", "10");
        click(unloading, YES, YES, THIRD, NEXT);
        // An empty other reason gives the ZADEJTE_JINY_DUVOD toast.
        assertEquals(app.getString(R.string.ZADEJTE_JINY_DUVOD), ShadowToast.getTextOfLatestToast());
        type(unloading, TEXT, "Sklad zavřen");
        click(unloading, NEXT);
        commodity(unloading, "Dlaždice", null, "2");
        click(unloading, NO, NO);

        assertEquals("pV200-1;mNV;mZA;uN;mON;mZM;v;zBarva;PBílá místo šedé;K10.0;uA;"
                + "mJD;vSklad zavřen;zDlaždice;K2.0;uN;", sent("VK20"));
    }

    @Test
    public void eachUnloadingReservationAddsItsFields() throws Exception {
        running("V200-1", OrderType.DELIVERY);
        Activity unloading = started(DialogVykladka.class);
        // with reservation: DL/CMR left with the receiver, not let in, damaged goods (photo), other reservation
        click(unloading, YES, SECOND, R.id.uni_dialog_8but_btn4, NO, YES, YES, R.id.uni_dialog_8but_btn5, NO, YES);
        click(unloading, R.id.uni_dialog_8but_btn1);
        commodity(unloading, "Televizory", "Prasklý displej", "2");
        photos(unloading, 1);
        click(unloading, YES, YES, R.id.uni_dialog_8but_btn6);
        type(unloading, TEXT, "Pozdě");
        click(unloading, NEXT);
        commodity(unloading, "Mléko", null, "0.5");
        click(unloading, NO, NO);

        assertEquals("pV200-1;mVV;mNC;mDP;uA;mRN;uN;mPZ;zTelevizory;PPrasklý displej;K2.0;f1;uA;"
                + "mJV;vPozdě;zMléko;K0.5;uN;", sent("VK20"));
        // The one photo taken for the damaged goods gives one upload.
        assertEquals(1, uploads().size());
    }

    @Test
    public void confirmedStornoInTheCommodityChoiceCancelsTheLoading() throws Exception {
        running("N300-2", OrderType.PICKUP);
        Activity loading = started(DialogNakladka.class);
        assertEquals(FunctionalOrderState.STARTED_WORK, functional());
        click(loading, YES, THIRD, R.id.uni_dialog_4but_btn2);
        DialogVyberKomodity choice = open(DialogVyberKomodity.class);

        click(choice, R.id.uni_dialog_bigdescription_storno);
        // Storno asks for confirmation and names the activity being cancelled.
        assertEquals("Opravdu chcete zrušit aktivitu Nakládka?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Declining leaves the choice open and the flow unchanged.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(choice.isFinishing());
        click(choice, R.id.uni_dialog_bigdescription_storno);
        answer(DialogInterface.BUTTON_POSITIVE);
        // giveBack passes the choice's result to the loading dialog, which then ends the activity.
        giveBack(loading, choice);

        assertEquals("pN300-2;", sent("NK50"));
        // After storno the cancel report is sent in place of the end report, and the order goes
        // back to STARTED and is unblocked.
        assertNull(sent("NK20"));
        assertEquals(FunctionalOrderState.STARTED, functional());
        assertFalse(prefs.getBoolean("blocked", true));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void confirmedStornoInThePhotosCancelsTheUnloading() throws Exception {
        running("V200-1", OrderType.DELIVERY);
        Activity unloading = started(DialogVykladka.class);
        click(unloading, YES, SECOND, R.id.uni_dialog_8but_btn3);
        commodity(unloading, "Palety", "Jiný počet", "3");
        DialogFoto foto = open(DialogFoto.class);
        // A photo is taken before the storno to show that it is not uploaded afterwards.
        camera(foto, true);
        click(foto, R.id.uni_dialog_2but_storno);
        answer(DialogInterface.BUTTON_POSITIVE);
        giveBack(unloading, foto);

        assertEquals("pV200-1;", sent("VK50"));
        assertNull(sent("VK20"));
        assertEquals(FunctionalOrderState.STARTED, functional());
        assertFalse(prefs.getBoolean("blocked", true));
        // A confirmed storno leaves nothing to upload, even with a photo already taken.
        assertEquals(Collections.emptyList(), uploads());
    }

    @Test
    public void startedWorkNotAllowedIsToldToDriverAdministratorAndErrorChannel() throws Exception {
        // With the order given as STARTED, the terminal refuses the change to STARTED_WORK.
        running("N300-2", OrderType.PICKUP, FunctionalOrderState.STARTED);
        started(DialogNakladka.class);

        // The start report is still sent, the blocked flag stays set and no functional state is
        // recorded.
        assertEquals("pN300-2;", sent("NK10"));
        assertTrue(prefs.getBoolean("blocked", false));
        assertNull(functional());
        assertEquals(app.getString(R.string.NELZE_NASTAVIT_STAV_PRIKAZU), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Pro správce systému: ACTIVITIES-E007-NOT_ALLOWED - Nelze změnit stav "
                + "jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK."), terminal.textMessages.getSentTextMessages());
        // The refusal also goes out as an error status message with code 14 and the error name in
        // its text.
        SendTextStatusMessageRequest error = terminal.textMessages.getSentStatusMessages().get(0);
        assertEquals(14, error.statusCode);
        assertTrue(error.text, error.text.startsWith("ERROR+ACTIVITIES-E007-NOT_ALLOWED+Nelze změnit stav"));
    }

    @Test
    public void otherDriveAsksTheCustomerAndReportsUnderTheDrivesNumber() throws Exception {
        // With other_order set and no running order, the reports carry the drive's number NP-77.
        prefs.edit().putString("USECASE", "M").putBoolean("other_order", true).putString("other_order_number", "NP-77").commit();
        // Opened directly with the SPZ extra rather than from the menu.
        Activity unloading = AppHost.start(new Intent(app, DialogVykladka.class).putExtra("SPZ", "1AB2345"));
        assertEquals("pNP-77;", sent("VK10"));

        click(unloading, NEXT);
        // An empty customer name gives the ZADEJTE_JMENO_ZAKAZNIKA toast.
        assertEquals(app.getString(R.string.ZADEJTE_JMENO_ZAKAZNIKA), ShadowToast.getTextOfLatestToast());
        type(unloading, TEXT, "Novák s.r.o.");
        click(unloading, NEXT, YES);
        type(unloading, TEXT, "7.");
        ((EditText) unloading.findViewById(TEXT)).getText().delete(0, 1); // the 7 erased, the point left
        click(unloading, NEXT);
        // The lone-point rule for tonnes holds in this flow too.
        assertEquals(app.getString(R.string.ZADEJTE_HMOTNOST), ((EditText) unloading.findViewById(TEXT)).getError().toString());
        type(unloading, TEXT, "7.5");
        click(unloading, NEXT, FIRST);

        // The customer name comes right after the drive's number, then the weight.
        assertEquals("pNP-77;ZNovák s.r.o.;t7.5;mBV;", sent("VK20"));
        // No order exists on the terminal, so no order status message is sent.
        assertTrue(terminal.orders.getSentStatusMessages().isEmpty());
        assertFalse(prefs.getBoolean("blocked", true));
    }
}
