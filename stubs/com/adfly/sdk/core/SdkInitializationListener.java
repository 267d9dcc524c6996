package com.adfly.sdk.core;

/**
 * Stand-in for the AdFly SDK initialisation listener.
 */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
