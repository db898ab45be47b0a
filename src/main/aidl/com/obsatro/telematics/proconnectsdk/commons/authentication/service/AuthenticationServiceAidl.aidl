package com.obsatro.telematics.proconnectsdk.commons.authentication.service;

/** The authentication sub-service; no call of it is used. */
interface AuthenticationServiceAidl {
}
