package com.adfly.sdk.core.stat;

/**
 * Stand-in for the AdFly SDK's stats uploader: only the store interface it uploads from.
 */
public class StatsHelper {

    /**
     * A store of stats records, each under a key. d moves a stored record to upload,
     * a reads a record in upload, b drops it once sent, c puts it back in the store when sending
     * failed. The booleans tell whether the move was done.
     */
    public interface d_2 {

        String a(String key);

        boolean b(String key);

        boolean c(String key);

        boolean d(String key);
    }
}
