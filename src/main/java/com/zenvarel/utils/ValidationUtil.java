/*
 * Small input checks for the form screens; each check treats null or blank text as failing.
 */
package com.zenvarel.utils;

import android.util.Patterns;

public class ValidationUtil {

    public boolean isNULL(String value) {
        return value == null || value.trim().length() == 0;
    }

    public boolean isEmailValid(String email) {
        return !isNULL(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Dotted IPv4 address: four numbers 0-255, e.g. 192.168.1.10.
     */
    public boolean isIPValid(String ip) {
        if (isNULL(ip)) {
            return false;
        }
        // The -1 limit keeps empty parts, so "1.2.3." yields four parts and fails on the empty
        // one; leading zeros such as "010" still pass.
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
