/*
 * Drives the running APIService with "#OrderKISS" commands sent as dispatch texts and checks the
 * app's text reply, the shared preferences, the base64-encoded JSON config file under /sdcard and
 * whether the command message was deleted. SET stores valid values and reports invalid or unknown
 * ones line by line, GET reports the configuration and the tachograph state, DIAG reports the EDC
 * link's static state, and RESTART relaunches MainActivity and calls System.exit. The link's
 * static fields are reset before and after each test so that services left by earlier tests do not
 * leak state into this one. The MAC address rule is tested directly at the end.
 */
package cz.quanotix.orderkiss.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;

import cz.quanotix.orderkiss.MainActivity;
import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.background.ServiceTestBase;
import cz.quanotix.orderkiss.objects.EDCData;
import cz.quanotix.orderkiss.other.AuxiliaryClass;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

/** Commands from dispatch that arrive as text messages while APIService runs. */
public class DispatcherCommandsTest extends ServiceTestBase {

    /**
     * Each key carries a value that the app accepts; lower-case input such as "vdo" and the MAC
     * address comes back upper-cased in the reply and in storage.
     */
    private static final String GOOD = "#OrderKISS-SET:TACHO=vdo;EDCBTA=00:11:22:aa:bb:cc;EDCBTP=4711;USECASE=M;"
            + "MESSAGE_REPORTING_ACTIVITY=0;REPORTING_DRIVE=1;REPORTING_REST=1;REPORTING_AVAILABLE=1";
    /**
     * Every value here is rejected in some way: an unknown tachograph mode, a MAC address with
     * five groups, out-of-range flags, an empty value, an unknown key and an entry with no '='.
     */
    private static final String REJECTED = "#OrderKISS-SET:TACHO=ABC;EDCBTA=00:11:22:AA:BB;USECASE=X;"
            + "MESSAGE_REPORTING_ACTIVITY=2;REPORTING_DRIVE=ano;REPORTING_REST=;REPORTING_AVAILABLE=2;FOO=1;BEZROVNITKA";

    // saveConfig writes to the terminal's /sdcard; on this host it may be missing
    private final File sdcard = new File("/sdcard");
    /**
     * The file holds base64 text that decodes to a JSON object of the settings.
     */
    private final File config = new File(sdcard, "orderkiss.config");
    private boolean madeSdcard;

    private TextMessage lastCommand;

    @Before
    public void makeSdcard() {
        // mkdir returns true only when this test created the folder, and only then does the
        // cleanup remove the folder and the config.
        madeSdcard = sdcard.mkdir();
        idleLink();
    }

    @After
    public void removeConfig() {
        // Resetting again after the test keeps the next test class from seeing this test's pending
        // EDC command.
        idleLink();
        if (madeSdcard) {
            config.delete();
            sdcard.delete();
        }
    }

    /** The tachograph link's state is static in the app; earlier tests' services may have left it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void idleLink() {
        // The pending command and the status are private static fields, and EDCStatus is a nested
        // enum that cannot be referenced here, so reflection looks up its "Disconnected" constant
        // by name through a raw Class.
        APIService.edcData = null;
        ReflectionHelpers.setStaticField(APIService.class, "pendingEDCCommand", null);
        try {
            Class status = Class.forName(APIService.class.getName() + "$EDCStatus");
            ReflectionHelpers.setStaticField(APIService.class, "edcStatus", Enum.valueOf(status, "Disconnected"));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Dispatch sends the text; returns the app's last answer (null when none). */
    private String command(String text) throws Exception {
        // Counting the sent messages first lets a command that sends no reply return null instead
        // of an older answer.
        int before = terminal.textMessages.getSentTextMessages().size();
        lastCommand = terminal.textMessages.receiveTextMessage("Dispečink", text);
        drain();
        List<String> sent = terminal.textMessages.getSentTextMessages();
        return sent.size() > before ? sent.get(sent.size() - 1) : null;
    }

    private boolean deleted() {
        // The app deletes the command messages it has handled from the inbox, so a missing message
        // means it was consumed.
        return terminal.textMessages.getReceivedTextMessage(lastCommand.id) == null;
    }

