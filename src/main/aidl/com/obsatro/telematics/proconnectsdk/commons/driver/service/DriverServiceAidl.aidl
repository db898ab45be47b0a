package com.obsatro.telematics.proconnectsdk.commons.driver.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;

/** The logged-in driver (a Driver or null) and its changes. */
interface DriverServiceAidl {
    void getDriver(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void setOnDriverChangedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnDriverChangedCallback(in CallerIdentity callerIdentity);
}
