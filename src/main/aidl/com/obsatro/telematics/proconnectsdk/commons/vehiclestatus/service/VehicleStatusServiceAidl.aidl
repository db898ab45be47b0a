package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;

/** Vehicle values read from the vehicle bus and their changes. */
interface VehicleStatusServiceAidl {
    void getVin(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void getIgnitionStatus(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void getTimeSinceEngineStart(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void setOnDistanceSinceIgnitionChangedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void setOnEngineHoursSinceIgnitionChangedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void setOnIgnitionChangedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void setOnTotalDistanceChangedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void setOnTotalEngineHoursChangedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void setOnVehicleSpeedChangedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnDistanceSinceIgnitionChangedCallback(in CallerIdentity callerIdentity);
    void removeOnEngineHoursSinceIgnitionChangedCallback(in CallerIdentity callerIdentity);
    void removeOnIgnitionChangedCallback(in CallerIdentity callerIdentity);
    void removeOnTotalDistanceChangedCallback(in CallerIdentity callerIdentity);
    void removeOnTotalEngineHoursChangedCallback(in CallerIdentity callerIdentity);
    void removeOnVehicleSpeedChangedCallback(in CallerIdentity callerIdentity);
}
