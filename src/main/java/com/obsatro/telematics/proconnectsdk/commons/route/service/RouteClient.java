package com.obsatro.telematics.proconnectsdk.commons.route.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.route.parcelable.WfRoute;

/**
 * Routes sent to the terminal. The callback gets each route once it is complete.
 */
public interface RouteClient extends InitializableClient {

    void setOnRouteReceivedCallback(Callback<WfRoute> callback);

    void removeOnRouteReceivedCallback();

    /** Asks the service to hand every route it holds to the callback again. */
    void requestRoutes();
}
