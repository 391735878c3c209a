/*
 * Stand-in for the maker SDK's OnGetGroupTalkListCallback: result of Manager.getGroupTalkList (count = talks delivered). An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

import net.zalvovan.m.community.data.talk.TalkList;

public interface OnGetGroupTalkListCallback {
    void onReceive(int errorCode, int count, TalkList talkList);
}
