/*
 * Language record; toString returns the name, or "null" while the name is unset.
 */
package com.zenvarel.user;

public class Language {

    public String name;
    public String code;
    public int id=0;

    @Override
    public String toString() {
        return "" + name;
    }
}
