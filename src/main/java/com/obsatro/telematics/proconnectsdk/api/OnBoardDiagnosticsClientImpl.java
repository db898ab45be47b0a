/*
 * On-board-diagnostics client, limited to registering and removing a listener for current
 * diagnostics data. Both methods run through the base class's execute, so they throw
 * ErrorCodeException when the client is not initialized and wrap any remote failure as UNEXPECTED.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.parcelable.OnBoardDiagnosticsData;
import com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.service.OnBoardDiagnosticsClient;
import com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.service.OnBoardDiagnosticsServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

@SuppressWarnings("PMD.ShortVariable")
class OnBoardDiagnosticsClientImpl extends AbstractClientImpl<OnBoardDiagnosticsServiceAidl> implements OnBoardDiagnosticsClient {

    OnBoardDiagnosticsClientImpl(CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    /**
     * Stub.asInterface gives the in-process object or an IPC proxy for the binder.
     */
    @Override
    OnBoardDiagnosticsServiceAidl createFrom(final IBinder iBinder) {
        return OnBoardDiagnosticsServiceAidl.Stub.asInterface(iBinder);
    }

    /**
     * Returns once the registration call is issued; diagnostics data reach the callback later
     * through the result stub.
     */
    @Override
    public void setOnCurrentOnBoardDiagnosticsDataChangedCallback(Callback<OnBoardDiagnosticsData> callback) {
        this.execute(callback, new ClientCall<OnBoardDiagnosticsData>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<OnBoardDiagnosticsData> onResultStub)
                    throws RemoteException {
                OnBoardDiagnosticsClientImpl.this.service.setOnCurrentOnBoardDiagnosticsDataChangedCallback(callerIdentity, onResultStub);
            }
        });
    }

    /**
     * Sends only the caller identity; no stub, so no result comes back.
     */
    @Override
    public void removeOnCurrentOnBoardDiagnosticsDataChangedCallback() {
        this.execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                OnBoardDiagnosticsClientImpl.this.service.removeOnCurrentOnBoardDiagnosticsDataChangedCallback(callerIdentity);
            }
        });
    }
}
