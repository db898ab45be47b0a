/*
 * Connection-status client covering two states, CAN bus and link, each with a blocking getter, a
 * listener setter and a listener remover. Each method wraps one AIDL method in an anonymous call
 * object and hands it to one of the base class's execute forms, which require an initialized
 * client and turn failures into ErrorCodeException. Getters wait for the service's answer, setters
 * return once registration is issued and the supplied callback receives later results, and
 * removers send only the caller identity.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.connectionstatus.parcelable.ConnectionStatus;
import com.obsatro.telematics.proconnectsdk.commons.connectionstatus.service.ConnectionStatusClient;
import com.obsatro.telematics.proconnectsdk.commons.connectionstatus.service.ConnectionStatusServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

@SuppressWarnings("PMD.ShortVariable")
class ConnectionStatusClientImpl extends AbstractClientImpl<ConnectionStatusServiceAidl> implements ConnectionStatusClient {

    ConnectionStatusClientImpl(CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    /**
     * Uses the blocking execute, so the calling thread waits in BlockingCallback.waitForResult for
     * the status the service delivers through the stub.
     */
    @Override
    public ConnectionStatus getCanBusConnectionState() {
        return this.execute(new ClientCall<ConnectionStatus>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<ConnectionStatus> onResultStub)
                    throws RemoteException {
                ConnectionStatusClientImpl.this.service.getCanBusConnectionState(callerIdentity, onResultStub);
            }
        });
    }

    /**
     * The callback is null-checked before the client state is even examined, then reaches the
     * service wrapped in the result stub; nothing is waited for here.
     */
    @Override
    public void setOnCanBusConnectionStateChangedCallback(Callback<ConnectionStatus> callback) {
        this.execute(callback, new ClientCall<ConnectionStatus>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<ConnectionStatus> onResultStub)
                    throws RemoteException {
                ConnectionStatusClientImpl.this.service.setOnCanBusConnectionStateChangedCallback(callerIdentity, onResultStub);
            }
        });
    }

    /**
     * Same blocking pattern as getCanBusConnectionState, for the link state.
     */
    @Override
    public ConnectionStatus getLinkConnectionState() {
        return this.execute(new ClientCall<ConnectionStatus>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<ConnectionStatus> onResultStub)
                    throws RemoteException {
                ConnectionStatusClientImpl.this.service.getLinkConnectionState(callerIdentity, onResultStub);
            }
        });
    }

    /**
     * Mirrors the CAN bus setter: the callback is wrapped in a stub and handed to the service
     * without waiting.
     */
    @Override
    public void setOnLinkConnectionStateChangedCallback(Callback<ConnectionStatus> callback) {
        this.execute(callback, new ClientCall<ConnectionStatus>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<ConnectionStatus> onResultStub)
                    throws RemoteException {
                ConnectionStatusClientImpl.this.service.setOnLinkConnectionStateChangedCallback(callerIdentity, onResultStub);
            }
        });
    }

    /**
     * Needs no result stub: the remote call carries only the caller identity.
     */
    @Override
    public void removeOnLinkConnectionStateChangedCallback() {
        this.execute(new ClientCallWithoutResult() {
            public void doIt(CallerIdentity callerIdentity) throws RemoteException {
                ConnectionStatusClientImpl.this.service.removeOnLinkConnectionStateChangedCallback(callerIdentity);
            }
        });
    }

    @Override
    public void removeOnCanBusConnectionStateChangedCallback() {
        this.execute(new ClientCallWithoutResult() {
            public void doIt(CallerIdentity callerIdentity) throws RemoteException {
                ConnectionStatusClientImpl.this.service.removeOnCanBusConnectionStateChangedCallback(callerIdentity);
            }
        });
    }

    /**
     * Stub.asInterface returns the local service object when the binder lives in this process and
     * an IPC proxy otherwise.
     */
    ConnectionStatusServiceAidl createFrom(IBinder iBinder) {
        return ConnectionStatusServiceAidl.Stub.asInterface(iBinder);
    }
}
