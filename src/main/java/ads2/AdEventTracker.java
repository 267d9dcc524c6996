/*
 * Reports ad events taken from a MAX ad object to several analytics targets. reportAdEvent maps
 * the ad's network name through normalizeNetworkName, logs a detailed record through
 * AnalyticsFacade, then calls sendEvent. sendEvent joins the ad type and event name into one
 * string and passes it to Attribution.logEvent and to a static method found by reflection at
 * runtime. Every member is static and the only field is the log tag, so no setup or call order is
 * needed.
 */
package ads2;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.appsflyer.Attribution;

import analytics.facade.AnalyticsFacade;
import app.support.AppContext;
import crypto.XorCipher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdEventTracker {
    /**
     * Read only by the error log for network names that have no mapping.
     */
    private static String TAG = XorCipher.xorString(new byte[]{}, "");

    // Maps the network name reported by MAX to the name used for event reporting
    public static String normalizeNetworkName(String networkName) {
        // Branches are tested in order and the first equal string wins. A null argument throws
        // NullPointerException here, because equals is called on it.
        if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else if (networkName.equals(XorCipher.xorString(new byte[]{}, ""))) {
            networkName = XorCipher.xorString(new byte[]{}, "");
        } else {
            // An unmatched name is logged as an error but returned as received, so reporting still
            // goes ahead with the raw name.
            Log.e(TAG, XorCipher.xorString(new byte[]{}, "") + networkName);
        }

        return networkName;
    }

    /**
     * maxAd must be non-null. The network name is normalized once, so the AnalyticsFacade record
     * and sendEvent carry the same value. The ad unit id is passed twice, alongside the revenue
     * and creative id read from the ad.
     */
    public static void reportAdEvent(String eventName, String adType, MaxAd maxAd) {
        String normalizedNetworkName = normalizeNetworkName(maxAd.getNetworkName());

        // This call sits outside any try block, so an exception thrown here stops sendEvent from
        // running.
        AnalyticsFacade.logPurchaseDetailed(
                XorCipher.xorString(new byte[]{}, ""),
                adType, maxAd.getAdUnitId(),
                XorCipher.xorString(new byte[]{}, ""),
                eventName, maxAd.getRevenue(),
                XorCipher.xorString(new byte[]{}, ""),
                maxAd.getAdUnitId(), normalizedNetworkName, maxAd.getCreativeId()
        );

        sendEvent(adType, eventName, normalizedNetworkName);
    }

    private static void recordEvent(String eventName, String adType) {}

    /**
     * Each target gets its own try block, so a failure in Attribution.logEvent does not stop the
     * reflective call. networkName reaches only the reflective call.
     */
    private static void sendEvent(String adType, String eventName, String networkName) {
        recordEvent(eventName, adType);

        // The combined name is the ad type, a constant string, then the event name, and both
        // targets receive this same value.
        String logEvent = adType + XorCipher.xorString(new byte[]{}, "") + eventName;
        try {
            Attribution.logEvent(logEvent);
        } catch (Exception e) {e.printStackTrace();}

        try {
            // The class and method are looked up by name on every call. If the class is absent at
            // runtime, the exception is caught and printed, and the event reaches only
            // Attribution.
            Class logClass = Class.forName(XorCipher.xorString(new byte[]{}, ""));
            Method logMethod = logClass.getMethod(XorCipher.xorString(new byte[]{}, ""),
                    Context.class, String.class, String.class);

            // The null receiver requires a static method; if it is not static, the exception lands
            // in the final catch. The context is fetched from AppContext at call time.
            logMethod.invoke(null, AppContext.getContext(), logEvent, networkName);
        } catch (ClassNotFoundException e) {e.printStackTrace();
        } catch (NoSuchMethodException e) {e.printStackTrace();
        } catch (IllegalAccessException e) {e.printStackTrace();
        } catch (InvocationTargetException e) {e.printStackTrace();
        } catch (Exception e) {e.printStackTrace();}
    }
}
