/*
 * Checks the refuelling screen, opened from the activity menu or started directly, and the payment
 * detail that it opens as a child for some payment tiles. Opening the screen sends a "10 " TN
 * report and sets the "blocked" preference. Finishing sends a "20 " report with the litres, the
 * full-tank answer and the payment method, and clears the block, while a confirmed storno, by
 * button or back key, sends "50 " instead. The tests also pin the litres input filter and which
 * pump tiles the grid offers for each USECASE.
 */
package cz.quanotix.orderkiss.reports;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cz.quanotix.orderkiss.Activities;
import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.dialogs.DialogDetailPlatby;
import cz.quanotix.orderkiss.dialogs.DialogTankovani;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J5 refuelling (TN) from the activity menu, and J7 payment detail as its child. */
public class RefuellingTest extends ReportTestBase {

    private static final int LITRES = R.id.uni_dialog_smalltext_text;
    private static final int NEXT = R.id.uni_dialog_smalltext_next;
    /**
     * The same two buttons answer every yes/no step: the full-tank question (YES gives "FA", NO
     * gives "FN"), then card or cash, then CZK or EUR in the payment detail.
     */
    private static final int YES = R.id.uni_dialog_2but_positive_button;
    private static final int NO = R.id.uni_dialog_2but_negative_button;
    private static final int GRID = R.id.uni_dialog_gridview_grid;

    @Test
    public void refuellingFromTheActivityMenuWithAPumpCardReportsStartAndEnd() throws Exception {
        Activity menu = AppHost.launch();
        press(menu, app.getString(R.string.NAV_AKTIVITY));
        Activities activities = open(Activities.class);
        tap(activities, R.id.stop_menu_grid, app.getString(R.string.TANKOVANI));
        DialogTankovani dialog = open(DialogTankovani.class);

        // The start report and the block are in place as soon as the screen opens, before any
        // input.
        assertEquals(singletonList("10 "), reports("TN"));
        assertTrue(prefs.getBoolean("blocked", false));
        assertEquals("TANKOVANI", prefs.getString("blocked_activity_designation", null));

        type(dialog, LITRES, "45.5");
        click(dialog, NEXT);
        click(dialog, YES);
        // Clearing the players means players.get(0) below is the player created while the
        // refuelling finishes.
        players.clear();
        tap(dialog, GRID, "SHELL");

        // A pump tile such as SHELL finishes at once with no payment detail, and its name is sent
        // in the j field.
        assertEquals(asList("10 ", "20 L45.5;FA;jSHELL;"), reports("TN"));
        assertFalse(prefs.getBoolean("blocked", true));
        assertTrue(dialog.isFinishing());
        // The finish plays R.raw.notify.
        assertEquals(R.raw.notify, players.get(0).getSourceResId());
    }

    private DialogTankovani started() throws Exception {
        return (DialogTankovani) AppHost.start(new Intent(app, DialogTankovani.class));
    }

    /**
     * Types the litres, goes next and answers the full-tank question, leaving the payment-method
     * grid showing.
     */
    private DialogTankovani atTheGrid(String litres, int full) throws Exception {
        DialogTankovani dialog = started();
        type(dialog, LITRES, litres);
        click(dialog, NEXT);
        click(dialog, full);
        return dialog;
    }

