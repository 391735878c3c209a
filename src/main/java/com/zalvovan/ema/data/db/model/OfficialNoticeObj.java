/*
 * Holds one official notice row. Two table names share a single set of column key constants, so
 * the same key strings address columns in either table.
 */
package com.zalvovan.ema.data.db.model;

public class OfficialNoticeObj {

	/**
	 * This has the same constant name as MessageObj.TABLE_MESSAGE but a different value, so static
	 * imports of both would be ambiguous; qualify it with the class.
	 */
	public static final String TABLE_MESSAGE = "officialNoticesTable";
	public static final String LAST_TABLE_MESSAGE = "lastOfficialNoticeTable";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_OPENDATE = "openDate";
	public static final String KEY_ACCOUNTCODE = "accountCode";
	public static final String KEY_CONTENT_TYPE = "contentType";
	public static final String KEY_MESSAGE_TYPE = "messageType";

	private String content;
	private String openDate;
	private String accountCode;
	private String contentType;
	/**
	 * The only non-string field; it defaults to 0 when never set.
	 */
	private int messageType;

	public int getMessageType() {
		return messageType;
	}

	public String getContent() {
		return content;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public String getContentType() {
		return contentType;
	}

	public String getOpenDate() {
		return openDate;
	}

	public void setMessageType(int type) {
		this.messageType = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setAccountCode(String code) {
		this.accountCode = code;
	}

	public void setOpenDate(String date) {
		this.openDate = date;
	}
}
