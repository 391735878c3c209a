/*
 * Stand-in for the maker SDK's OnGetLastTalkSeqCallback: result of Manager.getLastTalkSeq (0 = no talk yet). An errorCode of 0 is success.
 */
package net.zalvovan.m.community.callback;

public interface OnGetLastTalkSeqCallback {
    void onReceive(int errorCode, long talkSeq);
}
