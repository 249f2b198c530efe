/*
 * Holds a brand's id, name and image reference; its text form is the name.
 */
package com.zenvarel.brand;

public class Brand {

    public int id = 0;
    public String name;
    public String image;

    @Override
    public String toString() {
        return ""+name;
    }
}
