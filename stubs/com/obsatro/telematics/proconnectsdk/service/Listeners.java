// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part keeps the callbacks registered for one kind of change.
package com.obsatro.telematics.proconnectsdk.service;

import android.os.RemoteException;
import android.util.Log;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One callback per caller: a caller registering again replaces its callback, and removal names
 * the caller only. A callback whose caller is gone is dropped.
 */
final class Listeners {

    private final Map<CallerIdentity, OnResultAidl> byCaller = new LinkedHashMap<CallerIdentity, OnResultAidl>();

    synchronized void set(CallerIdentity callerIdentity, OnResultAidl onResult) {
        byCaller.put(callerIdentity, onResult);
    }

    synchronized void remove(CallerIdentity callerIdentity) {
        byCaller.remove(callerIdentity);
    }

    synchronized void fire(Object value) {
        fire(null, value);
    }

    /** Hands the value to the callback of one caller, or of every caller if null. */
    synchronized void fire(CallerIdentity only, Object value) {
        for (Map.Entry<CallerIdentity, OnResultAidl> entry : new LinkedHashMap<CallerIdentity, OnResultAidl>(byCaller).entrySet()) {
            if (only != null && !only.equals(entry.getKey())) {
                continue;
            }
            try {
                entry.getValue().onResult(Wire.transport(value));
            } catch (RemoteException e) {
                Log.w(Listeners.class.getName(), "Dropping callback of '" + entry.getKey().packageName + "'.", e);
                byCaller.remove(entry.getKey());
            }
        }
    }
}
