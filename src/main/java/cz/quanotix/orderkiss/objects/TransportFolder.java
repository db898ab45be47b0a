package cz.quanotix.orderkiss.objects;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;

import java.util.ArrayList;

/**
 * The orders of one transport, grouped by their common base number. stav is the state text shown
 * in the transport list; it starts empty, so a folder whose orders match no state still compares
 * safely. earliestArrival is the sort key (earliest planned arrival of the unfinished orders).
 */
public class TransportFolder {
    private String base;
    private ArrayList<Order> orders = new ArrayList<>();
    private String stav = "";
    private long earliestArrival;

    public TransportFolder(String base) {
        this.base = base;
    }

    public void addOrder(Order order) {
        orders.add(order);
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }

    public String getBase() {
        return base;
    }

    public String getStav() {
        return stav;
    }

    public void setStav(String stav) {
        this.stav = stav;
    }

    public long getEarliestArrival() {
        return earliestArrival;
    }

    public void setEarliestArrival(long earliestArrival) {
        this.earliestArrival = earliestArrival;
    }
}
