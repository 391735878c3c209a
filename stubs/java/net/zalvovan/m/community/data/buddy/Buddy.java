/*
 * Stand-in for the maker SDK's community Buddy: one entry of a buddy list.
 */
package net.zalvovan.m.community.data.buddy;

import net.zalvovan.m.community.data.profile.Profile;

public class Buddy {
    public Profile profile;
}
