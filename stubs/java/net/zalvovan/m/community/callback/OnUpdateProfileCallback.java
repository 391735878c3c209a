/*
 * Stand-in for the maker SDK's OnUpdateProfileCallback: result of Manager.updateProfile. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

public interface OnUpdateProfileCallback {
    void onReceive(int errorCode, boolean success, String message);
}
