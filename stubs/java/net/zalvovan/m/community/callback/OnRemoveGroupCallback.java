/*
 * Stand-in for the maker SDK's OnRemoveGroupCallback: result of Manager.removeGroup. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

public interface OnRemoveGroupCallback {
    void onReceive(int errorCode, boolean result);
}
