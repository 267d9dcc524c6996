package com.adfly.sdk.core;

/**
 * Stand-in for the AdFly ad handed to the listeners: the unit it belongs to.
 */
public abstract class AdflyAd {
    private final String unitId;

    protected AdflyAd(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
