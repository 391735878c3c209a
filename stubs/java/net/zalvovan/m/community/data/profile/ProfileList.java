/*
 * Stand-in for the maker SDK's ProfileList: the profiles a profile search found.
 */
package net.zalvovan.m.community.data.profile;

import java.util.ArrayList;
import java.util.List;

public class ProfileList {
    public List<Profile> infos = new ArrayList<Profile>();
}
