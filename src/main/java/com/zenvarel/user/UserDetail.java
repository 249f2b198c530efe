/*
 * Plain holder for a user's profile fields, including the user's country and state objects.
 */
package com.zenvarel.user;

public class UserDetail {
    public String name;
    public String email;
    public String mobile;
    /**
     * fax and the three address fields start as empty strings, while the other text fields start
     * as null.
     */
    public String fax = "";
    public String phone;
    public String city;
    public String website;
    public String image;
    public String lang;
    public String zip;
    public String address = "";
    public String street = "";
    public String street2 = "";
    public Country country_id;
    public State state_id;

}
