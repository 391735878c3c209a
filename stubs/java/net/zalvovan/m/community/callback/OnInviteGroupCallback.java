/*
 * Stand-in for the maker SDK's OnInviteGroupCallback: result of Manager.inviteGroup. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

public interface OnInviteGroupCallback {
    void onReceive(int errorCode, boolean result);
}
