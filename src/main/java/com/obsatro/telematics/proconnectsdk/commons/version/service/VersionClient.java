package com.obsatro.telematics.proconnectsdk.commons.version.service;

import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.Version;

/**
 * Reads the version of the services package.
 */
public interface VersionClient extends InitializableClient {

    Version getVersion();
}
