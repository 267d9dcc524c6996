package com.adjust.sdk;

import java.util.UUID;

/**
 * Stand-in for the Adjust SDK: getAdid gives the device id the service would, made once.
 */
public class Adjust {

    private static String adid;

    public static synchronized String getAdid() {
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        return adid;
    }
}
