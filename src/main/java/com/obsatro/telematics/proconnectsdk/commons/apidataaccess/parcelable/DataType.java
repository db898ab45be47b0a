/*
 * Names data kinds with numeric ids. from maps 0 and 1 back to their constants and every other id,
 * -1 included, to UNKNOWN.
 */
package com.obsatro.telematics.proconnectsdk.commons.apidataaccess.parcelable;

public enum DataType {
    UNKNOWN(-1),
    FMS(0),
    IGNITION_STATUS(1);

    public final int id;

    private DataType(final int id) {
        this.id = id;
    }

    public static DataType from(final int id) {
        switch(id) {
            case 0:
                return FMS;
            case 1:
                return IGNITION_STATUS;
            default:
                return UNKNOWN;
        }
    }
}
