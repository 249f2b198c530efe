/*
 * Holds a login result: status starts false and the message starts empty.
 */
package com.zenvarel.net.pojo;

public class LoginResponse {
    public boolean status = false;
    public String msg = "";

}
