/*
 * Stand-in for the maker SDK's platform Buddy: a buddy of the signed-in account (user key = cn) with its profile.
 */
package net.zalvovan.m.platform.api.model;

public class Buddy {
    private final String userKey;
    private final Profile profile;

    public Buddy(String userKey, Profile profile) {
        this.userKey = userKey;
        this.profile = profile;
    }

    public String getUserKey() {
        return userKey;
    }

    public Profile getProfile() {
        return profile;
    }
}
