/*
 * Callback contract through which session tracking reports session starts, periodic pings, session
 * ends, per-activity timings, and activity pause, resume and idle events.
 */
package session;

import android.app.Activity;

public interface SessionListener {
    void onSessionStart();
    void onSessionPing(String sessionId, long firstSession, long lastPingTime,long duration);
    void onSessionEnd(String sessionId, long firstSession,long duration);

    void onActivityReport(String sessionId,long firstSessionTime,String activityName,long activityTime,long duration);

    void onActivityIdle();

    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);
}
