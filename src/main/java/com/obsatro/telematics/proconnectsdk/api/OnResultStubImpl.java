package com.obsatro.telematics.proconnectsdk.api;

import android.util.Log;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import java.util.List;

/**
 * The binder end of a call's answer: hands what the service sends to the client's Callback. It is
 * called on the thread the answer comes in on (a binder thread, or the service's own thread in the
 * same process) and never waits for the main thread, since blocking calls may be made on it.
 * A callback registration keeps the same stub, so it may be called any number of times.
 */
@SuppressWarnings("PMD.ShortVariable")
class OnResultStubImpl<T> extends OnResultAidl.Stub {

    private final Callback<T> callback;

    OnResultStubImpl(final Callback<T> callback) {
        this.callback = callback;
    }

    /**
     * The value is the only element of the list; it may be null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onResult(final List result) {
        try {
            this.callback.onResult((T) result.get(0));
        } catch (RuntimeException e) {
            Log.e(this.getClass().getName(), "Error while handing on a result...", e);
        }
    }

    @Override
    public void onFailure(final ErrorInfo errorInfo) {
        try {
            this.callback.onFailure(errorInfo);
        } catch (RuntimeException e) {
            Log.e(this.getClass().getName(), "Error while handing on a failure...", e);
        }
    }
}
