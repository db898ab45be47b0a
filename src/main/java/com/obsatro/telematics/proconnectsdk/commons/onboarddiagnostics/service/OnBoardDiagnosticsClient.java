/*
 * Declares only a paired set and remove method for a callback that receives
 * OnBoardDiagnosticsData; there is no method here to fetch the values directly.
 */
package com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.parcelable.OnBoardDiagnosticsData;

/**
 * Current on-board diagnostics data of the vehicle.
 */
public interface OnBoardDiagnosticsClient extends InitializableClient {

    void setOnCurrentOnBoardDiagnosticsDataChangedCallback(Callback<OnBoardDiagnosticsData> callback);

    void removeOnCurrentOnBoardDiagnosticsDataChangedCallback();
}
