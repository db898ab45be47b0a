package com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;

/** Current on-board diagnostics data and its changes. */
interface OnBoardDiagnosticsServiceAidl {
    void setOnCurrentOnBoardDiagnosticsDataChangedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnCurrentOnBoardDiagnosticsDataChangedCallback(in CallerIdentity callerIdentity);
}
