package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

/**
 * The life-cycle state of an order on the terminal. Serialized by ordinal, so new constants go at
 * the end only.
 */
public enum TechnicalOrderState {
    UNKNOWN,
    RECEIVED,
    ACCEPTED,
    REJECTED,
    ACTIVE,
    SUSPENDED,
    RESUMED,
    CANCELLED,
    FINISHED,
    DELETED
}
