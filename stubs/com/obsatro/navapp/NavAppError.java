/*
 * Stand-in for the navigation app's client library (not served by any registry): an error
 * reported to the ErrorCallback.
 */
package com.obsatro.navapp;

public class NavAppError {
    private final String errorMessage;

    public NavAppError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
