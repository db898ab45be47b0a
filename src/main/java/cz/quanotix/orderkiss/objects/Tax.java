package cz.quanotix.orderkiss.objects;

/**
 * One fee type of the fee grid: the label shown on the tile and the designation that the fee
 * report maps to its "m" code.
 */
public class Tax {
    private String label;
    private String designation;

    public Tax(String label, String designation) {
        this.label = label;
        this.designation = designation;
    }

    public String getLabel() {
        return label;
    }

    public String getDesignation() {
        return designation;
    }
}
