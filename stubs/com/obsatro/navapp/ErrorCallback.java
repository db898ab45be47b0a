/*
 * Stand-in for the navigation app's client library (not served by any registry): the callback
 * NavAppClient.Factory.make reports connection errors to.
 */
package com.obsatro.navapp;

public interface ErrorCallback {
    void onError(NavAppError navAppError);
}
