package analytics.facade;

import params.JsonParam;

/**
 * The backend AnalyticsFacade hands its events and the app's state changes to.
 */
public interface LifecycleListener {

    void onMessage(String eventName, JsonParam params, boolean immediate);

    void onVisibilityChanged(boolean enabled);

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onDestroy();
}
