/*
 * Declares the client side of vehicle status. Three getters return one-off values, and six
 * changing values are each reported through a registered Callback. Each setOn…ChangedCallback
 * pairs with a removeOn…ChangedCallback of the same kind that takes no argument.
 */
package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.DistanceSinceIgnitionOn;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.EngineHoursSinceIgnitionOn;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.IgnitionStatus;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TimeSinceEngineStart;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TotalDistance;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TotalEngineHours;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.VehicleSpeed;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.Vin;

/**
 * Values read from the vehicle. The getters block until the service answers.
 */
public interface VehicleStatusClient extends InitializableClient {

    /**
     * Like the other two getters it waits for the service, so a call from the main thread holds
     * that thread until the reply comes.
     */
    Vin getVin();

    IgnitionStatus getIgnitionStatus();

    TimeSinceEngineStart getTimeSinceEngineStart();

    /**
     * Registers the listener for changes of the distance since ignition.
     * removeOnDistanceSinceIgnitionChangedCallback is its counterpart.
     */
    void setOnDistanceSinceIgnitionChangedCallback(Callback<DistanceSinceIgnitionOn> callback);

    void setOnEngineHoursSinceIgnitionChangedCallback(Callback<EngineHoursSinceIgnitionOn> callback);

    void setOnIgnitionChangedCallback(Callback<IgnitionStatus> callback);

    void setOnTotalDistanceChangedCallback(Callback<TotalDistance> callback);

    void setOnTotalEngineHoursChangedCallback(Callback<TotalEngineHours> callback);

    void setOnVehicleSpeedChangedCallback(Callback<VehicleSpeed> callback);

    /**
     * Takes no callback, so removal goes by kind of value rather than by listener instance.
     */
    void removeOnDistanceSinceIgnitionChangedCallback();

    void removeOnEngineHoursSinceIgnitionChangedCallback();

    void removeOnIgnitionChangedCallback();

    void removeOnTotalDistanceChangedCallback();

    void removeOnTotalEngineHoursChangedCallback();

    void removeOnVehicleSpeedChangedCallback();
}
