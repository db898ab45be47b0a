/*
 * Opens help from the transports screen, both without and with a manual file on disk. Also checks
 * the toasts and log output of the main menu's diagnostic long presses. Both tests go through
 * ScreensTestBase helpers and read the latest toast, dialog and log lines through Robolectric
 * shadows.
 */
package cz.quanotix.orderkiss.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;

import com.github.barteksc.pdfviewer.PDFView;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;

import cz.quanotix.orderkiss.MenuHlaseni;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.ZacatekPrepravy;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs: help (the manual in the PDF view) and the main menu's diagnostic long presses. */
public class HelpAndDiagnosticsTest extends ScreensTestBase {

    /** Three pages of A4. */
    private static final String MANUAL = "%PDF-1.4\n" + "<< /Type /Page /MediaBox [0 0 595 842] >>\n".repeat(3) + "%%EOF\n";

    @Test
    public void helpShowsTheManualOrSaysItIsMissing() throws Exception {
        // the app reads sdcard/manual.pdf from its working directory (the root on the terminal)
        File manual = new File("sdcard/manual.pdf");
        // mkdir returns false when the sdcard directory already exists, so the finally block
        // removes the directory only if this test created it.
        boolean madeSdcard = manual.getParentFile().mkdir();
        try {
            MenuHlaseni menu = launch();
            button(menu, R.string.NAV_PREPRAVY).performClick();
            ZacatekPrepravy transports = open(ZacatekPrepravy.class);
            button(transports, R.string.NAV_NAPOVEDA).performClick();
            // While the file is absent, help answers with a toast instead of a dialog.
            assertEquals("Manuál není dostupný.", ShadowToast.getTextOfLatestToast());

            // ISO-8859-1 writes each character as one byte, and the three page objects in the text
            // lead the viewer to report three pages.
            Files.write(manual.toPath(), MANUAL.getBytes(StandardCharsets.ISO_8859_1));
            button(transports, R.string.NAV_NAPOVEDA).performClick();
            Dialog help = ShadowDialog.getLatestDialog();
            assertTrue(help.isShowing());
            PDFView pdf = (PDFView) help.findViewById(R.id.napovedaPDF);
            assertEquals(3, pdf.getPageCount());
            // The viewer is expected to report the first page as 1 after opening.
            assertEquals(1, pdf.getCurrentPage());
            help.findViewById(R.id.napovedaClose).performClick();
            assertFalse(help.isShowing());
        } finally {
            manual.delete();
            if (madeSdcard) {
                manual.getParentFile().delete();
            }
        }
    }

    @Test
    public void longPressesShowTransportStateAndPausedTransports() throws Exception {
        // The order has no planned time. Once started, the state dump reports active transport
        // T900, the order number up to its dash.
        dispatch("T900-1", OrderType.PICKUP, null, 49195000, 16608000);
        MenuHlaseni menu = startFirstOrder(launch());
        GridView grid = (GridView) menu.findViewById(R.id.menu_hlaseni_grid);
        // The log is cleared so that the search for the OKMP line only sees output from this long
        // press.
        ShadowLog.clear();
        // The long press at position 0 shows the transport-state summary and writes the full state
        // to the log. Only the start and the end of the toast are fixed, because the seconds until
        // the next drive-reason prompt vary with time.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        String state = ShadowToast.getTextOfLatestToast();
        assertTrue(state, state.startsWith("Aktivni přeprava: T900\nNeplánovaná přeprava: false\nServisní jízda: false\n"
                + "Výzva o zadání důvodu jízdy se může zobrazit až za: "));
        assertTrue(state, state.endsWith("s\n KOMPLETNÍ STAV DATOVÉ STRUKTURY VČETNĚ HODNOT BYL PROPSÁN DO ADB"));
        assertTrue(ShadowLog.getLogsForTag("OKMP").stream().anyMatch(l -> l.msg.equals("active_transportation: T900")));

        // The long press at position 2 lists paused transports, each followed by " | ". The list
        // is empty until pauseTransport puts T900 on it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
        assertEquals("Přerušené přepravy: ", ShadowToast.getTextOfLatestToast());
        pauseTransport(menu);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
        assertEquals("Přerušené přepravy: T900 | ", ShadowToast.getTextOfLatestToast());
    }
}
