package com.appsflyer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the attribution SDK wrapper: it records the events and purchase events it is
 * given, and gives the install's attribution id, made once and kept.
 */
public class Attribution {

    public static final List<String> events = new ArrayList<>();
    public static final List<Object[]> purchases = new ArrayList<>();
    public static final Map<String, String> initValues = new HashMap<>();
    public static boolean resumed;
    private static String attributionId;

    public static void logEvent(String eventName) {
        events.add(eventName);
    }

    public static void logPurchase(String eventType, double price, String currency, String orderId) {
        purchases.add(new Object[]{eventType, price, currency, orderId});
    }

    public static void setInitValues(Map<String, String> values) {
        initValues.putAll(values);
    }

    public static synchronized String getAttributionId() {
        if (attributionId == null) {
            attributionId = UUID.randomUUID().toString();
        }
        return attributionId;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
