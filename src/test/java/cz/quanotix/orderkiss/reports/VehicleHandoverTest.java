/*
 * Checks the vehicle handover screen: the menu's tile list, a full question walk, the required
 * fields and the storno paths. The screen is a long chain of steps: names, yes/no checks with a
 * "what is missing" text after a no, a defects description, four counts and a label-button choice
 * for the spare wheel. All answers go out as one PS "20 " report in question order. The tests
 * drive it with the base class's helpers plus a local answer helper, and compare the reduced
 * report strings.
 */
package cz.quanotix.orderkiss.reports;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.dialogs.DialogPredaniSoupravy;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J10 vehicle handover (PS), in the main menu for USECASE "M". */
public class VehicleHandoverTest extends ReportTestBase {

    private static final int YES = R.id.uni_dialog_2but_positive_button;
    private static final int NO = R.id.uni_dialog_2but_negative_button;
    private static final int TEXT = R.id.uni_dialog_bigdescription_text;
    private static final int TEXT_NEXT = R.id.uni_dialog_bigdescription_next;
    private static final int COUNT = R.id.uni_dialog_smalltext_text;
    private static final int COUNT_NEXT = R.id.uni_dialog_smalltext_next;

    /**
     * Types into a field and presses that step's next button, the usual way to answer a text or
     * count question.
     */
    private void answer(Activity dialog, int field, String text, int next) throws Exception {
        type(dialog, field, text);
        click(dialog, next);
    }

    @Test
    public void handoverFromTheMainMenuSendsEveryCheckInTheCodesOrder() throws Exception {
        setUsecase("M");
        Activity menu = AppHost.launch();
        tap(menu, R.id.menu_hlaseni_grid, app.getString(R.string.PREDANI_SOUPRAVY));
        DialogPredaniSoupravy dialog = open(DialogPredaniSoupravy.class);

        // A name in the first box is sent in the a field. The second box's name goes to the b
        // field, as the third test shows.
        answer(dialog, R.id.uni_dialog_2text_firstbox, "Jan Novák", R.id.uni_dialog_2text_next);
        click(dialog, YES); // cab clean
        click(dialog, NO); // HP equipment
        click(dialog, NO); // ADR equipment: what is missing
        answer(dialog, TEXT, "vesta", TEXT_NEXT);
        click(dialog, YES); // documents for the drive
        click(dialog, NO); // fuel cards
        click(dialog, NO); // technical: what is missing
        answer(dialog, TEXT, "prošlá STK", TEXT_NEXT);
        // Yes to defects leads to a description step, whose text goes out after "kA" as the K
        // field.
        click(dialog, YES); // defects: description
        answer(dialog, TEXT, "Praskl; blatník", TEXT_NEXT);
        answer(dialog, COUNT, "2", COUNT_NEXT);
        answer(dialog, COUNT, "10", COUNT_NEXT);
        answer(dialog, COUNT, "4", COUNT_NEXT);
        answer(dialog, COUNT, "8", COUNT_NEXT);
        // The spare-wheel answer is a labelled button, and this choice is sent as "rNA".
        press(dialog, app.getString(R.string.POUZE_NAVES)); // spare wheel
        click(dialog, YES); // pole, tarp, ladder
        click(dialog, NO); // load documents: what is missing
        answer(dialog, TEXT, "CMR", TEXT_NEXT);

        // Each no answer is followed by its what-is-missing text in the capital-letter field, and
        // the typed semicolon becomes '^'.
        assertEquals(singletonList("20 aJan Novák;cA;hN;vN;Vvesta;dA;tN;sN;Sprošlá STK;kA;KPraskl^ blatník;"
                + "z2;u10;r4;p8;rNA;zA;nN;NCMR;"), reports("PS"));
        assertTrue(dialog.isFinishing());
        // A completed handover leaves the block off.
        assertFalse(prefs.getBoolean("blocked", false));
    }

