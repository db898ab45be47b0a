package com.obsatro.telematics.proconnectsdk.commons.vehicledetails.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;

/** The vehicle the terminal is fitted to (VehicleDetails or null) and its changes. */
interface VehicleDetailsServiceAidl {
    void getVehicleDetails(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void setOnVehicleDetailsChangedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnVehicleDetailsChangedCallback(in CallerIdentity callerIdentity);
}
