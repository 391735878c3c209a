/*
 * Holds one row of an invite list: either a section header built from a view type and header text,
 * or a contact entry with name, phone number, photo id and cn, plus a checked flag that starts
 * false and can be toggled.
 */
package com.zalvovan.ema.buddy.invite;

public class InviteData {
	
	public static final int VIEW_HEADER = 0;
	public static final int VIEW_ADDRESS = 1;
	
	private String name;
	private String phoneNumber;
	private String photoId;
	private String cn;
	
	private boolean isChecked = false;
	private String header;
	/**
	 * Contact entries keep VIEW_ADDRESS; only the two-argument constructor sets another type.
	 */
	private int viewType = VIEW_ADDRESS;
	
	public InviteData(int viewType, String header) {
		this.viewType = viewType;
		this.header = header;
	}
	
	public InviteData(String name, String phoneNumber, String photoId, String cn) {
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.photoId = photoId;
		this.cn = cn;
	}
	
	public String getCn() {
		return cn;
	}

	public String getName() {
		return name;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public String getPhotoId() {
		return photoId;
	}
	
	public String getHeader() {
		return header;
	}
	
	public int getViewType() {
		return viewType;
	}
	
	public boolean getIsChecked() {
		return isChecked;
	}
	
	public void setIsChecked(boolean checked) {
		isChecked = checked;
	}
}
