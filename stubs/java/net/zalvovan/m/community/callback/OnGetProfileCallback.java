/*
 * Stand-in for the maker SDK's OnGetProfileCallback: result of Manager.getProfile. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.profile.Profile;

public interface OnGetProfileCallback {
    void onReceive(int errorCode, Profile profile);
}
