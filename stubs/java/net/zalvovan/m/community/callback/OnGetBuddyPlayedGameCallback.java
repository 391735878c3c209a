/*
 * Stand-in for the maker SDK's OnGetBuddyPlayedGameCallback: result of Manager.getBuddyPlayedGames. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.buddy.BuddyPlayedGameList;

public interface OnGetBuddyPlayedGameCallback {
    void onReceive(int errorCode, BuddyPlayedGameList buddyPlayedGameList);
}
