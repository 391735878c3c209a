/*
 * Stand-in for the maker SDK's OnNotificationEventCallback: result of Manager.goOutNotificationEvent. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

public interface OnNotificationEventCallback {
    void onReceive(int errorCode);
}
