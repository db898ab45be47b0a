/*
 * Stand-in for the navigation app's client library (not served by any registry). The stand-in
 * navigation app plans every trip at once: it keeps the destination as its current trip (one per
 * device, so it is static) and answers the listener with PLAN_OK. A destination off the map
 * (latitude beyond +-90 or longitude beyond +-180 degrees) can't be planned: planTrip throws.
 */
package com.obsatro.navapp;

public class TripManager {

    private static Trip plannedTrip;

    TripManager() {
    }

    public void planTrip(Routeable destination, Trip.PlanListener planListener) {
        if (Math.abs(destination.getLatitude()) > 90 || Math.abs(destination.getLongitude()) > 180) {
            throw new IllegalArgumentException("Destination off the map: " + destination.getLatitude() + ", " + destination.getLongitude());
        }
        Trip trip = new Trip(destination);
        plannedTrip = trip;
        planListener.onTripPlanResult(trip, Trip.PlanResult.PLAN_OK);
    }

    /**
     * The trip the navigation app was last asked to plan, or null.
     */
    public static Trip getPlannedTrip() {
        return plannedTrip;
    }
}
