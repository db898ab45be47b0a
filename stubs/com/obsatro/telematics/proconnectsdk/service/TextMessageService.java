// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part is the text message sub-service, in memory.
package com.obsatro.telematics.proconnectsdk.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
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
import com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageServiceAidl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Text messages received from dispatch, the messages and status messages the app sent, and the
 * status message list dispatch configured.
 */
public class TextMessageService extends TextMessageServiceAidl.Stub {

    private final Map<Long, TextMessage> received = new LinkedHashMap<Long, TextMessage>();
    private final List<String> sentTextMessages = new ArrayList<String>();
    private final List<SendTextStatusMessageRequest> sentStatusMessages = new ArrayList<SendTextStatusMessageRequest>();
    private List<TextStatusMessage> statusMessageList = new ArrayList<TextStatusMessage>();
    private final Listeners newTextMessage = new Listeners();
    private final Listeners textMessageUpdated = new Listeners();
    private final Listeners textMessageDeleted = new Listeners();
    private final Listeners statusMessageListReconfigured = new Listeners();
    private long nextReceivedId = 1;
    private long nextSentId = 1;

    // --- what reaches the terminal from outside, and what the app sent ---

    /** Dispatch sends a text message; it arrives unread. */
    public synchronized TextMessage receiveTextMessage(String author, String text) {
        TextMessage message = new TextMessage(Version.CURRENT);
        message.id = nextReceivedId++;
        message.author = author;
        message.textMessage = text;
        message.receivedTimestamp = System.currentTimeMillis();
        received.put(message.id, message);
        newTextMessage.fire(message);
        return (TextMessage) Wire.transport(message).get(0);
    }

    /** @return a copy of the received message as it is now, or null if it is deleted. */
    public synchronized TextMessage getReceivedTextMessage(long id) {
        return (TextMessage) Wire.transport(received.get(id)).get(0);
    }

    /** The texts the app sent, oldest first. */
    public synchronized List<String> getSentTextMessages() {
        return new ArrayList<String>(sentTextMessages);
    }

    /** The status messages the app sent, oldest first. */
    public synchronized List<SendTextStatusMessageRequest> getSentStatusMessages() {
        return new ArrayList<SendTextStatusMessageRequest>(sentStatusMessages);
    }

    // --- the sub-service ---

    @Override
    public synchronized void getTextMessageList(CallerIdentity callerIdentity, OnResultAidl onResult) {
        Wire.answer(onResult, new ArrayList<TextMessage>(received.values()));
    }

    @Override
    public synchronized void sendTextMessage(CallerIdentity callerIdentity, SendTextMessageRequest request, OnResultAidl onResult) {
        sentTextMessages.add(request.textMessage);
        Wire.answer(onResult, new TextMessageSendStatus(Version.CURRENT, nextSentId++, System.currentTimeMillis()));
    }

    @Override
    public synchronized void setTextMessageNotified(CallerIdentity callerIdentity, SetTextMessageNotifiedRequest request, OnResultAidl onResult) {
        TextMessage message = received.get(request.textMessageId);
        if (message == null) {
            Wire.fail(onResult, "No text message with id " + request.textMessageId + ".");
            return;
        }
        message.notified = true;
        textMessageUpdated.fire(message);
        Wire.answer(onResult, message);
    }

    @Override
    public synchronized void setTextMessageRead(CallerIdentity callerIdentity, SetTextMessageReadRequest request, OnResultAidl onResult) {
        TextMessage message = received.get(request.textMessageId);
        if (message == null) {
            Wire.fail(onResult, "No text message with id " + request.textMessageId + ".");
            return;
        }
        message.read = true;
        textMessageUpdated.fire(message);
        Wire.answer(onResult, message);
    }

    @Override
    public synchronized void deleteTextMessage(CallerIdentity callerIdentity, DeleteTextMessageRequest request, OnResultAidl onResult) {
        if (received.remove(request.textMessageId) == null) {
            Wire.fail(onResult, "No text message with id " + request.textMessageId + ".");
            return;
        }
        TextMessageDeleted deleted = new TextMessageDeleted(Version.CURRENT, request.textMessageId);
        textMessageDeleted.fire(deleted);
        Wire.answer(onResult, deleted);
    }

    @Override
    public synchronized void getNumberOfUnreadMessages(CallerIdentity callerIdentity, OnResultAidl onResult) {
        long unread = 0;
        for (TextMessage message : received.values()) {
            if (!message.read) {
                unread++;
            }
        }
        Wire.answer(onResult, Long.valueOf(unread));
    }

    @Override
    public synchronized void getTextStatusMessageList(CallerIdentity callerIdentity, OnResultAidl onResult) {
        Wire.answer(onResult, statusMessageList);
    }

    @Override
    public synchronized void sendTextStatusMessage(CallerIdentity callerIdentity, SendTextStatusMessageRequest request, OnResultAidl onResult) {
        sentStatusMessages.add(request);
        Wire.answer(onResult, new TextStatusMessageSendStatus(Version.CURRENT, nextSentId++, System.currentTimeMillis()));
    }

    @Override
    public void setOnNewTextMessageCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        newTextMessage.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnNewTextMessageCallback(CallerIdentity callerIdentity) {
        newTextMessage.remove(callerIdentity);
    }

    @Override
    public void setOnTextMessageUpdatedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        textMessageUpdated.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnTextMessageUpdatedCallback(CallerIdentity callerIdentity) {
        textMessageUpdated.remove(callerIdentity);
    }

    @Override
    public void setOnTextMessageDeletedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        textMessageDeleted.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnTextMessageDeletedCallback(CallerIdentity callerIdentity) {
        textMessageDeleted.remove(callerIdentity);
    }

    @Override
    public void setOnTextStatusMessageListReconfiguredCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        statusMessageListReconfigured.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnTextStatusMessageListReconfiguredCallback(CallerIdentity callerIdentity) {
        statusMessageListReconfigured.remove(callerIdentity);
    }
}
