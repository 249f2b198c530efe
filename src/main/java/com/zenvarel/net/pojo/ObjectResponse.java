/*
 * Holds a single-record reply with its status, message, record and an id.
 */
package com.zenvarel.net.pojo;

public class ObjectResponse<T> {
    public boolean status = false;
    public String msg = "";
    public T record;
    public int id;
}
