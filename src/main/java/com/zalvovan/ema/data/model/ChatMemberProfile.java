/*
 * Mutable holder for one chat member's profile fields, each with a plain getter and setter and no
 * checks on the values.
 */
package com.zalvovan.ema.data.model;

public class ChatMemberProfile {

	private String cn;
	private String profileImage;
	private String nickname;
	private String introduceText;
	private String thumbnailImage;
	private String delFlag;
	/**
	 * Starts at 0 until setLastReadSeq is called; the String fields start null.
	 */
	private long lastReadSeq		= 0l;
	
	public String getCn() {
		return this.cn;
	}
	
	public void setCn(String cn) {
		this.cn	= cn;
	}
	
	public String getProfileImage() {
		return this.profileImage;
	}
	
	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}
	
	public String getNickname() {
		return this.nickname;
	}
	
	public void setNickname(String nickname) {
		this.nickname	= nickname;
	}
	
	public String getIntroduceText() {
		return this.introduceText;
	}
	
	public void setIntroduceText(String introduceText) {
		this.introduceText	= introduceText;
	}
	
	public String getThumbnailImage() {
		return this.thumbnailImage;
	}
	
	public void setThumbnailImage(String thumbnail) {
		this.thumbnailImage = thumbnail;
	}
	
	public String getDelFlag() {
		return this.delFlag;
	}
	
	public void setDelFlag(String delFlag) {
		this.delFlag	=delFlag;
	}
		
	public long getLastReadSeq() {
		return this.lastReadSeq;
	}
	
	public void setLastReadSeq(long seq) {
		this.lastReadSeq	= seq;
	}
}
