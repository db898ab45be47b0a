// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part is the connection status sub-service, in memory.
package com.obsatro.telematics.proconnectsdk.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.connectionstatus.parcelable.ConnectionStatus;
import com.obsatro.telematics.proconnectsdk.commons.connectionstatus.parcelable.ConnectionStatus.ConnectionState;
import com.obsatro.telematics.proconnectsdk.commons.connectionstatus.service.ConnectionStatusServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * The state of the CAN bus and of the link to the back office, each with the time it was entered;
 * both UNKNOWN at start.
 */
public class ConnectionStatusService extends ConnectionStatusServiceAidl.Stub {

    private final Listeners canBusChanged = new Listeners();
    private final Listeners linkChanged = new Listeners();
    private final ConnectionStatus canBus = status(ConnectionState.UNKNOWN);
    private final ConnectionStatus link = status(ConnectionState.UNKNOWN);

    private static ConnectionStatus status(ConnectionState state) {
        ConnectionStatus status = new ConnectionStatus(Version.CURRENT);
        status.connectionState = state;
        status.connectionTimestamp = System.currentTimeMillis();
        return status;
    }

    public synchronized void setLinkState(ConnectionState state) {
        link.connectionState = state;
        link.connectionTimestamp = System.currentTimeMillis();
        linkChanged.fire(link);
    }

    @Override
    public synchronized void getCanBusConnectionState(CallerIdentity callerIdentity, OnResultAidl onResult) {
        Wire.answer(onResult, canBus);
    }

    @Override
    public synchronized void getLinkConnectionState(CallerIdentity callerIdentity, OnResultAidl onResult) {
        Wire.answer(onResult, link);
    }

    @Override
    public void setOnCanBusConnectionStateChangedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        canBusChanged.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnCanBusConnectionStateChangedCallback(CallerIdentity callerIdentity) {
        canBusChanged.remove(callerIdentity);
    }

    @Override
    public void setOnLinkConnectionStateChangedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        linkChanged.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnLinkConnectionStateChangedCallback(CallerIdentity callerIdentity) {
        linkChanged.remove(callerIdentity);
    }
}
