/*
 * Client for the authentication sub-service: it only turns the bound binder into an
 * AuthenticationServiceAidl through createFrom. Everything else comes from AbstractClientImpl, and
 * no call of the service is wrapped here.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;

import com.obsatro.telematics.proconnectsdk.commons.authentication.service.AuthenticationClient;
import com.obsatro.telematics.proconnectsdk.commons.authentication.service.AuthenticationServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * Client for the authentication sub-service. It binds like the others and has no calls.
 */
@SuppressWarnings("PMD.ShortVariable")
class AuthenticationClientImpl extends AbstractClientImpl<AuthenticationServiceAidl> implements AuthenticationClient {

    AuthenticationClientImpl(CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    AuthenticationServiceAidl createFrom(IBinder iBinder) {
        // asInterface gives the service's own object when the binder lives in this process, and a
        // proxy that marshals each call otherwise.
        return AuthenticationServiceAidl.Stub.asInterface(iBinder);
    }
}
