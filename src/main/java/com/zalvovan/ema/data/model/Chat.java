/*
 * Plain mutable holder for one chat item's fields, with a getter and setter per field and no logic
 * linking one field to another.
 */
package com.zalvovan.ema.data.model;

public class Chat {

	private long talkSeq;
	private long groupSeq;
	/**
	 * Starts at 0 and isSending starts false; the String fields stay null and the long and int
	 * fields zero until their setters run.
	 */
	private int noReadCount			= 0;
	private String delFlag;
	private String cn;
	private String date;
	private String kind;
	private String description;
	/**
	 * itemKind is an int kept apart from the String kind; the two are stored independently and
	 * neither is derived from the other.
	 */
	private int itemKind;
	private boolean isSending		= false;
	
	public long getTalkSeq() {
		return talkSeq;
	}
	
	public void setTalkSeq(long seq) {
		this.talkSeq	= seq;
	}
	
	public long getGroupSeq() {
		return groupSeq;
	}
	
	public void setGroupSeq(long seq) {
		this.groupSeq	= seq;
	}
	
	public String getDelFlag() {
		return delFlag;
	}
	
	public void setDelFlag(String flag) {
		this.delFlag	= flag;
	}
	
	public String getCn() {
		return cn;
	}
	
	public void setCn(String cn) {
		this.cn = cn;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date	= date;
	}
	
	public String getKind() {
		return kind;
	}
	
	public void setKind(String kind) {
		this.kind	= kind;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String des) {
		this.description	= des;
	}
	
	public int getItemKind() {
		return itemKind;
	}
	
	public void setItemKind(int kind) {
		this.itemKind	= kind;
	}
	
	public boolean getIsSending() {
		return isSending;
	}
	
	public void setIsSending(boolean isSending) {
		this.isSending	= isSending;
	}
	
	public int getNoReadCount() {
		return this.noReadCount;
	}
	
	public void setNoReadCount(int noReadCount) {
		this.noReadCount	= noReadCount;
	}
}
