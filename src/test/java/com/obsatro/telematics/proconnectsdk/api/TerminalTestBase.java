/*
 * Installs a new TerminalServices into the Robolectric Application before each test, and lets a
 * test run a body as a ProConnectTask and read how it ended. run hands the task to the SDK and
 * waits a bounded time for it. It then idles the main looper so whatever the task queued there has
 * run before the caller reads result or failure. Recorder collects UiCallback results in arrival
 * order, and any failure fails the test.
 */
package com.obsatro.telematics.proconnectsdk.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obsatro.telematics.proconnectsdk.commons.UiCallback;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.service.RobolectricTerminalHost;
import com.obsatro.telematics.proconnectsdk.service.TerminalServices;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The app's way into the SDK: a ProConnectSdk on the terminal stand-in, and tasks run on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class TerminalTestBase {

    protected Application app;
    protected TerminalServices terminal;

    @Before
    public void installTerminal() {
        app = RuntimeEnvironment.getApplication();
        // A new instance for every test, so orders or messages stored by an earlier test are not
        // visible.
        terminal = new TerminalServices();
        RobolectricTerminalHost.install(app, terminal);
    }

    interface Body<R> {
        R run(ProConnectSdk sdk);
    }

    /**
     * Keeps whichever of result or failure was reported. Both stay null until the matching
     * callback runs, so a null result can mean either a null return or no callback yet.
     */
    static class Task<R> extends ProConnectTask<R> {
        final Body<R> body;
        R result;
        ErrorInfo failure;

        Task(Body<R> body) {
            this.body = body;
        }

        @Override
        protected R doInProConnectSdk(ProConnectSdk proConnectSdk) {
            return body.run(proConnectSdk);
        }

        @Override
        protected void onResult(R result) {
            this.result = result;
        }

        @Override
        protected void onFailure(ErrorInfo errorInfo) {
            this.failure = errorInfo;
        }
    }

    /** Runs the body as a ProConnectTask and comes back once onResult or onFailure has run. */
    static <R> Task<R> run(ProConnectSdk sdk, Body<R> body) throws Exception {
        Task<R> task = new Task<>(body);
        sdk.executeTask(task);
        // Waits at most ten seconds for the task. The idle that follows runs what the task left
        // queued on the main looper before the caller looks at result or failure.
        task.get(10, TimeUnit.SECONDS);
        idle();
        return task;
    }

    static void idle() {
        // Runs the messages already due on the main looper; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps what reaches the main thread. */
    static class Recorder<T> extends UiCallback<T> {
        final List<T> results = new ArrayList<>();

        @Override
        public void onUiResult(T result) {
            results.add(result);
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            // A failure ends the test at once instead of being recorded, so results only ever
            // holds successes.
            throw new AssertionError(errorInfo.toString());
        }
    }
}
