/*
 * Stand-in for the maker SDK's OnGetProfileListCallback: result of the Manager.getProfileListBy* searches. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.profile.ProfileList;

public interface OnGetProfileListCallback {
    void onReceive(int errorCode, ProfileList profileList);
}
