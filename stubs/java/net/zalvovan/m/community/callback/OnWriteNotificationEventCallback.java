/*
 * Stand-in for the maker SDK's OnWriteNotificationEventCallback: result of Manager.writeNotificationEvent (the talk written). An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.talk.Talk;

public interface OnWriteNotificationEventCallback {
    void onReceive(int errorCode, Talk talk);
}
