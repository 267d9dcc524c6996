/*
 * Tracks app usage sessions by hooking activity lifecycle callbacks and a broadcast receiver, and
 * forwards the results to a SessionListener. init registers both hooks once per process, starts a
 * session and arms a repeating ping on the shared AppContext handler. Timestamps come from
 * getSessionElapsed, a wall-clock base advanced by elapsed realtime, so later clock changes do not
 * move them. Resumes record per-activity start times and restart or renew sessions; pauses report
 * each activity's duration and ping; the last stop ends the session. The ping runnable keeps
 * rescheduling itself only while sessionActive holds.
 */
package session;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import analytics.facade.AnalyticsFacade;
import app.support.AppContext;
import analytics.facade.AppUtils;

import com.umeng.analytics.MobclickAgent;

import crypto.XorCipher;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SessionTracker {


    private final String TAG = XorCipher.xorString(new byte[]{}, "");
    /**
     * Set in init from the app's debuggable flag; it gates only logDebug, not the direct Log.v
     * calls.
     */
    private boolean DEBUG=false;
    /**
     * True from beginNewSession until onBackground or the receiver's final ping; pingRunnable and
     * onActivityReport check it.
     */
    private boolean sessionActive;
    /**
     * Decides whether beginNewSession mints a new sessionId and firstSessionTime or keeps the
     * current ones.
     */
    private boolean newSession;
    private boolean pendingSend= false;

    private boolean reportEnabled = false;
    private SessionListener listener;
    private SessionTracker.SessionReceiver receiver;
    private long sessionStartTime = 0;
    /**
     * The two clock bases are sampled together; resetClockBases re-samples both.
     */
    private long elapsedBase = SystemClock.elapsedRealtime();
    private long wallClockBase = System.currentTimeMillis();
    private Activity activity;
    /**
     * Replaced with a fresh list in init; getTopActivity and removeActivity treat null or empty as
     * having no activity.
     */
    private List<Activity> activityStack = null;
    /**
     * Started minus stopped activities; reaching zero in onActivityStopped ends the session.
     */
    private int startedActivityCount = 0;

    // SESSION TRACKING
    private String sessionId= XorCipher.xorString(new byte[]{}, "");
    /**
     * Start time of the session that minted the current sessionId; kept across renewals while
     * newSession is false.
     */
    private long firstSessionTime = 0;
    private final Random random = new Random();

    /**
     * Time of the last ping or session start; both the ping duration and the timeout check measure
     * from it.
     */
    private long lastPingTime = 0;
    /**
     * checkSessionTimeout adds ten seconds to this, so a gap over 40 seconds renews the session.
     */
    private long pingIntervalSeconds = 30;

    // TIME  TRACKING FOR EACH ACTIVITY
    private final Map<String, Long> activityStartTimes = new LinkedHashMap<String, Long>(); // Activity Time Keeping
    /**
     * Static, so init runs only once per process across all tracker instances.
     */
    private static boolean isInit=false;
    // Repeating ping
    private final Runnable pingRunnable = new Runnable() {
        // Returning without sendPing ends the loop; nothing reposts it until beginNewSession calls
        // schedulePing.
        public void run() {
            if (!sessionActive) return;
            sendPing();
        }
    };

    /**
     * Starts active and new so the first beginNewSession mints an id; the stack stays null until
     * init.
     */
    public SessionTracker() {
        sessionActive = true;
        newSession = true;
        activityStack = null;
    }


    /**
     * The context's application context must be an Application, as the cast below requires; a
     * second call logs and returns without registering anything.
     */
    public void init(Context context, SessionListener Listener) {
        if(isInit){
            Log.e(TAG,XorCipher.xorString(new byte[]{}, ""));
            return;
        }

        // Anchors session times at init rather than at construction.
        resetClockBases();

        receiver = new SessionTracker.SessionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(XorCipher.xorString(new byte[]{}, ""));
        intentFilter.addAction(XorCipher.xorString(new byte[]{}, ""));
        intentFilter.addAction(XorCipher.xorString(new byte[]{}, ""));

        // Registered on the application context so the receiver outlives any single activity.
        context.getApplicationContext().registerReceiver(receiver, intentFilter);

        Application app = (Application)context.getApplicationContext();

        DEBUG = isDebug(context);

        // Initialize activity stack
        if (activityStack != null) activityStack.clear();

        activityStack = new LinkedList<Activity>();

        // Assigned before startSession so onSessionStart reaches this listener.
        listener = Listener;
        startSession();

        // Listen for activity lifecycle events
        registerLifecycle(app);

        // Start the ping loop
        AppContext.getHandler().postDelayed(pingRunnable, pingIntervalSeconds * 1000);
        // Set only after every registration above has run.
        isInit=true;
    }

    private void registerLifecycle(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                logDebug(XorCipher.xorString(new byte[]{}, "") + activity.getComponentName().getClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                logDebug(XorCipher.xorString(new byte[]{}, "") + activity.getComponentName().getClassName());

                // Paired with the decrement in onActivityStopped.
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

                try {
                    if (listener != null) {
                        listener.onActivityResumed(activity);

                    }

                    Log.v(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));

                    // Reads the pause time persisted by onActivityPaused; with nothing stored the
                    // default 0 makes the gap huge, so the first resume counts as a new launch.
                    long lastPauseTime = AppUtils.getLong(AppContext.getContext(), XorCipher.xorString(new byte[]{}, ""), 0);
                    long duration = System.currentTimeMillis() - lastPauseTime;

                    Log.v(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, "") + duration);

                    // Cleared first so a short gap keeps the existing sessionId; only the branch
                    // below sets it back.
                    newSession = false;
                    // Away over 30 seconds, e.g. paused at 100000 and resumed at 131000 gives
                    // 31000, fires the launch events and marks the session new.
                    if ((duration > (1000*30))) {


                        AnalyticsFacade.dispatchMapEvent(XorCipher.xorString(new byte[]{}, ""),null,true,false);
                        AppUtils.putLong(AppContext.getContext(), XorCipher.xorString(new byte[]{}, ""),  System.currentTimeMillis());

                        try {
                            MobclickAgent.onEvent(AppContext.getContext(),XorCipher.xorString(new byte[]{}, ""));
                            Log.v(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        newSession = true;

                    }
                }catch (Exception e){
                    // Failures here are logged and do not stop the activity timing below.
                    e.printStackTrace();
                }


                String className = activity.getComponentName().getClassName();


                logDebug(XorCipher.xorString(new byte[]{}, "") + className);

                // Read back and removed by onActivityPausedTrack when this activity pauses.
                activityStartTimes.put(className, getSessionElapsed());

                // After the app went to background a resume starts a session; newSession above
                // decides whether it keeps the old id.
                if (!sessionActive) {
                    startSession();
                }
                // Even in an active session, more than 40 seconds since the last ping forces a new
                // id.
                checkSessionTimeout();

                // Keeps the counter from staying negative if stops outnumbered starts.
                if (startedActivityCount < 0)
                    startedActivityCount = 0;

            }

            @Override
            public void onActivityPaused(Activity activity) {

                try {


                    if (listener != null) {
                        listener.onActivityPaused(activity);

                    }


                    Log.v(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));

                    // Persists the pause time that the next onActivityResumed subtracts; errors
                    // here are swallowed.
                    AppUtils.putLong(AppContext.getContext(), XorCipher.xorString(new byte[]{}, ""), System.currentTimeMillis());

                }catch (Exception e){

                }
                String className = activity.getComponentName().getClassName();
                logDebug(XorCipher.xorString(new byte[]{}, "") + className);


                // Reports this activity's visible time and sends a ping.
                onActivityPausedTrack(className);

                if (listener != null) {
                    // Fires after every pause, once the report and ping are done.
                    listener.onActivityIdle();
                }
            }

                @Override
                public void onActivityStopped(Activity activity) {
                    logDebug(XorCipher.xorString(new byte[]{}, "") + activity.getComponentName().getClassName());
                    startedActivityCount--;

                    // Android starts the next activity before stopping the previous one, so
                    // switching activities keeps the count above zero and only leaving the app
                    // ends the session.
                    if (startedActivityCount == 0) {
                        onBackground(XorCipher.xorString(new byte[]{}, ""));
                    }


                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    logDebug(XorCipher.xorString(new byte[]{}, "") + activity.getComponentName().getClassName());

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

            });

        }




    private boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void logDebug(String text) {
        if(!DEBUG) {
            return;
        }
        Log.v(TAG, text);
    }

    private Activity getTopActivity() {
        if (activityStack != null && activityStack.size() > 0) {
            // The most recently added activity is at the end of the list.
            return activityStack.get(activityStack.size() - 1);
        }

        return null;
    }

    private boolean removeActivity(Activity activity) {
        if (activityStack == null || activityStack.size() <= 0) return false;

        return activityStack.remove(activity);
    }
    private void resetClockBases() {
        this.elapsedBase = SystemClock.elapsedRealtime();
        this.wallClockBase = System.currentTimeMillis();
    }

    private long getSessionElapsed() {
        // Base wall-clock time plus realtime elapsed since; e.g. base 1000000 with 5000 ms elapsed
        // gives 1005000.
        return wallClockBase + (SystemClock.elapsedRealtime() - elapsedBase);
    }

    // SESSION
    private void startSession() {
        // Runs before beginNewSession updates sessionStartTime, so this log shows the previous
        // start.
        logDebug(XorCipher.xorString(new byte[]{}, "") + sessionStartTime);
        if (listener != null) {
            listener.onSessionStart();
        }

        beginNewSession();
    }

    private void beginNewSession() {
        // Called from startSession and checkSessionTimeout; every call resets the start and ping
        // times and reschedules pings.
        sessionStartTime = getSessionElapsed();
        random.setSeed(System.currentTimeMillis() + SystemClock.elapsedRealtime());
        if(newSession){
            // Start time followed by a number from 0 to 999 as text, e.g. 1005000 and 42 give
            // "100500042".
            sessionId = ""+sessionStartTime+random.nextInt(1000);
            firstSessionTime = sessionStartTime;
        }

        lastPingTime = sessionStartTime;
        sessionActive = true;

        schedulePing();
    }

    private void checkSessionTimeout() {
        long elapsed = getSessionElapsed();

        // Session expired?
        if ((elapsed - lastPingTime) > ((pingIntervalSeconds + 10) * 1000)) {
            // Forces a fresh id and firstSessionTime rather than continuing the old session.
            newSession = true;
            beginNewSession();
        }
    }

    // BACK
    private void onBackground(String tag) {
        // Prevents a second session end when the receiver already deactivated the session.
        if (!sessionActive) return;
        long now = getSessionElapsed();

        if (listener != null) {
            // Measured from the current start, not from firstSessionTime, so a renewed session
            // reports only its own span.
            long sessionTime = now - sessionStartTime;
            logDebug(XorCipher.xorString(new byte[]{}, "") + tag + XorCipher.xorString(new byte[]{}, "") + sessionTime);

            listener.onSessionEnd(sessionId,firstSessionTime,sessionTime);

        }

        sessionActive = false;
    }

    private void onActivityPausedTrack(String className) {

        try{
            if (!TextUtils.isEmpty(className)) {
                // Unboxing a missing entry throws NullPointerException, caught below, so a pause
                // without a recorded resume reports nothing but still pings.
                long activityTime = activityStartTimes.remove(className);
                long now = getSessionElapsed();
                long duration = now - activityTime;
                if (listener != null) {
                    onActivityReport(sessionId,firstSessionTime,className,activityTime,duration);
                }
            }
        }catch(Exception e){}

        sendPing();
    }

    private void onActivityReport(String id,long fst,String ac,long time,long duration){
       // Drops reports once the session ended; the caller has already checked listener.
       if(!sessionActive) return;
        listener.onActivityReport(id,fst,ac,time,duration);
    }




    // PING
    private void sendPing() {

        Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
        try {
            long now = getSessionElapsed();


            if (listener != null) {
                // Covers the time since the previous ping, then lastPingTime moves forward so
                // pings cover adjacent intervals; pings at 30000 and 61000 report 31000.
                long duration = now - lastPingTime;
                listener.onSessionPing(sessionId,firstSessionTime,lastPingTime,duration);
                lastPingTime = now;
                Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + duration);

            }
        }catch(Exception e){
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            e.printStackTrace();
        }
        // Reached even when the listener throws, so a failing report does not stop the loop.
        schedulePing();
    }

    private void schedulePing() {
        try {
            // Removing before posting leaves a single pending pingRunnable from this path; handler
            // errors are ignored.
            AppContext.getHandler().removeCallbacks(pingRunnable);
        }catch(Exception e){}

        try {
            AppContext.getHandler().postDelayed(pingRunnable, pingIntervalSeconds * 1000);
        }catch(Exception e){}
    }

    private void onAppReady(Application app){

    }

    private void onSessionCleanup(){

    }
    /**
     * Handles the three actions registered in init; one branch sends a final ping and deactivates
     * the session, which also halts the ping loop.
     */
    private class SessionReceiver extends BroadcastReceiver {

        private String action = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (XorCipher.xorString(new byte[]{}, "").equals(action)) {
                Log.v(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));
            } else if (XorCipher.xorString(new byte[]{}, "").equals(action)) {
                // Send last PING
                Log.v(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));
                // Pings only while active, then deactivates so onBackground and onActivityReport
                // do nothing until a resume starts a session.
                if ((sessionActive))
                    sendPing();

                sessionActive = false;
            } else if (XorCipher.xorString(new byte[]{}, "").equals(action)) {

            }
        }
    }
    }
