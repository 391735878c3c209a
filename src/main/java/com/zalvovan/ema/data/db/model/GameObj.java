/*
 * Supplies only constants, a table name and the column keys for game entries, with no fields or
 * methods, so values under these keys must be held in some other structure.
 */
package com.zalvovan.ema.data.db.model;

public class GameObj {

	public static final String TABLE_GAME = "gameTable";
	public static final String KEY_GAME_SEQ = "gameSeq";
	/**
	 * This value is the same "description" string as ChatObj.KEY_DESCRIPTION, so only the table
	 * name tells the two columns apart.
	 */
	public static final String KEY_GAME_DESC = "description";
	public static final String KEY_GAME_CODE = "gameCode";
	public static final String KEY_GAME_NAME = "gameName";
	public static final String KEY_GAME_THUMBNAIL = "thumbnailUrl";
	public static final String KEY_GAME_LUANCH_FLAG = "launchFlag";
	public static final String KEY_GAME_LUANCH_DATE = "launchDate";
	public static final String KEY_GAME_RECOMMEND = "recommendFlag";
	public static final String KEY_GAME_SORT = "dispSort";
	public static final String KEY_GAME_KAKAO = "kakaoGameFlag";
	public static final String KEY_GAME_PACKAGE_NAME = "googlePackage";
	public static final String KEY_GAME_PACKAGE_INSTALL = "googleInstallUrl";
	public static final String KEY_GAME_KIND_CODE = "iconKindCode";
}
