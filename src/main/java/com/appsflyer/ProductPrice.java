/*
 * Gson model of a product price: price and currency map to the JSON keys named in @SerializedName,
 * and id and type map by their own names.
 */
package com.appsflyer;

import com.google.gson.annotations.SerializedName;

public class ProductPrice {
    public String id;
    @SerializedName("Kz")
    public String price;
    @SerializedName("KA")
    public String currency;
    public String type;
}
