/*
 * Stand-in for the maker SDK's TalkGroupProfileList: the members of a talk group.
 */
package net.zalvovan.m.community.data.talk;

import java.util.ArrayList;
import java.util.List;

public class TalkGroupProfileList {
    public List<TalkGroupProfile> infos = new ArrayList<TalkGroupProfile>();
}
