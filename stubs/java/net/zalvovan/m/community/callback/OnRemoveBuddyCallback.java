/*
 * Stand-in for the maker SDK's OnRemoveBuddyCallback: result of Manager.removeBuddy. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

public interface OnRemoveBuddyCallback {
    void onReceive(int errorCode, boolean result);
}
