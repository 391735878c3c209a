package com.zalvovan.ema.data.model;

import com.zalvovan.ema.data.db.model.BuddyObj;

/**
 * A buddy row as the lists show it: the buddy table fields of BuddyObj plus itemKind, the row type
 * (Constants.BUDDY_HEADER_* 0–2 for headers, BUDDY_TYPE_* 3–6 for rows). equals is left as
 * identity, since header rows are removed from lists with List.remove(Object).
 */
public class Buddy extends BuddyObj {

	private int itemKind;

	public int getItemKind() {
		return itemKind;
	}

	public void setItemKind(int itemKind) {
		this.itemKind = itemKind;
	}
}
