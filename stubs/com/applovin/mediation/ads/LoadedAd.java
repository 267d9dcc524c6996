package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;

/**
 * Part of the AppLovin MAX stand-in: the ad a stand-in load delivers. No network serves it, so it
 * names the stand-in as its network and earns nothing.
 */
class LoadedAd implements MaxAd {
    static final String NETWORK = "StandIn";
    private static int serial = 0;

    private final String adUnitId;
    private final String creativeId;

    LoadedAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.creativeId = adUnitId + "#" + (++serial);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return NETWORK;
    }

    @Override
    public double getRevenue() {
        return 0d;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }
}
