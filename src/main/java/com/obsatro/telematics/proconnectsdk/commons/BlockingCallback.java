package com.obsatro.telematics.proconnectsdk.commons;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import java.util.concurrent.CountDownLatch;

/**
 * Turns an answer into a return value: waitForResult blocks until the first onResult or onFailure.
 * An answer that comes before waitForResult is kept. onResult and onFailure never block, so they
 * may be called on the main thread or a binder thread; calls after the first answer are ignored.
 */
public class BlockingCallback<T> implements Callback<T> {

    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile T result;
    private volatile ErrorInfo errorInfo;

    private BlockingCallback() {
    }

    public static BlockingCallback<?> create() {
        return new BlockingCallback<Object>();
    }

    @Override
    public synchronized void onResult(final T result) {
        if (answered.getCount() > 0) {
            this.result = result;
            answered.countDown();
        }
    }

    @Override
    public synchronized void onFailure(final ErrorInfo errorInfo) {
        if (answered.getCount() > 0) {
            this.errorInfo = errorInfo;
            answered.countDown();
        }
    }

    /**
     * @return the result, which may be null.
     * @throws ErrorCodeException carrying the error if onFailure came first.
     */
    public T waitForResult() {
        try {
            answered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ErrorCodeException(ErrorInfo.from(ErrorCode.UNEXPECTED, "Interrupted while waiting for the result."));
        }
        if (errorInfo != null) {
            throw new ErrorCodeException(errorInfo);
        }
        return result;
    }
}
