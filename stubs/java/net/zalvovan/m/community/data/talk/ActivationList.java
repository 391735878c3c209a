/*
 * Stand-in for the maker SDK's ActivationList: the active users among those asked.
 */
package net.zalvovan.m.community.data.talk;

import java.util.ArrayList;
import java.util.List;

public class ActivationList {
    public List<Activation> infos = new ArrayList<Activation>();
}
