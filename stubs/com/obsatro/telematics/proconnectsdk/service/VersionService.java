// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part is the version sub-service.
package com.obsatro.telematics.proconnectsdk.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.version.service.VersionServiceAidl;

/**
 * Answers the version of the services package.
 */
public class VersionService extends VersionServiceAidl.Stub {

    private final Version version;

    public VersionService(Version version) {
        this.version = version;
    }

    @Override
    public void getVersion(CallerIdentity callerIdentity, OnResultAidl onResult) {
        Wire.answer(onResult, version);
    }
}
