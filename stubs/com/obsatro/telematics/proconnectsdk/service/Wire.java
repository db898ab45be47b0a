// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part answers calls as the binder would carry them.
package com.obsatro.telematics.proconnectsdk.service;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.obsatro.telematics.proconnectsdk.commons.ErrorCode;
import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import java.util.Collections;
import java.util.List;

/**
 * Answers through the result channel. The value goes through a Parcel, as it would between the
 * services process and the app, so the app gets its own copy and never the service's object.
 */
final class Wire {

    private Wire() {
    }

    static List<?> transport(Object value) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeList(Collections.singletonList(value));
            parcel.setDataPosition(0);
            return parcel.readArrayList(Wire.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    static void answer(OnResultAidl onResult, Object value) {
        try {
            onResult.onResult(transport(value));
        } catch (RemoteException e) {
            Log.w(Wire.class.getName(), "Caller gone before its answer.", e);
        }
    }

    static void fail(OnResultAidl onResult, String description) {
        try {
            onResult.onFailure(ErrorInfo.from(ErrorCode.UNKNOWN, description));
        } catch (RemoteException e) {
            Log.w(Wire.class.getName(), "Caller gone before its answer.", e);
        }
    }
}
