package com.obsatro.telematics.proconnectsdk.commons.connectionstatus.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;

/** CAN bus and link connection states (ConnectionStatus) and their changes. */
interface ConnectionStatusServiceAidl {
    void getCanBusConnectionState(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void setOnCanBusConnectionStateChangedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void getLinkConnectionState(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void setOnLinkConnectionStateChangedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnLinkConnectionStateChangedCallback(in CallerIdentity callerIdentity);
    void removeOnCanBusConnectionStateChangedCallback(in CallerIdentity callerIdentity);
}
