/*
 * Serializable order line; it must be Serializable so that the OrderHistory list holding it can go
 * into a Bundle.
 */
package com.zenvarel.user;

import java.io.Serializable;

public class OrderItem implements Serializable {

    public String order_ref;
    public String product;
    public String name;
    public String partnumber;
    public float price;
    public int qty;
    public int product_id;
    public String currency_symbol;

}
