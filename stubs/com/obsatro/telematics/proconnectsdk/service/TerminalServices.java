// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part holds its sub-services: one binder each, with the terminal's state in memory.
package com.obsatro.telematics.proconnectsdk.service;

import android.os.IBinder;

import com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService;
import com.obsatro.telematics.proconnectsdk.commons.Version;

import java.util.EnumMap;
import java.util.Map;

/**
 * The terminal's services package. Each field is a sub-service: its binder is what the app binds,
 * and its public methods are what reaches the terminal from outside (dispatch, the vehicle, the
 * driver) and what the app sent.
 */
public class TerminalServices {

    /** The package the SDK binds to. */
    public static final String PACKAGE = "com.obsatro.telematics.proconnectsdk.service";

    /** Bytes the app may send as custom binary data. */
    public static final long CUSTOM_BINARY_DATA_QUOTA = 64 * 1024;

    public final VersionService version = new VersionService(Version.CURRENT);
    public final AuthenticationService authentication = new AuthenticationService();
    public final OrderService orders = new OrderService();
    public final TextMessageService textMessages = new TextMessageService();
    public final DriverService driver = new DriverService();
    public final VehicleStatusService vehicleStatus = new VehicleStatusService();
    public final VehicleDetailsService vehicleDetails = new VehicleDetailsService();
    public final ConnectionStatusService connectionStatus = new ConnectionStatusService();
    public final CustomBinaryDataService customBinaryData = new CustomBinaryDataService(CUSTOM_BINARY_DATA_QUOTA);
    public final RouteService routes = new RouteService();
    public final OnBoardDiagnosticsService onBoardDiagnostics = new OnBoardDiagnosticsService();

    private final Map<ProConnectSdkSubService, IBinder> binders = new EnumMap<ProConnectSdkSubService, IBinder>(ProConnectSdkSubService.class);

    public TerminalServices() {
        binders.put(ProConnectSdkSubService.VERSION, version);
        binders.put(ProConnectSdkSubService.AUTHENTICATION, authentication);
        binders.put(ProConnectSdkSubService.ORDER, orders);
        binders.put(ProConnectSdkSubService.TEXT_MESSAGE, textMessages);
        binders.put(ProConnectSdkSubService.DRIVER, driver);
        binders.put(ProConnectSdkSubService.VEHICLE_STATUS, vehicleStatus);
        binders.put(ProConnectSdkSubService.VEHICLE_DETAILS, vehicleDetails);
        binders.put(ProConnectSdkSubService.CONNECTION_STATUS, connectionStatus);
        binders.put(ProConnectSdkSubService.CUSTOM_BINARY_DATA, customBinaryData);
        binders.put(ProConnectSdkSubService.ROUTE, routes);
        binders.put(ProConnectSdkSubService.ON_BOARD_DIAGNOSTICS, onBoardDiagnostics);
    }

    /** The binder a bind to this sub-service's intent action gets. */
    public IBinder binderFor(ProConnectSdkSubService subService) {
        return binders.get(subService);
    }
}
