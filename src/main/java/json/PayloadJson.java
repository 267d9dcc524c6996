package json;

/** A two-value payload (billing: public key and sku). */
public class PayloadJson {
    public String publicKey;
    public String sku;
}
