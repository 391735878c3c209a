/*
 * Holds one group conversation summary as private fields behind getters and setters, with the same
 * kinds of values GroupExtend parses from JSON. Those values are the group id, the latest content
 * and its sender, the unread and member counts, push and name flags, the group name, a talk
 * sequence and an item kind. Members are kept two ways: as a list of JoinBuddy objects, and as
 * three strings named for serialized arrays of CNs, nicknames and thumbnails. The class never
 * converts one form into the other and never checks that they agree, so whoever fills it keeps
 * them consistent.
 */
package com.zalvovan.ema.data.model;

import java.util.List;

public class Message {
    private long groupSeq;            //groupSeq
    private String senderCn;                //사용자 넷마블 아이디
    private String content;                //그룹 최근 대화 메시지
    private String creationDate;            //그룹 생성 일자
    private int noReadCount;                //읽지 않은 메시지의 개수
    private String groupPushFlag;            //그룹 푸시 On/Off 여부
    private int joinCount;                    //그룹의 Join 인원 수
    /**
     * Stored by reference, so later changes to the caller's list are visible through
     * getJoinBuddyList. It stays null until set.
     */
    private List<JoinBuddy> joinBuddyList;                //그룹 참여자 목록
    /**
     * These three fields hold already-serialized text. This class neither builds nor parses it, so
     * the format is whatever the caller passed to the setter.
     */
    private String joinCnJSonArrayToString;
    private String joinNicknamesJsonArrayToString;            //그룹의 닉네임 리스트
    private String joinThumbnailsJsonArrayToString;
    private String groupName;                //그룹의 이름
    private String fixedGroupFlag;            //다자간 대화 그룹명 변경/해제 여부
    private long talkSeq;
    private String buddyProfileImage;
    /**
     * Defaults to false, and is read and written only through getIsUpdatedGroupNameFlag and
     * setIsUpdatedGroupNameFlag.
     */
    private boolean updatedGroupNameFlag;
    /**
     * Defaults to 0 until setItemKind is called. No range is checked.
     */
    private int itemKind;

    public long getGroupSeq() {
        return groupSeq;
    }

    public void setGroupSeq(long groupSeq) {
        this.groupSeq = groupSeq;
    }

    public String getSenderCn() {
        return senderCn;
    }

    public void setSenderCn(String senderCn) {
        this.senderCn = senderCn;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public int getNoReadCount() {
        return noReadCount;
    }

    public void setNoReadCount(int noReadCount) {
        this.noReadCount = noReadCount;
    }

    public String getGroupPushFlag() {
        return groupPushFlag;
    }

    public void setGroupPushFlag(String groupPushFlag) {
        this.groupPushFlag = groupPushFlag;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFixedGroupFlag() {
        return fixedGroupFlag;
    }

    public void setFixedGroupFlag(String fixedGroupFlag) {
        this.fixedGroupFlag = fixedGroupFlag;
    }

    public long getTalkSeq() {
        return talkSeq;
    }

    public void setTalkSeq(long talkSeq) {
        this.talkSeq = talkSeq;
    }

    public String getBuddyProfileImage() {
        return buddyProfileImage;
    }

    public void setBuddyProfileImage(String buddyProfileImage) {
        this.buddyProfileImage = buddyProfileImage;
    }

    public boolean getIsUpdatedGroupNameFlag() {
        return updatedGroupNameFlag;
    }

    public void setIsUpdatedGroupNameFlag(boolean updatedGroupNameFlag) {
        this.updatedGroupNameFlag = updatedGroupNameFlag;
    }

    public List<JoinBuddy> getJoinBuddyList() {
        return joinBuddyList;
    }

    public void setJoinBuddyList(List<JoinBuddy> joinBuddyList) {
        this.joinBuddyList = joinBuddyList;
    }

    public String getJoinCnJSonArrayToString() {
        return joinCnJSonArrayToString;
    }

    public void setJoinCnJSonArrayToString(String joinCnJSonArrayToString) {
        this.joinCnJSonArrayToString = joinCnJSonArrayToString;
    }

    public String getJoinNicknamesJsonArrayToString() {
        return joinNicknamesJsonArrayToString;
    }

    public void setJoinNicknamesJsonArrayToString(String joinNicknamesJsonArrayToString) {
        this.joinNicknamesJsonArrayToString = joinNicknamesJsonArrayToString;
    }

    public String getJoinThumbnailsJsonArrayToString() {
        return joinThumbnailsJsonArrayToString;
    }

    public void setJoinThumbnailsJsonArrayToString(String joinThumbnailsJsonArrayToString) {
        this.joinThumbnailsJsonArrayToString = joinThumbnailsJsonArrayToString;
    }

    public int getItemKind() {
        return itemKind;
    }

    public void setItemKind(int itemKind) {
        this.itemKind = itemKind;
    }

    /**
     * Describes one group member through public fields with no accessors, which callers fill
     * directly. The field names mirror the nickname, cn and thumbnailImage keys that
     * GroupExtend.LoadJSON reads from each users entry.
     */
    public static class JoinBuddy {
        public String nickname;
        public String cn;
        public String thumbnailImage;
    }
}
