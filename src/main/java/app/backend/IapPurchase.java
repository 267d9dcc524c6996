/*
 * Holds a purchase reply whose data part carries only the order id.
 */
package app.backend;

public class IapPurchase {

    public Data data = new Data();

    public static class Data {
        public String orderId;
    }
}
