/*
 * Checks the report texts that BridgeConn.sendWebfleetMessage builds and that reach the terminal,
 * read back through reports() in the order sent. Each test builds messages with send(), which
 * hands them over and drains queued work, then compares the exact strings or checks them with
 * assertReport. Covered here are the end-type codes, the time field, the length-based checksum,
 * splitting into packets, starts held back for a minute, and starts left out once a tachograph
 * type is set.
 */
package cz.quanotix.orderkiss.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.objects.WebFleetMessage.EndType;
import cz.quanotix.orderkiss.other.BridgeConn;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

/** The reports BridgeConn builds and hands to the terminal. */
public class WebFleetReportTest extends ActivityMenuTestBase {

    /** 15 March 14:30:00, local time: "0315143000". */
    private static final long MARCH_15 = new GregorianCalendar(2024, Calendar.MARCH, 15, 14, 30, 0).getTimeInMillis();

    /** Each field is its one-letter designation followed by the value. */
    private void send(String event, EndType end, long startTime, String... fields) throws Exception {
        // The event code and end type make up the report head, for example "PO" with the second
        // end type gives "PO10".
        WebFleetMessage message = new WebFleetMessage(event, end);
        message.setCustomStartTime(startTime);
        for (String field : fields) {
            // A field such as "nAB123" splits into designation "n" and value "AB123"; the report
            // writes them joined again, followed by ";".
            message.parameters.add(new WebFleetMessage.Parameter(field.substring(0, 1), field.substring(1)));
        }
        BridgeConn.sendWebfleetMessage(app, message);
        // Draining runs the queued sending work, so the report is in the terminal's list before
        // the caller looks.
        AppHost.drain();
    }

    /**
     * Builds a string of n copies of c, used to make fields of a known length.
     */
    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void eachEndHasItsCodeTheStartTimeAndTheChecksum() throws Exception {
        // The expected codes 00 to 50 follow the order EndType.values() returns, so reordering
        // that enum breaks this check.
        for (EndType end : EndType.values()) {
            send("PO", end, MARCH_15);
        }
        // 22 characters * 18 = 396 = 0x18C
        assertEquals(Arrays.asList("#KISS:PO00;0315143000;X18C", "#KISS:PO10;0315143000;X18C", "#KISS:PO20;0315143000;X18C",
                "#KISS:PO30;0315143000;X18C", "#KISS:PO40;0315143000;X18C", "#KISS:PO50;0315143000;X18C"), reports());
        // The status code is checked only on the first message.
        assertEquals(15L, terminal.textMessages.getSentStatusMessages().get(0).statusCode);

        // One field adds 7 characters ("nAB123;") to the 22-character head.
        send("PN", EndType.KONEC, MARCH_15, "nAB123");
        // 29 * 18 = 522 = 0x20A
        assertEquals("#KISS:PN20;0315143000;nAB123;X20A", reports().get(6));

        // without a start time of its own: the prompt's start, else now
        prefs.edit().putLong("ADMONISH_START", MARCH_15).commit();
        // A start time of -1 means the message has none, so the time comes from ADMONISH_START,
        // giving the same "0315143000".
        send("PX", EndType.ZACATEK, -1);
        assertEquals("#KISS:PX10;0315143000;X18C", reports().get(7));
        // With ADMONISH_START at -1 there is no prompt start either, so the current time is used.
        prefs.edit().putLong("ADMONISH_START", -1).commit();
        // Only the minutes are compared, because the seconds may change between taking this time
        // and sending.
        String now = new SimpleDateFormat("MMddHHmm").format(System.currentTimeMillis());
        send("PX", EndType.KONEC, -1);
        assertTrue(reports().get(8), reports().get(8).startsWith("#KISS:PX20;" + now));
    }

    @Test
    public void aLongReportIsSplitIntoNumberedPackets() throws Exception {
        // Both fields are 100 and 60 characters long and take one more each for their ";".
        String a = "P" + repeat('a', 99);
        String b = "P" + repeat('b', 59);
        // 4 * 101 + 61 = 465 = 487 - 22 (header): the fifth field no longer fits under the limit
        send("NK", EndType.KONEC, MARCH_15, a, a, a, a, b);

        assertEquals(2, reports().size());
        // The first packet carries "Y1" ahead of the first four fields, and the second carries
        // "Y2" and "Y0" ahead of the remaining one.
        assertReport(0, "NK20", "Y1;" + a + ";" + a + ";" + a + ";" + a + ";");
        assertReport(1, "NK20", "Y2;Y0;" + b + ";");
        // 0x1E2A = 7722 = 429 * 18, and the body is 22 + 3 ("Y1;") + 4 * 101 = 429 characters.
        assertTrue(reports().get(0).endsWith(";X1E2A"));
    }

    @Test
    public void restWaitingAndDriveStartsGoOutAMinuteLaterAndShortOnesNever() throws Exception {
        // The drive start and end lie only 59 s apart, so neither report goes out even after two
        // more idle minutes.
        send("OD", EndType.ZACATEK, -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        send("OD", EndType.KONEC, -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        AppHost.drain();
        assertEquals(Collections.emptyList(), reports());

        // A start held for the full 60 s goes out, and its end is then sent at once, giving two
        // reports.
        send("JI", EndType.ZACATEK, -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppHost.drain();
        send("JI", EndType.KONEC, -1);
        assertEquals(2, reports().size());
        assertReport(0, "JI10", "");
        assertReport(1, "JI20", "");

        // a start scheduled while another waits replaces it
        send("CE", EndType.ZACATEK, -1);
        // Only the second start ("OD10") comes out as the third report; the "CE" start never does.
        send("OD", EndType.ZACATEK, -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppHost.drain();
        assertEquals(3, reports().size());
        assertReport(2, "OD10", "");
    }

    @Test
    public void withATachographRestWaitingAndDriveAreLeftToIt() throws Exception {
        // With a tachograph type set, neither the "CE" start nor its end is sent, even after 61 s,
        // while the "DZ" start still goes out at once.
        prefs.edit().putString("TACHO", "VDO").commit();
        send("CE", EndType.ZACATEK, -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        send("CE", EndType.KONEC, -1);
        send("DZ", EndType.ZACATEK, MARCH_15);
        AppHost.drain();

        assertEquals(Collections.singletonList("#KISS:DZ10;0315143000;X18C"), reports());
    }
}
