/*
 * Holds one contact's display name, number and photo id with plain accessors.
 */
package com.zalvovan.ema.data.model;

public class EmaContacts {

	private String displayName;
	private String number;
	private String photoId;
	
	/**
	 * Every field starts as an empty string, so the getters return non-null until a setter stores
	 * null.
	 */
	public EmaContacts() {
		displayName	= new String();
		number = new String();
		photoId	= new String();
	}
	
	public EmaContacts(String displayName, String number, String photoId) {
		this.displayName = displayName;
		this.number = number;
		this.photoId = photoId;
	}
	
	public String getDisplayName(){
		return this.displayName;
	}
	public String getNumber() {
		return this.number;
	}
	public String getPhotoId(){
		return this.photoId;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setNumber(String number) {
		this.number = number;
	}
	
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
}
