package com.obsatro.telematics.proconnectsdk.commons.textmessage.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;

/**
 * Text messages and status messages. Lists are answered as a List, the unread count as a Long.
 */
interface TextMessageServiceAidl {
    void setOnNewTextMessageCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnNewTextMessageCallback(in CallerIdentity callerIdentity);
    void setOnTextMessageUpdatedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnTextMessageUpdatedCallback(in CallerIdentity callerIdentity);
    void setOnTextMessageDeletedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnTextMessageDeletedCallback(in CallerIdentity callerIdentity);
    void getTextMessageList(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void sendTextMessage(in CallerIdentity callerIdentity, in SendTextMessageRequest request, OnResultAidl onResult);
    void setTextMessageNotified(in CallerIdentity callerIdentity, in SetTextMessageNotifiedRequest request, OnResultAidl onResult);
    void deleteTextMessage(in CallerIdentity callerIdentity, in DeleteTextMessageRequest request, OnResultAidl onResult);
    void getNumberOfUnreadMessages(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void setTextMessageRead(in CallerIdentity callerIdentity, in SetTextMessageReadRequest request, OnResultAidl onResult);
    void setOnTextStatusMessageListReconfiguredCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnTextStatusMessageListReconfiguredCallback(in CallerIdentity callerIdentity);
    void getTextStatusMessageList(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void sendTextStatusMessage(in CallerIdentity callerIdentity, in SendTextStatusMessageRequest request, OnResultAidl onResult);
}
