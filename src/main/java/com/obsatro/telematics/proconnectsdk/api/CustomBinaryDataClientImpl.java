/*
 * Custom-binary-data client: sending, fetching, listing and deleting data items, plus listener
 * pairs for send status, new data, quota changes and deletions. Each method delegates one AIDL
 * method to the base class's execute. Request-style operations block for a single reply, listener
 * setters pass the caller's callback through a result stub and return at once, and removers pass
 * only the caller identity. Every call needs an initialized client, otherwise ErrorCodeException
 * with ILLEGAL_CALL_NOT_INITIALIZED is thrown before anything reaches the service.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryData;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataDeleted;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataQuota;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.DeleteCustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.SendCustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service.CustomBinaryDataClient;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service.CustomBinaryDataServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

import java.util.List;

@SuppressWarnings("PMD.ShortVariable")
class CustomBinaryDataClientImpl extends AbstractClientImpl<CustomBinaryDataServiceAidl> implements CustomBinaryDataClient {

    CustomBinaryDataClientImpl(CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    /**
     * Stub.asInterface gives the in-process service object or an IPC proxy, depending on where the
     * binder lives.
     */
    @Override
    CustomBinaryDataServiceAidl createFrom(IBinder iBinder) {
        return CustomBinaryDataServiceAidl.Stub.asInterface(iBinder);
    }

    /**
     * The callback, wrapped in a result stub, is what the service is given to report send outcomes
     * to; this method returns once registration is issued.
     */
    public void setOnCustomBinaryDataSentCallback(Callback<CustomBinaryDataSendStatus> callback) {
        this.execute(callback, new ClientCall<CustomBinaryDataSendStatus>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<CustomBinaryDataSendStatus> onResultStub)
                    throws RemoteException {
                CustomBinaryDataClientImpl.this.service.setOnCustomBinaryDataSentCallback(callerIdentity, onResultStub);
            }
        });
    }

    public void removeOnCustomBinaryDataSentCallback() {
        this.execute(new ClientCallWithoutResult() {
            public void doIt(CallerIdentity callerIdentity) throws RemoteException {
                CustomBinaryDataClientImpl.this.service.removeOnCustomBinaryDataSentCallback(callerIdentity);
            }
        });
    }

    /**
     * The request is null-checked inside doIt, after the initialization check and within execute's
     * try block, so an exception from that check is rethrown as an UNEXPECTED ErrorCodeException;
     * the caller then blocks until a send status arrives.
     */
    public CustomBinaryDataSendStatus sendCustomBinaryData(final SendCustomBinaryDataRequest sendCustomBinaryDataRequest) {
        return this.execute(new ClientCall<CustomBinaryDataSendStatus>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<CustomBinaryDataSendStatus> onResultStub)
                    throws RemoteException {
                CustomBinaryDataClientImpl.this.service
                        .sendCustomBinaryData(callerIdentity, AssertTool.notNull(sendCustomBinaryDataRequest), onResultStub);
            }
        });
    }

    /**
     * Same pattern as sendCustomBinaryData: the request is checked inside doIt, then the caller
     * blocks for one CustomBinaryData.
     */
    public CustomBinaryData getCustomBinaryData(final CustomBinaryDataRequest customBinaryDataRequest) {
        return this.execute(new ClientCall<CustomBinaryData>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<CustomBinaryData> onResultStub)
                    throws RemoteException {
                CustomBinaryDataClientImpl.this.service
                        .getCustomBinaryData(callerIdentity, AssertTool.notNull(customBinaryDataRequest), onResultStub);
            }
        });
    }

    /**
     * Blocks for the deletion result; the null check on the request follows the same path as in
     * sendCustomBinaryData.
     */
    public CustomBinaryDataDeleted deleteCustomBinaryData(final DeleteCustomBinaryDataRequest deleteCustomBinaryDataRequest) {
        return this.execute(new ClientCall<CustomBinaryDataDeleted>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<CustomBinaryDataDeleted> onResultStub)
                    throws RemoteException {
                CustomBinaryDataClientImpl.this.service
                        .deleteCustomBinaryData(callerIdentity, AssertTool.notNull(deleteCustomBinaryDataRequest), onResultStub);
            }
        });
    }

    /**
     * Takes no request and blocks until the whole list arrives in one reply.
     */
    public List<CustomBinaryData> getCustomBinaryDataList() {
        return this.execute(new ClientCall<List<CustomBinaryData>>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<List<CustomBinaryData>> onResultStub)
                    throws RemoteException {
                CustomBinaryDataClientImpl.this.service.getCustomBinaryDataList(callerIdentity, onResultStub);
            }
        });
    }

    /**
     * Non-blocking registration; new items reach the callback later through the stub.
     */
    public void setOnNewCustomBinaryDataCallback(Callback<CustomBinaryData> callback) {
        this.execute(callback, new ClientCall<CustomBinaryData>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<CustomBinaryData> onResultStub) throws RemoteException {
                CustomBinaryDataClientImpl.this.service.setOnNewCustomBinaryDataCallback(callerIdentity, onResultStub);
            }
        });
    }

    public void removeOnNewCustomBinaryDataCallback() {
        this.execute(new ClientCallWithoutResult() {
            public void doIt(CallerIdentity callerIdentity) throws RemoteException {
                CustomBinaryDataClientImpl.this.service.removeOnNewCustomBinaryDataCallback(callerIdentity);
            }
        });
    }

    /**
     * Non-blocking registration for quota updates, same shape as the other listener setters.
     */
    public void setOnQuotaStatusChangedCallback(final Callback<CustomBinaryDataQuota> callback) {
        this.execute(callback, new ClientCall<CustomBinaryDataQuota>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<CustomBinaryDataQuota> onResultStub)
                    throws RemoteException {
                CustomBinaryDataClientImpl.this.service.setOnQuotaStatusChangedCallback(callerIdentity, onResultStub);
            }
        });
    }

    /**
     * Like the other removers, sends only the caller identity and gets nothing back.
     */
    public void removeOnQuotaStatusChangedCallback() {
        this.execute(new ClientCallWithoutResult() {
            public void doIt(CallerIdentity callerIdentity) throws RemoteException {
                CustomBinaryDataClientImpl.this.service.removeOnQuotaStatusChangedCallback(callerIdentity);
            }
        });
    }

    /**
     * Registers the deletion listener; deleteCustomBinaryData still returns its own result through
     * a separate stub.
     */
    @Override
    public void setOnCustomBinaryDataDeletedCallback(Callback<CustomBinaryDataDeleted> callback) {
        this.execute(callback, new ClientCall<CustomBinaryDataDeleted>() {
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<CustomBinaryDataDeleted> onResultStub)
                    throws RemoteException {
                CustomBinaryDataClientImpl.this.service.setOnCustomBinaryDataDeletedCallback(callerIdentity, onResultStub);
            }
        });
    }

    @Override
    public void removeOnCustomBinaryDataDeletedCallback() {
        this.execute(new ClientCallWithoutResult() {
            public void doIt(CallerIdentity callerIdentity) throws RemoteException {
                CustomBinaryDataClientImpl.this.service.removeOnCustomBinaryDataDeletedCallback(callerIdentity);
            }
        });
    }
}
