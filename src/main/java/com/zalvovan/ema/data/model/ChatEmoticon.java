/*
 * Carries what was found in a chat message's emoticon content: a list of positioned emoticons, a
 * sticker string and four flags. Nothing here computes the flags or keeps them in step with the
 * list or the sticker, so whoever fills the object must set each one.
 */
package com.zalvovan.ema.data.model;

import java.util.ArrayList;
import java.util.List;

public class ChatEmoticon {

	private List<EmoticonWithPosition> emoticonList	= new ArrayList<EmoticonWithPosition>();
	private boolean isContainEmoticon		= false;
	private boolean isContainSticker		= false;
	private boolean isOnlySticker			= false;
	private boolean isOnlyEmoticon			= false;
	private String sticker;
	
	/**
	 * Returns the held list itself, so changes made by the caller show up here; setEmoticonList
	 * replaces the reference, and the list starts as an empty ArrayList.
	 */
	public List<EmoticonWithPosition> getEmoticonList() {
		return this.emoticonList;
	}
	
	public void setEmoticonList(List<EmoticonWithPosition> list) {
		this.emoticonList	= list;
	}
	
	public boolean getIsContainEmoticon() {
		return this.isContainEmoticon;
	}
	
	public String getSticker() {
		return this.sticker;
	}
	
	public void setSticker(String sticker) {
		this.sticker	= sticker;
	}
	
	public void setIsContainEmoticon(boolean contain) {
		this.isContainEmoticon	= contain;
	}
	
	public void setIsContainSticker(boolean contain) {
		this.isContainSticker	= contain;
	}
	
	public boolean getIsContainSticker() {
		return this.isContainSticker;
	}
	
	public boolean getIsOnlySticker() {
		return this.isOnlySticker;
	}
	
	public void setIsOnlySticker(boolean con) {
		this.isOnlySticker	= con;
	}
	
	public boolean getIsOnlyEmoticon() {
		return this.isOnlyEmoticon;
	}
	
	public void setIsOnlyEmoticon(boolean con) {
		this.isOnlyEmoticon	= con;
	}
	
}
