/*
 * Stand-in for the maker SDK's BlockBuddyList: the users the signed-in user has blocked.
 */
package net.zalvovan.m.community.data.buddy;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.profile.Profile;

public class BlockBuddyList {
    public List<Profile> infos = new ArrayList<Profile>();
}
