/*
 * Pairs the group table name and column keys with a bean for one group row. Each key value equals
 * its field name, and id has no key constant.
 */
package com.zalvovan.ema.data.db.model;

public class GroupObj {

	public static final String TABLE_GROUP = "groupTable";

	public static final String KEY_GROUP_SEQ = "groupSeq";
	public static final String KEY_CN = "cn";
	public static final String KEY_NAME = "name";
	public static final String KEY_TALK_SEQ = "talkSeq";
	public static final String KEY_JOIN_COUNT = "joinCount";

	private long id;
	private long groupSeq;
	private long talkSeq;
	private String cn;
	private String name;
	/**
	 * A primitive int, so an unset count reads 0. Nothing here checks its range, so a negative
	 * value is stored as given.
	 */
	private int joinCount;

	public int getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}

	public String getCn() {
		return cn;
	}

	public long getId() {
		return id;
	}

	public long getGroupSeq() {
		return groupSeq;
	}

	public String getName() {
		return name;
	}

	public long getTalkSeq() {
		return talkSeq;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setGroupSeq(long groupSeq) {
		this.groupSeq = groupSeq;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTalkSeq(long talkSeq) {
		this.talkSeq = talkSeq;
	}
}
