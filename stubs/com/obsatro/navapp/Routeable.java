/*
 * Stand-in for the navigation app's client library (not served by any registry): a destination
 * the trip manager can plan to, in degrees.
 */
package com.obsatro.navapp;

public class Routeable {
    private final double latitude;
    private final double longitude;

    Routeable(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
