package app.billing;

import android.app.Activity;

/** Activity lifecycle of the billing facade's one BillingManager. */
public class BillingLifecycle {

    /** The activity is billing's current one again; purchases made meanwhile are fetched. */
    public static void onResume(Activity activity) {
        AppContextHolder.currentActivity = activity;
        BillingManager manager = BillingManager.instance;
        if (manager != null && manager.isReady()) {
            manager.queryAllPurchases();
        }
    }

    /** The BillingManager's activity is gone: end its connection; the next init makes a new one. */
    public static void onDestroyed(Activity activity) {
        BillingManager manager = BillingManager.instance;
        if (manager != null && manager.getContext() == activity) {
            manager.destroy();
            BillingManager.instance = null;
        }
    }
}
