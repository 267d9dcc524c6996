package com.appsflyer;

public class d_2 {
    public String id;
    public String orderId;
}
