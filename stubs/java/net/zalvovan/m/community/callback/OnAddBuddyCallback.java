/*
 * Stand-in for the maker SDK's OnAddBuddyCallback: result of Manager.addBuddy (buddySeq > 0 added, 0 already a buddy). An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

public interface OnAddBuddyCallback {
    void onReceive(int errorCode, long buddySeq);
}
