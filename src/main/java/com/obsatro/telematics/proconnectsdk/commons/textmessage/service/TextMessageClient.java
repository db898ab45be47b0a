/*
 * Declares the service operations for dispatch messages and the terminal's status list. Each
 * request type from the parcelable package is paired with the result it yields: sending returns a
 * send status, marking read or notified returns a TextMessage, and deleting returns a
 * TextMessageDeleted. Events arrive through three setter and remover pairs for messages and one
 * pair for status list changes.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.DeleteTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageNotifiedRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessageDeleted;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessageSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextStatusMessage;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextStatusMessageSendStatus;

import java.util.List;

/**
 * Text messages received from and sent to dispatch, and the status messages of the
 * terminal. Every method but the callback setters and removers blocks until the service answers.
 */
public interface TextMessageClient extends InitializableClient {

    /**
     * Each remove method takes no argument, so it cannot pick out one of several callbacks.
     */
    void setOnNewTextMessageCallback(Callback<TextMessage> callback);

    void removeOnNewTextMessageCallback();

    void setOnTextMessageUpdatedCallback(Callback<TextMessage> callback);

    void removeOnTextMessageUpdatedCallback();

    void setOnTextMessageDeletedCallback(Callback<TextMessageDeleted> callback);

    void removeOnTextMessageDeletedCallback();

    List<TextMessage> getTextMessageList();

    TextMessageSendStatus sendTextMessage(SendTextMessageRequest request);

    /**
     * Returns a TextMessage, the same type that setTextMessageRead returns. Because TextMessage
     * keeps Object's equals, match a returned message to one already held by its id field.
     */
    TextMessage setTextMessageNotified(SetTextMessageNotifiedRequest request);

    TextMessageDeleted deleteTextMessage(DeleteTextMessageRequest request);

    /**
     * The count comes back boxed as a Long. Unboxing it into a long throws NullPointerException if
     * an implementation returns null.
     */
    Long getNumberOfUnreadMessages();

    TextMessage setTextMessageRead(SetTextMessageReadRequest request);

    /**
     * The callback receives the whole list as one List<TextStatusMessage>, not one entry per call.
     */
    void setOnTextStatusMessageListReconfiguredCallback(Callback<List<TextStatusMessage>> callback);

    void removeOnTextStatusMessageListReconfiguredCallback();

    List<TextStatusMessage> getTextStatusMessageList();

    TextStatusMessageSendStatus sendTextStatusMessage(SendTextStatusMessageRequest request);
}
