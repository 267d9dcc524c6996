package app.billing;

/** Starts a purchase on the billing facade's one BillingManager. */
public class BillingLauncher {

    public static boolean launchBillingFlow(String sku) {
        BillingManager manager = BillingManager.instance;
        return manager != null && manager.purchase(sku);
    }
}
