/*
 * Mutable static settings read by RPCHandler: the database name and server base URL, plus channel
 * and sale ids.
 */
package com.zenvarel.net;

public class ServerComman {

    public static String db = "ecommerce";

    public static final String CHANNEL_ID = "YOUR_CHANNEL_ID";

    public static String url = "http://203.0.113.10:8069";

    public static int sale_id ;

}