    @Test
    public void theMainMenuListsTheHandoverOnlyForUsecaseM() throws Exception {
        Activity menu = AppHost.launch();
        List<String> tiles = tiles(menu, R.id.menu_hlaseni_grid);
        // Without setUsecase, the grid ends with repair request and fees, with no handover tile
        // after them.
        assertEquals(asList(app.getString(R.string.POZADAVEK_NA_OPRAVU), app.getString(R.string.POPLATKY)),
                tiles.subList(tiles.size() - 2, tiles.size()));
    }

    @Test
    public void namesCountsAndWhatIsMissingAreRequired() throws Exception {
        DialogPredaniSoupravy dialog = (DialogPredaniSoupravy) AppHost.start(new Intent(app, DialogPredaniSoupravy.class));
        click(dialog, R.id.uni_dialog_2text_next);
        // Next with both name boxes empty is refused with this toast.
        assertEquals(app.getString(R.string.ZADEJTE_JEDNO_JMENO), ShadowToast.getTextOfLatestToast());
        answer(dialog, R.id.uni_dialog_2text_secondbox, "Petr Dvořák", R.id.uni_dialog_2text_next);
        click(dialog, NO);
        click(dialog, YES);
        click(dialog, YES);
        click(dialog, NO); // documents for the drive: what is missing
        // Next with an empty what-is-missing text is refused.
        click(dialog, TEXT_NEXT);
        assertEquals(app.getString(R.string.ZADEJTE_CO_CHYBI), ShadowToast.getTextOfLatestToast());
        answer(dialog, TEXT, "řidičák", TEXT_NEXT);
        click(dialog, YES);
        click(dialog, YES);
        // No to defects skips the description step, so "kN" has no K field after it.
        click(dialog, NO); // no defects to comment
        click(dialog, COUNT_NEXT);
        assertEquals(app.getString(R.string.ZADEJTE_ZABRANY_PROTI_POHYBU), ShadowToast.getTextOfLatestToast());
        // The count field keeps two digits and no point, so "123" becomes "12" and "1.5" becomes
        // "15".
        assertEquals("12", type(dialog, COUNT, "123"));
        assertEquals("15", type(dialog, COUNT, "1.5"));
        click(dialog, COUNT_NEXT);
        answer(dialog, COUNT, "0", COUNT_NEXT);
        answer(dialog, COUNT, "0", COUNT_NEXT);
        answer(dialog, COUNT, "0", COUNT_NEXT);
        click(dialog, YES);
        click(dialog, NO);
        click(dialog, YES);

        // The second-box name is sent as the b field, and the missing-item text appears only after
        // the no answers.
        assertEquals(singletonList("20 bPetr Dvořák;cN;hA;vA;dN;Dřidičák;tA;sA;kN;z15;u0;r0;p0;rA;zN;nA;"), reports("PS"));
    }

    @Test
    public void stornoReportsZruseni() throws Exception {
        DialogPredaniSoupravy dialog = (DialogPredaniSoupravy) AppHost.start(new Intent(app, DialogPredaniSoupravy.class));
        answer(dialog, R.id.uni_dialog_2text_firstbox, "Jan", R.id.uni_dialog_2text_next);
        click(dialog, R.id.uni_dialog_2but_storno);
        confirmStorno();
        // A storno sends "50 " even after a name was entered.
        assertEquals(singletonList("50 "), reports("PS"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void theBackKeyAsksTheStornoQuestionToo() throws Exception {
        DialogPredaniSoupravy dialog = (DialogPredaniSoupravy) AppHost.start(new Intent(app, DialogPredaniSoupravy.class));
        answer(dialog, R.id.uni_dialog_2text_firstbox, "Jan", R.id.uni_dialog_2text_next);
        back(dialog);
        confirmStorno();
        assertEquals(singletonList("50 "), reports("PS"));
        assertTrue(dialog.isFinishing());
    }
}
