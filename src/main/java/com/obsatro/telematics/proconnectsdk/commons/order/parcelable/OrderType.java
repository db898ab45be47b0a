package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

/**
 * What the driver does at the order's destination. Serialized by ordinal, so new constants go at
 * the end only.
 */
public enum OrderType {
    UNKNOWN,
    PICKUP,
    DELIVERY,
    SERVICE
}
