/*
 * One part search result with name, part number, image, price and currency fields.
 */
package com.zenvarel.model;

public class SearchPartnoBean {
    public int id = 0;
    public String name, part_number, image,currency_symbol;
    public int currency_id,sugg_qty=0;
    public float price;
}
