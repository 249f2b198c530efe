/*
 * Holds two date formats, one for the server's datetime text and one for display.
 */
package com.zenvarel.utils;

import java.text.SimpleDateFormat;

public class DateUtils {

    public SimpleDateFormat datetimeServer; // Mysql Datetime standard

    public SimpleDateFormat showDateFromat;

    public DateUtils() {
        datetimeServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The display form is day, short month name and four-digit year joined by ' - '. Month
        // names follow the default locale.
        showDateFromat = new SimpleDateFormat("dd - MMM - yyyy");
    }
}
