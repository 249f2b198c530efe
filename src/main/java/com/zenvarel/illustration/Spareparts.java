/*
 * Serializable holder for one spare part, filled from the api or the local db and read by the
 * parts list and its detail dialog.
 */
package com.zenvarel.illustration;

import java.io.Serializable;
import java.util.ArrayList;

public class Spareparts implements Serializable {

    public int id;

    /**
     * Kept as text, but the list sorts it by parsing it as an int.
     */
    public String number;
    public String image;
    public int part_id;
    public int partId;
    public String partno;
    public ArrayList<String> product_old_part_no;
    public ArrayList<ProductPartNo> product_part_no;
    public String product_name;
    public float price;

    public float old_price;

    public int illustration_id;
    public float x, y;
    public int length;

    public int sugg_qty;
    public int currency_id;
    public String currency_symbol;

    public float x2 = 0, y2 = 0;
    public String part_No,partnumber;
    public int qty = 1;
}
