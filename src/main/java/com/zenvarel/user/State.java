/*
 * Holds one state entry with id, name, code and country fields, and prints as its name alone.
 */
package com.zenvarel.user;

import java.util.ArrayList;

public class State {
    public  int     id = 0;
    /**
     * Default label for an entry that is not a real state, paired with id 0.
     */
    public  String  name = "Select state";
    public  String  code;
    public int country;
    public ArrayList<Country> country_id;

    @Override
    public String toString() {
        // The empty-string prefix turns a null name into the text 'null' instead of throwing.
        return  "" + name ;
    }
}
