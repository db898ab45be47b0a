package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

/**
 * The driver's progress on an active order, as reported to dispatch. Serialized by ordinal, so
 * new constants go at the end only.
 */
public enum FunctionalOrderState {
    /** The drive to the destination has started. */
    STARTED,
    /** The work at the destination has started. */
    STARTED_WORK
}
