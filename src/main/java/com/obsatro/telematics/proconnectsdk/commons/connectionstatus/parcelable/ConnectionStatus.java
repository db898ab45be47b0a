package com.obsatro.telematics.proconnectsdk.commons.connectionstatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Describes the current connection status between the local and the remote data of the ELD.
 */
public final class ConnectionStatus extends VersionableParcel {
    /**
     * Android looks this field up by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<ConnectionStatus> CREATOR =
            new Parcelable.Creator<ConnectionStatus>() {
                @Override
                public ConnectionStatus createFromParcel(final Parcel source) {
                    return new ConnectionStatus(wrap(source));
                }

                @Override
                public ConnectionStatus[] newArray(final int size) {
                    return new ConnectionStatus[size];
                }
            };
    /**
     * The public constructor leaves this null. Set it before writeToParcel or toString, since both
     * call methods on it.
     */
    public ConnectionState connectionState;
    public long connectionTimestamp;

    public ConnectionStatus(Version version) {
        super(version);
    }

    /**
     * Private constructor for parcelling.
     */
    @SuppressWarnings("ConstantConditions")
    private ConnectionStatus(final ParcelTool p) {
        super(p.version);
        // The state travels as its ordinal, so new ConnectionState constants must go at the end.
        // Reads follow the write order: state first, then timestamp.
        connectionState = ConnectionState.values()[p.readInt(Version.V_1_4)];
        connectionTimestamp = p.readLong(Version.V_1_4);
    }

    @Override
    public void writeToParcel(final ParcelTool p) {
        p.writeInt(Version.V_1_4, connectionState.ordinal());
        p.writeLong(Version.V_1_4, connectionTimestamp);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (ConnectionState = '" + connectionState.toString()
                + "', connectionTimestamp = '" + connectionTimestamp + "')";
    }

    /**
     * All possible ELD connection states.
     */
    public enum ConnectionState {
        UNKNOWN,
        /**
         * Recent connection with Cloud.
         */
        CONNECTED,
        /**
         * No recent connection to Cloud.
         */
        DISCONNECTED,
        /**
         * More updates available on device (local > server)
         */
        LOCAL_OUTDATED,
        /**
         * More updates available on server (local < server)
         */
        REMOTE_OUTDATED
    }
}
