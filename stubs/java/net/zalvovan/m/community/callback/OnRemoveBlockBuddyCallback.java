/*
 * Stand-in for the maker SDK's OnRemoveBlockBuddyCallback: result of Manager.removeBlockBuddy. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

public interface OnRemoveBlockBuddyCallback {
    void onReceive(int errorCode, boolean result);
}
