/*
 * Describes one emoticon or sticker by type, drawable name, tag and an optional resource path,
 * with plain accessors.
 */
package com.zalvovan.ema.data.model;

public class Emoticon {

	public static final int TYPE_EMOTICON = 0;
	public static final int TYPE_STICKER = 1;
	
	/**
	 * The constructor overwrites this default, and neither it nor setType checks the value against
	 * TYPE_EMOTICON or TYPE_STICKER; resourcePath stays null until setResourcePath is called.
	 */
	private int type = TYPE_EMOTICON;
	private String drawable;
	private String resourcePath;
	private String tag;
	
	public Emoticon(int type, String drawable, String tag) {
		this.type = type;
		this.drawable = drawable;
		this.tag = tag;
	}
	
	public String getDrawableName() {
		return drawable;
	}
	
	public void setDrawable(String drawable) {
		this.drawable = drawable;
	}
	
	public String getResourcePath(){
		return resourcePath;
	}
	
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
}
