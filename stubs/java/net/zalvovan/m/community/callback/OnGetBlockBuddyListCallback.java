/*
 * Stand-in for the maker SDK's OnGetBlockBuddyListCallback: result of Manager.getBlockBuddyList. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.buddy.BlockBuddyList;

public interface OnGetBlockBuddyListCallback {
    void onReceive(int responseCode, BlockBuddyList blockBuddyList);
}
