package app.remote;

import app.model2.ConfigResponse;

/**
 * Old mode: the session token from the old-mode login reply.
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private String savedToken = "";

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void onResponse(ConfigResponse response) {
        if (response != null && response.data != null && response.data.meta != null
                && response.data.meta.token != null) {
            savedToken = response.data.meta.token;
        }
    }

    public String getSavedToken() {
        return savedToken;
    }
}
