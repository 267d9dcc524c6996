package com.appsflyer;

public class n_2 {
    public String id;
    public String Kz;
    public String KA;
    public String type;
}
