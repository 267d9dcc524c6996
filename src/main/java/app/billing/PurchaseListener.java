package app.billing;

/** What the billing facade tells its owner (BillingHandler, PurchaseManager). */
public interface PurchaseListener {

    /** A subscription purchase was acknowledged: its purchase JSON. */
    void onPurchaseJson(String json);

    /** An in-app purchase was consumed: its signed purchase data and signature. */
    void onPurchaseSigned(String signedData, String signature);

    /** Product details were loaded: prices and currencies can be read. */
    void onInitComplete();

    /** A billing call answered with this error code. */
    void onErrorCode(int code);
}
