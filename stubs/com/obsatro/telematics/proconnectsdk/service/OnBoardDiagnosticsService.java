// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part is the on-board diagnostics sub-service, in memory.
package com.obsatro.telematics.proconnectsdk.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.parcelable.OnBoardDiagnosticsData;
import com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.service.OnBoardDiagnosticsServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * The current on-board diagnostics data, handed to the callback on each change.
 */
public class OnBoardDiagnosticsService extends OnBoardDiagnosticsServiceAidl.Stub {

    private final Listeners dataChanged = new Listeners();

    /** The vehicle reports new diagnostics values. */
    public synchronized void setCurrentData(double engineSpeedRpm, double coolantTemperatureC, double fuelLevelPercent) {
        dataChanged.fire(new OnBoardDiagnosticsData(Version.CURRENT, engineSpeedRpm, coolantTemperatureC, fuelLevelPercent));
    }

    @Override
    public void setOnCurrentOnBoardDiagnosticsDataChangedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        dataChanged.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnCurrentOnBoardDiagnosticsDataChangedCallback(CallerIdentity callerIdentity) {
        dataChanged.remove(callerIdentity);
    }
}
