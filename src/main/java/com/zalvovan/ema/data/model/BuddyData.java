/*
 * Holds one row of a buddy list, either a section header or a friend or group entry, told apart by
 * viewType. The header constructor builds header rows. The full constructor builds entries and
 * picks the view type and display name once. The setters then change single fields without
 * recomputing either.
 */
package com.zalvovan.ema.data.model;

import net.zalvovan.m.platform.manager.Manager;

public class BuddyData {

	public static final String TABLE_BUDDY = "buddy";
	
	/**
	 * Row kinds held in viewType; the full constructor only ever picks group, friend, mine or
	 * official, so the other values arrive only through the header constructor's int or
	 * setViewType.
	 */
	public static final int VIEW_ADD_FRIEND 		= 0;
	public static final int VIEW_ADD_GROUP 			= 1;
	public static final int VIEW_HEADER				= 2;
	public static final int VIEW_FRIEND 			= 3;
	public static final int VIEW_GROUP 				= 4;
	public static final int VIEW_MINE				= 6;
	public static final int VIEW_OFFICIAL			= 7;
	
	
	private int viewType;
	private boolean isHeader 	= false;
	
	private String headerWord;
	private long seq;
	private String cn;
	private String nickname;
	private String profileImage;
	private String thumbnailImage;	
	private String statusMessage;
	private String phoneNumber;
	private boolean isBlock		= false;
	private boolean isChecked	= false;
	private boolean isLastItem	= false;
	private boolean isOnline 	= false;
	private boolean isNewFriend = false;
	private int	membersCount	= 0;
	private String isOfficial;
	
	/**
	 * Header text and isHeader are set only when viewType is VIEW_HEADER; any other type, such as
	 * VIEW_ADD_FRIEND, leaves the header null and isHeader false.
	 */
	public BuddyData(int viewType, String header){
		this.viewType 		= viewType;
		if(this.viewType == VIEW_HEADER) {
			this.headerWord 	= header;
			this.isHeader 		= true;
		}
	}
	
	public BuddyData(String cn, long seq, String profileImage, String thumbnailImage, boolean isGroup, String nickname, String mobileName, String statusMessage, boolean isOnline, boolean isNewFriend, int membersCount, String isOfficial){

		this.cn				= cn;
		this.seq			= seq;
		
		this.profileImage	= profileImage;
		this.thumbnailImage	= thumbnailImage;
		this.isOfficial		= isOfficial;
		
		// A non-empty mobileName wins over nickname as the displayed name; a null or empty
		// mobileName falls back to nickname.
		if(mobileName != null && mobileName.length() > 0)
			this.nickname	= mobileName;
		else
			this.nickname	= nickname;
		this.statusMessage	= statusMessage;
		this.isOnline		= isOnline;
		this.isNewFriend	= isNewFriend;
		this.membersCount	= membersCount;
		
		// Later checks override earlier ones: group or friend first, then VIEW_MINE when cn equals
		// Manager.getCn(), then VIEW_OFFICIAL when isOfficial is exactly Y. So a group whose cn
		// matches and whose isOfficial is Y ends as VIEW_OFFICIAL.
		if(true == isGroup)
			this.viewType = VIEW_GROUP;
		else
			this.viewType = VIEW_FRIEND;
		
		if(cn != null && cn.equals(Manager.getCn()))
			this.viewType = VIEW_MINE;
		
		if(isOfficial != null && isOfficial.equals("Y"))
			this.viewType = VIEW_OFFICIAL;

	}	
	
	public void setThumbnailImgae(String image) {
		this.thumbnailImage = image;
	}
	
	public String getThumbnailImage() {
		return this.thumbnailImage;
	}
	
	public void setMembersCount(int count) {
		this.membersCount = count;
	}
	
	public int getMembersCount() {
		return membersCount;
	}
	
	public void setIsNewFriend(boolean newFriend) {
		this.isNewFriend = newFriend;
	}
	
	public boolean getIsNewFriend() {
		return this.isNewFriend;
	}
	
	public void setIsOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	
	public boolean getIsOnline() {
		return this.isOnline;
	}
	
	public void setIsLastItem(boolean isLast) {
		this.isLastItem = isLast;
	}
	
	public boolean getIsLastItem() {
		return this.isLastItem;
	}
	
	public void setNickName(String name) {
		this.nickname = name;
	}
	
	public String getCn() {
		return this.cn;
	}
	
	public void setCn(String cn) {
		this.cn	= cn;
	}
	
	public long getSeq() {
		return this.seq;
	}
	
	public void setSeq(long seq) {
		this.seq	= seq;
	}
	
	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public void setPhoneNumber(String number) {
		this.phoneNumber	= number;
	}
	
	public int getViewType() {
		return viewType;
	}
	
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	
	public String getProfileImage() {
		return this.profileImage;
	}
	
	/**
	 * True only for VIEW_GROUP, so an entry built with isGroup set but then moved to VIEW_MINE or
	 * VIEW_OFFICIAL reports false.
	 */
	public boolean getIsGroup() {
		if(viewType == VIEW_GROUP)
			return true;
		else
			return false;
	}
	
	public String getName() {
		return nickname;
	}

	
	public String getHeader() {
		return this.headerWord;
	}
	
	public boolean getISHeader() {
		return isHeader;
	}
	
	public String getStatusMessage() {
		return this.statusMessage;
	}
	
	public boolean isBlock() {
		return isBlock;
	}

	public void setBlock(boolean isBlock) {
		this.isBlock = isBlock;
	}
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	/**
	 * Does not recompute viewType; setCn likewise leaves the type chosen in the constructor.
	 */
	public void setIsOfficial(String isOfficial) {
		this.isOfficial = isOfficial;
	}
	
	public String getIsOfficial() {
		return this.isOfficial;
	}
	
}
