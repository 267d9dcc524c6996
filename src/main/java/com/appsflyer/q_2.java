package com.appsflyer;

public class q_2 {
    public String id;
    public long expireTime;
}
