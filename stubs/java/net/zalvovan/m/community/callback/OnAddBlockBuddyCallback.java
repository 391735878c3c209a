/*
 * Stand-in for the maker SDK's OnAddBlockBuddyCallback: result of Manager.addBlockBuddy. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

public interface OnAddBlockBuddyCallback {
    void onReceive(int errorCode, long seq);
}
