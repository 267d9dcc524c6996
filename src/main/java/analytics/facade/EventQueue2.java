/*
 * Buffers analytics events in memory and uploads them in batches on a dedicated background thread.
 * Events arrive through onMessage, and each flush request, whether from a message count, a
 * lifecycle callback or a 60-second repeating timer on the app's shared handler, posts message 1
 * to the worker handler, which runs sendPending. Before the first upload, initialize fetches a
 * starting sequence number, and each event is then numbered from maxServerId, which only grows. A
 * batch that fails is put back at the head of the queue with its sequence and retry count cleared,
 * so it is numbered again on the next attempt.
 */
package analytics.facade;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import crypto.XorCipher;
import app.net.HttpRequests;
import app.support.AppContext;
import params.JsonParam;

public class EventQueue2 implements LifecycleListener {


    private final static String TAG = XorCipher.xorString(new byte[]{}, "");

    private HandlerThread thread;

    private Handler handler;

    /**
     * Events waiting to be sent, in arrival order; guarded by its own monitor because callers add
     * to it while the worker thread drains it.
     */
    private final List<Event> pendingEvents = new LinkedList<>();

    /**
     * Set by onVisibilityChanged; while false, sendPending leaves events queued.
     */
    private boolean enabled = true;

    private final Map<String, List<Event>> pendingByKey = new HashMap<>();

    /**
     * Counts onMessage calls since the last count-triggered flush.
     */
    private int eventCount = 0;


    /**
     * Serialises the drain, send and requeue steps of sendPending.
     */
    private final Object sendLock = new Object();
    /**
     * Becomes true once initialize has obtained a starting number; until then sendPending calls
     * initialize instead of sending.
     */
    private boolean ready = false;

