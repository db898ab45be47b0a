/*
 * Holds the typed AIDL interface of a bound Android service and routes every remote call through
 * one of three execute variants. When Android calls onServiceConnected, the binder is converted by
 * the subclass's createFrom and stored in service, and only then is the client reported to the
 * callback set by setOnClientConnected. onServiceDisconnected clears service and reports
 * DISCONNECTED_FROM_SERVICE to that same callback. Each execute refuses to run while service is
 * null and passes the caller identity given at construction as the first argument of the remote
 * call.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.BlockingCallback;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.ErrorCode;
import com.obsatro.telematics.proconnectsdk.commons.ErrorCodeException;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

@SuppressWarnings("PMD.ShortVariable")
abstract class AbstractClientImpl<AIDL_SERVICE> implements InitializableClient, ServiceConnection {

    /**
     * Null until initialize runs and null again after invalidate, and isInitialized and every
     * execute test it; volatile so a value written by the connection callbacks is visible to
     * threads that issue calls later.
     */
    protected volatile AIDL_SERVICE service;

    protected final CallerIdentity callerIdentity;
    /**
     * Receives both the connected notification and every connection failure; it must be set before
     * the binding reports back, because the fire methods and onServiceDisconnected dereference it
     * without a null check.
     */
    Callback<? extends InitializableClient> onClientConnected;

    AbstractClientImpl(final CallerIdentity callerIdentity) {
        this.callerIdentity = AssertTool.notNull(callerIdentity);
    }

    public void setOnClientConnected(final Callback<? extends InitializableClient> callback) {
        this.onClientConnected = AssertTool.notNull(callback);
    }

    /**
     * The raw cast is needed because a callback typed with a wildcard parameter accepts no
     * argument, so this client could not otherwise be passed to it.
     */
    void fireOnClientConnected() {
        ((Callback) this.onClientConnected).onResult(this);
    }

    void fireOnClientFailure(ErrorInfo errorInfo) {
        Log.w(this.getClass().getName(), "Calling '" + this.getClass().getSimpleName() + ".onFailure()': " + errorInfo);
        this.onClientConnected.onFailure(errorInfo);
    }

    /**
     * initialize runs before the callback fires, so code in onResult already sees isInitialized
     * return true and can issue calls.
     */
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.i(this.getClass().getName(),
              "Bound to '" + componentName + "', initializing client '" + this.getClass().getSimpleName() + "'");
        this.initialize(iBinder);
        this.fireOnClientConnected();
    }

    /**
     * Invalidating before the failure is reported means calls made from the failure handler fail
     * at once with ILLEGAL_CALL_NOT_INITIALIZED instead of reaching the lost binder.
     */
    public void onServiceDisconnected(ComponentName componentName) {
        Log.e(this.getClass().getName(),
              "Unexpectedly disconnected from service, invaldating client '" + this.getClass().getSimpleName() + "'...");
        this.invalidate();
        this.onClientConnected.onFailure(ErrorInfo.from(ErrorCode.DISCONNECTED_FROM_SERVICE));
    }

    public void initialize(IBinder iBinder) {
        Log.i(this.getClass().getName(), "Initializing client...");
        this.service = this.createFrom(iBinder);
    }

    public boolean isInitialized() {
        Log.d(this.getClass().getName(), "Client is " + (this.service == null ? "NOT " : "") + "intialized.");
        return this.service != null;
    }

    public void invalidate() {
        Log.i(this.getClass().getName(), "Invalidating client.");
        this.service = null;
    }

    abstract AIDL_SERVICE createFrom(IBinder binder);

    /**
     * Non-blocking form used to register listeners: the user callback is wrapped in an
     * OnResultStubImpl and handed to the remote service, and the method returns once that call is
     * issued. The not-initialized error is thrown outside the try block and keeps its own code,
     * while a RemoteException or any other exception raised inside, including one from the
     * clientCall null check, is rethrown as UNEXPECTED carrying the original message.
     */
    protected <T> void execute(final Callback<T> clientCallback, ClientCall<T> clientCall) {
        AssertTool.notNull(clientCallback);

        if (!this.isInitialized()) {
            Log.e(this.getClass().getName(), "Connection to remote service not initialized");
            throw new ErrorCodeException(ErrorInfo.from(ErrorCode.ILLEGAL_CALL_NOT_INITIALIZED));
        }

        try {
            clientCall = AssertTool.notNull(clientCall);
            clientCall.doIt(this.callerIdentity, new OnResultStubImpl<>(clientCallback));
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "Error while executing client call...", e);
            throw new ErrorCodeException(ErrorInfo.from(ErrorCode.UNEXPECTED, e.getMessage()));
        }
    }

    /**
     * Same checks and error mapping as the callback form, for remote calls that deliver nothing
     * back, such as removing a listener.
     */
    protected void execute(ClientCallWithoutResult clientCall) {
        if (!this.isInitialized()) {
            Log.e(this.getClass().getName(), "Connection to remote service not initialized");
            throw new ErrorCodeException(ErrorInfo.from(ErrorCode.ILLEGAL_CALL_NOT_INITIALIZED));
        }

        try {
            clientCall = AssertTool.notNull(clientCall);
            clientCall.doIt(this.callerIdentity);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "Error while executing client call...", e);
            throw new ErrorCodeException(ErrorInfo.from(ErrorCode.UNEXPECTED, e.getMessage()));
        }
    }

    /**
     * Blocking form: the stub feeds a BlockingCallback, and after the remote call is issued the
     * caller waits in waitForResult; the unchecked cast to T relies on the ClientCall's type
     * argument matching what the service delivers.
     */
    protected <T> T execute(ClientCall<T> clientCall) {
        BlockingCallback blockingCallback = BlockingCallback.create();

        if (!this.isInitialized()) {
            Log.e(this.getClass().getName(), "Connection to remote service not initialized");
            throw new ErrorCodeException(ErrorInfo.from(ErrorCode.ILLEGAL_CALL_NOT_INITIALIZED));
        }

        try {
            clientCall = AssertTool.notNull(clientCall);
            clientCall.doIt(this.callerIdentity, new OnResultStubImpl(blockingCallback));
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "Error while executing client call...", e);
            throw new ErrorCodeException(ErrorInfo.from(ErrorCode.UNEXPECTED, e.getMessage()));
        }

        return (T) blockingCallback.waitForResult();
    }

    /**
     * Non-static inner class, so anonymous subclasses can read the enclosing client's service
     * field when doIt runs, which is after execute has checked it.
     */
    protected abstract class ClientCall<T> {
        protected ClientCall() {
        }

        protected abstract void doIt(CallerIdentity callerIdentity, OnResultStubImpl<T> onResultStub) throws RemoteException;
    }

    protected abstract class ClientCallWithoutResult {
        protected ClientCallWithoutResult() {
        }

        protected abstract void doIt(CallerIdentity callerIdentity) throws RemoteException;
    }
}
