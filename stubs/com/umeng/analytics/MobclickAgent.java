package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics agent: it records each event it is given, as
 * {eventId, label or map or null, duration or null}.
 */
public class MobclickAgent {

    public static final List<Object[]> events = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        events.add(new Object[]{eventId, null, null});
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(new Object[]{eventId, label, null});
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(new Object[]{eventId, map, null});
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int duration) {
        events.add(new Object[]{eventId, map, duration});
    }
}
