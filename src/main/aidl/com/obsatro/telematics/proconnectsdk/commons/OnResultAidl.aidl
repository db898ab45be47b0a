package com.obsatro.telematics.proconnectsdk.commons;

/**
 * The answer channel of every sub-service call. A getter or request is answered once; a callback
 * registration keeps the same object and is called on every change until it is removed.
 * The value travels as the only element of the list, so null, a Long, a list of parcelables and a
 * single parcelable all pass the same way.
 */
interface OnResultAidl {
    void onResult(in List result);
    void onFailure(in ErrorInfo errorInfo);
}
