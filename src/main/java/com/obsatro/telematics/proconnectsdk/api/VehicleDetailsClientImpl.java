/*
 * Implements the vehicle-details client over VehicleDetailsServiceAidl in the same way as the
 * other clients. getVehicleDetails returns what the inherited execute yields once the service
 * answers through an OnResultStubImpl. The set method passes the caller's Callback to execute. The
 * remove method sends only the caller identity. createFrom turns the service binder into the AIDL
 * interface.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.parcelable.VehicleDetails;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.service.VehicleDetailsClient;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.service.VehicleDetailsServiceAidl;

/**
 * Package-private, so only code in this package creates it; callers reach it through
 * VehicleDetailsClient.
 */
class VehicleDetailsClientImpl extends AbstractClientImpl<VehicleDetailsServiceAidl> implements VehicleDetailsClient {

    VehicleDetailsClientImpl(final CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    public VehicleDetails getVehicleDetails() {
        // doIt returns nothing, so the details come back through wrappedCallback, and execute's
        // result is returned unchanged.
        return execute(new ClientCall<VehicleDetails>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<VehicleDetails> wrappedCallback) throws RemoteException {
                service.getVehicleDetails(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public void setOnVehicleDetailsChangedCallback(final Callback<VehicleDetails> callback) {
        // The Callback itself goes to execute, and the service receives only the wrapped stub.
        execute(callback, new ClientCall<VehicleDetails>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<VehicleDetails> wrappedCallback) throws RemoteException {
                service.setOnVehicleDetailsChangedCallback(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public void removeOnVehicleDetailsChangedCallback() {
        // Only the caller identity is sent, with no handle from the earlier registration.
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnVehicleDetailsChangedCallback(callerIdentity);
            }
        });
    }

    @Override
    VehicleDetailsServiceAidl createFrom(final IBinder binder) {
        // Stub.asInterface is the standard AIDL conversion: it gives the local object within one
        // process, a proxy across processes, and null for a null binder.
        return VehicleDetailsServiceAidl.Stub.asInterface(binder);
    }
}
