/*
 * Holds two public strings: an id and an order id.
 */
package com.appsflyer;

public class PendingOrder {
    public String id;
    public String orderId;
}
