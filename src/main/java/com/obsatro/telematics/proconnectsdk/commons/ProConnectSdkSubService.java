/*
 * Names each sub-service of the services package together with the intent action a client binds it
 * by. Each action string ends with the constant's own name after a shared prefix, so adding a
 * sub-service means adding a constant and its matching action.
 */
package com.obsatro.telematics.proconnectsdk.commons;

/**
 * The sub-services of the services package. Each is bound by its own intent action.
 */
public enum ProConnectSdkSubService {
    /**
     * intentAction is the string used to bind this sub-service; renaming the constant does not
     * change it.
     */
    AUTHENTICATION("com.obsatro.telematics.proconnectsdk.action.AUTHENTICATION"),
    CONNECTION_STATUS("com.obsatro.telematics.proconnectsdk.action.CONNECTION_STATUS"),
    CUSTOM_BINARY_DATA("com.obsatro.telematics.proconnectsdk.action.CUSTOM_BINARY_DATA"),
    DRIVER("com.obsatro.telematics.proconnectsdk.action.DRIVER"),
    ON_BOARD_DIAGNOSTICS("com.obsatro.telematics.proconnectsdk.action.ON_BOARD_DIAGNOSTICS"),
    ORDER("com.obsatro.telematics.proconnectsdk.action.ORDER"),
    ROUTE("com.obsatro.telematics.proconnectsdk.action.ROUTE"),
    TEXT_MESSAGE("com.obsatro.telematics.proconnectsdk.action.TEXT_MESSAGE"),
    VEHICLE_DETAILS("com.obsatro.telematics.proconnectsdk.action.VEHICLE_DETAILS"),
    VEHICLE_STATUS("com.obsatro.telematics.proconnectsdk.action.VEHICLE_STATUS"),
    VERSION("com.obsatro.telematics.proconnectsdk.action.VERSION");

    /**
     * Public and final so binding code can read the action straight from the constant.
     */
    public final String intentAction;

    ProConnectSdkSubService(final String intentAction) {
        this.intentAction = intentAction;
    }
}
