package com.obsatro.telematics.proconnectsdk.commons.driver.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.driver.parcelable.Driver;

/**
 * The driver logged in on the terminal.
 */
public interface DriverClient extends InitializableClient {

    /** @return the logged-in driver, or null if nobody is logged in. */
    Driver getDriver();

    void setOnDriverChangedCallback(Callback<Driver> callback);

    void removeOnDriverChangedCallback();
}
