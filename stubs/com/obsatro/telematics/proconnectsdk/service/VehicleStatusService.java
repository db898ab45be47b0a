// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part is the vehicle status sub-service, in memory.
package com.obsatro.telematics.proconnectsdk.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.DistanceSinceIgnitionOn;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.EngineHoursSinceIgnitionOn;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.IgnitionStatus;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TimeSinceEngineStart;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TotalDistance;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.VehicleSpeed;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.Vin;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.service.VehicleStatusServiceAidl;

import java.math.BigInteger;

/**
 * What the terminal reads from the vehicle. Switching the ignition on starts the engine clock and
 * the counts since ignition; distance adds to the total and to the distance since ignition.
 */
public class VehicleStatusService extends VehicleStatusServiceAidl.Stub {

    private final Listeners speedChanged = new Listeners();
    private final Listeners totalDistanceChanged = new Listeners();
    private final Listeners distanceSinceIgnitionChanged = new Listeners();
    private final Listeners ignitionChanged = new Listeners();
    private final Listeners engineHoursSinceIgnitionChanged = new Listeners();
    private final Listeners totalEngineHoursChanged = new Listeners();
    private String vin;
    private BigInteger totalDistanceM = BigInteger.ZERO;
    private long distanceSinceIgnitionM;
    private boolean ignitionOn;
    private long engineStartTime;

    // --- what reaches the terminal from the vehicle ---

    public synchronized void setVin(String vin) {
        this.vin = vin;
    }

    public synchronized void setIgnition(boolean on) {
        if (on == ignitionOn) {
            return;
        }
        ignitionOn = on;
        ignitionChanged.fire(new IgnitionStatus(Version.CURRENT, on));
        if (on) {
            engineStartTime = System.currentTimeMillis();
            distanceSinceIgnitionM = 0;
            distanceSinceIgnitionChanged.fire(new DistanceSinceIgnitionOn(Version.CURRENT, 0));
            engineHoursSinceIgnitionChanged.fire(new EngineHoursSinceIgnitionOn(Version.CURRENT, 0));
        }
    }

    /** The truck's speed changes. */
    public synchronized void setSpeed(double kmh) {
        speedChanged.fire(new VehicleSpeed(Version.CURRENT, kmh));
    }

    /** The truck has driven some metres further. */
    public synchronized void addDistance(long metres) {
        totalDistanceM = totalDistanceM.add(BigInteger.valueOf(metres));
        totalDistanceChanged.fire(new TotalDistance(Version.CURRENT, totalDistanceM));
        if (ignitionOn) {
            distanceSinceIgnitionM += metres;
            distanceSinceIgnitionChanged.fire(new DistanceSinceIgnitionOn(Version.CURRENT, distanceSinceIgnitionM));
        }
    }

    // --- the sub-service ---

    @Override
    public synchronized void getVin(CallerIdentity callerIdentity, OnResultAidl onResult) {
        Wire.answer(onResult, new Vin(Version.CURRENT, vin));
    }

    @Override
    public synchronized void getIgnitionStatus(CallerIdentity callerIdentity, OnResultAidl onResult) {
        Wire.answer(onResult, new IgnitionStatus(Version.CURRENT, ignitionOn));
    }

    /** Zero while the ignition is off. */
    @Override
    public synchronized void getTimeSinceEngineStart(CallerIdentity callerIdentity, OnResultAidl onResult) {
        long seconds = ignitionOn ? (System.currentTimeMillis() - engineStartTime) / 1000 : 0;
        Wire.answer(onResult, new TimeSinceEngineStart(Version.CURRENT, seconds));
    }

    @Override
    public void setOnDistanceSinceIgnitionChangedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        distanceSinceIgnitionChanged.set(callerIdentity, onResult);
    }

    @Override
    public void setOnEngineHoursSinceIgnitionChangedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        engineHoursSinceIgnitionChanged.set(callerIdentity, onResult);
    }

    @Override
    public void setOnIgnitionChangedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        ignitionChanged.set(callerIdentity, onResult);
    }

    @Override
    public void setOnTotalDistanceChangedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        totalDistanceChanged.set(callerIdentity, onResult);
    }

    @Override
    public void setOnTotalEngineHoursChangedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        totalEngineHoursChanged.set(callerIdentity, onResult);
    }

    @Override
    public void setOnVehicleSpeedChangedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        speedChanged.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnDistanceSinceIgnitionChangedCallback(CallerIdentity callerIdentity) {
        distanceSinceIgnitionChanged.remove(callerIdentity);
    }

    @Override
    public void removeOnEngineHoursSinceIgnitionChangedCallback(CallerIdentity callerIdentity) {
        engineHoursSinceIgnitionChanged.remove(callerIdentity);
    }

    @Override
    public void removeOnIgnitionChangedCallback(CallerIdentity callerIdentity) {
        ignitionChanged.remove(callerIdentity);
    }

    @Override
    public void removeOnTotalDistanceChangedCallback(CallerIdentity callerIdentity) {
        totalDistanceChanged.remove(callerIdentity);
    }

    @Override
    public void removeOnTotalEngineHoursChangedCallback(CallerIdentity callerIdentity) {
        totalEngineHoursChanged.remove(callerIdentity);
    }

    @Override
    public void removeOnVehicleSpeedChangedCallback(CallerIdentity callerIdentity) {
        speedChanged.remove(callerIdentity);
    }
}
