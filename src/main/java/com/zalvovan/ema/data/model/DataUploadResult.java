/*
 * Holds an upload result's name, URLs, size and thumbnail size, and converts it to and from a
 * pipe-separated string. The string constructor parses the form that toString writes:
 * name|url|thumbnailUrl|size|thumbnailSize wrapped in [#[ and ]#].
 */
package com.zalvovan.ema.data.model;

public class DataUploadResult {

	private String url;
	private String thumbnailUrl;
	private String name;
	private int size;
	private String  thumbnailSize;
	
	
	/**
	 * All String fields start empty and size starts at 0, so the getters return non-null values.
	 */
	public DataUploadResult() {
		this.url = new String();
		this.thumbnailUrl = new String();
		this.name = new String();
		this.size = 0;
		this.thumbnailSize = new String();
	}
	
	public DataUploadResult(String downUrl, String thumbnailUrl, String resultName, int size, String thumbnailSize) {
		this.url = downUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.name = resultName;
		this.size = size;
		this.thumbnailSize = thumbnailSize;
	}
	
	/**
	 * Every occurrence of both markers is removed before the split. Example: [#[a.jpg|u|t|120]#]
	 * gives four parts, so name is a.jpg, url u, thumbnailUrl t, size 120, and thumbnailSize stays
	 * null. Any other part count yields empty strings and size 0 with thumbnailSize null; a
	 * non-numeric size throws NumberFormatException.
	 */
	public DataUploadResult(String result) {
		if(true == result.contains("[#["))
		{
			result = result.replace("[#[", "");
		}
		
		if(true == result.contains("]#]"))
		{
			result = result.replace("]#]", "");
		}
		
		// String.split drops trailing empty parts, so n|u|t|5| splits into four parts and takes
		// the four-field branch.
		String[] strResult = result.split("\\|");
		if(4 == strResult.length)
		{
				this.url = strResult[1];
				this.thumbnailUrl = strResult[2];
				this.name = strResult[0];
				this.size = Integer.valueOf(strResult[3]);	
		}
		else if(5 == strResult.length)
		{
			this.url = strResult[1];
			this.thumbnailUrl = strResult[2];
			this.name = strResult[0];
			this.size = Integer.valueOf(strResult[3]);
			this.thumbnailSize = strResult[4];
		}
		else
		{
			this.url = new String();
			this.thumbnailUrl = new String();
			this.name = new String();
			this.size = 0;
		}
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
	public int getSize() {
		return size;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public String getThumbnailSize() {
		return thumbnailSize;
	}

	public void setThumbnailSize(String thumbnailSize) {
		this.thumbnailSize = thumbnailSize;
	}
	
	@Override
	public String toString() {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("[#[");
		buffer.append(this.name);
		buffer.append("|");
		buffer.append(this.url);
		buffer.append("|");
		buffer.append(this.thumbnailUrl);
		buffer.append("|");
		buffer.append(this.size);
		buffer.append("|");
		// A null thumbnailSize is appended as the text null, which the string constructor then
		// reads back as a five-part result with that text as the thumbnail size.
		buffer.append(this.thumbnailSize);
		buffer.append("]#]");
		
		return buffer.toString();
	}
}
