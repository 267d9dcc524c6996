package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX ad handed to the listeners: the unit it came from and what
 * the reports read of it.
 */
public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    double getRevenue();

    String getCreativeId();
}
