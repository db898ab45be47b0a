package com.obsatro.telematics.proconnectsdk.commons;

/**
 * The errors the SDK reports. errorCode is the number carried in ErrorInfo, name() its name.
 */
public enum ErrorCode {
    /** An error without a known code. */
    UNKNOWN(0),
    /** An exception in the client while making the call. */
    UNEXPECTED(1),
    /** The client is not bound to its sub-service. */
    ILLEGAL_CALL_NOT_INITIALIZED(2),
    /** The sub-service went away while the client was bound. */
    DISCONNECTED_FROM_SERVICE(3);

    public final int errorCode;

    ErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }
}
