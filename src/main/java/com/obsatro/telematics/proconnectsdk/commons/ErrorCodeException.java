package com.obsatro.telematics.proconnectsdk.commons;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

/**
 * Carries an ErrorInfo out of a blocking SDK call. ProConnectTask turns it back into the
 * ErrorInfo given to onFailure.
 */
public class ErrorCodeException extends RuntimeException {

    private final ErrorInfo errorInfo;

    public ErrorCodeException(final ErrorInfo errorInfo) {
        super(String.valueOf(errorInfo));
        this.errorInfo = errorInfo;
    }

    /**
     * @return the ErrorCode with the carried number, or UNKNOWN for a number this SDK doesn't know.
     */
    public ErrorCode getErrorCode() {
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (errorCode.errorCode == errorInfo.errorCode) {
                return errorCode;
            }
        }
        return ErrorCode.UNKNOWN;
    }

    public String getErrorDescription() {
        return errorInfo.errorDescription;
    }
}
