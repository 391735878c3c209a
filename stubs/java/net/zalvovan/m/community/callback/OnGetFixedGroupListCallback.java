/*
 * Stand-in for the maker SDK's OnGetFixedGroupListCallback: result of Manager.getFixedGroupList. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.talk.FixedGroupList;

public interface OnGetFixedGroupListCallback {
    void onReceive(int rc, FixedGroupList fixedGroupList);
}