    @Test
    public void setStoresTheAcceptedSettingsAndAnswers() throws Exception {
        startService(false);

        assertEquals("Příkaz přijat\n"
                + "TACHO ==> \"VDO\" - (Čeká se na potvrzení EDC)\n"
                + "EDCBTA ==> \"00:11:22:AA:BB:CC\"\n"
                + "EDCBTP ==> \"4711\"\n"
                + "USECASE ==> \"M\"\n"
                + "reportNormalMessage ==> \"0\"\n"
                + "reportDrive ==> \"1\"\n"
                + "reportRest ==> \"1\"\n"
                + "reportAvailable ==> \"1\"\n", command(GOOD));
        assertTrue(deleted());
        assertEquals("VDO", prefs.getString("TACHO", null));
        assertEquals("00:11:22:AA:BB:CC", prefs.getString("EDCBTA", null));
        assertEquals("4711", prefs.getString("EDCBTP", null));
        assertEquals("M", prefs.getString("USECASE", null));
        assertFalse(prefs.getBoolean("MESSAGE_REPORTING_ACTIVITY", true));
        assertTrue(prefs.getBoolean("REPORTING_DRIVE", false));
        assertTrue(prefs.getBoolean("REPORTING_REST", false));
        assertTrue(prefs.getBoolean("REPORTING_AVAILABLE", false));
        JSONObject saved = new JSONObject(AuxiliaryClass.decodeBase64(new String(Files.readAllBytes(config.toPath()))));
        assertEquals("VDO", saved.getString("TACHO"));
        assertEquals("00:11:22:AA:BB:CC", saved.getString("EDCBTA"));
        assertEquals("4711", saved.getString("EDCBTP"));
        assertFalse(saved.getBoolean("MESSAGE_REPORTING_ACTIVITY"));

        // the tachograph setting waits for the EDC unit; the link's state tells what is queued
        assertTrue(command("#OrderKISS-DIAG:EDC").contains("pendingEDCCommand: $PCAN,T,SET,T1,P0+0,###,*37\n"));
        // The queued EDC sentence depends on the mode: VDO queues T1 and STR queues T2, each still
        // waiting for the unit's confirmation.
        assertEquals("Příkaz přijat\nTACHO ==> \"STR\" - (Čeká se na potvrzení EDC)\n", command("#OrderKISS-SET:TACHO=str"));
        assertTrue(command("#OrderKISS-DIAG:EDC").contains("pendingEDCCommand: $PCAN,T,SET,T2,P0+0,###,*34\n"));
        // Mode "0" is stored without the confirmation note.
        assertEquals("Příkaz přijat\nTACHO ==> \"0\"\n", command("#OrderKISS-SET:TACHO=0"));
    }

    @Test
    public void setRejectsBadValuesAndKeepsTheSettings() throws Exception {
        prefs.edit().putString("TACHO", "X").putString("EDCBTA", "00:80:25:4A:11:07").putString("USECASE", "D")
                .putBoolean("MESSAGE_REPORTING_ACTIVITY", true).putBoolean("REPORTING_AVAILABLE", false).apply();
        startService(false);

        assertEquals("Příkaz přijat\n"
                + "TACHO ==> NEPLATNÝ REŽIM TACHOGRAFU - NEZMĚNĚNO\n"
                + "EDCBTA ==> NEPLATNÁ MAC ADRESA - NEZMĚNĚNO\n"
                + "USECASE ==> \"! NEZNÁMÝ PARAMETR !\"\n"
                + "reportNormalMessage ==> \"! NEZNÁMÝ PARAMETR !\"\n"
                + "reportDrive ==> \"! NEZNÁMÝ PARAMETR !\"\n"
                + "reportRest ==> \"! NEZNÁMÝ PARAMETR !\"\n"
                + "reportAvailable ==> \"! NEZNÁMÝ PARAMETR !\"\n"
                + "NEZNÁMÝ PŘÍKAZ: \"FOO\"\n"
                + "CHYBA PŘI PROVÁDĚNÍ PŘÍKAZU \nBEZROVNITKA\"\n", command(REJECTED));
        assertTrue(deleted());
        assertEquals("X", prefs.getString("TACHO", null));
        assertEquals("00:80:25:4A:11:07", prefs.getString("EDCBTA", null));
        assertEquals("D", prefs.getString("USECASE", null));
        assertTrue(prefs.getBoolean("MESSAGE_REPORTING_ACTIVITY", false));
        assertFalse(prefs.getBoolean("REPORTING_DRIVE", false));
        assertFalse(prefs.getBoolean("REPORTING_AVAILABLE", true));
        // The empty REPORTING_REST value leaves the key absent rather than writing false.
        assertFalse(prefs.contains("REPORTING_REST"));
    }

