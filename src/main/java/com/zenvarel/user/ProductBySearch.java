/*
 * One part search result; sugg_qty defaults to 1 unless it is set.
 */
package com.zenvarel.user;

public class ProductBySearch {

    public int id;
    public String name;
    public String part_number;
    public float price;
    public int sugg_qty = 1;
    public int currency_id;
    public String currency_symbol;
    public String image;
}
