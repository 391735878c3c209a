/*
 * Holds a profile row that carries both a cn and a groupSeq, beside the table name and column key
 * constants, and the setters store values unchanged. Key values equal field names, but
 * KEY_NICKNAME is "nickname" in lower case while BuddyObj uses "nickName". The two tables' key
 * strings therefore cannot be swapped for each other.
 */
package com.zalvovan.ema.data.db.model;

public class GroupProfileObj {

	public static final String TABLE_GROUP_PROFILE = "groupProfileTable";
	public static final String KEY_CN = "cn";
	public static final String KEY_GROUP_SEQ = "groupSeq";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_PROFILE_IMAGE = "profileImage";
	public static final String KEY_THUMBNAIL_IMAGE = "thumbnailImage";
	public static final String KEY_INTRODUCE_TEXT = "introduceText";
	public static final String KEY_DEL_FLAG = "delFlag";

	private long id;
	private long groupSeq;
	private String cn;
	private String nickname;
	private String profileImage;
	private String thumbnailImage;
	private String introduceText;
	private String delFlag;

	public String getCn() {
		return cn;
	}

	public long getId() {
		return id;
	}

	public long getGroupSeq() {
		return groupSeq;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public String getThumbnailImage() {
		return thumbnailImage;
	}

	public String getIntroduceText() {
		return introduceText;
	}

	public String getDelFlag() {
		return delFlag;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setGroupSeq(long grupSeq) {
		this.groupSeq = grupSeq;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Stores a URL string in the field named profileImage. Its key, KEY_PROFILE_IMAGE, is
	 * "profileImage", not BuddyObj's "profileImageUrl".
	 */
	public void setProfileImage(String profileImageUrl) {
		this.profileImage = profileImageUrl;
	}

	public void setThumbnailImage(String thumbnailUrl) {
		this.thumbnailImage = thumbnailUrl;
	}

	public void setIntroduceText(String introduceText) {
		this.introduceText = introduceText;
	}

	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}
}
