package com.obsatro.telematics.proconnectsdk.commons;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

/**
 * Receives the answer of a sub-service: a result, or the error that stopped it. A callback
 * registered for changes is called once per change.
 *
 * @param <T> the result type.
 */
public interface Callback<T> {

    void onResult(T result);

    void onFailure(ErrorInfo errorInfo);
}
