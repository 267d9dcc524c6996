package app.remote;

import app.model2.ConfigResponse;

/**
 * Old mode: the config data of the old-mode login reply.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private app.model.ConfigResponse.ConfigData configData;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void onResponse(ConfigResponse response) {
        if (response != null && response.data != null && response.data.configData != null) {
            configData = response.data.configData;
        }
    }

    public float getSamplingRate() {
        if (configData == null || configData.thresholdConfig == null) {
            return 0;
        }
        return configData.thresholdConfig.value;
    }
}
