/*
 * Stand-in for the navigation app's client library (not served by any registry): a planned trip
 * to one destination, and the listener that gets the result of planning it.
 */
package com.obsatro.navapp;

public class Trip {

    public enum PlanResult {
        PLAN_OK
    }

    public interface PlanListener {
        void onTripPlanResult(Trip trip, PlanResult planResult);
    }

    private final Routeable destination;

    Trip(Routeable destination) {
        this.destination = destination;
    }

    public Routeable getDestination() {
        return destination;
    }
}
