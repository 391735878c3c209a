/*
 * Stand-in for the maker SDK's OnGetDeletionBuddyListCallback: result of Manager.getDeletionBuddyList. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.buddy.BuddyList;

public interface OnGetDeletionBuddyListCallback {
    void onReceive(int responseCode, BuddyList buddyList);
}
