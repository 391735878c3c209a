/*
 * Stand-in for the maker SDK's FixedGroupList: the signed-in user's fixed talk groups.
 */
package net.zalvovan.m.community.data.talk;

import java.util.ArrayList;
import java.util.List;

public class FixedGroupList {
    public List<FixedGroup> infos = new ArrayList<FixedGroup>();
}
