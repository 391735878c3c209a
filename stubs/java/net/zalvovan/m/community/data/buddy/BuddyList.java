/*
 * Stand-in for the maker SDK's community BuddyList: the signed-in user's buddies (or the hidden ones).
 */
package net.zalvovan.m.community.data.buddy;

import java.util.ArrayList;
import java.util.List;

public class BuddyList {
    public List<Buddy> infos = new ArrayList<Buddy>();
}
