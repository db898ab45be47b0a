package com.obsatro.telematics.proconnectsdk.commons.version.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;

/** Answers with the Version of the services package. */
interface VersionServiceAidl {
    void getVersion(in CallerIdentity callerIdentity, OnResultAidl onResult);
}
