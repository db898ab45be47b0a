package com.obsatro.telematics.proconnectsdk.commons.authentication.service;

import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;

/**
 * Client of the authentication sub-service.
 */
public interface AuthenticationClient extends InitializableClient {
}
