package com.obsatro.telematics.proconnectsdk.commons.authentication.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;

/** The authentication sub-service; no call of it is used. */
interface AuthenticationServiceAidl {
}
