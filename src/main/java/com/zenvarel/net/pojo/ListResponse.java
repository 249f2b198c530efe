/*
 * Holds a list reply: status starts false, and msg and records stay null until set.
 */
package com.zenvarel.net.pojo;

import java.util.ArrayList;

public class ListResponse<T> {
    public boolean status = false;
    public String msg;
    public ArrayList<T> records;
}
