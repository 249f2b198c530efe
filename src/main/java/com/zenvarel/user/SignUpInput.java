/*
 * Holds the fields of a sign-up request as plain public strings.
 */
package com.zenvarel.user;

public class SignUpInput {
    public String auth_id;
    public String name;
    public String phone;
    public String login;
    public String password;
}
