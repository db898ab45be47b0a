/*
 * Checks the fee screen, reached from the main-menu grid or started directly, together with the
 * payment detail that it opens as a child screen. Each test taps a fee tile, fills the payment
 * detail through paid, hands the child's result back with giveBack and reads the PL reports that
 * reached the terminal. The asserts pin the code sent for each fee type, the payment-method,
 * document, amount and currency fields, the description required for the other fee, and that a
 * storno sends nothing.
 */
package cz.quanotix.orderkiss.reports;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.dialogs.DialogDetailPlatby;
import cz.quanotix.orderkiss.dialogs.DialogPoplatek;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J6 fees (PL) from the main menu, with J7 payment detail. */
public class FeesTest extends ReportTestBase {

    /**
     * The payment detail reuses one two-button layout: the positive button means card on the
     * method step and CZK on the currency step, and the negative button means cash and EUR. That
     * is why the pairs share ids.
     */
    private static final int CARD = R.id.uni_dialog_2but_positive_button;
    private static final int CASH = R.id.uni_dialog_2but_negative_button;
    private static final int CZK = R.id.uni_dialog_2but_positive_button;
    private static final int EUR = R.id.uni_dialog_2but_negative_button;

    @Test
    public void feeFromTheMainMenuGoesThroughThePaymentDetail() throws Exception {
        Activity menu = AppHost.launch();
        tap(menu, R.id.menu_hlaseni_grid, app.getString(R.string.POPLATKY));
        DialogPoplatek dialog = open(DialogPoplatek.class);
        tap(dialog, R.id.uni_dialog_gridview_grid, app.getString(R.string.PARK));
        // Cash, document "123", amount "150" and CZK come out as "JHO;D123;A150.0;CCZK;", with the
        // amount written with one decimal.
        DialogDetailPlatby detail = paid(CASH, "123", "150", CZK);
        assertEquals(app.getString(R.string.OPRAVDU_ZRUSIT_HLASENI_POPLATKU), detail.getIntent().getStringExtra("stornoText"));
        giveBack(dialog, detail);

        assertEquals(singletonList("00 mPK;JHO;D123;A150.0;CCZK;"), reports("PL"));
        assertTrue(dialog.isFinishing());
        // A fee sends no refuelling report.
        assertEquals(0, reports("TN").size());
    }

    /**
     * Starts the fee screen directly, without the menu, and taps the tile showing the label.
     */
    private DialogPoplatek fee(String label) throws Exception {
        DialogPoplatek dialog = (DialogPoplatek) AppHost.start(new Intent(app, DialogPoplatek.class));
        tap(dialog, R.id.uni_dialog_gridview_grid, label);
        return dialog;
    }

    @Test
    public void eachFeeTypeSendsItsCodeWithTheCardFields() throws Exception {
        int[] labels = {R.string.PARK, R.string.OPRA, R.string.MYTO, R.string.DALN_SILN, R.string.POKU, R.string.VAHA};
        // The labels are in the same order as the expected codes, because reports come back in the
        // order they were sent.
        for (int label : labels) {
            DialogPoplatek dialog = fee(app.getString(label));
            giveBack(dialog, paid(CARD, "D1", "10.5", EUR));
        }
        List<String> codes = new ArrayList<>();
        for (String report : reports("PL")) {
            assertTrue(report, report.endsWith(";JVI;DD1;A10.5;CEUR;"));
            // Cutting at the first ';' keeps just the event code and the fee-type field, such as
            // "00 mPK".
            codes.add(report.substring(0, report.indexOf(';')));
        }
        assertEquals(asList("00 mPK", "00 mOP", "00 mMY", "00 mDS", "00 mPO", "00 mVA"), codes);
    }

    @Test
    public void anOtherFeeNeedsItsDescriptionAndKeepsTheDriversSemicolonInside() throws Exception {
        DialogPoplatek dialog = fee(app.getString(R.string.JINY_POPLATEK));
        // Next with an empty description is refused with a toast, and the screen stays on the
        // description step.
        click(dialog, R.id.uni_dialog_bigdescription_next);
        assertEquals(app.getString(R.string.ZADEJTE_TYP_POPLATKU), ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.uni_dialog_bigdescription_text, "Trajekt; Calais");
        click(dialog, R.id.uni_dialog_bigdescription_next);
        giveBack(dialog, paid(CASH, "A;B", "80", EUR));

        // The semicolons typed in the description and in the document come out as '^', so they do
        // not split the report's fields.
        assertEquals(singletonList("00 mJP;PTrajekt^ Calais;JHO;DA^B;A80.0;CEUR;"), reports("PL"));
    }

    @Test
    public void stornoSendsNothingFromTheGridOrFromThePaymentDetail() throws Exception {
        // A storno straight from the grid, before any fee is chosen.
        DialogPoplatek dialog = (DialogPoplatek) AppHost.start(new Intent(app, DialogPoplatek.class));
        click(dialog, R.id.uni_dialog_gridview_storno);
        confirmStorno();
        assertTrue(dialog.isFinishing());

        dialog = fee(app.getString(R.string.MYTO));
        DialogDetailPlatby detail = open(DialogDetailPlatby.class);
        // A storno inside the payment detail. The parent still receives the child's result through
        // giveBack and finishes without sending any PL report.
        click(detail, R.id.uni_dialog_2but_storno);
        confirmStorno();
        giveBack(dialog, detail);
        assertTrue(dialog.isFinishing());
        assertEquals(0, reports("PL").size());
    }
}
