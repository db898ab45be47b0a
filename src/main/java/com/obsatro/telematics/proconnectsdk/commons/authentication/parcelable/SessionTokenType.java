/*
 * Lists session token kinds with numeric codes. fromType maps 0 to BLOBSTORAGE, 1 to DCS and every
 * other code, -1 included, to UNKNOWN, so no code makes it throw.
 */
package com.obsatro.telematics.proconnectsdk.commons.authentication.parcelable;

/**
 * Different session tokens to access different services.
 */
public enum SessionTokenType {
    UNKNOWN(-1),
    BLOBSTORAGE(0),
    DCS(1);

    public final int type;

    private SessionTokenType(final int type) {
        this.type = type;
    }

    public static SessionTokenType fromType(final int type) {
        switch(type) {
            case 0: return BLOBSTORAGE;
            case 1: return DCS;
            default: return UNKNOWN;
        }
    }
}
