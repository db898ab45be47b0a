package com.obsatro.telematics.proconnectsdk.commons.route.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;

/** Routes sent to the terminal; a long route comes in several WfRoute parts. */
interface RouteServiceAidl {
    void setOnRouteReceivedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnRouteReceivedCallback(in CallerIdentity callerIdentity);
    void requestRoutes(in CallerIdentity callerIdentity);
}
