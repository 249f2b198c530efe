/*
 * Country record whose toString shows its name, which starts as a select prompt with id 0.
 */
package com.zenvarel.user;

public class Country {

    public String name = "Select country";
    public String code;
    public int id=0;

    @Override
    public String toString() {
        return "" + name;
    }
}
