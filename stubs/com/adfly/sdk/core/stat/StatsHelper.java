package com.adfly.sdk.core.stat;

/**
 * Stand-in for the AdFly SDK's stats uploader: only the store interface it uploads from.
 */
public class StatsHelper {

    /**
     * A store of stats records, each under a key: a stored record is moved to upload, read from
     * there, removed once sent or moved back to the store when sending failed. The booleans tell
     * whether the move was done.
     */
    public interface StatsStore {

        String readUpload(String key);

        boolean removeUpload(String key);

        boolean moveBackToStore(String key);

        boolean moveToUpload(String key);
    }
}
