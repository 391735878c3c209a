/*
 * Stand-in for the maker SDK's OnGetGroupProfileListCallback: result of Manager.getGroupProfiles. An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.talk.TalkGroupProfileList;

public interface OnGetGroupProfileListCallback {
    void onReceive(int errorCode, TalkGroupProfileList talkGroupProfileList);
}
