package app.remote;

import com.appsflyer.Attribution;

import app.log.ActivityTracker;
import app.log.DelegatingLogger;
import app.model2.ConfigResponse;

/**
 * Old mode: the consent of the old-mode login reply, the counterpart of TrackingManager.
 */
public class ConsentManager {

    private static final ConsentManager INSTANCE = new ConsentManager();

    private ConfigResponse.ConsentData consent;

    public static ConsentManager getInstance() {
        return INSTANCE;
    }

    public void onResponse(ConfigResponse response) {
        if (response != null && response.data != null && response.data.consent != null) {
            consent = response.data.consent;
            if (ActivityTracker.getInstance().enabled) {
                DelegatingLogger.getInstance().logReportEnabled(isConsentGranted());
            }
        }
    }

    /** Hands the consent to the game while no login reply has set it. */
    public void syncConsentState() {
        if (consent == null && ActivityTracker.getInstance().enabled) {
            DelegatingLogger.getInstance().logReportEnabled(isConsentGranted());
        }
    }

    public boolean isConsentGranted() {
        return consent != null && consent.enabled;
    }

    public String getUserId() {
        return Attribution.getAttributionId();
    }

    /** The share of users that ads are shown to: all once consent is granted, none before. */
    public float getPercentage() {
        return isConsentGranted() ? 100.0f : 0.0f;
    }
}
