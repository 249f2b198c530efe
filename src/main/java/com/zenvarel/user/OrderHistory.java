/*
 * Serializable order summary with its lines, so a Bundle can carry it to OrderItemsFragment.
 */
package com.zenvarel.user;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderHistory implements Serializable {

    public int qty;
    public int id;
    public String order_no;
    public String date_order;
    public String state;
    public float total_amount;
    public ArrayList<OrderItem> order_line;
}
