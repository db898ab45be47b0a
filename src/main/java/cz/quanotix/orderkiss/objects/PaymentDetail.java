package cz.quanotix.orderkiss.objects;

import java.io.Serializable;

/**
 * Payment details entered in DialogDetailPlatby and handed back to the reporting dialog in the
 * "data" extra, which is why this is Serializable. KARTOU_VISA is sent as J=VI, any other method
 * as J=HO; the document, the price and the currency name follow as D, A and C.
 */
public class PaymentDetail implements Serializable {

    public enum Method {
        KARTOU_VISA, HOTOVE
    }

    public enum Currency {
        CZK, EUR
    }

    private Method method;
    private String document;
    private double price;
    private Currency currency;

    public PaymentDetail(Method method, String document, double price, Currency currency) {
        this.method = method;
        this.document = document;
        this.price = price;
        this.currency = currency;
    }

    public Method getMethod() {
        return method;
    }

    public String getDocument() {
        return document;
    }

    public double getPrice() {
        return price;
    }

    public Currency getCurrency() {
        return currency;
    }
}
