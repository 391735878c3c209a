/*
 * Carries one image message's sequence numbers, image strings, sender, date and file name, with
 * the table name and column key constants beside it. Two keys do not match their fields: KEY_DATE
 * ("date") pairs with creationDate and KEY_CN ("cn") with senderCn. Code that maps values by field
 * name must translate these two. There is no id field.
 */
package com.zalvovan.ema.data.db.model;

public class ImageChatObj {

	public static final String TABLE_IMAGE_CHAT = "imageChat";
	public static final String KEY_TALK_SEQ = "talkSeq";
	public static final String KEY_GROUP_SEQ = "groupSeq";
	public static final String KEY_THUMBNAIL_IMAGE = "thumbnailImage";
	public static final String KEY_ORIGINAL_IMAGE = "originalImage";
	public static final String KEY_DATE = "date";
	public static final String KEY_CN = "cn";
	public static final String KEY_FILE_NAME = "fileName";

	/**
	 * Both sequence numbers default to 0 until set.
	 */
	private long talkSeq;
	private long groupSeq;
	private String thumbnailImage;
	private String originalImage;
	private String creationDate;
	private String senderCn;
	private String fileName;

	public long getTalkSeq() {
		return talkSeq;
	}

	public void setTalkSeq(long talkSeq) {
		this.talkSeq = talkSeq;
	}

	public long getGroupSeq() {
		return groupSeq;
	}

	public void setGroupSeq(long groupSeq) {
		this.groupSeq = groupSeq;
	}

	public String getThumbnailImage() {
		return thumbnailImage;
	}

	public void setThumbnailImage(String thumbnailImage) {
		this.thumbnailImage = thumbnailImage;
	}

	public String getOriginalImage() {
		return originalImage;
	}

	public void setOriginalImage(String originalImage) {
		this.originalImage = originalImage;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getSenderCn() {
		return senderCn;
	}

	public void setSenderCn(String senderCn) {
		this.senderCn = senderCn;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
