/*
 * Holds one chat entry as a plain bean beside the table name and column key constants. Each KEY_
 * value equals its field name; for example, KEY_TALK_SEQ is "talkSeq" for talkSeq. Values pass
 * through the setters unchecked.
 */
package com.zalvovan.ema.data.db.model;

public class ChatObj {

	public static final String TABLE_CHAT = "chat";
	public static final String KEY_TALK_SEQ = "talkSeq";
	public static final String KEY_GROUP_SEQ = "groupSeq";
	public static final String KEY_DEL_FLAG = "delFlag";
	public static final String KEY_CN = "cn";
	public static final String KEY_DATE = "date";
	public static final String KEY_KIND = "kind";
	public static final String KEY_DESCRIPTION = "description";

	private long id;
	/**
	 * The two sequence numbers are primitive longs, so an entry that was never given one reads 0
	 * rather than null.
	 */
	private long talkSeq;
	private long groupSeq;
	/**
	 * The deletion flag is kept as text, and its values are whatever the caller stores.
	 */
	private String delFlag;
	private String cn;
	/**
	 * The date stays a string with no parsing.
	 */
	private String date;
	private String kind;
	private String description;

	public long getId() {
		return id;
	}

	public long getTalkSeq() {
		return talkSeq;
	}

	public long getGroupSeq() {
		return groupSeq;
	}

	public String getDelFlag() {
		return delFlag;
	}

	public String getCn() {
		return cn;
	}

	public String getDate() {
		return date;
	}

	public String getKind() {
		return kind;
	}

	public String getDescription() {
		return description;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setTalkSeq(long talkSeq) {
		this.talkSeq = talkSeq;
	}

	public void setGroupSeq(long groupSeq) {
		this.groupSeq = groupSeq;
	}

	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
