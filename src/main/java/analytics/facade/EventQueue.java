/*
 * Buffers analytics events in memory and posts them in batches from a dedicated handler thread.
 * enqueue adds an event and schedules a flush message. The handler thread runs flushEvents, which
 * moves the whole queue into a batch. buildBatch stamps each new event with a sequence number from
 * a stored counter, which it first fetches from the server when the counter is zero. sendBatch
 * then posts the batch and puts events back at the head of the queue when a step fails. The queue
 * is shared between caller threads and the handler thread and is only touched inside synchronized
 * (queue).
 */
package analytics.facade;

import static crypto.XorCipher.xorString;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.SdkLog;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.support.AppContext;
import params.JsonParam;

class EventQueue {
    private static String TAG = xorString(new byte[]{  }, "");
    /**
     * Oldest events stay at the head, because failed batches are put back at index 0 ahead of
     * anything enqueued meanwhile.
     */
    private final List<Event> queue = new LinkedList<>();
    private Context mContext = AppContext.getContext();
    private HandlerThread handlerThread;
    private Handler handler;
    
    /**
     * Must run before enqueue or sendMessage, since both use handler, which stays null until this
     * method runs.
     */
    public void init() {
        handlerThread = new HandlerThread(xorString(new byte[]{  }, ""));
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message code 1 is the only code handled, and it triggers a flush.
                if (msg.what == 1) {
                    flushEvents();
                }
            }
        };
    }
    
    void close() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(handler);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }
    
    /**
     * Safe to call from any thread; the event is stored under the lock, and the network work
     * happens later on the handler thread.
     */
    void enqueue(String eventName, JsonParam payload) {
        Event event = new Event(eventName, payload);
        synchronized (queue) {
            queue.add(event);
        }
        SdkLog.v(TAG, xorString(new byte[]{  }, ""));
        sendMessage(1);
    }
    
    /**
     * Removing pending messages with the same code first means that several quick enqueue calls
     * lead to one flush, not one flush per event.
     */
    void sendMessage(int what) {
        handler.removeMessages(what);
        handler.sendEmptyMessage(what);
    }
    
    private void flushEvents() {
        // When offline or without a uid, events stay queued untouched, and the next enqueue
        // schedules another attempt.
        if (!app.core.DeviceInfo.isNetworkAvailable(mContext) || TextUtils.isEmpty(DeviceInfo.getUid())) {
            SdkLog.v(TAG, xorString(new byte[]{  }, ""));
            return;
        }
        List<Event> batch;
        // The queue is copied and cleared under the lock, so enqueue is not blocked during the
        // network calls that follow.
        synchronized (queue) {
            if (queue.size() == 0) return;
            batch = new LinkedList<>(queue);
            queue.clear();
        }
        sendBatch(batch);
    }
    
    private void sendBatch(List<Event> batch) {
        // Collected before buildBatch runs, so this holds only the events that had no sequence on
        // entry; buildBatch gives them numbers.
        List<Event> newEvents = new LinkedList<>();
        for (Event event : batch) {
            if (event.getSequence() == 0L)
                newEvents.add(event);
        }
        
        JSONObject eventsObject = buildBatch(batch);
        if (eventsObject == null) {
            SdkLog.e(TAG, xorString(new byte[]{  }, ""));
            synchronized (queue) {
                // Building failed, so the whole batch goes back to the front, keeping any
                // sequences already assigned.
                queue.addAll(0, batch);
            }
            return;
        }
        String reqBody = eventsObject.toString();
        SdkLog.v(TAG, xorString(new byte[]{  }, "") + reqBody);
        String result = AppUtils.postRequest(buildUrl(xorString(new byte[]{  }, "")),
                reqBody);
        
        // A null result counts as a failed post; the batch is requeued, and its events keep their
        // numbers for the retry.
        if (result == null) {
            SdkLog.v(TAG, xorString(new byte[]{  }, "") + reqBody);
            synchronized (queue) {
                queue.addAll(0, batch);
            }
        } else {
            try {
                JSONObject json = new JSONObject(result);
                int status = json.getInt(xorString(new byte[]{  }, ""));
                SdkLog.v(TAG, xorString(new byte[]{  }, "") + result);
                
                if (status != 0) {
                    Log.e(TAG, xorString(new byte[]{  }, "") + result);
                }
                
                // Status -1 resets the stored counter to zero and clears the sequences of this
                // batch's newly numbered events. The next buildBatch then fetches a fresh counter
                // and renumbers them. Events that already had a sequence before this batch are not
                // requeued here.
                if (status == -1) {
                    saveCounter(0);
                    for (Event e : newEvents) {
                        e.setSequence(0);
                    }
                    synchronized (queue) {
                        queue.addAll(0, newEvents);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                synchronized (queue) {
                    queue.addAll(0, batch);
                }
            }
        }
    }
    
    /**
     * Returns the request JSON, or null when the counter cannot be obtained or JSON building
     * fails; on null, sendBatch requeues the batch.
     */
    private JSONObject buildBatch(List<Event> batch) {
        String uid = DeviceInfo.getUid();
        int now = AppUtils.getCurrentTimeSeconds();
        JSONArray ops = new JSONArray();
        JSONObject result = new JSONObject();
        JSONObject event;
        try {
            long counter = loadCounter();
            // A counter of zero, either never stored or reset after status -1, means the starting
            // value has to come from the server first.
            if (counter == 0) {
                JSONObject reqid = new JSONObject();
                reqid.put(xorString(new byte[]{  }, ""), uid);
                SdkLog.v(TAG, xorString(new byte[]{  }, ""));
                String body = AppUtils.postRequest(buildUrl(xorString(new byte[]{  }, "")),
                        reqid.toString());
                if (body == null) { /* don't update local counter, try again next time */
                    SdkLog.e(TAG, xorString(new byte[]{  }, ""));
                    return null;
                }
                JSONObject idResult = new JSONObject(body);
                int status = idResult.optInt(xorString(new byte[]{  }, ""));
                if (status != 0) {
                    SdkLog.e(TAG,
                            xorString(new byte[]{  }, "") + status);
                    return null;
                }
                // optLong yields 0 when the field is missing, which leaves numbering starting at
                // 1.
                counter = idResult.optLong(xorString(new byte[]{  }, ""));
            }
            // The top-level value is the first number that a new event in this batch would get.
            // With a counter of 5 and three new events, this writes 6, the events get 6, 7 and 8,
            // and 8 is saved.
            result.put(xorString(new byte[]{  }, ""), counter + 1L);
            SdkLog.v(TAG, xorString(new byte[]{  }, "") + (counter + 1L)
                    + xorString(new byte[]{  }, "") + batch.size());
            for (final Event e : batch) {
                long sequence;
                // An event requeued after a failed post keeps its earlier number, so a retry sends
                // the same sequence again.
                if (e.getSequence() == 0) {
                    counter = counter + 1;
                    sequence = counter;
                    e.setSequence(sequence);
                } else {
                    sequence = e.getSequence();
                }
                event = new JSONObject();
                event.put(xorString(new byte[]{  }, ""), sequence);
                event.put(xorString(new byte[]{  }, ""),
                                e.getOrigin());
                event.put(xorString(new byte[]{  }, ""),
                                e.getEventName());
                event.put(xorString(new byte[]{  }, ""),
                                e.getPayload().toJson());
                ops.put(event);
            }
            // Saved before the post, so numbers stay reserved even if sending fails.
            saveCounter(counter);
            result.put(xorString(new byte[]{  }, ""), now);
            result.put(xorString(new byte[]{  }, ""), uid);
            result.put(xorString(new byte[]{  }, ""), ops);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
    
    /**
     * A default of 0 sends the first batch through the server counter request.
     */
    private long loadCounter() {
        return AppUtils.getLong(mContext, xorString(new byte[]{  }, ""), 0L);
    }
    
    private void saveCounter(long counter) {
        AppUtils.putLong(mContext, xorString(new byte[]{  }, ""), counter);
    }
    
    /**
     * Prefixes the given path with a base string read from storage under a fixed key.
     */
    private String buildUrl(String urlPath) {
        return AppUtils.getString(mContext, xorString(new byte[]{  }, ""), "")
                + urlPath;
    }
    
}
