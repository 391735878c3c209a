/*
 * Describes one buddy record: string constants give the table name and the column keys, and a
 * mutable bean carries one row's values through getters and setters with no validation or
 * conversion. Each KEY_ value spells the same word as the field it pairs with, so the value under
 * KEY_NICKNAME ("nickName") belongs in nickName. The id and facebookName fields have no matching
 * key constant here.
 */
package com.zalvovan.ema.data.db.model;

public class BuddyObj {

	public static final String TABLE_BUDDY = "buddy";

	public static final String KEY_CN = "cn";
	public static final String KEY_NICKNAME = "nickName";
	public static final String KEY_PROFILE_IMAGE = "profileImageUrl";
	public static final String KEY_INTRODUCE = "introduce";
	public static final String KEY_IS_DELETION = "isDeletion";
	public static final String KEY_IS_OFFICIAL = "isOfficial";
	public static final String KEY_IS_FRIEND = "isFriend";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_IS_BLOCK = "isBlock";
	public static final String KEY_CREATION_DATE = "creationDate";
	public static final String KEY_MODIFICATION_DATE = "modificationDate";
	public static final String KEY_PHONE_NAME = "phoneName";
	public static final String KEY_THUNMBNAIL_IMAGE = "thumbnailImageUrl";

	/**
	 * A primitive long reads 0 until setId is called, so an unset id cannot be told apart from an
	 * id of 0.
	 */
	private long id;
	private String cn;
	private String nickName;
	private String profileImageUrl;
	private String introduce;
	private String phone;
	/**
	 * The four flag fields are Strings, not booleans, so whatever text is stored comes back
	 * unchanged, and comparisons must use the exact spelling the writer used.
	 */
	private String isDeletion;
	private String isFriend;
	private String isBlock;
	private String isOfficial;
	/**
	 * Both dates stay raw strings with no parsing or format check, so sorting them works only as
	 * far as their text order matches time order.
	 */
	private String creationDate;
	private String modificationDate;

	private String phoneName;
	/**
	 * Apart from id, this is the only field with no KEY_ constant; it travels only through
	 * setFacebookName and getFacebookName.
	 */
	private String facebookName;
	private String thumbnailImageUrl;

	public long getId() {
		return id;
	}

	public String getCn() {
		return cn;
	}

	public String getNickName() {
		return nickName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoneName() {
		return phoneName;
	}

	public String getFacebookName()
	{
		return facebookName;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public String getModificationDate() {
		return modificationDate;
	}

	public void setThumbnailImageUrl(String imgUrl) {
		this.thumbnailImageUrl = imgUrl;
	}

	public void setFacebookName(String facebookName)
	{
		this.facebookName = facebookName;
	}

	public void setPhoneName(String name) {
		this.phoneName = name;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	/**
	 * The parameter name differs from the field, but the value is stored as given, null included.
	 */
	public void setIntroduce(String introduceText) {
		this.introduce = introduceText;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public String getIsBlock() {
		return isBlock;
	}

	public void setIsBlock(String isBlock) {
		this.isBlock = isBlock;
	}

	public String getIsDeletion() {
		return isDeletion;
	}

	public void setIsDeletion(String isDeletion) {
		this.isDeletion = isDeletion;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public void setModificationDate(String modificationDate) {
		this.modificationDate = modificationDate;
	}

	public String getIsOfficial() {
		return isOfficial;
	}

	public void setIsOfficial(String isOfficial) {
		this.isOfficial = isOfficial;
	}
}
