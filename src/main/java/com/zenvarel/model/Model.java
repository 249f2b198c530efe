/*
 * Holds one vehicle model; toString gives its name, or "null" when unset.
 */
package com.zenvarel.model;

public class Model {
    public int id = 0;
    public int brand;
    public String name, image, code, year;

    @Override
    public String toString() {
        return name + "";
    }
}
