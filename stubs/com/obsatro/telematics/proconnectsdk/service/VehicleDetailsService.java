// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part is the vehicle details sub-service, in memory.
package com.obsatro.telematics.proconnectsdk.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.parcelable.VehicleDetails;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.service.VehicleDetailsServiceAidl;

/**
 * The vehicle the terminal is fitted to, as dispatch registered it; none until it is set.
 */
public class VehicleDetailsService extends VehicleDetailsServiceAidl.Stub {

    private final Listeners vehicleDetailsChanged = new Listeners();
    private VehicleDetails vehicleDetails;

    /** Dispatch registers the terminal to a vehicle. */
    public synchronized void setVehicleDetails(String objectNumber, String objectName) {
        vehicleDetails = new VehicleDetails(Version.CURRENT, objectNumber, objectName);
        vehicleDetailsChanged.fire(vehicleDetails);
    }

    @Override
    public synchronized void getVehicleDetails(CallerIdentity callerIdentity, OnResultAidl onResult) {
        Wire.answer(onResult, vehicleDetails);
    }

    @Override
    public void setOnVehicleDetailsChangedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        vehicleDetailsChanged.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnVehicleDetailsChangedCallback(CallerIdentity callerIdentity) {
        vehicleDetailsChanged.remove(callerIdentity);
    }
}
