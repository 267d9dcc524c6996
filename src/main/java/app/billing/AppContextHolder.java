package app.billing;

import android.app.Activity;

/** Billing's shared state: the app's public key and the activity billing runs in. */
public class AppContextHolder {
    public static String publicKey;
    public static Activity currentActivity;
}
