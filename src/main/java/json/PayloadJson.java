package json;

/** A two-value payload (billing: public key and sku). */
public class PayloadJson {
    public String firstValue;
    public String secondValue;
}
