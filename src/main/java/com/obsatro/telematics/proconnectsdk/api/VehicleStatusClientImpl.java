/*
 * Implements the vehicle-status client over VehicleStatusServiceAidl. Each method wraps one
 * service call in an anonymous ClientCall or ClientCallWithoutResult and runs it through the
 * inherited execute. The three getters return what execute yields after the service answers
 * through an OnResultStubImpl. The six set...Callback methods hand the caller's Callback to
 * execute. Each has a matching remove method that sends only the caller identity. createFrom tells
 * the base class how to build the AIDL interface from a binder.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.DistanceSinceIgnitionOn;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.EngineHoursSinceIgnitionOn;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.IgnitionStatus;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TimeSinceEngineStart;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TotalDistance;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TotalEngineHours;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.VehicleSpeed;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.Vin;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.service.VehicleStatusClient;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.service.VehicleStatusServiceAidl;

/**
 * VehicleSpeed, TotalDistance, TotalEngineHours and the two since-ignition values are offered here
 * only through callbacks; the getters cover just the VIN, ignition status and time since engine
 * start.
 */
class VehicleStatusClientImpl extends AbstractClientImpl<VehicleStatusServiceAidl> implements VehicleStatusClient {

    /**
     * The identity is handed to the base class, and each doIt below forwards the CallerIdentity it
     * receives as the first argument of its service call.
     */
    VehicleStatusClientImpl(final CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    public Vin getVin() {
        // doIt returns nothing, so the Vin arrives through wrappedCallback, and the value execute
        // yields is returned as is.
        return execute(new ClientCall<Vin>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<Vin> wrappedCallback) throws RemoteException {
                service.getVin(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public IgnitionStatus getIgnitionStatus() {
        // This follows the same path as getVin, with the answer typed as IgnitionStatus.
        return execute(new ClientCall<IgnitionStatus>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<IgnitionStatus> wrappedCallback) throws RemoteException {
                service.getIgnitionStatus(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public TimeSinceEngineStart getTimeSinceEngineStart() {
        // This is another one-shot read; the service reports the value through wrappedCallback
        // rather than through a return value.
        return execute(new ClientCall<TimeSinceEngineStart>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TimeSinceEngineStart> wrappedCallback) throws RemoteException {
                service.getTimeSinceEngineStart(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    VehicleStatusServiceAidl createFrom(final IBinder binder) {
        // Stub.asInterface is the standard AIDL helper: it returns the local implementation in the
        // same process, a marshalling proxy otherwise, and null for a null binder.
        return VehicleStatusServiceAidl.Stub.asInterface(binder);
    }

    @Override
    public void setOnDistanceSinceIgnitionChangedCallback(final Callback<DistanceSinceIgnitionOn> callback) {
        // The caller's Callback is given to execute, and the service receives only the
        // OnResultStubImpl wrapper; removeOnDistanceSinceIgnitionChangedCallback undoes this
        // registration.
        execute(callback, new ClientCall<DistanceSinceIgnitionOn>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<DistanceSinceIgnitionOn> wrappedCallback) throws RemoteException {
                service.setOnDistanceSinceIgnitionChangedCallback(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public void setOnEngineHoursSinceIgnitionChangedCallback(final Callback<EngineHoursSinceIgnitionOn> callback) {
        // This registration pairs with removeOnEngineHoursSinceIgnitionChangedCallback and follows
        // the same execute-with-callback shape.
        execute(callback, new ClientCall<EngineHoursSinceIgnitionOn>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<EngineHoursSinceIgnitionOn> wrappedCallback) throws RemoteException {
                service.setOnEngineHoursSinceIgnitionChangedCallback(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public void setOnIgnitionChangedCallback(final Callback<IgnitionStatus> callback) {
        // IgnitionStatus is both readable through getIgnitionStatus and pushed here, using the
        // same parcelable type for both.
        execute(callback, new ClientCall<IgnitionStatus>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<IgnitionStatus> wrappedCallback) throws RemoteException {
                service.setOnIgnitionChangedCallback(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public void setOnTotalDistanceChangedCallback(final Callback<TotalDistance> callback) {
        // This registration pairs with removeOnTotalDistanceChangedCallback; there is no getter
        // for TotalDistance, so this callback is the only way to receive it here.
        execute(callback, new ClientCall<TotalDistance>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<TotalDistance> wrappedCallback) throws RemoteException {
                service.setOnTotalDistanceChangedCallback(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public void setOnTotalEngineHoursChangedCallback(final Callback<TotalEngineHours> callback) {
        // This registration pairs with removeOnTotalEngineHoursChangedCallback.
        execute(callback, new ClientCall<TotalEngineHours>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<TotalEngineHours> wrappedCallback) throws RemoteException {
                service.setOnTotalEngineHoursChangedCallback(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public void setOnVehicleSpeedChangedCallback(final Callback<VehicleSpeed> callback) {
        // This registration pairs with removeOnVehicleSpeedChangedCallback; VehicleSpeed has no
        // getter in this client.
        execute(callback, new ClientCall<VehicleSpeed>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<VehicleSpeed> wrappedCallback) throws RemoteException {
                service.setOnVehicleSpeedChangedCallback(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public void removeOnDistanceSinceIgnitionChangedCallback() {
        // Nothing but the caller identity is sent, so no handle from the earlier registration is
        // needed or kept.
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnDistanceSinceIgnitionChangedCallback(callerIdentity);
            }
        });
    }

    @Override
    public void removeOnEngineHoursSinceIgnitionChangedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnEngineHoursSinceIgnitionChangedCallback(callerIdentity);
            }
        });
    }

    @Override
    public void removeOnIgnitionChangedCallback() {
        // This removal pairs with setOnIgnitionChangedCallback; getIgnitionStatus remains usable
        // afterwards.
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnIgnitionChangedCallback(callerIdentity);
            }
        });
    }

    @Override
    public void removeOnTotalDistanceChangedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnTotalDistanceChangedCallback(callerIdentity);
            }
        });
    }

    @Override
    public void removeOnTotalEngineHoursChangedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnTotalEngineHoursChangedCallback(callerIdentity);
            }
        });
    }

    @Override
    public void removeOnVehicleSpeedChangedCallback() {
        // This is the last of the six removals, each matching one set...Callback method above.
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnVehicleSpeedChangedCallback(callerIdentity);
            }
        });
    }
}