    /**
     * Requests a flush and then re-posts itself, so it repeats every 60 seconds while the shared
     * handler accepts it.
     */
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flushNow();
            scheduleTimeout();
        }
    };
    private boolean debugMode = false;
    long lastFlushTime = 0;
    int retryCount = 0;
    /**
     * Per-request id seeded from the clock and kept increasing in sendBatch.
     */
    private long id = System.currentTimeMillis();

    /**
     * Highest sequence number known, raised both by server replies and by numbers assigned
     * locally.
     */
    private long maxServerId = 0;

    private final Context mContext = AppContext.getContext();

    /**
     * The worker thread is started before the timer because every flush posts to its handler. When
     * a stored id and a non-negative stored number already exist, initialize runs synchronously
     * here, on the constructing thread.
     */
    EventQueue2() {
        debugMode = AppPackageInfo.isDebug(mContext);
        initThread();
        scheduleTimeout();
        long storedLong = DeviceInfo.getStoredLong();
        String storedId = DeviceInfo.getStoredId();
        if (storedLong >= 0 && !TextUtils.isEmpty(storedId)) {
            initialize();
        }
    }

    @Override
    public void onMessage(String eventName, JsonParam json_params, boolean immediate) {
        eventCount++;
        synchronized (pendingEvents) {
            pendingEvents.add(new Event(eventName, json_params));
        }
        com.appsflyer.SdkLog.v(TAG, XorCipher.xorString(new byte[]{}, "") + eventName);
        // Every tenth message, or any immediate one, requests a send: nine ordinary events queue
        // silently, and the tenth triggers a flush and resets the counter.
        if (eventCount >= 10 || immediate) {
            eventCount = 0;
            flushNow();
        }
    }

    /**
     * Removing queued messages of the same type first coalesces bursts, so many flushNow calls in
     * a row lead to one pending sendPending.
     */
    public void scheduleMessage(int type) {
        handler.removeMessages(type);
        handler.sendEmptyMessage(type);
    }


    public void flushNow() {
        scheduleMessage(1);
    }

    /**
     * Removes and then reposts flushTask, so repeated calls leave a single timer; exceptions from
     * the shared handler are swallowed, which leaves no timer in that case.
     */
    private void scheduleTimeout() {
        try {
            AppContext.getHandler().removeCallbacks(flushTask);
        } catch (Exception ignored) {
        }
        try {
            AppContext.getHandler().postDelayed(flushTask, 60000);
        } catch (Exception ignored) {
        }
    }

    private void cancelTimeout() {
        try {
            AppContext.getHandler().removeCallbacks(flushTask);
        } catch (Exception ignored) {
        }
    }


    /**
     * The handler is bound to the new thread's looper, so sendPending and its network calls run
     * one at a time on that thread; only message 1 is acted on.
     */
    private void initThread() {
        thread = new HandlerThread(XorCipher.xorString(new byte[]{}, ""));
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    sendPending();
                }
            }
        };
    }

    private void sendPending() {
        // Each early return leaves the events queued for a later flush.
        if (!app.core.DeviceInfo.isNetworkAvailable(mContext)) {
            com.appsflyer.SdkLog.v(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }

        if (TextUtils.isEmpty(DeviceInfo.getStoredId()) || DeviceInfo.getStoredLong() <= 0) {
            com.appsflyer.SdkLog.v(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }

        // A successful initialize calls flushNow itself, so the actual send happens on the next
        // message.
        if (!ready) {
            initialize();
            return;
        }

        synchronized (sendLock) {
            if (!enabled) {
                Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
                return;
            }


            // All pending events are moved to a local list under the queue lock, so new events can
            // still be queued while the network call runs.
            List<Event> pending;
            synchronized (pendingEvents) {
                if (pendingEvents.size() == 0) {
                    return;
                }
                pending = new LinkedList<>();

                Iterator<Event> iterator = pendingEvents.iterator();
                while (iterator.hasNext()) {
                    pending.add(iterator.next());
                    iterator.remove();
                }
            }
            if (!pending.isEmpty()) {
                // A copy is taken before sending; on failure the whole batch goes back to the
                // front in its original order, ahead of anything queued meanwhile, e.g. failed [A,
                // B] with C arrived gives [A, B, C].
                List<Event> all = new LinkedList<>(pending);
                boolean flush = sendBatch(pending);
                if (!flush) {
                    for (Event event : all) {
                        event.setSequence(0);
                        event.setRetryCount(0);
                    }
                    synchronized (pendingEvents) {
                        pendingEvents.addAll(0, all);
                    }
                    pending.clear();
                }
            }
        }
    }


    /**
     * Numbers each unsequenced event consecutively from maxServerId: with a maximum of 40 and
     * three new events they get 41, 42 and 43, and lastSequence ends at 43. The retry count rises
     * on every attempt. Returns false on a null response, a nonzero errno or a JSONException while
     * building the request.
     */
    private boolean sendBatch(List<Event> pending) {
        long origin_id = DeviceInfo.getStoredLong();

        String versionName = AppPackageInfo.getVersionName(AppContext.getContext());
        int versionCode = AppPackageInfo.getVersionCode(AppContext.getContext());

        int now = AppUtils.getCurrentTimeSeconds();
        long maxId = 0, lastSequence = 0;
        JSONArray jsonArray = new JSONArray();
        JSONObject paramJson = new JSONObject();
        try {
            Iterator<Event> iterator = pending.iterator();
            maxId = getMaxId();
            lastSequence = maxId;

            while (iterator.hasNext()) {
                Event e = iterator.next();
                e.setRetryCount(e.getRetryCount() + 1);
                if (e.getSequence() == 0) {
                    maxId++;
                    updateMaxId(maxId);
                    e.setSequence(maxId);
                }
                lastSequence = e.getSequence();
                JSONObject event = new JSONObject();
                event.put(XorCipher.xorString(new byte[]{}, ""), e.getSequence());
                event.put(XorCipher.xorString(new byte[]{}, ""), e.getOrigin());
                event.put(XorCipher.xorString(new byte[]{}, ""), e.getEventName());
                event.put(XorCipher.xorString(new byte[]{}, ""), e.getPayload().toJson());
                jsonArray.put(event);
            }
            paramJson.put(XorCipher.xorString(new byte[]{}, ""), origin_id);
            paramJson.put(XorCipher.xorString(new byte[]{}, ""), DeviceInfo.getStoredId());
            paramJson.put(XorCipher.xorString(new byte[]{}, ""), lastSequence);

            paramJson.put(XorCipher.xorString(new byte[]{}, ""), now);
            paramJson.put(XorCipher.xorString(new byte[]{}, ""), versionName);
            paramJson.put(XorCipher.xorString(new byte[]{}, ""), versionCode);
            paramJson.put(XorCipher.xorString(new byte[]{}, ""), jsonArray.toString());
            // The id is incremented and raised to the clock if behind, so it strictly increases:
            // 1000 with the clock at 5000 becomes 5000, and a second send in the same millisecond
            // gets 5001.
            id++;
            long millis = System.currentTimeMillis();
            if (id < millis) {
                id = millis;
            }
            paramJson.put(XorCipher.xorString(new byte[]{}, ""), id);

            Log.d(TAG, XorCipher.xorString(new byte[]{}, "") + lastSequence + XorCipher.xorString(new byte[]{}, "") + id);

            String paramString = paramJson.toString();


            com.appsflyer.SdkLog.v(TAG, XorCipher.xorString(new byte[]{}, "") + paramString);

            String response = HttpRequests.post(getReportUrl(), paramString);

            com.appsflyer.SdkLog.v(TAG, XorCipher.xorString(new byte[]{}, "") + response);
            if (response != null) {
                // Any answer that is not an explicit error counts as delivered
                try {
                    JSONObject object = new JSONObject(response);
                    long errno = object.getLong(XorCipher.xorString(new byte[]{}, ""));

                    if (errno != 0) {
                        return false;
                    }
                    JSONObject data = object.getJSONObject(XorCipher.xorString(new byte[]{}, ""));
                    // The events passed here already carry their assigned sequences, which the
                    // reply refers to.
                    handleResponse(data, pending);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * For each reply entry with errno -1, the matching event from this batch is requeued at the
     * front only if this was its first attempt, with its sequence cleared so it is numbered again;
     * events on later attempts are not requeued. A missing field throws and is caught, skipping
     * both the requeue and the maximum update.
     */
    private void handleResponse(JSONObject data, List<Event> pending) {
        try {

            long maxid = data.getLong(XorCipher.xorString(new byte[]{}, ""));
            String checkvl = data.getString(XorCipher.xorString(new byte[]{}, ""));
            JSONArray array = data.getJSONArray(XorCipher.xorString(new byte[]{}, ""));


            List<Event> retryMaybe = new LinkedList<>();
            if (array != null && array.length() > 0) {
                if (pending != null && pending.size() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject slot = array.getJSONObject(i);
                        long sequence = slot.getLong(XorCipher.xorString(new byte[]{}, ""));
                        int errno = slot.getInt(XorCipher.xorString(new byte[]{}, ""));
                        if (errno == -1) {
                            Log.d(TAG, XorCipher.xorString(new byte[]{}, "") + sequence);
                            for (Event event : pending) {
                                if (event.getSequence() == sequence) {
                                    Log.d(TAG, XorCipher.xorString(new byte[]{}, "") + sequence + XorCipher.xorString(new byte[]{}, "") + event.getRetryCount());
                                    if (event.getRetryCount() == 1) {
                                        event.setSequence(0);
                                        event.setRetryCount(0);
                                        retryMaybe.add(event);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Runs even when no entries failed; a value not above the current maximum is ignored.
            updateMaxId(maxid);

            if (!retryMaybe.isEmpty()) {
                synchronized (pendingEvents) {
                    pendingEvents.addAll(0, retryMaybe);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes events whose nonzero sequence is at or below now; with now 100, sequence 90 is
     * removed, while 150 and 0 are kept.
     */
    private void purgeExpired(List<Event> events, int now) {
        Iterator<Event> iterator = events.iterator();
        while (iterator.hasNext()) {
            Event e = iterator.next();
            if (e.getSequence() == 0) continue;
            if (now >= e.getSequence()) {
                Log.d(TAG, XorCipher.xorString(new byte[]{}, "") + e.getSequence());
                iterator.remove();
            }
        }
    }

    /**
     * Applies the list purge to each entry and drops entries left empty; a null map does nothing.
     */
    private void purgeExpired(Map<Long, List<Event>> pendingByid, int now) {
        if (pendingByid == null) return;
        Iterator<Map.Entry<Long, List<Event>>> it = pendingByid.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, List<Event>> entry = it.next();
            List<Event> events = entry.getValue();
            purgeExpired(events, now);
            if (events.isEmpty()) {
                it.remove();
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean foreground) {
        // Going to the background stops sending at the enabled check; returning to the foreground
        // flushes the backlog.
        enabled = foreground;
        if (enabled) flushNow();
    }

    @Override
    public void onStart() {
        scheduleTimeout();
    }

    @Override
    public void onStop() {
        // Clears retryCount and requests a flush when the app stops.
        retryCount = 0;
        flushNow();
    }

    @Override
    public void onPause() {
        // Pause and destroy only request a flush, which is queued on the worker thread.
        flushNow();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        flushNow();
    }


    /**
     * A base string read through AppUtils with an empty default, followed by a fixed suffix;
     * getReportUrl builds the upload address the same way.
     */
    private String getIdUrl() {
        return AppUtils.getString(AppContext.getContext(), XorCipher.xorString(new byte[]{}, ""), "")
                + XorCipher.xorString(new byte[]{}, "");
    }

    private String getReportUrl() {
        return AppUtils.getString(AppContext.getContext(), XorCipher.xorString(new byte[]{}, ""), "")
                + XorCipher.xorString(new byte[]{}, "");
    }

    /**
     * Sends the stored number and id in the query; on errno 0 it raises maxServerId to the
     * returned value, sets ready and requests a flush. Any failure leaves ready false, so the next
     * sendPending tries again.
     */
    private void initialize() {

        if (ready) {
            return;
        }

        try {
            String url = getIdUrl() + XorCipher.xorString(new byte[]{}, "") + DeviceInfo.getStoredLong() + XorCipher.xorString(new byte[]{}, "") + DeviceInfo.getStoredId();
            String json = HttpRequests.fetch(url);
            if (json != null) {
                JSONObject object = new JSONObject(json);
                long errno = object.getLong(XorCipher.xorString(new byte[]{}, ""));
                if (errno == 0) {
                    JSONObject data = object.getJSONObject(XorCipher.xorString(new byte[]{}, ""));
                    long nextid = data.getLong(XorCipher.xorString(new byte[]{}, ""));
                    updateMaxId(nextid);
                    ready = true;
                    flushNow();
                    Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + nextid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the largest value seen: with a maximum of 50, an update to 45 is logged and ignored.
     */
    private void updateMaxId(long max) {
        if (maxServerId < max) {
            maxServerId = max;
        } else {
            Log.d(TAG, XorCipher.xorString(new byte[]{}, ""));
        }
    }

    private long getMaxId() {
        return maxServerId;
    }


}
