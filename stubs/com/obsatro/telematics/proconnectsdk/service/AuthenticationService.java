// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part is the authentication sub-service, which has no calls.
package com.obsatro.telematics.proconnectsdk.service;

import com.obsatro.telematics.proconnectsdk.commons.authentication.service.AuthenticationServiceAidl;

/**
 * The authentication sub-service: it can be bound, and nothing calls it.
 */
public class AuthenticationService extends AuthenticationServiceAidl.Stub {
}
