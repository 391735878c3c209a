/*
 * Stand-in for the maker SDK's OnGetPushActivateCallback: result of Manager.getPushActivate. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.talk.ActivationList;

public interface OnGetPushActivateCallback {
    void onReceive(int errorCode, ActivationList activationList);
}
