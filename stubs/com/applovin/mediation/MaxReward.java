package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX reward handed to onUserRewarded (the code reads nothing of it).
 */
public interface MaxReward {
}