    @Test
    public void visaGoesThroughThePaymentDetailAndSendsTheCardFields() throws Exception {
        DialogTankovani dialog = atTheGrid("300", NO);
        // VISA opens the payment detail, so nothing past the start report has been sent yet and
        // the block holds.
        tap(dialog, GRID, "VISA");
        assertEquals(singletonList("10 "), reports("TN"));
        assertTrue(prefs.getBoolean("blocked", false));

        // Card, document, amount "1234.5", then NO, which means EUR on the currency step.
        DialogDetailPlatby detail = paid(YES, "F-2024/17", "1234.5", NO);
        assertEquals(app.getString(R.string.OPRAVDU_CHCETE_ZRUSIT_HLASENI_TANKOVANI), detail.getIntent().getStringExtra("stornoText"));
        giveBack(dialog, detail);

        // VISA is sent as "jHOKA" with the card fields appended after it, and "300" is written as
        // "300.0".
        assertEquals(asList("10 ", "20 L300.0;FN;jHOKA;JVI;DF-2024/17;A1234.5;CEUR;"), reports("TN"));
        assertFalse(prefs.getBoolean("blocked", true));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void cashIsChosenAgainInTheDetailAndSentAsHo() throws Exception {
        DialogTankovani dialog = atTheGrid("12.25", YES);
        // The cash tile still leads to the payment detail, where NO picks cash ("JHO") and YES
        // picks CZK. "12.25" is sent unchanged.
        tap(dialog, GRID, app.getString(R.string.HOTOVE));
        giveBack(dialog, paid(NO, "P 77", "99", YES));

        assertEquals("20 L12.25;FA;jHOKA;JHO;DP 77;A99.0;CCZK;", reports("TN").get(1));
    }

    @Test
    public void aConfirmedStornoInThePaymentDetailCancelsTheRefuelling() throws Exception {
        DialogTankovani dialog = atTheGrid("50", YES);
        tap(dialog, GRID, "VISA");
        DialogDetailPlatby detail = open(DialogDetailPlatby.class);
        click(detail, YES);
        click(detail, NEXT);
        // Next with an empty document number is refused with this toast.
        assertEquals(app.getString(R.string.PLATBA_ZADEJTE_CISLO_DOKLADU), ShadowToast.getTextOfLatestToast());
        click(detail, R.id.uni_dialog_smalltext_storno);
        // Cancelling from the payment detail ends the whole refuelling: the parent sends "50 " and
        // lifts the block.
        confirmStorno();
        giveBack(dialog, detail);

        assertEquals(asList("10 ", "50 "), reports("TN"));
        assertFalse(prefs.getBoolean("blocked", true));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void stornoAsksFirstThenReportsZruseniAndLiftsTheBlock() throws Exception {
        DialogTankovani dialog = started();
        click(dialog, R.id.uni_dialog_smalltext_storno);
        // A negative answer leaves the screen open, blocked and with no report sent.
        answerStorno(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isFinishing());
        assertTrue(prefs.getBoolean("blocked", false));

        click(dialog, R.id.uni_dialog_smalltext_storno);
        confirmStorno();
        assertEquals(asList("10 ", "50 "), reports("TN"));
        assertFalse(prefs.getBoolean("blocked", true));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void theBackKeyAsksTheStornoQuestionToo() throws Exception {
        DialogTankovani dialog = started();
        type(dialog, LITRES, "20");
        click(dialog, NEXT);
        // The back key is pressed after the litres step, not only on the first step.
        back(dialog);
        confirmStorno();
        assertEquals(asList("10 ", "50 "), reports("TN"));
        assertFalse(prefs.getBoolean("blocked", true));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void litresTakeFourDigitsAndTwoDecimalsAndAreRequired() throws Exception {
        DialogTankovani dialog = started();
        click(dialog, NEXT);
        assertEquals(app.getString(R.string.POCET_LITRU), ShadowToast.getTextOfLatestToast());

        // The field keeps at most four digits before the point, so "12345" stops at "1234", and a
        // point alone is refused.
        assertEquals("1234", type(dialog, LITRES, "12345"));
        assertEquals("", type(dialog, LITRES, "."));
        type(dialog, LITRES, "1.");
        ((EditText) dialog.findViewById(LITRES)).getText().delete(0, 1); // the 1 erased, the point left
        click(dialog, NEXT);
        // A value that is only a point does not pass next, so the litres field is still shown.
        assertTrue(dialog.findViewById(LITRES).isShown());
        // Typing "-12,.345" keeps "12.34": the minus sign and the comma are dropped, and only two
        // decimals are allowed.
        assertEquals("12.34", type(dialog, LITRES, "-12,.345"));
        click(dialog, NEXT);
        click(dialog, NO);
        tap(dialog, GRID, "OMV");
        assertEquals("20 L12.34;FN;jOMV;", reports("TN").get(1));
    }

    @Test
    public void molIsOfferedOnlyForUsecaseD() throws Exception {
        // Without a USECASE set, the grid offers MOL, and litres "1" is sent as "1.0".
        tap(atTheGrid("1", YES), GRID, "MOL");
        assertEquals("20 L1.0;FA;jMOL;", reports("TN").get(1));

        // With USECASE "M" the grid lists exactly these eight tiles, and MOL is not among them.
        setUsecase("M");
        DialogTankovani dialog = atTheGrid("1", YES);
        assertEquals(asList("OMV", "ČSAD UH", "SHELL", "ČSAD UB", "DFC", "WAG", "VISA", app.getString(R.string.HOTOVE)),
                tiles(dialog, GRID));
        // a tile the grid recycles for another position shows that position's method
        GridView grid = dialog.findViewById(GRID);
        // Position 0's tile is passed as the view to reuse when asking for position 3.
        View recycled = grid.getAdapter().getView(3, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals("ČSAD UB", ((TextView) recycled.findViewById(R.id.payment_method_bigtext)).getText().toString());
        tap(dialog, GRID, "ČSAD UB");
        // The index is 3 because two dialogs in this test each sent a start report and an end
        // report. The tile's space is dropped in the sent name "ČSADUB".
        assertEquals("20 L1.0;FA;jČSADUB;", reports("TN").get(3));
    }
}
