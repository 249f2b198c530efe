package com.zenvarel.user;

/**
 * The price is shown as currency_symbol followed directly by the number.
 */
public class OrderItem {

    public String order_ref;
    public String product;
    public String name;
    public String partnumber;
    public float price;
    public int qty;
    public int product_id;
    public String currency_symbol;

}
