/*
 * Drives the UpdateApp settings screen against an UpdateServer that is started before and stopped
 * after each test. Its requests list records the requests it receives. Each test has the server
 * hold a release, a debug build or a manual, opens the screen, taps or long-presses, and waits for
 * the toast, dialog or package-installer intent the screen's background work ends with. That work
 * runs on real threads, so every check after a tap goes through await, which polls a condition
 * while letting the main looper run. The last test calls the static versionToCode directly.
 */
package cz.quanotix.orderkiss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import example.vendorupdates.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The settings screen against the update server's stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

    /**
     * Two byte arrays that differ only in their last byte, so an install check can tell which
     * build was handed over.
     */
    private static final byte[] RELEASE_APK = {'P', 'K', 1, 3, 62};
    private static final byte[] DEBUG_APK = {'P', 'K', 1, 3, 70};

    /**
     * JUnit creates a new test instance for every test method, so held builds and recorded
     * requests do not carry over between tests.
     */
    private final UpdateServer server = new UpdateServer();
    private UpdateApp screen;

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void open() {
        // setup takes the activity through create, start and resume, so its views and listeners
        // exist before any tap.
        screen = Robolectric.buildActivity(UpdateApp.class).setup().get();
    }

    /**
     * The screen counts the taps. thirdTapInstallsNewerRelease shows that two taps only toast and
     * send nothing, while the third starts the version check.
     */
    private void tapUpdate(int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(R.id.update_app_btn).performClick();
        }
    }

    /** Lets the main looper run until the condition holds (background tasks run on real threads). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Fifteen seconds in all. The assertion fails once that has passed with the condition
        // still false. The sleep gives the background threads time between looper runs.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void awaitToast(final int text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for the package installer to be started and gives the APK it was handed. */
    private byte[] installedApk() throws Exception {
        // A one-element array, so the anonymous Callable can hand back the intent it found.
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity takes the intent off Robolectric's list of started
                // activities, so the first one found is kept and not returned again.
                started[0] = shadowOf(screen.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        // The intent's data URI points at the downloaded file. Reading it back lets the test
        // compare it byte for byte with what the server held.
        return Files.readAllBytes(new File(started[0].getData().getPath()).toPath());
    }

    @Test
    public void chosenLanguageIsStoredAndTheScreenComesBackInIt() throws Exception {
        open();
        ((Spinner) screen.findViewById(R.id.lang_spinner)).setSelection(2);
        // Idling runs what the selection queued on the main looper. The assertions then expect
        // position 2 to have stored ru and the button to show Russian text.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ru", PreferenceManager.getDefaultSharedPreferences(screen).getString("language", null));
        assertEquals("Обновить", ((Button) screen.findViewById(R.id.update_app_btn)).getText().toString());
    }

    @Test
    public void thirdTapInstallsNewerRelease() throws Exception {
        // sameReleaseSaysSo gets the already-current toast for 1.3.61, so 1.3.62 is one step above
        // that.
        server.holdRelease("1.3.62", RELEASE_APK);
        open();
        tapUpdate(2);
        // After two taps only this toast appears and the server has received nothing.
        assertEquals("Neplatná volba", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
        tapUpdate(1);
        // installedApk itself waits for the install intent, so no separate wait for the version
        // check is needed.
        assertArrayEquals(RELEASE_APK, installedApk());
        // The first request is the version check, sent as a POST.
        assertTrue(server.requests.get(0).startsWith("POST /orderkiss/versions_new.php"));
    }

    @Test
    public void sameReleaseSaysSo() throws Exception {
        server.holdRelease("1.3.61", RELEASE_APK);
        open();
        tapUpdate(3);
        awaitToast(R.string.JIZ_AKTUALNI_VERZE);
        // Exactly one request, the version check, with no APK fetched after it.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void serverErrorSaysSo() throws Exception {
        open(); // the server holds no build: versions_new.php answers an error
        tapUpdate(3);
        awaitToast(R.string.DOSLO_K_NEZNAME_CHYBE);
    }

    @Test
    public void newerReleaseWithoutNetworkSaysSo() throws Exception {
        server.holdRelease("1.4.0", RELEASE_APK);
        open();
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network still lets the version check reach the local server, as the
        // single recorded request shows. The screen then refuses the download with the network
        // error toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapUpdate(3);
        // The expected toast is the two strings joined by one space.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return (screen.getString(R.string.CHYBA_SITE) + " " + screen.getString(R.string.APLIKACI_NELZE_AKTUALIZOVAT))
                        .equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, server.requests.size()); // no APK asked for
    }

    @Test
    public void debugBuildAfterConfigLongPressAndFourthLongPress() throws Exception {
        // The debug build is reached only by this sequence: one long press on the update button,
        // one on the config button, then four more on the update button, the last of which starts
        // the check.
        server.holdDebug("1.3.70", DEBUG_APK);
        open();
        screen.findViewById(R.id.update_app_btn).performLongClick();
        screen.findViewById(R.id.update_app_config).performLongClick();
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.update_app_btn).performLongClick();
        }
        assertTrue(server.requests.isEmpty());
        screen.findViewById(R.id.update_app_btn).performLongClick();
        // Waits until the newest dialog is showing and contains the download OK button, which
        // appears only after the background check has finished.
        await(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.dialog_download_ok) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_download_ok).performClick();
        assertArrayEquals(DEBUG_APK, installedApk());
    }

    @Test
    public void manualIsDownloadedToTheTerminal() throws Exception {
        // Arbitrary content whose exact bytes are read back from the downloaded file.
        byte[] pdf = {'%', 'P', 'D', 'F', '-', '1', '.', '4'};
        server.holdManual(pdf);
        open();
        screen.findViewById(R.id.update_app_manual).performClick();
        // A path relative to the working directory, where AppHost's download handling writes the
        // queued request's destination.
        File manual = new File("sdcard/manual.pdf");
        try {
            // drain fetches each queued download URI to its destination and broadcasts
            // ACTION_DOWNLOAD_COMPLETE with its id. The screen answers that broadcast with the
            // completion toast awaited next.
            AppHost.drain();
            awaitToast(R.string.STAHOVANI_DOKONCENO);
            assertArrayEquals(pdf, Files.readAllBytes(manual.toPath()));
        } finally {
            // The file and its folder are removed even when an assertion fails. Deleting the
            // folder only works once it is empty, hence the file first.
            manual.delete();
            manual.getParentFile().delete();
        }
    }

    @Test
    public void configShowsSettingsAndActivationIsRefused() throws Exception {
        // Written before the screen opens, so the config dialog reads these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TACHO", "VDO").putString("EDCBTA", "00:11:22:33:44:55").putString("USECASE", "M")
                .putBoolean("REPORTING_DRIVE", true).commit();
        open();
        screen.findViewById(R.id.update_app_config).performClick();
        Dialog config = ShadowDialog.getLatestDialog();
        assertEquals("VDO", text(config, R.id.dialog_config_view_TACHO));
        assertEquals("00:11:22:33:44:55", text(config, R.id.dialog_config_view_EDCBTA));
        assertEquals("M", text(config, R.id.dialog_config_view_USECASE));
        assertEquals("true", text(config, R.id.dialog_config_view_MESSAGE_REPORTING_ACTIVITY));
        // REPORTING_REST was never written and shows false. MESSAGE_REPORTING_ACTIVITY was not
        // written either yet shows true, so the two have different defaults.
        assertEquals("false", text(config, R.id.dialog_config_view_REPORTING_REST));
        assertEquals("true", text(config, R.id.dialog_config_view_REPORTING_DRIVE));

        ((EditText) config.findViewById(R.id.activate_code)).setText("AB 12");
        // The code is typed with a space, which reaches the server form-encoded as AB+12.
        config.findViewById(R.id.activate_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Aktivace systému OrderKISS FTP selhala.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("POST /orderkiss/activator.php code=AB+12", server.requests.get(0));
        // A refused activation stores no FTP_DEST preference.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).contains("FTP_DEST"));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void versionToCodeOrdersVersionsAndFallsBackToBuild() {
        // Worked example: 1*100000 + 3*1000 + 61 gives 103061. With that weighting, 1.10.0
        // (110000) outranks 1.9.99 (109099), and 2.0.0 (200000) outranks 1.99.999 (199999).
        assertEquals(103061, UpdateApp.versionToCode("1.3.61", 0));
        assertTrue(UpdateApp.versionToCode("1.10.0", 0) > UpdateApp.versionToCode("1.9.99", 0));
        assertTrue(UpdateApp.versionToCode("2.0.0", 0) > UpdateApp.versionToCode("1.99.999", 0));
        // Both a two-part version and a non-numeric one give back the fallback passed as the
        // second argument.
        assertEquals(7, UpdateApp.versionToCode("1.3", 7));
        assertEquals(7, UpdateApp.versionToCode("error", 7));
    }
}
