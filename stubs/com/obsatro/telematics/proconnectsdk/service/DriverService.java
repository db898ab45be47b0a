// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part is the driver sub-service, in memory.
package com.obsatro.telematics.proconnectsdk.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.driver.parcelable.Driver;
import com.obsatro.telematics.proconnectsdk.commons.driver.service.DriverServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * The driver logged in on the terminal, or none.
 */
public class DriverService extends DriverServiceAidl.Stub {

    private final Listeners driverChanged = new Listeners();
    private Driver driver;

    /** A driver logs in on the terminal (the one before, if any, is logged out). */
    public synchronized void logIn(long id, String name) {
        driver = new Driver(Version.CURRENT, id, null, name, null);
        driverChanged.fire(driver);
    }

    /** The driver logs out; the callback gets null. */
    public synchronized void logOut() {
        driver = null;
        driverChanged.fire(null);
    }

    @Override
    public synchronized void getDriver(CallerIdentity callerIdentity, OnResultAidl onResult) {
        Wire.answer(onResult, driver);
    }

    @Override
    public void setOnDriverChangedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        driverChanged.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnDriverChangedCallback(CallerIdentity callerIdentity) {
        driverChanged.remove(callerIdentity);
    }
}
