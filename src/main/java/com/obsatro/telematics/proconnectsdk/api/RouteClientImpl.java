/*
 * Client for the route sub-service: it turns the bound binder into the route AIDL interface and
 * sends each call, with the caller identity, through the inherited execute helpers. Routes
 * received pass through a RouteCallbackImpl, which holds incomplete parts by route id and gives
 * the caller only complete routes.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.route.parcelable.WfRoute;
import com.obsatro.telematics.proconnectsdk.commons.route.service.RouteClient;
import com.obsatro.telematics.proconnectsdk.commons.route.service.RouteServiceAidl;

public class RouteClientImpl extends AbstractClientImpl<RouteServiceAidl> implements RouteClient {

	/**
	 * Package-private, so instances come from ProConnectSdk.getRouteClient, which creates and
	 * binds one per sub-service and SDK instance.
	 */
	RouteClientImpl(CallerIdentity callerIdentity) {
		super(callerIdentity);
	}

	@Override
	RouteServiceAidl createFrom(IBinder iBinder) {
		return RouteServiceAidl.Stub.asInterface(iBinder);
	}

	@Override
	public void setOnRouteReceivedCallback(final Callback<WfRoute> callback) {
		// Each registration builds a new merger with its own empty map, so parts held for an
		// earlier callback are not carried over.
		execute(new RouteCallbackImpl(callback), new ClientCall<WfRoute>() {
			@Override
			protected void doIt(final CallerIdentity callerIdentity, OnResultStubImpl<WfRoute> callbackStub) throws RemoteException {
				service.setOnRouteReceivedCallback(callerIdentity, callbackStub);
			}
		});
	}

	@Override
	public void removeOnRouteReceivedCallback() {
		execute(new ClientCallWithoutResult() {
			@Override
			public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
				service.removeOnRouteReceivedCallback(callerIdentity);
			}
		});
	}

	@Override
	public void requestRoutes() {
		execute(new ClientCallWithoutResult() {
			@Override
			public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
				service.requestRoutes(callerIdentity);
			}
		});
	}
}
