/*
 * Each event is logged through SdkLog and queued on one EventQueue. Turning visibility on, and the
 * stop, pause and destroy callbacks, each call sendMessage(1) on the queue; start and resume do
 * nothing.
 */
package analytics.facade;

import com.appsflyer.SdkLog;

import params.JsonParam;

/**
 * The debug-mode backend: logs each event and hands it to an EventQueue, which sends at once.
 */
class DebugBackend implements LifecycleListener {

    private static final String TAG = "DebugBackend";

    /**
     * Initialised in the constructor, before any event can reach onMessage.
     */
    private final EventQueue queue = new EventQueue();

    DebugBackend() {
        queue.init();
    }

    @Override
    public void onMessage(String eventName, JsonParam params, boolean immediate) {
        // params must be non-null because toJson is called on it. The immediate flag is not read:
        // every event goes into the same queue.
        SdkLog.v(TAG, eventName + " " + params.toJson());
        queue.enqueue(eventName, params);
    }

    @Override
    public void onVisibilityChanged(boolean enabled) {
        SdkLog.v(TAG, "enabled " + enabled);
        if (enabled) {
            queue.sendMessage(1);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        send("stop");
    }

    @Override
    public void onPause() {
        send("pause");
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        send("destroy");
    }

    private void send(String reason) {
        SdkLog.v(TAG, "send on " + reason);
        queue.sendMessage(1);
    }
}
