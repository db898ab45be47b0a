/*
 * Exercises the service's Bluetooth link to a tachograph unit, with EdcUnit installed as the radio
 * shadow and answering on a fixed address and PIN. Before each test the static link state that
 * APIService keeps is reset and the tachograph type, address and PIN are written to preferences.
 * The tests cover pairing, polling and acting on the first answer, a SET sent by dispatch, failed
 * PIN retries followed by a power reset after an unanswered SET, and the parsing of answers handed
 * straight to edcDataReceiver.
 */
package cz.quanotix.orderkiss.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import cz.quanotix.orderkiss.dialogs.DialogZadejteDuvodJizdy;
import cz.quanotix.orderkiss.objects.EDCData;
import cz.quanotix.orderkiss.objects.EDCData.Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tachograph.EdcUnit;

/**
 * Applying EdcUnit.Radio as a shadow sends the service's pairing and command traffic to the unit
 * object, whose received commands the tests read.
 */
@Config(shadows = EdcUnit.Radio.class)
public class TachographUnitTest extends ServiceTestBase {

    private static final String ADDRESS = "00:80:25:4A:11:07";
    /**
     * The poll the service is expected to send first and then repeat.
     */
    private static final String POLL = "$PCAN,T,GET,#KI##,*3F";
    private EdcUnit unit;

    @Before
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void unitAtTheTachograph() throws Exception {
        // the link's state is static in the app; earlier tests' services may have left it
        APIService.edcData = null;
        ReflectionHelpers.setStaticField(APIService.class, "pendingEDCCommand", null);
        ReflectionHelpers.setStaticField(APIService.class, "failedPairing", 0);
        // The nested status enum is loaded by its binary name with "$", so its Disconnected
        // constant can be set without naming the type in source.
        Class status = Class.forName(APIService.class.getName() + "$EDCStatus");
        ReflectionHelpers.setStaticField(APIService.class, "edcStatus", Enum.valueOf(status, "Disconnected"));
        unit = new EdcUnit(ADDRESS, "4711");
        // apply updates the in-memory preferences at once, so the service started later reads
        // these values.
        prefs.edit().putString("TACHO", "VDO").putString("EDCBTA", ADDRESS).putString("EDCBTP", "4711").apply();
    }

    @Test
    public void pairsPollsActsOnDriverOneAndSetsTheTachograph() throws Exception {
        unit.setDriver(1, EdcUnit.Activity.REST, "CZ00000012345600", "03");
        unit.install(app, false);
        startService(false);
        // waitFor idles the main looper every 20 ms until the first parsed answer appears, failing
        // after 20 s.
        waitFor("the first answer", () -> APIService.edcData != null, 20);

        assertTrue(unit.isPairedWith(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)));
        // The first command the unit got is the poll, so no SET went out before polling started.
        assertEquals(POLL, unit.getReceivedCommands().get(0));
        EDCData read = APIService.edcData;
        assertEquals(Activity.Rest, read.getDriver1());
        assertEquals(Activity.Unlogged, read.getDriver2());
        assertEquals("CZ00000012345600", read.getCard1());
        assertEquals("03", read.getDurationDriver1());
        // driver 1 came on resting: the rest is held and the drive-reason prompt opens
        assertEquals("ODPOCINEK", prefs.getString("blocked_activity_designation", null));
        waitFor("the drive-reason prompt", () -> !opened(DialogZadejteDuvodJizdy.class).isEmpty(), 10);

        terminal.textMessages.receiveTextMessage("Dispečink", "#OrderKISS-SET:TACHO=STR");
        waitFor("the unit's confirmation", () -> terminal.textMessages.getSentTextMessages()
                .contains("Jednotka EDC potvrdila konfiguraci tachografu."), 30);
        List<String> commands = unit.getReceivedCommands();
        assertEquals("$PCAN,T,SET,T2,P0+0,###,*34", commands.get(commands.size() - 1));
        // Every command but the final SET is a poll; for example, 5 commands must hold 4 polls and
        // the SET.
        assertEquals(commands.size() - 1, Collections.frequency(commands, POLL));
        assertEquals("T2", unit.getTachographType());
    }

    @Test
    public void wrongPinStopsAfterThreeTriesAndAnUnansweredSetGetsOnePowerReset() throws Exception {
        // PIN 0000 differs from the unit's 4711, so each pairing try fails and the service is
        // expected to stop after three and tell dispatch.
        prefs.edit().putString("EDCBTP", "0000").apply();
        unit.install(app, false);
        unit.hang();
        startService(false);
        waitFor("dispatch told of the pairing", () -> terminal.textMessages.getSentTextMessages().stream()
                .anyMatch(text -> text.startsWith("Došlo k dosažení maximálního počtu pokusů o spárování")), 20);
        assertEquals(3, unit.getPinTries());

        // the pairing waits for the main thread, so the SET is pending before the first poll
        terminal.textMessages.receiveTextMessage("Dispečink", "#OrderKISS-SET:EDCBTP=4711;TACHO=VDO");
        waitFor("the reset", () -> unit.getReceivedCommands().size() == 2, 30);
        // The unit receives only the SET and then the power reset, with no poll between them.
        assertEquals(List.of("$PCAN,T,SET,T1,P0+0,###,*37", "$PCAN,C,PWR,RST,5F"), unit.getReceivedCommands());
        // A null pending command shows that the link has left the unanswered SET behind.
        waitFor("polling again", () -> ReflectionHelpers.getStaticField(APIService.class, "pendingEDCCommand") == null, 15);
    }

    @Test
    public void answersAreParsedAndAnEmptyOrEighteenCharacterCardIsLoggedOff() throws Exception {
        // Type X keeps the service's EDC polling loop from running, as the base cleanup also
        // relies on, so answers here are fed in directly.
        prefs.edit().putString("TACHO", "X").apply();
        startService(false);

        // The trailing carriage return is part of the input, as the unit would send it.
        service.edcDataReceiver("$PCAN,T,GET,#21#05#14@CZ00000012345600@@,*60\r");
        EDCData read = APIService.edcData;
        assertEquals(Activity.Work, read.getDriver1());
        assertEquals(Activity.Unlogged, read.getDriver2());
        assertEquals("05", read.getDurationDriver1());
        assertEquals("14", read.getDurationDriver2());

        // The first card has 18 characters (CZ plus 16), so driver 1 counts as logged off; the
        // second has 16 and is kept as card 2.
        service.edcDataReceiver("$PCAN,T,GET,#31#01#00@CZ0000001234560000@CZ00000065432100@,*7E");
        read = APIService.edcData;
        assertEquals(Activity.Unlogged, read.getDriver1());
        assertEquals(Activity.Available, read.getDriver2());
        assertEquals("CZ00000065432100", read.getCard2());

        // a short answer that the listener reads is taken as no answer
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on the listener thread would otherwise go unseen here, so it is collected
        // instead; the finally block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ReflectionHelpers.setField(service, "edcInputStream", new ByteArrayInputStream("$PCAN,T,GET,#2\r".getBytes()));
            ReflectionHelpers.setField(service, "edcOutputStream", new ByteArrayOutputStream());
            // The listener reads the short stream on its worker thread; join waits up to 10 s for
            // it to finish.
            service.beginEDCListener();
            ((Thread) ReflectionHelpers.getField(service, "workerThread")).join(10_000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
        assertEquals(Collections.emptyList(), crashes);
    }
}
