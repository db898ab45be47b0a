package com.obsatro.telematics.proconnectsdk.api;

import static android.content.Context.BIND_AUTO_CREATE;
import static android.content.pm.PackageManager.GET_META_DATA;
import static com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService.AUTHENTICATION;
import static com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService.CONNECTION_STATUS;
import static com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService.CUSTOM_BINARY_DATA;
import static com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService.DRIVER;
import static com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService.ON_BOARD_DIAGNOSTICS;
import static com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService.ORDER;
import static com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService.ROUTE;
import static com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService.TEXT_MESSAGE;
import static com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService.VEHICLE_DETAILS;
import static com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService.VEHICLE_STATUS;
import static com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService.VERSION;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.BlockingCallback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.authentication.service.AuthenticationClient;
import com.obsatro.telematics.proconnectsdk.commons.connectionstatus.service.ConnectionStatusClient;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service.CustomBinaryDataClient;
import com.obsatro.telematics.proconnectsdk.commons.driver.service.DriverClient;
import com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.service.OnBoardDiagnosticsClient;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderClient;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.route.service.RouteClient;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageClient;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.service.VehicleDetailsClient;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.service.VehicleStatusClient;
import com.obsatro.telematics.proconnectsdk.commons.version.service.VersionClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The main entry point into the PRO.connect SDK.
 */
public class ProConnectSdk {
	
	private final static String LOG_TAG = ProConnectSdk.class.getName();

	private final static String PRO_CONNECT_SERVICE_PACKAGE = "com.obsatro.telematics.proconnectsdk.service";
	private static final String DAEMON_SERVICE_ACTION = "com.obsatro.business.ttwd.TomTomWorkDaemonService";

	private static final String PND_NAVAPP_PACKAGE = "com.obsatro.pnd.navapp";
	private static final String NAVPAD_NAVAPP_PACKAGE = "com.obsatro.navpad.navapp";
	
	private static final String PRO_CONNECT_API_KEY_META_DATA_KEY = "com.obsatro.telematics.proconnectsdk.apikey";
	
	private final Context context;
	private final CallerIdentity callerIdentity;
	/**
	 * Holds one client per sub-service. A client is created and registered only while holding the
	 * lock on this map.
	 */
	private final Map<ProConnectSdkSubService, AbstractClientImpl<?>> clientRegistry = new ConcurrentHashMap<ProConnectSdkSubService, AbstractClientImpl<?>>();
	
	private volatile Boolean versionCheckOk = Boolean.FALSE;

	/**
	 * Constructor
	 * 
	 * @param androidContext
	 *            the current context.
	 * @throws IllegalArgumentException
	 *             if no api key could be found in the manifest (via meta-data).
	 * @throws IllegalStateException
	 *             if the PRO.connect Services component is not installed on
	 *             this device.
	 */
	public ProConnectSdk(Context androidContext) {
		// The installation check runs before the API key is read, so a device without the services
		// package fails with IllegalStateException even when the key is also missing.
		context = AssertTool.notNull(androidContext);
		
		// check if services component is installed
		checkProConnectSdkServiceInstalled();

		//prepare CallerIdentity
		callerIdentity = new CallerIdentity(context.getPackageName(), extractApiKey());
	}

