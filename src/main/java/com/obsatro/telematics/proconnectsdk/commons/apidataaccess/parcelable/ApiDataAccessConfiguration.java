package com.obsatro.telematics.proconnectsdk.commons.apidataaccess.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

import java.util.EnumSet;

/**
 * Wraps the set of enabled data types. The whole EnumSet travels as one serialized value.
 */
public final class ApiDataAccessConfiguration extends VersionableParcel {
    /**
     * Used for parcelling.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<ApiDataAccessConfiguration> CREATOR = new Parcelable.Creator<ApiDataAccessConfiguration>() {
        @Override
        public ApiDataAccessConfiguration createFromParcel(final Parcel source) {
            return new ApiDataAccessConfiguration(wrap(source));
        }

        @Override
        public ApiDataAccessConfiguration[] newArray(final int size) {
            return new ApiDataAccessConfiguration[size];
        }
    };
    /**
     * An {@link EnumSet} containing all data types that are enabled.
     */
    public final EnumSet<DataType> enabled;

    /**
     * Set-up an instance of the data access configuration.
     *
     * @param version The parcel version.
     * @param enabled The data types that have been enabled for the customer.
     */
    public ApiDataAccessConfiguration(final Version version, final EnumSet<DataType> enabled) {
        super(version);

        // The set is stored as given, not copied. Null is accepted here, but toString needs a
        // non-null set.
        this.enabled = enabled;
    }

    /**
     * Private constructor for parcelling.
     */
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    private ApiDataAccessConfiguration(final ParcelTool p) {
        super(p.version);

        // EnumSet is Serializable, so it is read back whole. The unchecked cast relies on the
        // writer having put an EnumSet of DataType at this position.
        enabled = (EnumSet<DataType>) p.readSerializable(Version.V_1_4);
    }

    @Override
    public void writeToParcel(final ParcelTool p) {
        p.writeSerializable(Version.V_1_4, enabled);
    }

    @Override
    public String toString() {
        // An empty set prints as "[]".
        return getClass().getSimpleName() + " (data types enabled = [" +
            TextUtils.join(",", enabled) + "])";
    }
}
