/*
 * Plain holder for one employee row: each of the fourteen string fields has a getter and a setter
 * that read or write it directly, with no checks or conversion, so null and empty values pass
 * through as given.
 */
package com.zalvovan.ema.data.db.model;

/**
 * Row model for the employee table of EncrytedDBHelper. Columns and server keys, in table order:
 * orgType, orgUserID, orgUserName, orgUserDeptCode, orgUserDeptName, orgUserPhone, orgUserEmail,
 * orgUserCellPhone, orgUserZalvovanCN, orgUserHexaId, isZalvovanGames, orgUserCompanyName,
 * profileImage, thumbnailImage. An object with no row behind it reads null everywhere.
 */
public class EmployeeObj {

	/**
	 * Holds the orgType column, the first in table order; the fields below keep the same order as
	 * the column list above.
	 */
	private String type;            // 조직 루트 타입
	private String userId;
	private String userName;
	private String deptCode;
	private String deptName;
	/**
	 * Holds orgUserPhone, the office number; the mobile number is the separate userCellPhone
	 * field, from orgUserCellPhone.
	 */
	private String userOfficePhone;
	private String userEmail;
	private String userCellPhone;
	/**
	 * Holds orgUserZalvovanCN, the ninth column in table order.
	 */
	private String userCn;
	private String hexaId;
	private String zalvovanGames;   // "Y" / "N"
	private String companyName;
	private String profileImage;
	private String thumbnailImage;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getUserOfficePhone() {
		return userOfficePhone;
	}

	public void setUserOfficePhone(String userOfficePhone) {
		this.userOfficePhone = userOfficePhone;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserCellPhone() {
		return userCellPhone;
	}

	public void setUserCellPhone(String userCellPhone) {
		this.userCellPhone = userCellPhone;
	}

	public String getUserCn() {
		return userCn;
	}

	public void setUserCn(String userCn) {
		this.userCn = userCn;
	}

	public String getHexaId() {
		return hexaId;
	}

	public void setHexaId(String hexaId) {
		this.hexaId = hexaId;
	}

	public String getZalvovanGames() {
		return zalvovanGames;
	}

	/**
	 * Stored as given: nothing here limits the value to "Y" or "N", so a reader comparing it
	 * should expect any other string or null.
	 */
	public void setZalvovanGames(String zalvovanGames) {
		this.zalvovanGames = zalvovanGames;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getThumbnailImage() {
		return thumbnailImage;
	}

	/**
	 * Holds thumbnailImage, the last column; profileImage and thumbnailImage are separate strings,
	 * and setting one leaves the other untouched.
	 */
	public void setThumbnailImage(String thumbnailImage) {
		this.thumbnailImage = thumbnailImage;
	}
}
