/*
 * Stand-in for the maker SDK's TalkGroupReadSeq: the last talk a member has read (built by the app from read receipts).
 */
package net.zalvovan.m.community.data.talk;

public class TalkGroupReadSeq {
    public String cn;
    public long talkSeq;

    public TalkGroupReadSeq() {
    }
}
