package cz.quanotix.orderkiss.objects;

/**
 * One item of an order's commodity list, five lines of a "#KISS-ITEMS" message. Stored with Gson
 * inside Commodities, so the field names are the JSON keys.
 */
public class Commodity {
    private int serialNumber;
    private String loadNumber;
    private String amount;
    private String unit;
    private String description;

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getLoadNumber() {
        return loadNumber;
    }

    public void setLoadNumber(String loadNumber) {
        this.loadNumber = loadNumber;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
