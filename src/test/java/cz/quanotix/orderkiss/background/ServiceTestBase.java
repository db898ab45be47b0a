package cz.quanotix.orderkiss.background;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obsatro.telematics.proconnectsdk.service.RobolectricTerminalHost;
import com.obsatro.telematics.proconnectsdk.service.TerminalServices;

import cz.quanotix.orderkiss.AppHost;
import cz.quanotix.orderkiss.MainActivity;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** APIService on the terminal stand-in, started the way the app's first screen starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {

    protected Application app;
    protected TerminalServices terminal;
    protected SharedPreferences prefs;
    protected APIService service;
    private ActivityController<MainActivity> screenInFront;
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private final List<Intent> opened = new ArrayList<>();

    @Before
    public void installTerminal() {
        app = RuntimeEnvironment.getApplication();
        terminal = new TerminalServices();
        RobolectricTerminalHost.install(app, terminal);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        APIService.threadBeep = null;
    }

    /**
     * MainActivity resumes and calls BridgeConn.runService; the service it asked for is created and
     * started, and its SDK tasks (the callbacks' registration) have run.
     */
    protected void startService(boolean screenStaysInFront) throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        if (screenStaysInFront) {
            screenInFront = screen;
        } else {
            screen.pause();
        }
        AppHost.startServices();
        service = AppHost.service(APIService.class);
        awaitSdkTasks();
    }

    /** ProConnectTasks run one after another; this returns when those queued so far are done. */
    protected static void awaitSdkTasks() throws Exception {
        FutureTask<Void> mark = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(mark);
        mark.get(10, TimeUnit.SECONDS);
    }

    /** Runs the SDK tasks and what they and the terminal's callbacks hand to the main thread. */
    protected static void drain() throws Exception {
        for (int round = 0; round < 3; round++) {
            awaitSdkTasks();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void waitFor(String what, BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Every start of this screen so far, oldest first. */
    protected List<Intent> opened(Class<?> screen) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened.add(intent);
        }
        List<Intent> starts = new ArrayList<>();
        for (Intent intent : opened) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                starts.add(intent);
            }
        }
        return starts;
    }

    /** The raw resources played so far. */
    protected List<Integer> sounds() {
        List<Integer> sounds = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            sounds.add(player.getSourceResId());
        }
        return sounds;
    }

    protected List<String> statusTexts() {
        List<String> texts = new ArrayList<>();
        terminal.textMessages.getSentStatusMessages().forEach(request -> texts.add(request.text));
        return texts;
    }

    /**
     * The service's threads have no end in the app; this test's ones must not act in the next
     * test: the EDC thread leaves its polling loop and the nag thread parks.
     */
    @After
    public void parkService() {
        if (screenInFront != null) {
            screenInFront.pause();
        }
        if (service != null) {
            service.tachoType = "X";
            service.preferencesAsistent = new PreferencesAsistent(app) {
                @Override
                public boolean isBlocked() {
                    while (true) {
                        LockSupport.park();
                    }
                }
            };
        }
    }
}
