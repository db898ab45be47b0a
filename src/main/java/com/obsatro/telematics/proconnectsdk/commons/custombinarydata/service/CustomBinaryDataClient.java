/*
 * Declares the client side of custom binary data: sending a block, fetching one block or the whole
 * list, and deleting a block. It also has paired set and remove methods for four callbacks. The
 * value types in the parcelable package carry the arguments and results. For example,
 * sendCustomBinaryData returns a CustomBinaryDataSendStatus, the same type the sent callback is
 * given.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryData;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataDeleted;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataQuota;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.DeleteCustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.SendCustomBinaryDataRequest;

import java.util.List;

/**
 * Custom binary data exchanged with the back office. The request methods block until the
 * service answers.
 */
public interface CustomBinaryDataClient extends InitializableClient {

    /**
     * Pairs with removeOnCustomBinaryDataSentCallback. The callback takes the same
     * CustomBinaryDataSendStatus type that sendCustomBinaryData returns.
     */
    void setOnCustomBinaryDataSentCallback(Callback<CustomBinaryDataSendStatus> callback);

    void removeOnCustomBinaryDataSentCallback();

    CustomBinaryDataSendStatus sendCustomBinaryData(SendCustomBinaryDataRequest request);

    CustomBinaryData getCustomBinaryData(CustomBinaryDataRequest request);

    /**
     * The request names the block by its long id. The result is the same CustomBinaryDataDeleted
     * type that the deleted callback receives.
     */
    CustomBinaryDataDeleted deleteCustomBinaryData(DeleteCustomBinaryDataRequest request);

    List<CustomBinaryData> getCustomBinaryDataList();

    void setOnNewCustomBinaryDataCallback(Callback<CustomBinaryData> callback);

    void removeOnNewCustomBinaryDataCallback();

    void setOnQuotaStatusChangedCallback(Callback<CustomBinaryDataQuota> callback);

    void removeOnQuotaStatusChangedCallback();

    void setOnCustomBinaryDataDeletedCallback(Callback<CustomBinaryDataDeleted> callback);

    void removeOnCustomBinaryDataDeletedCallback();
}
