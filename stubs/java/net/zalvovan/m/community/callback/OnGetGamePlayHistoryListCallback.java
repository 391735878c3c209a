/*
 * Stand-in for the maker SDK's OnGetGamePlayHistoryListCallback: result of Manager.getGamePlayHistoryList for the cn asked. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.gamemaster.GamePlayHistoryList;

public interface OnGetGamePlayHistoryListCallback {
    void onReceive(int errorCode, String cn, GamePlayHistoryList gamePlayHistoryList);
}
