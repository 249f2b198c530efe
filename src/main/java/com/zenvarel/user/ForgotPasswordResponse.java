/*
 * Forgot-password result, holding a flag that is false by default and a message with default text.
 */
package com.zenvarel.user;

public class ForgotPasswordResponse {

    public boolean flag = false;
    public String message = "Please check your email account.";
}
