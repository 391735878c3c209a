/*
 * Stand-in for the maker SDK's BuddyPlayedGameList: the buddies who have played a game.
 */
package net.zalvovan.m.community.data.buddy;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.profile.Profile;

public class BuddyPlayedGameList {
    public List<Profile> infos = new ArrayList<Profile>();
}
