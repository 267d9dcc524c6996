/*
 * Holds a purchase reply whose data carries the order id, package name, purchase data and
 * signature as strings.
 */
package app.backend;

public class RawPurchase {

    public Data data = new Data();

    public static class Data {
        public String orderId;
        public String packageName;
        public String purchaseData;
        public String signature;
    }
}
