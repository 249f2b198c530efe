/*
 * Serializable holder that pairs a product part id with its part-number string.
 */
package com.zenvarel.illustration;

import java.io.Serializable;

public class ProductPartNo implements Serializable {
    public int id;
    public String part_number;

    public ProductPartNo() {
    }

}
