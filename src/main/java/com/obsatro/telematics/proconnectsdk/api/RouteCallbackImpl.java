package com.obsatro.telematics.proconnectsdk.api;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.route.parcelable.WfRoute;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Merge point for complete and incomplete routes. 
 */
class RouteCallbackImpl implements Callback<WfRoute> {
	
	private final Callback<WfRoute> originalCallback;

	/**
	 * Keyed by route id. Holds the first part received, and the points of later parts are appended
	 * to it.
	 */
	private final ConcurrentMap<Long, WfRoute> incompleteRoutes = new ConcurrentHashMap<Long, WfRoute>();
	
	/**
	 * Constructor.
	 * 
	 * @param originalCallback
	 *            the original callback that is called once the part marking
	 *            the route as complete has arrived.
	 */
	RouteCallbackImpl(Callback<WfRoute> originalCallback) {
		this.originalCallback = originalCallback;
	}

	@Override
	public synchronized void onResult(WfRoute route) {
		// Parts may arrive on several binder threads at once, so each is handled whole before the
		// next. A complete route with no stored parts is passed on as it is.
		if (route.routeComplete) {
			if (!incompleteRoutes.containsKey(route.id)) {
				originalCallback.onResult(route);
			} else {
				// The final part's points go after the earlier ones, so the merged points follow
				// arrival order. The stored first-part object is the one delivered.
				WfRoute incompleteRoute = incompleteRoutes.get(route.id);
				incompleteRoute.wfRoutePoints.addAll(route.wfRoutePoints);
				incompleteRoute.routeComplete = true;
				originalCallback.onResult(incompleteRoute);
				incompleteRoutes.remove(route.id);
			}
		} else {
			// The first incomplete part is stored unchanged. Its own point list then grows as
			// further parts arrive.
			if (!incompleteRoutes.containsKey(route.id)) {
				//first part
				incompleteRoutes.put(route.id, route);
			} else {
				//other parts
				incompleteRoutes.get(route.id).wfRoutePoints.addAll(route.wfRoutePoints);
			}
		}
	}

	@Override
	public void onFailure(ErrorInfo errorInfo) {
		originalCallback.onFailure(errorInfo);
	}
}
