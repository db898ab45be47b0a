// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part is the route sub-service, in memory.
package com.obsatro.telematics.proconnectsdk.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.route.parcelable.WfRoute;
import com.obsatro.telematics.proconnectsdk.commons.route.parcelable.WfRoutePoint;
import com.obsatro.telematics.proconnectsdk.commons.route.service.RouteServiceAidl;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes sent to the terminal. A route is handed to the callback in parts of at most
 * POINTS_PER_PART points, each part with the route's id, the last one marked complete.
 */
public class RouteService extends RouteServiceAidl.Stub {

    public static final int POINTS_PER_PART = 100;

    private final List<WfRoute> routes = new ArrayList<WfRoute>();
    private final Listeners routeReceived = new Listeners();

    /** Dispatch sends a route; it is kept and handed on in parts. */
    public synchronized void receiveRoute(WfRoute route) {
        WfRoute kept = (WfRoute) Wire.transport(route).get(0);
        routes.add(kept);
        handOn(null, kept);
    }

    private void handOn(CallerIdentity only, WfRoute route) {
        List<WfRoutePoint> points = route.wfRoutePoints;
        int from = 0;
        do {
            int to = Math.min(points.size(), from + POINTS_PER_PART);
            WfRoute part = new WfRoute(route.version);
            part.id = route.id;
            part.number = route.number;
            part.name = route.name;
            part.description = route.description;
            part.type = route.type;
            part.wfRouteParameters = route.wfRouteParameters;
            part.wfRoutePoints = new ArrayList<WfRoutePoint>(points.subList(from, to));
            part.routeComplete = to == points.size();
            routeReceived.fire(only, part);
            from = to;
        } while (from < points.size());
    }

    @Override
    public void setOnRouteReceivedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        routeReceived.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnRouteReceivedCallback(CallerIdentity callerIdentity) {
        routeReceived.remove(callerIdentity);
    }

    /** Hands every route kept again to the asking caller's callback. */
    @Override
    public synchronized void requestRoutes(CallerIdentity callerIdentity) {
        for (WfRoute route : routes) {
            handOn(callerIdentity, route);
        }
    }
}
