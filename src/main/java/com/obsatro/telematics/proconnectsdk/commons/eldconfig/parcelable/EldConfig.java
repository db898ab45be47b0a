package com.obsatro.telematics.proconnectsdk.commons.eldconfig.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * The ELD configuration which contains information about the ELD hardware.
 */
@SuppressWarnings("ALL")
public final class EldConfig extends VersionableParcel {
    /**
     * Used for parcelling.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<EldConfig> CREATOR = new Parcelable.Creator<EldConfig>() {
        @Override
        public EldConfig createFromParcel(final Parcel source) {
            return new EldConfig(wrap(source));
        }

        @Override
        public EldConfig[] newArray(final int size) {
            return new EldConfig[size];
        }
    };

    /**
     * The organization ID this vehicle is added to.
     */
    public String organizationId;

    /**
     * This key is used by the ELD to negotiate an authorization with the ProConnect Cloud.
     */
    public String provisioningKey;

    /**
     * The host name of the server providing the authenticate service for the ELD.
     */
    public String host;

    /**
     * The port of the server providing the authenticate service for the ELD.
     */
    public int port;

    /**
     * Name of the ELD provider.
     */
    public String eldProvider;
    /**
     * Device registration identification number of the telematic logging device.
     */
    public String eldRegistrationId;
    /**
     * An identifier assigned by the telematic logging device manufacturer for each ELD.
     */
    public String eldIdentifier;

    /**
     * Private constructor for parcelling.
     */
    @SuppressWarnings("ConstantConditions")
    private EldConfig(final ParcelTool p) {
        // Seven fields are read in the same order writeToParcel writes them. Swapping two String
        // reads would put one field's value into another with no error.
        super(p.version);
        organizationId = p.readString(Version.V_1_4);
        provisioningKey = p.readString(Version.V_1_4);
        host = p.readString(Version.V_1_4);
        port = p.readInt(Version.V_1_4);
        eldProvider = p.readString(Version.V_1_4);
        eldRegistrationId = p.readString(Version.V_1_4);
        eldIdentifier = p.readString(Version.V_1_4);

    }

    /**
     * Create a basic EldConfig that is not necessarily complete.
     *
     * @param version The parcel version.
     */
    public EldConfig(final Version version) {
        // organizationId, host and the other fields stay null, and port stays 0, until the caller
        // sets them.
        super(version);
    }

    @Override
    public void writeToParcel(final ParcelTool p) {
        // A field added here must also be read at the same position in the private constructor.
        p.writeString(Version.V_1_4, organizationId);
        p.writeString(Version.V_1_4, provisioningKey);
        p.writeString(Version.V_1_4, host);
        p.writeInt(Version.V_1_4, port);
        p.writeString(Version.V_1_4, eldProvider);
        p.writeString(Version.V_1_4, eldRegistrationId);
        p.writeString(Version.V_1_4, eldIdentifier);
    }

    @Override
    public String toString() {
        // provisioningKey is masked so it never appears in log output. Every other field prints as
        // it is, with null shown as "null".
        return getClass().getSimpleName() + " (organizationId = '" + organizationId + "', provisioningKey = '" +
                "<hidden>" + "', host = '" + host +
                "', port = '" + port + "', eldProvider = '" +
                eldProvider + "', eldRegistrationId = '" +
                eldRegistrationId + "', eldIdentifier = '" +
                eldIdentifier + "')";
    }

}
