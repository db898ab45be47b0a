package com.obsatro.telematics.proconnectsdk.commons;

import android.os.IBinder;

/**
 * A client that works once it has been handed the binder of its sub-service.
 */
public interface InitializableClient {

    void initialize(IBinder iBinder);

    boolean isInitialized();

    void invalidate();
}
