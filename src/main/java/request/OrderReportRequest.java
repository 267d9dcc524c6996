/*
 * Request data holding an order's id, package name, SKU id and status text.
 */
package request;

public class OrderReportRequest {

    public Data data = new Data();

    public static class Data {
        public String orderId;
        public String packageName;
        public String skuId;
        public String statusText;
    }
}
