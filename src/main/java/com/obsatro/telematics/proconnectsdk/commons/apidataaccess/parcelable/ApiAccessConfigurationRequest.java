/*
 * Carries a request naming one DataType across an Android Parcel. The public constructor builds it
 * from the caller's type. CREATOR rebuilds it by passing a wrapped Parcel to the private
 * constructor. writeToParcel writes the single int, tagged Version.V_1_4, that the private
 * constructor reads back.
 */
package com.obsatro.telematics.proconnectsdk.commons.apidataaccess.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class ApiAccessConfigurationRequest extends VersionableParcel {
    /**
     * Used for parcelling.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<ApiAccessConfigurationRequest> CREATOR = new Parcelable.Creator<ApiAccessConfigurationRequest>() {
        @Override
        public ApiAccessConfigurationRequest createFromParcel(final Parcel source) {
            return new ApiAccessConfigurationRequest(wrap(source));
        }

        @Override
        public ApiAccessConfigurationRequest[] newArray(final int size) {
            return new ApiAccessConfigurationRequest[size];
        }
    };
    /**
     * The {@link DataType} to enable.
     */
    public final DataType dataType;

    /**
     * Creates a request for the given data type.
     */
    public ApiAccessConfigurationRequest(final DataType type) {
        dataType = AssertTool.notNull(type);
    }

    /**
     * Private constructor for parcelling.
     */
    @SuppressWarnings("ConstantConditions")
    private ApiAccessConfigurationRequest(final ParcelTool p) {
        super(p.version);
        // Decodes by position in values(), not by DataType.id. FMS is written as ordinal 1 though
        // its id is 0, so the order of the constants must stay fixed. An int outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        dataType = DataType.values()[p.readInt(Version.V_1_4)];
    }

    @Override
    public void writeToParcel(final ParcelTool p) {
        p.writeInt(Version.V_1_4, dataType.ordinal());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (data type = '" + dataType + "')";
    }
}