    @Test
    public void getAnswersWithTheConfigurationTheVersionAndTheTachograph() throws Exception {
        prefs.edit().putString("TACHO", "0").putString("EDCBTP", "4711").apply();
        startService(false);

        // With no stored MAC the reply shows "---", USECASE reads D although the test set no value
        // for it, and with no tachograph data yet the state is "Dosud nezískáno".
        assertEquals("Požadavek přijat\nTACHO: 0\nEDCBTA: ---\nUSECASE: D\nVERSION: R1.3.61\nreportNormalMessage: true\n"
                + "\nSTAV TACHOGRAFU: \nDosud nezískáno", command("#OrderKISS-GET"));
        assertTrue(deleted());

        EDCData read = new EDCData();
        read.setCard1("CZ00000012345600");
        read.setDriver1(EDCData.Activity.Work);
        read.setCard2("");
        read.setDriver2(EDCData.Activity.Unlogged);
        read.setTimeStamp(System.currentTimeMillis());
        APIService.edcData = read;
        // A key named after "GET:" is added to the end of the reply, as the check on the line
        // after the next one shows, and a plain GET leaves EDCBTP out even though a value is
        // stored.
        String answer = command("#OrderKISS-GET:EDCBTP");
        assertTrue(answer, answer.contains("STAV TACHOGRAFU: \nŘidič 1: CZ00000012345600(Práce)\nŘidič 2: Nepřihlášen\nZískáno: "));
        assertTrue(answer.endsWith("\nEDCBTP: 4711\n"));
        assertFalse(command("#OrderKISS-GET").contains("EDCBTP"));
    }

    @Test
    public void diagnosticsAnswerWithTheLinksStateAndKeepTheMessage() throws Exception {
        startService(false);

        String answer = command("#OrderKISS-DIAG:EDC");
        assertTrue(answer, answer.startsWith("DIAGNOSTIKA EDC MODULU\nBTA: "));
        assertTrue(answer, answer.contains("EDC Type:X\nedcData: null\nEDCStatus:Disconnected\npendingEDCCommand: null\nWT: null\n"));
        assertTrue(answer, answer.contains("EDCT: OK\n"));
        assertTrue(answer, answer.endsWith("\nSTAV TACHOGRAFU: \nDosud nezískáno"));
        // Unlike SET and GET, a diagnostics command stays in the inbox.
        assertFalse(deleted());
    }

    /** Keeps System.exit from ending the test's JVM and remembers the status asked for. */
    private static final class NoExit extends SecurityManager {
        /**
         * Null until System.exit is called, then the status that was passed to it.
         */
        Integer status;

        /**
         * Both permission checks are empty so that, while this manager is installed, only exiting
         * is refused.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing makes System.exit return to the test as an exception instead of stopping
            // the JVM.
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void restartRelaunchesTheAppThroughItsLauncherAndExits() throws Exception {
        startService(false);

        NoExit noExit = new NoExit();
        System.setSecurityManager(noExit);
        try {
            // The command sends no reply, so the helper returns null.
            assertNull(command("#OrderKISS-RESTART"));
        } finally {
            // Removed in finally so that later tests run without the manager even when the command
            // fails.
            System.setSecurityManager(null);
        }

        assertEquals(Integer.valueOf(0), noExit.status);
        List<Intent> starts = opened(MainActivity.class);
        assertEquals(1, starts.size());
        int restart = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks only that the new task and clear task flags are set,
        // whatever other flags the intent carries.
        assertEquals(restart, starts.get(0).getFlags() & restart);
        // A restart command is not deleted from the inbox.
        assertNotNull(terminal.textMessages.getReceivedTextMessage(lastCommand.id));
    }

    @Test
    public void macAddressRule() {
        // Six hex pairs are accepted in either letter case, and colons and hyphens can be mixed;
        // bare hex and dots are rejected.
        assertTrue(AuxiliaryClass.isMACValid("00:11:22:aa:BB:cc"));
        assertTrue(AuxiliaryClass.isMACValid("00-11-22-AA-BB-CC"));
        assertTrue(AuxiliaryClass.isMACValid("AA:BB-CC:DD-EE:FF"));
        assertFalse(AuxiliaryClass.isMACValid("00:11:22:AA:BB"));
        assertFalse(AuxiliaryClass.isMACValid("00:11:22:AA:BB:CC:DD"));
        assertFalse(AuxiliaryClass.isMACValid("00:11:22:AA:BB:CG"));
        assertFalse(AuxiliaryClass.isMACValid("001122AABBCC"));
        assertFalse(AuxiliaryClass.isMACValid("00.11.22.AA.BB.CC"));
    }
}
