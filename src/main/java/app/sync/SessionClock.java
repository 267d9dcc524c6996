package app.sync;

import android.os.SystemClock;

import com.appsflyer.GsonHolder;

import app.model.TimeResponse;

/**
 * The server clock: server time in milliseconds, set from the server's time reply and advanced
 * by the device clock since. Until the server has answered, it is the device's time.
 */
public class SessionClock {

    private static final SessionClock INSTANCE = new SessionClock();

    private long serverTime = -1;
    private long syncedAt;

    public static SessionClock getInstance() {
        return INSTANCE;
    }

    public synchronized void setServerTime(long serverTimeMillis) {
        this.serverTime = serverTimeMillis;
        this.syncedAt = SystemClock.elapsedRealtime();
    }

    /** Takes the server time from a reply that carries it (TimeResponse); other replies are ignored. */
    public void onReply(String json) {
        try {
            TimeResponse response = GsonHolder.gson().fromJson(json, TimeResponse.class);
            if (response != null && response.data != null && response.data.time > 0) {
                setServerTime(response.data.time * 1000L);
            }
        } catch (Exception e) {
            // not a time reply
        }
    }

    public synchronized long getElapsedTime() {
        if (serverTime < 0) {
            return System.currentTimeMillis();
        }
        return serverTime + (SystemClock.elapsedRealtime() - syncedAt);
    }
}
