/*
 * Stand-in for the maker SDK's Talk: one message of a talk group (content as plain text).
 */
package net.zalvovan.m.community.data.talk;

public class Talk {
    public String senderCn;
    public long talkSeq;
    public String creationDate;
    public String contentType;
    public String content;
}
