/*
 * Stand-in for the maker SDK's OnGetBuddyListCallback: result of Manager.getBuddyList. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.buddy.BuddyList;

public interface OnGetBuddyListCallback {
    void onReceive(int errorCode, BuddyList buddyList);
}
