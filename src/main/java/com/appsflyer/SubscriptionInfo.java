/*
 * Holds a subscription id and its expire time as a long.
 */
package com.appsflyer;

public class SubscriptionInfo {
    public String id;
    public long expireTime;
}
