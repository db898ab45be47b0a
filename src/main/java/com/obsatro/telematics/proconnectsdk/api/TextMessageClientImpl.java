/*
 * Gives the text-message client interface a binder-backed implementation by wrapping each
 * TextMessageServiceAidl call in an anonymous ClientCall or ClientCallWithoutResult and handing it
 * to the inherited execute. For a ClientCall, doIt receives a CallerIdentity and an
 * OnResultStubImpl; doIt returns nothing, so the service answers through that stub. Three shapes
 * recur. Query and request methods return whatever execute yields. The set...Callback methods pass
 * the caller's Callback to execute together with the call. The remove... methods send only the
 * caller identity. createFrom tells the base class how to turn a binder into the
 * TextMessageServiceAidl that the inherited service field is used as.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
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
import com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageClient;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageServiceAidl;

import java.util.List;

/**
 * Package-private, so only code in this package can create it; callers see it through the
 * TextMessageClient interface.
 */
class TextMessageClientImpl extends AbstractClientImpl<TextMessageServiceAidl> implements TextMessageClient {

    /**
     * The identity goes to the base class, and the doIt bodies below forward the CallerIdentity
     * they receive as the first argument of every service call.
     */
    TextMessageClientImpl(final CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    /**
     * Stub.asInterface is the standard AIDL helper: it returns the local implementation when the
     * binder lives in the same process and a marshalling proxy otherwise, and it returns null for
     * a null binder.
     */
    @Override
    TextMessageServiceAidl createFrom(final IBinder binder) {
        return TextMessageServiceAidl.Stub.asInterface(binder);
    }

    @Override
    public void setOnNewTextMessageCallback(final Callback<TextMessage> callback) {
        // The caller's Callback is given to execute, while the service gets only the
        // OnResultStubImpl wrapper passed into doIt, so notifications reach the caller by way of
        // that wrapper.
        execute(callback, new ClientCall<TextMessage>() {
            @Override
            public void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextMessage> wrappedCallback) throws RemoteException {
                service.setOnNewTextMessageCallback(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public void removeOnNewTextMessageCallback() {
        // Nothing but the caller identity is sent, so no handle from setOnNewTextMessageCallback
        // is kept here; the service has only the identity to find the registration to drop.
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnNewTextMessageCallback(callerIdentity);
            }
        });
    }

    @Override
    public void setOnTextMessageUpdatedCallback(final Callback<TextMessage> callback) {
        // Same registration shape as setOnNewTextMessageCallback, with the matching removal in
        // removeOnTextMessageUpdatedCallback.
        execute(callback, new ClientCall<TextMessage>() {
            @Override
            public void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextMessage> wrappedCallback) throws RemoteException {
                service.setOnTextMessageUpdatedCallback(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public void removeOnTextMessageUpdatedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnTextMessageUpdatedCallback(callerIdentity);
            }
        });
    }

    @Override
    public void setOnTextMessageDeletedCallback(final Callback<TextMessageDeleted> callback) {
        // This registration carries TextMessageDeleted values rather than TextMessage, the same
        // type deleteTextMessage returns.
        execute(callback, new ClientCall<TextMessageDeleted>() {
            @Override
            public void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextMessageDeleted> wrappedCallback) throws RemoteException {
                service.setOnTextMessageDeletedCallback(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public void removeOnTextMessageDeletedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnTextMessageDeletedCallback(callerIdentity);
            }
        });
    }

    @Override
    public List<TextMessage> getTextMessageList() {
        // Since doIt returns nothing, the list comes back through wrappedCallback, and whatever
        // execute yields from it is returned to the caller unchanged.
        return execute(new ClientCall<List<TextMessage>>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<List<TextMessage>> wrappedCallback) throws RemoteException {
                service.getTextMessageList(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public TextMessageSendStatus sendTextMessage(final SendTextMessageRequest sendTextMessageRequest) {
        return execute(new ClientCall<TextMessageSendStatus>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextMessageSendStatus> wrappedCallback) throws RemoteException {
                // The request goes through AssertTool.notNull, and its result rather than the raw
                // parameter is what the service receives; the check runs inside doIt, so it
                // happens only when execute invokes the call.
                service.sendTextMessage(callerIdentity, AssertTool.notNull(sendTextMessageRequest), wrappedCallback);
            }
        });
    }

    @Override
    public TextMessage setTextMessageNotified(final SetTextMessageNotifiedRequest setTextMessageNotifiedRequest) {
        return execute(new ClientCall<TextMessage>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextMessage> wrappedCallback) throws RemoteException {
                // The request goes through AssertTool.notNull inside doIt, and the updated
                // TextMessage arrives through wrappedCallback.
                service.setTextMessageNotified(callerIdentity, AssertTool.notNull(setTextMessageNotifiedRequest), wrappedCallback);
            }
        });
    }

    @Override
    public TextMessageDeleted deleteTextMessage(final DeleteTextMessageRequest deleteTextMessageRequest) {
        return execute(new ClientCall<TextMessageDeleted>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextMessageDeleted> wrappedCallback) throws RemoteException {
                // The answer has the same TextMessageDeleted type that the deleted-message
                // callback delivers.
                service.deleteTextMessage(callerIdentity, AssertTool.notNull(deleteTextMessageRequest), wrappedCallback);
            }
        });
    }

    @Override
    public Long getNumberOfUnreadMessages() {
        // The return type is a boxed Long, so a caller that unboxes it to long throws
        // NullPointerException if execute yields null.
        return execute(new ClientCall<Long>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<Long> wrappedCallback) throws RemoteException {
                service.getNumberOfUnreadMessages(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public TextMessage setTextMessageRead(final SetTextMessageReadRequest setTextMessageReadRequest) {
        return execute(new ClientCall<TextMessage>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextMessage> wrappedCallback) throws RemoteException {
                service.setTextMessageRead(callerIdentity, setTextMessageReadRequest, wrappedCallback);
            }
        });
    }

    @Override
    public void setOnTextStatusMessageListReconfiguredCallback(final Callback<List<TextStatusMessage>> callback) {
        // Each notification on this callback carries a whole List of TextStatusMessage, whereas
        // the other callbacks in this class carry a single value.
        execute(callback, new ClientCall<List<TextStatusMessage>>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<List<TextStatusMessage>> wrappedCallback) throws RemoteException {
                service.setOnTextStatusMessageListReconfiguredCallback(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public void removeOnTextStatusMessageListReconfiguredCallback() {
        // This removal pairs with setOnTextStatusMessageListReconfiguredCallback and, like the
        // other removals, sends only the caller identity.
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnTextStatusMessageListReconfiguredCallback(callerIdentity);
            }
        });
    }

    @Override
    public List<TextStatusMessage> getTextStatusMessageList() {
        // This reads the same TextStatusMessage list type that the reconfigured callback pushes.
        return execute(new ClientCall<List<TextStatusMessage>>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<List<TextStatusMessage>> wrappedCallback) throws RemoteException {
                service.getTextStatusMessageList(callerIdentity, wrappedCallback);
            }
        });
    }

    @Override
    public TextStatusMessageSendStatus sendTextStatusMessage(final SendTextStatusMessageRequest sendTextStatusMessageRequest) {
        // As with the other send and delete requests, the request reaches the service only after
        // passing through AssertTool.notNull.
        return execute(new ClientCall<TextStatusMessageSendStatus>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextStatusMessageSendStatus> wrappedCallback) throws RemoteException {
                service.sendTextStatusMessage(callerIdentity, AssertTool.notNull(sendTextStatusMessageRequest), wrappedCallback);
            }
        });
    }
}
