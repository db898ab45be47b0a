package com.obsatro.telematics.proconnectsdk.commons.vehicledetails.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.parcelable.VehicleDetails;

/**
 * The vehicle the terminal is fitted to.
 */
public interface VehicleDetailsClient extends InitializableClient {

    /** @return the vehicle details, or null if the terminal has none. */
    VehicleDetails getVehicleDetails();

    void setOnVehicleDetailsChangedCallback(Callback<VehicleDetails> callback);

    void removeOnVehicleDetailsChangedCallback();
}
