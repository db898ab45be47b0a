/*
 * Driver client offering a blocking lookup of the current driver and a listener for driver
 * changes. Its public methods each wrap one AIDL method in an anonymous call object run through
 * the base class's execute, which requires an initialized client and converts failures into
 * ErrorCodeException.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.driver.parcelable.ChangeDriverStatus;
import com.obsatro.telematics.proconnectsdk.commons.driver.parcelable.Driver;
import com.obsatro.telematics.proconnectsdk.commons.driver.parcelable.DriverLoginRequest;
import com.obsatro.telematics.proconnectsdk.commons.driver.service.DriverClient;
import com.obsatro.telematics.proconnectsdk.commons.driver.service.DriverServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

import java.util.List;

@SuppressWarnings("PMD.ShortVariable")
class DriverClientImpl extends AbstractClientImpl<DriverServiceAidl> implements DriverClient {

    DriverClientImpl(CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    /**
     * Stub.asInterface yields the in-process service object or an IPC proxy for the binder.
     */
    @Override
    DriverServiceAidl createFrom(IBinder iBinder) {
        return DriverServiceAidl.Stub.asInterface(iBinder);
    }

    /**
     * Blocks the calling thread until the service answers through the stub; the result is cast to
     * Driver without a check.
     */
    @Override
    public Driver getDriver() {
        return this.execute(new ClientCall<Driver>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Driver> onResultStub) throws RemoteException {
                DriverClientImpl.this.service.getDriver(callerIdentity, onResultStub);
            }
        });
    }

    private void setOnDriverListChangedCallback(Callback<List<Driver>> callback) {
        AssertTool.notNull(callback);
        this.execute(callback, new ClientCall<List<Driver>>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<List<Driver>> onResultStub) throws RemoteException {}
        });
    }

    /**
     * The callback is null-checked here and again inside execute; the service receives it wrapped
     * in a result stub, and the method does not wait for any driver value.
     */
    public void setOnDriverChangedCallback(Callback<Driver> callback) {
        AssertTool.notNull(callback);
        this.execute(callback, new ClientCall<Driver>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Driver> onResultStub) throws RemoteException {
                DriverClientImpl.this.service.setOnDriverChangedCallback(callerIdentity, onResultStub);
            }
        });
    }

    /**
     * Carries only the caller identity, so nothing is delivered back.
     */
    public void removeOnDriverChangedCallback() {
        this.execute(new ClientCallWithoutResult() {
            public void doIt(CallerIdentity callerIdentity) throws RemoteException {
                DriverClientImpl.this.service.removeOnDriverChangedCallback(callerIdentity);
            }
        });
    }

    private ChangeDriverStatus login(DriverLoginRequest request) {
        AssertTool.notNull(request);
        return this.execute(new ClientCall<ChangeDriverStatus>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<ChangeDriverStatus> onResultStub) throws RemoteException {}
        });
    }

    private ChangeDriverStatus logout() {
        return this.execute(new ClientCall<ChangeDriverStatus>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<ChangeDriverStatus> onResultStub) throws RemoteException {}
        });
    }

    private List<Driver> getDriverList() {
        return this.execute(new ClientCall<List<Driver>>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<List<Driver>> onResultStub) throws RemoteException {}
        });
    }
}
