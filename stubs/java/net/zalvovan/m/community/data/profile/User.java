/*
 * Stand-in for the maker SDK's User: the account data of a user (login id, phone number).
 */
package net.zalvovan.m.community.data.profile;

public class User {
    public String userId;
    public String mobileNumber;
}
