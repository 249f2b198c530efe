/*
 * Pairs a product id, held as a string, with its name.
 */
package com.zenvarel.model;

public class ProductDataBean {
    public String id;
    public String productname;
}
