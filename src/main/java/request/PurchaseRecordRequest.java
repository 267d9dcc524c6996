/*
 * Request data carrying purchase data, its signature and the package name.
 */
package request;

public class PurchaseRecordRequest {

    public Data data = new Data();

    public static class Data {
        public String purchaseData;
        public String signature;
        public String packageName;
    }
}
