/*
 * Stand-in for the maker SDK's OnGetUserCallback: result of Manager.getUser. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.profile.User;

public interface OnGetUserCallback {
    void onReceive(int errorCode, User user);
}
