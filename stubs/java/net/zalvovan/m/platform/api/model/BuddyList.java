/*
 * Stand-in for the maker SDK's platform BuddyList: the signed-in account's buddies, split into those who have
 * played this app's game and the others.
 */
package net.zalvovan.m.platform.api.model;

import java.util.ArrayList;
import java.util.List;

public class BuddyList {
    private final List<Buddy> playedList = new ArrayList<Buddy>();
    private final List<Buddy> unplayedList = new ArrayList<Buddy>();

    public List<Buddy> getPlayedList() {
        return playedList;
    }

    public List<Buddy> getUnplayedList() {
        return unplayedList;
    }
}
