package cz.quanotix.orderkiss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.service.RobolectricTerminalHost;
import com.obsatro.telematics.proconnectsdk.service.TerminalServices;

import cz.quanotix.orderkiss.other.AuxiliaryClass;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, for the start and the tests: the terminal stand-in installed,
 * the launcher activity started from the manifest, the activities and services the app asks the
 * system for started in turn, and the download manager's downloads.
 */
public final class AppHost {

    /** The app's running services by class name, for the application of the test that runs. */
    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private static Application runningIn;
    private static int startId;

    private AppHost() {
    }

    public static TerminalServices installTerminal() {
        TerminalServices terminal = new TerminalServices();
        RobolectricTerminalHost.install(RuntimeEnvironment.getApplication(), terminal);
        return terminal;
    }

    /** Starts the MAIN/LAUNCHER activity of the manifest, then what it opens. Returns the screen in front. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, info.activityInfo.name);
        // what an earlier service's threads asked for is not this start's
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        Activity first = start(launcher);
        Activity front = follow(first);
        return front == null ? first : front;
    }

    /** Starts the activity that the intent names and runs what it does on resume. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        startServices();
        drain();
        return activity;
    }

    /**
     * Starts the first activity asked for since the previous call (null when none was), and the
     * services asked for; later ones, such as the service's prompts, pass over.
     */
    public static Activity follow(Activity from) throws Exception {
        Intent next = null;
        // the newest comes first
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                next = intent;
            }
        }
        return next == null ? null : start(next);
    }

    /**
     * Starts each app service the app asked for (the SDK's own starts are the terminal's): one that
     * is not running is created and listed as running; each start reaches the running instance.
     */
    @SuppressWarnings("unchecked")
    public static void startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = running().get(name);
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    running().put(name, service);
                    listRunning();
                }
                service.get().onStartCommand(intent, 0, ++startId);
            }
        }
    }

    /** The running instance of the service, or null. */
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = running().get(type.getName());
        return service == null ? null : type.cast(service.get());
    }

    /** The system stops the running service: it is no longer listed, and it is destroyed. */
    public static void stopService(Class<? extends Service> type) {
        ServiceController<? extends Service> service = running().remove(type.getName());
        listRunning();
        service.destroy();
    }

    private static Map<String, ServiceController<? extends Service>> running() {
        if (runningIn != RuntimeEnvironment.getApplication()) {
            runningIn = RuntimeEnvironment.getApplication();
            running.clear();
        }
        return running;
    }

    private static void listRunning() {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (String name : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(runningIn, name);
            list.add(info);
        }
        shadowOf((ActivityManager) runningIn.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /**
     * The download manager's part: each queued download's URI is fetched to its destination, and
     * its completion is broadcast.
     */
    private static void download() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            if (request.getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
                File destination = new File(request.getDestination().getPath());
                destination.getParentFile().mkdirs();
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
    }

    /** Runs the queued SDK tasks and downloads, and what they hand to the main thread. */
    public static void drain() throws Exception {
        for (int round = 0; round < 3; round++) {
            download();
            FutureTask<Void> mark = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(mark);
            mark.get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    public static void waitFor(String what, BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(20);
            drain();
        }
    }

    /**
     * Dispatch sent the order (allowing these functional states, or all); it is the running
     * transport's active one, as the plan screen leaves it.
     */
    public static Order runningOrder(TerminalServices terminal, String number, OrderType type, FunctionalOrderState... allowed) throws Exception {
        Order sent = new Order(Version.CURRENT);
        sent.number = number;
        sent.type = type;
        sent.allowedFunctionalOrderStates = allowed.length == 0 ? null : EnumSet.copyOf(Arrays.asList(allowed));
        final Order order = terminal.orders.dispatchOrder(sent);
        new ProConnectSdk(RuntimeEnvironment.getApplication()).executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk sdk) {
                sdk.getOrderClient().setTechnicalOrderState(new SetTechnicalOrderStateRequest(order.id, TechnicalOrderState.ACTIVE));
                return null;
            }
        });
        drain();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("active_transportation", AuxiliaryClass.getOrderBase(number)).commit();
        return order;
    }

    /** Draws the activity's window to a PNG under target/ and returns the file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
