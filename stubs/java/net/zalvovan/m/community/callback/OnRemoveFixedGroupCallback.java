/*
 * Stand-in for the maker SDK's OnRemoveFixedGroupCallback: result of Manager.removeFixedGroup. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

public interface OnRemoveFixedGroupCallback {
    void onReceive(int errorCode, boolean result);
}
