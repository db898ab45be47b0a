/*
 * Client interface for two connection states, each read by a getter or followed through a
 * registered Callback. Each set...Callback has a matching remove...Callback.
 */
package com.obsatro.telematics.proconnectsdk.commons.connectionstatus.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.connectionstatus.parcelable.ConnectionStatus;

/**
 * The state of the terminal's CAN bus and of its link to the back office.
 */
public interface ConnectionStatusClient extends InitializableClient {

    ConnectionStatus getCanBusConnectionState();

    /**
     * Per the Callback contract, the callback is called once for each change of the CAN bus state,
     * not just once.
     */
    void setOnCanBusConnectionStateChangedCallback(Callback<ConnectionStatus> callback);

    ConnectionStatus getLinkConnectionState();

    void setOnLinkConnectionStateChangedCallback(Callback<ConnectionStatus> callback);

    void removeOnLinkConnectionStateChangedCallback();

    void removeOnCanBusConnectionStateChangedCallback();
}