	private String extractApiKey() {
		try {
			// NameNotFoundException for the app's own package is rethrown as
			// IllegalStateException, not as the documented IllegalArgumentException.
			ApplicationInfo applicationInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), GET_META_DATA).applicationInfo;
			Bundle bundle = applicationInfo.metaData;
			// No meta-data at all and no key entry give the same error. A value under the key that
			// is not a String also reads as null here, while an empty string is accepted.
			if (bundle == null) {
				throw new IllegalArgumentException("API key missing in meta-data of AndroidManifest.xml.");
			}
			String apiKey = bundle.getString(PRO_CONNECT_API_KEY_META_DATA_KEY);
			if (apiKey == null) {
				throw new IllegalArgumentException("API key missing in meta-data of AndroidManifest.xml.");
			}
			return apiKey;
		} catch (NameNotFoundException e) {
			throw new IllegalStateException(e);
		} 
	}

	/**
	 * Execute any task.
	 * 
	 * @param task
	 *            to execute.
	 */
	public void executeTask(final ProConnectTask<?> task) {
		// AsyncTask passes this SDK as the single parameter that doInBackground requires. The
		// usual AsyncTask rules apply, so a task instance can run only once.
		task.execute(ProConnectSdk.this);
	}

	/**
	 * Get the version client.
	 * @return version client.
	 */
	public VersionClient getVersionClient() {
		return createIfAbsent(VERSION, new ClientCreator() {
			@Override
			public VersionClientImpl create() {
				return new VersionClientImpl(callerIdentity);
			}});
	}

	/**
	 * Get the order client.
	 * @return order client.
	 */
	public OrderClient getOrderClient() {
		return createIfAbsent(ORDER, new ClientCreator() {
			@Override	
			public OrderClientImpl create() {
				return new OrderClientImpl(callerIdentity);
			}});
	}

	/**
	 * Get the text message client.
	 * @return textmessage client.
	 */
	public TextMessageClient getTextMessageClient() {
		return createIfAbsent(TEXT_MESSAGE, new ClientCreator() {
			@Override	
			public TextMessageClientImpl create() {
				return new TextMessageClientImpl(callerIdentity);
			}});
	}	
	
	/**
	 * Get the custom binary data client.
	 * @return custom binary data client.
	 */
	public CustomBinaryDataClient getCustomBinaryDataClient() {
		return createIfAbsent(CUSTOM_BINARY_DATA, new ClientCreator() {
			@Override	
			public CustomBinaryDataClientImpl create() {
				return new CustomBinaryDataClientImpl(callerIdentity);
			}});
	}

	/**
	 * Gets the {@link AuthenticationClient}
	 * 
	 * @return the {@link AuthenticationClient}
	 */
	public AuthenticationClient getAuthenticationClient() {
		return createIfAbsent(AUTHENTICATION, new ClientCreator() {
			@Override
			public AuthenticationClientImpl create() {
				return new AuthenticationClientImpl(callerIdentity);
			}});
	}

	public DriverClient getDriverClient() {
		return createIfAbsent(DRIVER, new ClientCreator() {
			@Override	
			public DriverClientImpl create() {
				return new DriverClientImpl(callerIdentity);
			}});
	}

	public VehicleStatusClient getVehicleStatusClient() {
		return createIfAbsent(VEHICLE_STATUS, new ClientCreator() {
			@Override	
			public VehicleStatusClientImpl create() {
				return new VehicleStatusClientImpl(callerIdentity);
			}});
	}
	
	public ConnectionStatusClient getConnectionStatusClient() {
		return createIfAbsent(CONNECTION_STATUS, new ClientCreator() {
			@Override	
			public ConnectionStatusClientImpl create() {
				return new ConnectionStatusClientImpl(callerIdentity);
			}});
	}

	public VehicleDetailsClient getVehicleDetailsClient() {
		return createIfAbsent(VEHICLE_DETAILS, new ClientCreator() {
			@Override	
			public VehicleDetailsClientImpl create() {
				return new VehicleDetailsClientImpl(callerIdentity);
			}});
	}

	public OnBoardDiagnosticsClient getOnBoardDiagnosticsClient() {
	    return createIfAbsent(ON_BOARD_DIAGNOSTICS, new ClientCreator() {
	        @Override
	        public OnBoardDiagnosticsClientImpl create() {
	            return new OnBoardDiagnosticsClientImpl(callerIdentity);
	        }});
	}

	public RouteClient getRouteClient() {
		return createIfAbsent(ROUTE, new ClientCreator() {
			@Override	
			public RouteClientImpl create() {
				return new RouteClientImpl(callerIdentity);
			}});
	}


	/**
	 * This method returns the package name of the installed NavApp. 
	 * The NavPad NavApp is looked up first, then the PND NavApp. 
	 * @return package name of the installed NavApp
	 * @throws IllegalStateException in case no NavApp is installed
	 */
	private String getNavAppPackage() {
		try {
			// NAVPAD_NAVAPP_PACKAGE is tried first, so it wins when both apps are installed.
			context.getPackageManager().getPackageInfo(NAVPAD_NAVAPP_PACKAGE, GET_META_DATA);
			Log.d(LOG_TAG, "NavPad NavApp detected");
			return NAVPAD_NAVAPP_PACKAGE;
		} catch (NameNotFoundException e) {
			try {
				context.getPackageManager().getPackageInfo(PND_NAVAPP_PACKAGE, GET_META_DATA);
				Log.d(LOG_TAG, "PND NavApp detected");
				return PND_NAVAPP_PACKAGE;
			} catch (NameNotFoundException e1) {
				Log.w(LOG_TAG, "No NavApp package info found");
				throw new IllegalStateException("NavApp not installed.");
			}
		}
	}

	private void checkProConnectSdkServiceInstalled() {
		try {
			context.getPackageManager().getPackageInfo(PRO_CONNECT_SERVICE_PACKAGE, GET_META_DATA);
		} catch (NameNotFoundException e) {
			Log.w(LOG_TAG, "PRO.connect Services not installed.", e);
			throw new IllegalStateException("Services component of PRO.connect SDK not installed.");
		}
	}

	private <C extends InitializableClient> C createIfAbsent(ProConnectSdkSubService subService, ClientCreator clientCreator) {
		// Before any other client is handed out, one blocking getVersion call is made. VERSION is
		// left out because getVersionClient also comes through here and would otherwise recurse.
		// If getVersion throws, the flag stays false and the next getter tries again.
		if (!versionCheckOk && subService != VERSION) {
			synchronized (versionCheckOk) {
				if (!versionCheckOk) {
					getVersionClient().getVersion();
					versionCheckOk = true;
				}
			}
		}
		
		// The client's one bind gets a callback, and every caller blocks on it, so the client
		// returned has always gone through the connected event.
		AbstractClientImpl<C> clientImpl= (AbstractClientImpl<C>) clientRegistry.get(subService);
		@SuppressWarnings("unchecked")
		BlockingCallback<C> requestCallback = (BlockingCallback<C>) BlockingCallback.create();

		if (clientImpl == null) {
			// double-checked so the client is created, registered and bound only once.
			synchronized (clientRegistry) {
				clientImpl = (AbstractClientImpl<C>) clientRegistry.get(subService);
				if (clientImpl == null) {
					clientImpl = (AbstractClientImpl<C>) clientCreator.create();
					// The callback is set before binding, so the asynchronous connection event already
					// has a receiver when it arrives.
					clientImpl.setOnClientConnected(requestCallback);
					createAndBind(subService, clientImpl);
					clientRegistry.put(subService, clientImpl);
				}
			}
		}

		// return always a connected client. The bind's callback keeps the connected event, so a
		// caller that comes while the bind is under way waits for it, and a later one returns at once.
		return ((BlockingCallback<C>) clientImpl.onClientConnected).waitForResult();
	}
	
	/**
	 * Lets a client be constructed only when none is registered for its sub-service.
	 */
	private interface ClientCreator {
		AbstractClientImpl<?> create();
	}

	private void createAndBind(ProConnectSdkSubService subService, AbstractClientImpl<?> clientImpl) {
		// The daemon is started first. If no NavApp package is found, the error is only logged and
		// the daemon is not started, as a service intent without a package is refused.
		Intent intent = new Intent(DAEMON_SERVICE_ACTION);
		try {
			intent.setPackage(getNavAppPackage());
		} catch (IllegalStateException e) {
			Log.e(LOG_TAG, "Unable to determine NavApp package name", e);
		}
		if (intent.getPackage() != null) {
			context.startService(intent);
		}
		Log.i(LOG_TAG, "Binding client '" + clientImpl.getClass().getSimpleName() + "_" + Version.CURRENT + "' to sub-service '" + subService + "'.");
		// The sub-service is bound in the services package. BIND_AUTO_CREATE starts that service
		// if it is not running.
		intent = new Intent(subService.intentAction);
		intent.setPackage(PRO_CONNECT_SERVICE_PACKAGE);
		context.bindService(intent, clientImpl, BIND_AUTO_CREATE);
	}

	/**
	 * Each client is invalidated before it is unbound. An unbind failure is logged and the loop
	 * goes on, so the rest are still released. After the registry is cleared, the next getter
	 * creates and binds a new client. versionCheckOk is not reset, so the version check is not
	 * repeated.
	 */
	public void release() {
		synchronized (clientRegistry) {
			for (AbstractClientImpl<?> clientImpl : clientRegistry.values()) {
				clientImpl.invalidate();
				try {
					context.unbindService(clientImpl);
				} catch (Exception e) {
					Log.w(LOG_TAG, "Failure during unbinding client '" + clientImpl.getClass().getSimpleName() + "', continuing...", e);
				}
			}
			clientRegistry.clear();
		}
	}
}
