/*
 * Checks the repair request screen, reached from the main-menu grid or started directly, and the
 * PO reports it sends. Choosing the vehicle asks for a fault code and then a description, while a
 * trailer goes straight to the description. Empty fields are refused with toasts, the fault code
 * is capped in length, and a storno finishes the screen without sending a report.
 */
package cz.quanotix.orderkiss.reports;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.dialogs.DialogPozadavekNaOpravu;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J9 repair request (PO) from the main menu. */
public class RepairRequestTest extends ReportTestBase {

    @Test
    public void vehicleRepairFromTheMainMenuSendsTypeCodeAndDescription() throws Exception {
        Activity menu = AppHost.launch();
        tap(menu, R.id.menu_hlaseni_grid, app.getString(R.string.POZADAVEK_NA_OPRAVU));
        DialogPozadavekNaOpravu dialog = open(DialogPozadavekNaOpravu.class);
        // The vehicle button leads to the fault-code step before the description.
        press(dialog, app.getString(R.string.VOZIDLO));
        type(dialog, R.id.uni_dialog_smalltext_text, "E-42");
        click(dialog, R.id.uni_dialog_smalltext_next);
        type(dialog, R.id.uni_dialog_bigdescription_text, "Nejde topení; svítí kontrolka");
        click(dialog, R.id.uni_dialog_bigdescription_next);

        // The type code, the fault code in the z field and the description in the P field, with
        // the typed semicolon sent as '^'.
        assertEquals(singletonList("00 mVO;zE-42;PNejde topení^ svítí kontrolka;"), reports("PO"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aTrailerSkipsTheFaultCodeAndEmptyFieldsAreRefused() throws Exception {
        DialogPozadavekNaOpravu dialog = (DialogPozadavekNaOpravu) AppHost.start(new Intent(app, DialogPozadavekNaOpravu.class));
        press(dialog, app.getString(R.string.NAVES_PRIVES));
        // Next with an empty description is refused with this toast.
        click(dialog, R.id.uni_dialog_bigdescription_next);
        assertEquals(app.getString(R.string.ZADEJTE_POPIS_ZAVADY), ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.uni_dialog_bigdescription_text, "Prasklá plachta");
        click(dialog, R.id.uni_dialog_bigdescription_next);
        // A trailer report carries no z field.
        assertEquals(singletonList("00 mNA;PPrasklá plachta;"), reports("PO"));

        dialog = (DialogPozadavekNaOpravu) AppHost.start(new Intent(app, DialogPozadavekNaOpravu.class));
        press(dialog, app.getString(R.string.VOZIDLO));
        click(dialog, R.id.uni_dialog_smalltext_next);
        assertEquals(app.getString(R.string.ZADEJTE_KOD_ZAVADY), ShadowToast.getTextOfLatestToast());
        // The fault-code field keeps at most 15 characters, so a 16th digit is dropped.
        assertEquals("123456789012345", type(dialog, R.id.uni_dialog_smalltext_text, "1234567890123456"));
        click(dialog, R.id.uni_dialog_smalltext_storno);
        confirmStorno();
        assertTrue(dialog.isFinishing());
        // Only the trailer report exists, so this storno sent no PO report.
        assertEquals(1, reports("PO").size());
    }
}
