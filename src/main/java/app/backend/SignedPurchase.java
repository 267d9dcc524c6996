/*
 * Holds a purchase reply whose data carries the signed data, signature and package name.
 */
package app.backend;

public class SignedPurchase {

    public Data data = new Data();

    public static class Data {
        public String signedData;
        public String signature;
        public String packageName;
    }
}
