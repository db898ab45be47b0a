package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;

/** Custom binary data sent to and received from the back office. */
interface CustomBinaryDataServiceAidl {
    void setOnCustomBinaryDataSentCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnCustomBinaryDataSentCallback(in CallerIdentity callerIdentity);
    void sendCustomBinaryData(in CallerIdentity callerIdentity, in SendCustomBinaryDataRequest request, OnResultAidl onResult);
    void getCustomBinaryData(in CallerIdentity callerIdentity, in CustomBinaryDataRequest request, OnResultAidl onResult);
    void deleteCustomBinaryData(in CallerIdentity callerIdentity, in DeleteCustomBinaryDataRequest request, OnResultAidl onResult);
    void getCustomBinaryDataList(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void setOnNewCustomBinaryDataCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnNewCustomBinaryDataCallback(in CallerIdentity callerIdentity);
    void setOnQuotaStatusChangedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnQuotaStatusChangedCallback(in CallerIdentity callerIdentity);
    void setOnCustomBinaryDataDeletedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnCustomBinaryDataDeletedCallback(in CallerIdentity callerIdentity);
}
