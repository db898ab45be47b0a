/*
 * Describes one payment option as a logo number, a description, a dispatching message and an
 * advancedQuery flag. All four are passed to the single constructor and can be changed later
 * through setters.
 */
package cz.quanotix.orderkiss.objects;

public class PaymentMethod {
    /**
     * The constructor always overwrites this -1 initializer, so a new instance holds whatever logo
     * value the caller passed.
     */
    private int logo = -1;
    private String description;
    private String dispatchingMessage;
    /**
     * It is only reported by isAdvancedQuery; the class itself behaves no differently when it is
     * set.
     */
    private boolean advancedQuery;

    public PaymentMethod(int logo, String description, String dispatchingMessage, boolean advancedQuery) {
        this.logo = logo;
        this.description = description;
        this.dispatchingMessage = dispatchingMessage;
        this.advancedQuery = advancedQuery;
    }

    public String getDispatchingMessage() {
        return dispatchingMessage;
    }

    public void setDispatchingMessage(String dispatchingMessage) {
        this.dispatchingMessage = dispatchingMessage;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAdvancedQuery() {
        return advancedQuery;
    }

    public void setAdvancedQuery(boolean advancedQuery) {
        this.advancedQuery = advancedQuery;
    }
}
