/*
 * Asks the version sub-service which interface version the services package speaks, and returns it
 * after logging it next to the version this SDK was built for. The call goes through the inherited
 * execute, like the other clients.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.version.service.VersionClient;
import com.obsatro.telematics.proconnectsdk.commons.version.service.VersionServiceAidl;

/**
 * Client for the version of the services package. ProConnectSdk calls getVersion once before it
 * hands out any other client.
 */
@SuppressWarnings("PMD.ShortVariable")
class VersionClientImpl extends AbstractClientImpl<VersionServiceAidl> implements VersionClient {

    VersionClientImpl(CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    VersionServiceAidl createFrom(IBinder iBinder) {
        // asInterface gives the in-process object or a proxy, depending on where the bound service
        // runs.
        return VersionServiceAidl.Stub.asInterface(iBinder);
    }

    @Override
    public Version getVersion() {
        // Blocks until the service answers with its version.
        Version version = this.execute(new ClientCall<Version>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Version> onResultStub) throws RemoteException {
                // Qualified with VersionClientImpl.this because this code runs in an anonymous
                // ClientCall, and service is the enclosing client's field.
                VersionClientImpl.this.service.getVersion(callerIdentity, onResultStub);
            }
        });
        // Version.CURRENT is 1.5 in this build. The log line only shows both versions side by
        // side: nothing here compares them or refuses a different services version, so the
        // returned value is what callers must check.
        Log.i(this.getClass().getName(), "Services version '" + version + "', client version '" + Version.CURRENT + "'.");
        return version;
    }
}
