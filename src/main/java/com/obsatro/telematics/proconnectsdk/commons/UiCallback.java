package com.obsatro.telematics.proconnectsdk.commons;

import android.os.Handler;
import android.os.Looper;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

/**
 * A callback whose answers are handed to the main thread, so onUiResult and onUiFailure may touch
 * the UI. onResult and onFailure only post and return at once.
 */
public abstract class UiCallback<T> implements Callback<T> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onResult(final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUiResult(result);
            }
        });
    }

    @Override
    public final void onFailure(final ErrorInfo errorInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUiFailure(errorInfo);
            }
        });
    }

    /** Called on the main thread with the result. */
    public abstract void onUiResult(T result);

    /** Called on the main thread with the error. */
    public abstract void onUiFailure(ErrorInfo errorInfo);
}
