/*
 * Holds one message-list row. Besides the message itself (sender, talk sequence, date, content,
 * unread count), it carries group-level values such as the name, member count, push and fixed
 * flags and a buddy image, next to the table name and column key constants. Member cns and
 * nicknames are kept as plain strings, read and written whole through their own accessors. This
 * class never parses or validates their content.
 */
package com.zalvovan.ema.data.db.model;

public class MessageObj {

	public static final String TABLE_MESSAGE = "messageTable";

	public static final String KEY_GROUP_SEQ = "groupSeq";
	public static final String KEY_SENDER_CN = "senderCn";
	public static final String KEY_TALK_SEQ = "talkSeq";
	public static final String KEY_CREATION_DATE = "creationDate";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_NO_READ_COUNT = "noReadCount";
	public static final String KEY_GROUP_PUSH_FLAG = "groupPushFlag";
	/**
	 * The key value "joinCount" is the same string as GroupObj.KEY_JOIN_COUNT.
	 */
	public static final String KEY_joinCount = "joinCount";
	public static final String KEY_GROUP_NAME = "groupName";
	public static final String KEY_FIXED_GROUP_FLAG = "fixedGroupFlag";
	public static final String KEY_BUDDY_PROFILE_IMAGE = "buddyProfileImage";
	/**
	 * "joinCn" and "joinNickNames" pair with joinCnJSonArrayToString and
	 * joinNicknamesJsonArrayToString, whose names do not match these key values, so any mapping
	 * has to name each pair explicitly.
	 */
	public static final String KEY_JOIN_CN = "joinCn";
	public static final String KEY_JOIN_NICKNAMES = "joinNickNames";
	/**
	 * No field or accessor in this class holds this column.
	 */
	public static final String KEY_JOIN_THUMBNAILS= "joinThumbnails";
	public static final String KEY_UPDATED_GROUP_NAME_FLAG = "updatedGroupNameFlag"; // 그룹명 수정 여부

	private long id;
	private long groupSeq;
	private String senderCn; // 보낸사람
	private long talkSeq; // 대화번호.
	private String creationDate;
	private String content;
	/**
	 * These are primitive ints, so an unset unread count or member count reads 0. No range is
	 * enforced, so a negative count is kept as given.
	 */
	private int noReadCount;
	private String groupPushFlag;
	private int joinCount;
	private String groupName;
	private String fixedGroupFlag;
	private String buddyProfileImage;

	/**
	 * The explicit null matches the default. Until the setter runs, the getter returns null, so
	 * callers must check before parsing.
	 */
	private String joinNicknamesJsonArrayToString= null; // 그룹 참여자 닉네임
	private String joinCnJSonArrayToString= null; // 그룹 참여자 cn
	/**
	 * The flag text is stored as given, with no boolean conversion.
	 */
	private String updatedGroupNameFlag;

	public String getJoinCnJSonArrayToString()
	{
		return joinCnJSonArrayToString;
	}

	public String getJoinNicknamesJsonArrayToString()
	{
		return joinNicknamesJsonArrayToString;
	}

	public void setJoinCnJSonArrayToString(String joinCnStr)
	{
		this.joinCnJSonArrayToString = joinCnStr;
	}

	public void setJoinNicknamesJsonArrayToString(String joinNicknames)
	{
		this.joinNicknamesJsonArrayToString = joinNicknames;
	}

	public long getId() {
		return id;
	}

	public long getGroupSeq() {
		return groupSeq;
	}

	public String getSenderCn() {
		return senderCn;
	}

	public long getTalkSeq() {
		return talkSeq;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public String getContent() {
		return content;
	}

	public int getNoReadCount() {
		return noReadCount;
	}

	public String getGroupPushFlag() {
		return groupPushFlag;
	}

	public int getJoinCount() {
		return joinCount;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getFixedGroupFlag() {
		return fixedGroupFlag;
	}

	public String getBuddyProfileImage() {
		return buddyProfileImage;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setGroupSeq(long groupSeq) {
		this.groupSeq = groupSeq;
	}

	public void setSenderCn(String senderCn) {
		this.senderCn = senderCn;
	}

	public void setTalkSeq(long talkSeq) {
		this.talkSeq = talkSeq;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setNoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}

	public void setGroupPushFlag(String pushFlag) {
		groupPushFlag = pushFlag;
	}

	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setFixedGroupFlag(String fixedGroupFlag) {
		this.fixedGroupFlag = fixedGroupFlag;
	}

	/**
	 * Stores the image string as passed, and passing null clears it.
	 */
	public void setBuddyProfileImage(String buddyProfileImage1) {
		this.buddyProfileImage = buddyProfileImage1;
	}

	public String getUpdatedGroupNameFlag() {
		return updatedGroupNameFlag;
	}

	public void setUpdatedGroupNameFlag(String updatedGroupNameFlag) {
		this.updatedGroupNameFlag = updatedGroupNameFlag;
	}
}
