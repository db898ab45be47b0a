package cz.quanotix.orderkiss.objects;

import java.util.ArrayList;

/**
 * The commodity list of one order, stored as Gson JSON under "ORDERKISS-ITEMS-DATA:<order>".
 * The list starts empty, so items can be added to a new object straight away.
 */
public class Commodities {
    private int version;
    private String orderNumber;
    private ArrayList<Commodity> commoditiesData = new ArrayList<>();

    public void setVersion(int version) {
        this.version = version;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public ArrayList<Commodity> getCommoditiesData() {
        return commoditiesData;
    }
}
