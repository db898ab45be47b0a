/*
 * Drives the message screen against the terminal's text-message store, using the terminal, service
 * and opened members inherited from ServiceTestBase. Each test seeds two received messages,
 * launches the main menu, clicks its envelope and starts the MessageClient that the menu asked
 * for. Small helpers read the list adapter, the title and the envelope's drawable, open a row's
 * detail dialog and click dialog buttons, draining AppHost after each click so queued work settles
 * before the asserts. The tests cover newest-first order and unread marking, marking a message
 * read when it is opened, replying, cancelling a compose after a confirmation, and deleting.
 */
package cz.quanotix.orderkiss.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;

import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.MessageClient;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.background.ServiceTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The message screen, opened from the main menu's envelope while APIService runs. */
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class MessageScreenTest extends ServiceTestBase {

    /**
     * The started screen, set by openWithTwoMessages. Every helper below reads views from it, so
     * each test must call that method first.
     */
    private MessageClient screen;
    /**
     * Kept so that tests can look the messages up by id in the terminal's store after the screen
     * has changed them.
     */
    private TextMessage older;
    private TextMessage newer;

    private void openWithTwoMessages() throws Exception {
        older = terminal.textMessages.receiveTextMessage("Dispečink", "Krátká zpráva");
        // The short pause keeps the two messages from sharing a receive time, and the tests rely
        // on newer sitting at row 0 and older at row 1.
        Thread.sleep(5);
        newer = terminal.textMessages.receiveTextMessage("Dispečink", "Nakládka v Brně se posouvá na zítřejší ráno, volejte");
        Activity menu = AppHost.launch();
        service = (APIService) APIService.service;
        menu.findViewById(R.id.menu_hlaseni_ab_message).performClick();
        // Starts, through AppHost, the first MessageClient intent that was recorded after the
        // envelope click.
        screen = (MessageClient) AppHost.start(opened(MessageClient.class).get(0));
    }

    private ListView list() {
        return (ListView) screen.findViewById(R.id.message_client_list);
    }

    private View row(int position) {
        // Builds a fresh row view from the adapter with no view to reuse, so the row reflects the
        // adapter's current data rather than what is on screen.
        return list().getAdapter().getView(position, null, list());
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.message_client_nabidka)).getText().toString();
    }

    private int envelope() {
        // Returns the resource id the envelope's drawable was created from, so it can be compared
        // with R.drawable ids.
        return shadowOf(((ImageButton) screen.findViewById(R.id.message_client_msgbtn)).getDrawable()).getCreatedFromResId();
    }

    private Dialog openRow(int position) throws Exception {
        // The click passes a null view and id 0, so the screen's listener only learns the
        // position. The newest dialog afterwards is that row's detail.
        list().performItemClick(null, position, 0);
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        AppHost.drain();
    }

    /**
     * Answers the newest AlertDialog, which is the question that a cancel or remove button raises.
     */
    private static void answer(boolean yes) throws Exception {
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.drain();
    }

    @Test
    public void listShowsNewestFirstWithUnreadMarkedAndFollowsArrivals() throws Exception {
        openWithTwoMessages();

        assertEquals(2, list().getAdapter().getCount());
        View first = row(0);
        // The expected row text is the first 34 characters of the long message followed by three
        // dots, while shorter texts such as "Třetí" appear whole.
        assertEquals("Nakládka v Brně se posouvá na zítř...", ((TextView) first.findViewById(R.id.message_row_text)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_row_show).getVisibility());
        assertEquals(Typeface.BOLD, ((TextView) first.findViewById(R.id.message_row_text)).getTypeface().getStyle());
        // The title counts unread messages with the matching Czech plural: "2 nepřečtené" here,
        // then "1 nepřečtená" and "0 nepřečtených" in the next test.
        assertEquals("SEZNAM ZPRÁV, 2 nepřečtené", title());
        // The envelope is red while anything is unread, and it turns gray once nothing is unread.
        assertEquals(R.drawable.ic_envelope_red, envelope());

        terminal.textMessages.receiveTextMessage("Dispečink", "Třetí");
        // The new message reaches the list asynchronously, so this polls, with a limit of 10,
        // until the adapter holds three rows.
        AppHost.waitFor("the third message in the list", () -> list().getAdapter().getCount() == 3, 10);
        assertEquals("Třetí", ((TextView) row(0).findViewById(R.id.message_row_text)).getText().toString());
        assertEquals("SEZNAM ZPRÁV, 3 nepřečtené", title());
    }

    @Test
    public void openingAnUnreadMessageShowsItAndMarksItRead() throws Exception {
        openWithTwoMessages();

        // Row 1 is the older message because the list shows the newest first.
        Dialog detail = openRow(1);
        assertEquals("Odesílatel: Dispečink", ((TextView) detail.findViewById(R.id.dialog_message_detail_sender)).getText().toString());
        // The expected date is built with the same pattern from the message's own timestamp, so
        // the assert follows the local clock and time zone.
        assertEquals("Přijato: " + new SimpleDateFormat("dd.MM. HH:mm").format(new Date(older.receivedTimestamp)),
                ((TextView) detail.findViewById(R.id.dialog_message_detail_received_date)).getText().toString());
        assertEquals("Krátká zpráva", ((TextView) detail.findViewById(R.id.dialog_message_detail_content)).getText().toString());
        // Marking a message read happens after the dialog is shown, so the queue is drained before
        // the store is checked.
        AppHost.drain();

        assertTrue(terminal.textMessages.getReceivedTextMessage(older.id).read);
        assertFalse(terminal.textMessages.getReceivedTextMessage(newer.id).read);
        // The unread marker is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.message_row_show).getVisibility());
        assertEquals("SEZNAM ZPRÁV, 1 nepřečtená", title());
        click(detail, R.id.dialog_message_detail_btn_back);
        assertFalse(detail.isShowing());

        // Opening the remaining unread row brings the unread count to zero.
        openRow(0);
        AppHost.drain();
        assertEquals("SEZNAM ZPRÁV, 0 nepřečtených", title());
        assertEquals(R.drawable.ic_envelope_gray, envelope());
    }

    @Test
    public void replyGoesToTheTerminalAndStornoAsksFirst() throws Exception {
        openWithTwoMessages();

        Dialog detail = openRow(0);
        // Reply dismisses the detail and opens a compose dialog, which becomes the newest dialog.
        click(detail, R.id.dialog_message_detail_btn_reply);
        Dialog compose = ShadowDialog.getLatestDialog();
        assertFalse(detail.isShowing());
        ((EditText) compose.findViewById(R.id.dialog_send_message_content)).setText("Rozumím, jedu.");
        click(compose, R.id.dialog_send_message_btn_submit);
        assertFalse(compose.isShowing());
        // Only the typed text is sent, with no sender or prefix.
        assertEquals("[Rozumím, jedu.]", terminal.textMessages.getSentTextMessages().toString());
        assertEquals("Odesílám na dispečink…", ShadowToast.getTextOfLatestToast());

        // Opens the compose dialog through the screen's own handler, called directly with a null
        // view.
        screen.sendMessageV(null);
        compose = ShadowDialog.getLatestDialog();
        ((EditText) compose.findViewById(R.id.dialog_send_message_content)).setText("Nic");
        click(compose, R.id.dialog_send_message_btn_cancel);
        // A "no" to the cancel question keeps the compose dialog open with nothing sent. The later
        // "yes" closes it, and the sent count stays at the one earlier reply.
        answer(false);
        assertTrue(compose.isShowing());
        click(compose, R.id.dialog_send_message_btn_cancel);
        answer(true);
        assertFalse(compose.isShowing());
        assertEquals(1, terminal.textMessages.getSentTextMessages().size());
    }

    @Test
    public void deleteAfterConfirmingRemovesTheMessage() throws Exception {
        openWithTwoMessages();

        Dialog detail = openRow(0);
        // Draining lets the read marking for row 0 finish before the removal starts.
        AppHost.drain();
        click(detail, R.id.dialog_message_detail_remove);
        answer(false);
        assertTrue(detail.isShowing());
        click(detail, R.id.dialog_message_detail_remove);
        answer(true);

        assertFalse(detail.isShowing());
        // The removed message is gone from the store, and the list falls back to the single older
        // message.
        assertNull(terminal.textMessages.getReceivedTextMessage(newer.id));
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Krátká zpráva", ((TextView) row(0).findViewById(R.id.message_row_text)).getText().toString());
    }
}
