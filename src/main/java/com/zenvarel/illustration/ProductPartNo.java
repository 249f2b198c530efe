package com.zenvarel.illustration;

/**
 * SparePartFragment uses the first entry's id for the cart and its part_number for display.
 */
public class ProductPartNo {
    public int id;
    public String part_number;

    public ProductPartNo() {
    }

}
