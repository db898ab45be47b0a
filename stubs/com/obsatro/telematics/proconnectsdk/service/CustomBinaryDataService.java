// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part is the custom binary data sub-service, in memory.
package com.obsatro.telematics.proconnectsdk.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryData;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataDeleted;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataQuota;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.DeleteCustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.SendCustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service.CustomBinaryDataServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Blocks of binary data received from the back office, and those the app sent. What the app sends
 * counts against a quota of bytes; a block that doesn't fit is refused.
 */
public class CustomBinaryDataService extends CustomBinaryDataServiceAidl.Stub {

    private final long quotaBytes;
    private final Map<Long, CustomBinaryData> received = new LinkedHashMap<Long, CustomBinaryData>();
    private final List<byte[]> sent = new ArrayList<byte[]>();
    private final Listeners dataSent = new Listeners();
    private final Listeners newData = new Listeners();
    private final Listeners dataDeleted = new Listeners();
    private final Listeners quotaChanged = new Listeners();
    private long usedBytes;
    private long nextReceivedId = 1;
    private long nextSentId = 1;

    public CustomBinaryDataService(long quotaBytes) {
        this.quotaBytes = quotaBytes;
    }

    // --- what reaches the terminal from outside, and what the app sent ---

    /** The back office sends a block of data. */
    public synchronized CustomBinaryData receiveCustomBinaryData(byte[] data) {
        CustomBinaryData block = new CustomBinaryData(Version.CURRENT, nextReceivedId++, data.clone(), System.currentTimeMillis());
        received.put(block.id, block);
        newData.fire(block);
        return block;
    }

    /** The blocks the app sent, oldest first. */
    public synchronized List<byte[]> getSentCustomBinaryData() {
        return new ArrayList<byte[]>(sent);
    }

    // --- the sub-service ---

    @Override
    public synchronized void sendCustomBinaryData(CallerIdentity callerIdentity, SendCustomBinaryDataRequest request, OnResultAidl onResult) {
        if (usedBytes + request.data.length > quotaBytes) {
            Wire.fail(onResult, "Quota of " + quotaBytes + " bytes exceeded.");
            return;
        }
        sent.add(request.data.clone());
        usedBytes += request.data.length;
        CustomBinaryDataSendStatus status = new CustomBinaryDataSendStatus(Version.CURRENT, nextSentId++, System.currentTimeMillis());
        Wire.answer(onResult, status);
        dataSent.fire(status);
        quotaChanged.fire(new CustomBinaryDataQuota(Version.CURRENT, usedBytes, quotaBytes));
    }

    @Override
    public synchronized void getCustomBinaryData(CallerIdentity callerIdentity, CustomBinaryDataRequest request, OnResultAidl onResult) {
        CustomBinaryData block = received.get(request.id);
        if (block == null) {
            Wire.fail(onResult, "No custom binary data with id " + request.id + ".");
        } else {
            Wire.answer(onResult, block);
        }
    }

    @Override
    public synchronized void deleteCustomBinaryData(CallerIdentity callerIdentity, DeleteCustomBinaryDataRequest request, OnResultAidl onResult) {
        if (received.remove(request.id) == null) {
            Wire.fail(onResult, "No custom binary data with id " + request.id + ".");
            return;
        }
        CustomBinaryDataDeleted deleted = new CustomBinaryDataDeleted(Version.CURRENT, request.id);
        dataDeleted.fire(deleted);
        Wire.answer(onResult, deleted);
    }

    @Override
    public synchronized void getCustomBinaryDataList(CallerIdentity callerIdentity, OnResultAidl onResult) {
        Wire.answer(onResult, new ArrayList<CustomBinaryData>(received.values()));
    }

    @Override
    public void setOnCustomBinaryDataSentCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        dataSent.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnCustomBinaryDataSentCallback(CallerIdentity callerIdentity) {
        dataSent.remove(callerIdentity);
    }

    @Override
    public void setOnNewCustomBinaryDataCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        newData.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnNewCustomBinaryDataCallback(CallerIdentity callerIdentity) {
        newData.remove(callerIdentity);
    }

    @Override
    public void setOnQuotaStatusChangedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        quotaChanged.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnQuotaStatusChangedCallback(CallerIdentity callerIdentity) {
        quotaChanged.remove(callerIdentity);
    }

    @Override
    public void setOnCustomBinaryDataDeletedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        dataDeleted.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnCustomBinaryDataDeletedCallback(CallerIdentity callerIdentity) {
        dataDeleted.remove(callerIdentity);
    }
}
