/*
 * A second set of static settings; RPCHandler1 builds its endpoint URLs from url here.
 */
package com.zenvarel.net;

public class ServerComman1 {

    public static String db = "ecommerce";

    public static final String CHANNEL_ID = "YOUR_CHANNEL_ID_1";

    public static String url = "http://203.0.113.20";

    public static int sale_id ;

}
