/*
 * Keeps the app's local SQLite store for games, buddies, per-room message summaries, groups, chat
 * lines, group member profiles, official notices and image chats, and passes organization and
 * employee calls on to EncrytedDBHelper. getInstance builds one shared helper whose constructor
 * opens the database; on a fresh install that creates the tables, and whenever DATABASE_VERSION
 * rises it drops and rebuilds them. Most writes go through an add method that first looks for an
 * existing row by a key (gameSeq, cn, groupSeq, accountCode, or groupSeq with talkSeq) and then
 * calls the matching insert or update method with the cached writable handle. Readers map cursor
 * columns by position, so they depend on the column order written in onCreate. Before touching the
 * database, most methods spin in an empty loop until the handle reports no lock held by this or
 * another thread.
 */
package com.zalvovan.ema.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalvovan.ema.data.db.model.BuddyObj;
import com.zalvovan.ema.data.db.model.ChatObj;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.db.model.GroupObj;
import com.zalvovan.ema.data.db.model.GroupProfileObj;
import com.zalvovan.ema.data.db.model.ImageChatObj;
import com.zalvovan.ema.data.db.model.OfficialNoticeObj;
import com.zalvovan.ema.data.db.model.OrganizationObj;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.Chat;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.data.model.Message;
import com.zalvovan.ema.util.system.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

	String dbPassword;
 	
    // DB Version
    private static final int DATABASE_VERSION = 14;
    // DB Name
    private static final String DATABASE_NAME = "EMA_DATABASE";
    
    /**
     * Name of the autoincrement primary-key column that onCreate gives to every table except
     * imageChat. Because it is the first column, readers that use SELECT * take their data fields
     * from index 1 onward.
     */
    public static final String KEY_ID = "id";
    
    /**
     * Handles opened once in the constructor and reused by most methods here. The insert, update
     * and delete methods for lastOfficialNoticeTable instead ask getWritableDatabase for a handle
     * on each call.
     */
    private SQLiteDatabase readableDatabase;
    private SQLiteDatabase writableDatabase;
    
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed helper rather than a partly built one.
     */
    private  volatile static DBHelper Instance  = null;  
    /**
     * Returns the one shared helper and creates it on the first call. The outer null test keeps
     * later calls free of locking; the second test inside the synchronized block stops two threads
     * that both saw null from each building a helper. The context passed on later calls is not
     * used.
     */
    public static DBHelper getInstance( Context context) {  
        if (Instance == null) {  
            synchronized (DBHelper.class ) {  
                if (Instance == null) {  
                	Instance = new DBHelper(context);  
                }  
            }  
        }  
        return Instance;  
    } 
    /**
     * Saved so the organization and employee methods can pass it to EncrytedDBHelper.getInstance.
     */
    private Context context;
    
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        this.dbPassword = "<db-password>";
        // Opening both handles here makes SQLiteOpenHelper run onCreate on a fresh database, or
        // onUpgrade when the stored version is below DATABASE_VERSION, so the schema is in place
        // before any other method of this class runs.
        this.readableDatabase = getReadableDatabase();
        this.writableDatabase = getWritableDatabase();
    }

    // Creating Table and Columns
    @Override
    public void onCreate(SQLiteDatabase db) {
    	/* Game Table */
    	String CREATE_GAME_TABLE = "CREATE TABLE gameTable" + 
    			"("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "gameSeq" + " INTEGER,"
				+ "gameCode" + " TEXT," 
				+ "gameName" + " TEXT," 
				+ "thumbnailUrl" + " TEXT," 
				+ "kakaoGameFlag" + " TEXT," 
				+ "description" + " TEXT," 
				+ "iconKindCode" + " TEXT,"
				+ "recommendFlag" + " TEXT,"
				+ "dispSort INTEGER,"
				+ "launchFlag TEXT,"
				+ "launchDate TEXT,"
				+ "googlePackage TEXT,"
				+ "googleInstallUrl TEXT)"; 
    	// The column order here fixes the cursor indexes used by getGames and getGame: id is 0,
    	// gameSeq 1, and so on up to googleInstallUrl at 13. Inserting a column in the middle
    	// would shift every index in those readers.
    	db.execSQL(CREATE_GAME_TABLE);
    	
    	/* Buddy Table */
    	String CREATE_BUDDY_TABLE = "CREATE TABLE buddy" + 
    			"("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "cn" + " TEXT," 
				+ "nickName" + " TEXT," 
				+ "profileImageUrl" + " TEXT," 
				+ "introduce" + " TEXT,"
				+ "phone" + " TEXT,"
				+ "isFriend" + " TEXT,"
				+ "isBlock" + " TEXT,"
				+ "isDeletion" + " TEXT,"
				+ "phoneName" + " TEXT,"
				+ "thumbnailImageUrl" + " TEXT,"
				+ "creationDate" + " TEXT,"
				+ "modificationDate" + " TEXT,"
				+ "isOfficial" + " TEXT DEFAULT 'N')"; 
    	// isOfficial falls back to 'N' when insertBuddy leaves it out. The isFriend, isBlock and
    	// isDeletion columns stay NULL when omitted, and a NULL never equals 'Y' or 'N', so such
    	// rows drop out of every query below that tests these flags.
    	db.execSQL(CREATE_BUDDY_TABLE);
    	
    	/* Message Table */
    	String CREATE_MESSAGE_TABLE = "CREATE TABLE messageTable" + 
    			"(" 
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "groupSeq" + " LONG," 
				+ "senderCn" + " TEXT,"
				+ "talkSeq" + " LONG,"
				+ "creationDate" + " TEXT,"
				+ "content" + " TEXT,"
				+ "noReadCount" + " INTEGER,"
				+ "groupPushFlag" + " TEXT,"
				+ "joinCount" + " INTEGER,"
				+ "groupName" + " TEXT,"
				+ "buddyProfileImage" + " TEXT,"
				+ "fixedGroupFlag" + " TEXT,"
				+ "joinCn" + " TEXT,"
				+ "joinNickNames" + " TEXT,"
				+ "joinThumbnails" + " TEXT,"
				+ "updatedGroupNameFlag" + " TEXT)"; 
    	// Holds one summary row per chat room, since addMessage updates rather than inserts when
    	// the groupSeq exists. The declared type LONG gives groupSeq and talkSeq NUMERIC affinity
    	// in SQLite, so numbers are stored as integers and a quoted literal such as groupSeq='42'
    	// is converted and still matches.
    	db.execSQL(CREATE_MESSAGE_TABLE);
    	
    	/* Group Table */
    	String CREATE_GROUP_TABLE = "CREATE TABLE groupTable" + 
    			"(" 
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "groupSeq" + " LONG," 
				+ "name" + " TEXT,"
				+ "joinCount" + " INTEGER)"; 
    	// One row per groupSeq when written through addGroup; getFixedGroups reads id, groupSeq,
    	// name and joinCount at indexes 0 to 3.
    	db.execSQL(CREATE_GROUP_TABLE);
    	
    	/* Chat TALK */
    	String CREATE_CHAT_TABLE = "CREATE TABLE chat" + 
    			"("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "groupSeq" + " LONG," 
				+ "talkSeq" + " LONG,"
				+ "cn" + " TEXT,"
				+ "delFlag" + " TEXT,"
				+ "date" + " TEXT,"
				+ "kind" + " TEXT,"
				+ "description" + " TEXT)"; 
    	// Chat lines, identified in practice by groupSeq together with talkSeq: addChat refuses a
    	// pair that is already stored. The SELECT * reader finds groupSeq at index 1, while the
    	// DISTINCT readers list the columns themselves and start with talkSeq at 0.
    	db.execSQL(CREATE_CHAT_TABLE);
    	
    	/* Group Profile Table */
    	String CREATE_GROUP_PROFILE_TABLE = "CREATE TABLE groupProfileTable" +
    			"("
    			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "groupSeq" + " LONG," 
    			+ "cn" + " LONG," 
				+ "nickname" + " TEXT,"
				+ "profileImage" + " TEXT,"
				+ "thumbnailImage" + " TEXT,"
				+ "introduceText" + " TEXT,"
    			+ "delFlag" + " TEXT)"; 
    	// cn is declared LONG here while it is written and read as a string. With NUMERIC affinity
    	// a numeric-looking cn is stored as an integer, a bound string argument is converted
    	// before comparison, and getString returns its text form. delFlag at index 7 decides which
    	// rows the readers hand back.
    	db.execSQL(CREATE_GROUP_PROFILE_TABLE);
    	
    	/* Official Notices */
    	String CREATE_NOTICES_TABLE = "CREATE TABLE officialNoticesTable" +
    			"("
    			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "messageType" + " INTEGER,"
    			+ "accountCode" + " TEXT," 
    			+ "content" + " TEXT," 
				+ "contentType" + " TEXT,"
				+ "openDate" + " TEXT)"; 
    	// Stores notices for each account, one row per accountCode and openDate pair as kept by
    	// addNotice. Readers take messageType at index 1 through openDate at index 5.
    	db.execSQL(CREATE_NOTICES_TABLE);
    	
    	/* Last Official Notices */
    	String CREATE_LAST_NOTICES_TABLE = "CREATE TABLE lastOfficialNoticeTable" +
    			"("
    			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "messageType" + " INTEGER,"
    			+ "accountCode" + " TEXT," 
    			+ "content" + " TEXT," 
				+ "contentType" + " TEXT,"
				+ "openDate" + " TEXT)"; 
    	// Same columns as officialNoticesTable, but addLastNotices keeps one row per accountCode
    	// and overwrites it on each later call for that account.
    	db.execSQL(CREATE_LAST_NOTICES_TABLE);
    	
    	/* Image Chat */
    	String CREATE_IMAGE_CHAT_TABLE = "CREATE TABLE imageChat" +
    			"("
    			+ "groupSeq" + " LONG," 
    			+ "talkSeq" + " LONG," 
				+ "cn" + " TEXT,"
				+ "fileName" + " TEXT,"
				+ "date" + " TEXT,"
				+ "originalImage" + " TEXT," 
				+ "thumbnailImage" + " TEXT)"; 
    	// This table has no id column, so getImageChatList reads groupSeq at index 0 instead of 1.
    	// addImageChat treats groupSeq and talkSeq together as the row's key.
    	db.execSQL(CREATE_IMAGE_CHAT_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS gameTable");
        // Every upgrade, whatever oldVersion is, drops these tables and recreates them empty, so
        // raising DATABASE_VERSION discards all games, buddies, messages, chats, profiles and
        // notices stored on the device.
        db.execSQL("DROP TABLE IF EXISTS buddy");
        db.execSQL("DROP TABLE IF EXISTS groupTable");
        db.execSQL("DROP TABLE IF EXISTS chat");
        db.execSQL("DROP TABLE IF EXISTS messageTable");
        db.execSQL("DROP TABLE IF EXISTS groupProfileTable");
        db.execSQL("DROP TABLE IF EXISTS officialNoticesTable");
        db.execSQL("DROP TABLE IF EXISTS lastOfficialNoticeTable");
        // employee and organization are dropped here, but onCreate does not create them again in
        // this database; their records are reached through EncrytedDBHelper.
        db.execSQL("DROP TABLE IF EXISTS employee");
        db.execSQL("DROP TABLE IF EXISTS organization");
        db.execSQL("DROP TABLE IF EXISTS imageChat");

        // Create tables again
        onCreate(db);
    }
    
    /**
	 * 게임
	 */
    // add record
	public void addGame(Game game) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		
		// Reached once the empty loop above sees no lock held on the writable handle; most methods
		// below open with the same wait on the handle they use.
		boolean isInsertGame = true;
		
		// gameSeq is written into the SQL as a bare number. A matching row turns the call into an
		// update, so repeated calls with the same gameSeq rewrite one row instead of adding
		// another.
		String selectQuery = "SELECT gameSeq FROM gameTable WHERE gameSeq=" + game.getGameSeq();
		Cursor cursor = writableDatabase.rawQuery(selectQuery, null);
		
		// The nested checks go on only for a non-null, non-empty cursor from an open database.
		// Reaching the loop body at all means a matching row exists, which is why the do-while
		// does nothing but clear the insert flag.
		if (cursor != null) {
			if (writableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							isInsertGame = false;
						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();
		
		// Inserts when no row had this gameSeq, otherwise rewrites the existing row; both use the
		// same cached writable handle.
		if (true == isInsertGame) {
			insertGame(game, writableDatabase);
		} else {
			updateGame(game, writableDatabase);
		}
	}
	
	// insert game
	public void insertGame(Game game, SQLiteDatabase db) {
		// Puts all thirteen data columns; id is left for AUTOINCREMENT to assign.
		ContentValues values = new ContentValues();
		values.put("gameSeq", game.getGameSeq());
		values.put("gameCode", game.getGameCode());
		values.put("gameName", game.getGameName());
		values.put("thumbnailUrl", game.getThumbnailUrl());
		values.put("kakaoGameFlag", game.getKakaoGameFlag());
		values.put("description", game.getDescription());
		values.put("iconKindCode", game.getIconKindCode());
		values.put("recommendFlag", game.getRecommendFlag());
		values.put("dispSort", game.getDispSort());
		values.put("launchFlag", game.getLaunchFlag());
		values.put("launchDate", game.getLaunchDate());
		values.put("googlePackage", game.getGooglePackage());
		values.put("googleInstallUrl", game.getGoogleInstallUrl());

		db.insert("gameTable", null, values);
	}
	
	public void updateGame(Game game, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("gameSeq", game.getGameSeq());
		values.put("gameCode", game.getGameCode());
		values.put("gameName", game.getGameName());
		values.put("thumbnailUrl", game.getThumbnailUrl());
		values.put("kakaoGameFlag", game.getKakaoGameFlag());
		values.put("description", game.getDescription());
		values.put("iconKindCode", game.getIconKindCode());
		values.put("recommendFlag", game.getRecommendFlag());
		values.put("dispSort", game.getDispSort());
		values.put("launchFlag", game.getLaunchFlag());
		values.put("launchDate", game.getLaunchDate());
		values.put("googlePackage", game.getGooglePackage());
		values.put("googleInstallUrl", game.getGoogleInstallUrl());
		
		// Overwrites every column of each row whose gameSeq matches, including writing gameSeq
		// back to its own value. A null field in the Game is stored as NULL, so nothing from the
		// old row survives.
		db.update("gameTable", values, "gameSeq="+game.getGameSeq(), null);
	}
	
	// getting gamesCount
	public int getGamesCount() {
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());
		
		// count(*) always yields exactly one row, so the loop reads a single value; an empty table
		// gives 0.
		String selectQuery = "SELECT count(*) FROM gameTable";
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		int result = 0;
		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							result = cursor.getInt(0);
						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();
		
		return result;
	}
	
	// getting games
	public List<Game> getGames() {
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());
		List<Game> gameList = new ArrayList<Game>();
		// SELECT * returns id first, so the fields below start at index 1 and follow the
		// CREATE_GAME_TABLE order.
		String selectQuery = "SELECT * FROM gameTable";
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							Game game = new Game();
							game.setGameSeq(cursor.getInt(1));
							game.setGameCode(cursor.getString(2));
							game.setGameName(cursor.getString(3));
							game.setThumbnailUrl(cursor.getString(4));
							game.setKakaoGameFlag(cursor.getString(5));
							game.setDescription(cursor.getString(6));
							game.setIconKindCode(cursor.getString(7));
							game.setRecommendFlag(cursor.getString(8));
							game.setDispSort(cursor.getInt(9));
							game.setLaunchFlag(cursor.getString(10));
							game.setLaunchDate(cursor.getString(11));
							game.setGooglePackage(cursor.getString(12));
							game.setGoogleInstallUrl(cursor.getString(13));
							// Tags the item as kind 2; message summaries are tagged 1 and buddy
							// list entries 4 elsewhere in this class.
							game.setItemKind(2);

							gameList.add(game);
						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();

		return gameList;
	}
	
	public Game getGame(String gameCode) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		
		String selectQuery = "SELECT * FROM gameTable WHERE gameCode=?";
		Cursor cursor = writableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(gameCode) });
		// Starts from a fresh Game, so a gameCode with no row returns an unfilled object rather
		// than null. If several rows share the code, the loop leaves the values of the last one
		// read.
		Game game = new Game();

		if (cursor != null) {
			if (writableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							game.setGameSeq(cursor.getInt(1));
							game.setGameCode(cursor.getString(2));
							game.setGameName(cursor.getString(3));
							game.setThumbnailUrl(cursor.getString(4));
							game.setKakaoGameFlag(cursor.getString(5));
							game.setDescription(cursor.getString(6));
							game.setIconKindCode(cursor.getString(7));
							game.setRecommendFlag(cursor.getString(8));
							game.setDispSort(cursor.getInt(9));
							game.setLaunchFlag(cursor.getString(10));
							game.setLaunchDate(cursor.getString(11));
							game.setGooglePackage(cursor.getString(12));
							game.setGoogleInstallUrl(cursor.getString(13));
							game.setItemKind(2);
						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();
		
		return game;
	}
	
	/**
	 * Image Chat
	 */
	public void addImageChat(ImageChatObj imageChatObj) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		
		// The lookup uses groupSeq and talkSeq together, so there is one image row per chat line.
		// addChat calls this method for image messages after storing the chat line.
		boolean isInsertImageChat = true;
		
		String selectQuery = "SELECT * FROM imageChat WHERE groupSeq='" + imageChatObj.getGroupSeq() + "' AND talkSeq='" + imageChatObj.getTalkSeq() + "'";
		Cursor cursor = writableDatabase.rawQuery(selectQuery, null);
		
		if (cursor != null) {
			if (writableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							isInsertImageChat = false;
						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();
		
		if (true == isInsertImageChat) {
			insertImageChat(imageChatObj, writableDatabase);
		} else {
			updateImageChat(imageChatObj, writableDatabase);
		}
	}
	
	/**
	 * The sender goes into the cn column and the creation date into date; these names differ from
	 * the object's getters.
	 */
	public void insertImageChat(ImageChatObj imageChatObj, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("groupSeq", imageChatObj.getGroupSeq());
		values.put("talkSeq", imageChatObj.getTalkSeq());
		values.put("cn", imageChatObj.getSenderCn());
		values.put("fileName", imageChatObj.getFileName());
		values.put("date", imageChatObj.getCreationDate());
		values.put("originalImage", imageChatObj.getOriginalImage());
		values.put("thumbnailImage", imageChatObj.getThumbnailImage());

		db.insert("imageChat", null, values);
	}
	
	public void updateImageChat(ImageChatObj imageChatObj, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("groupSeq", imageChatObj.getGroupSeq());
		values.put("talkSeq", imageChatObj.getTalkSeq());
		values.put("cn", imageChatObj.getSenderCn());
		values.put("fileName", imageChatObj.getFileName());
		values.put("date", imageChatObj.getCreationDate());
		values.put("originalImage", imageChatObj.getOriginalImage());
		values.put("thumbnailImage", imageChatObj.getThumbnailImage());
		
		// Matches on the same pair as the lookup in addImageChat and rewrites every column, the
		// key columns included.
		db.update("imageChat", values, "groupSeq='" + imageChatObj.getGroupSeq() + "' AND talkSeq='" + imageChatObj.getTalkSeq() + "'", null);
	}
	
	public List<ImageChatObj> getImageChatList(long groupSeq) {
		// Returns the group's image rows in ascending talkSeq order.
		String selectQuery = "SELECT * FROM imageChat WHERE groupSeq='" + groupSeq + "' ORDER BY talkSeq";
		
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());
		
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		List<ImageChatObj> imageChatList = new ArrayList<ImageChatObj>();

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							ImageChatObj imageChatObj = new ImageChatObj();
							// Index 0 is groupSeq because imageChat has no id column; the
							// remaining fields follow the CREATE_IMAGE_CHAT_TABLE order.
							imageChatObj.setGroupSeq(cursor.getLong(0));
							imageChatObj.setTalkSeq(cursor.getLong(1));
							imageChatObj.setSenderCn(cursor.getString(2));
							imageChatObj.setFileName(cursor.getString(3));
							imageChatObj.setCreationDate(cursor.getString(4));
							imageChatObj.setOriginalImage(cursor.getString(5));
							imageChatObj.setThumbnailImage(cursor.getString(6));

							imageChatList.add(imageChatObj);
						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();

		return imageChatList;
	}
	
	public int getImageChatCount(long groupSeq) {
		// count(*) yields one row; a group with no image rows gives 0.
		String selectQuery = "SELECT count(*) FROM imageChat WHERE groupSeq='" + groupSeq + "'";
		
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());
		
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		int result = 0;
		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							result = cursor.getInt(0);

						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();

		return result;
	}
	
	public void deleteImageChat(long groupSeq) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		
		// Removes every image row stored for one group.
		String deleteQuery = "DELETE FROM imageChat WHERE groupSeq='" + groupSeq + "'";
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
		// rawQuery does not run its statement until the cursor is first moved or counted, so this
		// moveToFirst is what actually executes the DELETE; closing the cursor without it would
		// leave the rows in place.
		cursor.moveToFirst();
		cursor.close();
	}
	
	public void deleteAllImageChat() {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		
		String deleteQuery = "DELETE FROM imageChat";
		// Empties imageChat; moveToFirst runs the statement as in deleteImageChat.
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
		cursor.moveToFirst();
		cursor.close();
	}
	
	/**
	 * Organization
	 */
	public void addOrganizationList(List<OrganizationObj> organizationObjList) {
		// Organization and employee records are kept by EncrytedDBHelper, not in this database.
		// Each of these methods hands the call and the saved context to that class's shared
		// instance and returns its result unchanged.
		EncrytedDBHelper.getInstance(context).addOrganizationList(organizationObjList);
	}
	
	public List<OrganizationObj> getOrganizationByPDeptCode(String pdeptCode) {
		return EncrytedDBHelper.getInstance(context).getOrganizationByPDeptCode(pdeptCode);
	}
	
	public List<OrganizationObj> getRootOrganization() {
		return EncrytedDBHelper.getInstance(context).getRootOrganization();
	}
	
	public OrganizationObj getOrganizationByDeptName(String deptName) {
		return EncrytedDBHelper.getInstance(context).getOrganizationByDeptName(deptName);
	}
	
	public void deleteOrganization() {
		EncrytedDBHelper.getInstance(context).deleteOrganization();
	}
	
	/**
	 * Employee
	 */
	public void addEmployeeObjList(List<EmployeeObj> employeeObjList) {
		// Same pass-through to EncrytedDBHelper as the organization methods above, here for
		// employee records.
		EncrytedDBHelper.getInstance(context).addEmployeeObjList(employeeObjList);
	}
	
	public EmployeeObj getEmployeeByCn(String cn) {
		return EncrytedDBHelper.getInstance(context).getEmployeeByCn(cn);
	}
	
	public List<EmployeeObj> getEmployeesByDeptCode(String deptCode) {
		return EncrytedDBHelper.getInstance(context).getEmployeesByDeptCode(deptCode);
	}
	
	public List<EmployeeObj> searchEmployee(String query) {
		return EncrytedDBHelper.getInstance(context).searchEmployee(query);
	}
	
	public List<EmployeeObj> getAllEmployees() {
		return EncrytedDBHelper.getInstance(context).getAllEmployees();
	}
	
	public void deleteEmployee() {
		EncrytedDBHelper.getInstance(context).deleteEmployee();
	}

	/**
	 * Last Official Notices
	 */
	public List<OfficialNoticeObj> getLastOfficialNotices(List<String> accountCodeList) {
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		// Collects the part of the WHERE clause that follows accountCode; its text depends on how
		// many codes are given.
		StringBuffer	stringBuffer = new StringBuffer();
		List<OfficialNoticeObj> noticesList = new ArrayList<OfficialNoticeObj>();

		// A null or empty list returns an empty list without querying.
		if ((null == accountCodeList) || (0 == accountCodeList.size()))
			return noticesList;

		List<String> selectionArgs = new ArrayList<String>();

		// One code gives accountCode=? with a single bound argument. Several codes give
		// accountCode IN ( ? , ? , ... ) with one bound argument per code, in list order.
		if ((null != accountCodeList) && (1 == accountCodeList.size()) ) {
			stringBuffer.append("=?");
			selectionArgs.add(String.valueOf(accountCodeList.get(0)));
		} else {
			for (String senderCode : accountCodeList ) {
				if ( 0 == stringBuffer.length() ) {
					stringBuffer.append("?");
				} else {
					stringBuffer.append(" , ?");
				}
				selectionArgs.add(String.valueOf(senderCode));
			}

			// Worked example: for codes A, B and C the loop builds "? , ? , ?"; appending " )" and
			// inserting " IN ( " at position 0 gives " IN ( ? , ? , ? )", and A, B and C are bound
			// to the three placeholders in that order.
			stringBuffer.append(" )");
			stringBuffer.insert(0, " IN ( ");
		}

		String selectQuery = "SELECT * FROM lastOfficialNoticeTable WHERE accountCode" + stringBuffer.toString();
		Cursor cursor = readableDatabase.rawQuery(selectQuery, selectionArgs.toArray(new String[0]));

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							OfficialNoticeObj noticesObj = new OfficialNoticeObj();
							// Indexes start at 1 because column 0 of lastOfficialNoticeTable is
							// id.
							noticesObj.setMessageType(cursor.getInt(1));
							noticesObj.setAccountCode(cursor.getString(2));
							noticesObj.setContent(cursor.getString(3));
							noticesObj.setContentType(cursor.getString(4));
							noticesObj.setOpenDate(cursor.getString(5));
							noticesList.add(noticesObj);
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return noticesList;
	}
	
	public List<OfficialNoticeObj> getAllLastOfficialNotices() {
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		// Returns every stored row with no filter, in whatever order SQLite yields them.
		List<OfficialNoticeObj> noticesList = new ArrayList<OfficialNoticeObj>();

		String selectQuery = "SELECT * FROM lastOfficialNoticeTable";

		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							OfficialNoticeObj noticesObj = new OfficialNoticeObj();
							noticesObj.setMessageType(cursor.getInt(1));
							noticesObj.setAccountCode(cursor.getString(2));
							noticesObj.setContent(cursor.getString(3));
							noticesObj.setContentType(cursor.getString(4));
							noticesObj.setOpenDate(cursor.getString(5));
							noticesList.add(noticesObj);
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return noticesList;
	}
	
	public void addLastNotices(OfficialNoticeObj noticesObj) {
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		boolean isInsertNotices = true;

		// Keeps one row per accountCode: an existing row for the account is overwritten instead of
		// a second one being added.
		String selectQuery = "SELECT openDate FROM lastOfficialNoticeTable WHERE accountCode=?";
		Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(noticesObj.getAccountCode()) });

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							isInsertNotices = false;
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		if (true == isInsertNotices)
			insertLastNotice(noticesObj);
		else
			updateLastNotice(noticesObj);
	}

	public void insertLastNotice(OfficialNoticeObj noticesObj) {
		// Asks getWritableDatabase for a handle on each call rather than using the cached
		// writableDatabase field.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("messageType", noticesObj.getMessageType());
		values.put("accountCode", noticesObj.getAccountCode());
		values.put("content", noticesObj.getContent());
		values.put("contentType", noticesObj.getContentType());
		values.put("openDate", noticesObj.getOpenDate());

		db.insert("lastOfficialNoticeTable", null, values);
	}

	public void updateLastNotice(OfficialNoticeObj noticesObj) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("messageType", noticesObj.getMessageType());
		values.put("accountCode", noticesObj.getAccountCode());
		values.put("content", noticesObj.getContent());
		values.put("contentType", noticesObj.getContentType());
		values.put("openDate", noticesObj.getOpenDate());

		// Matches on accountCode alone, so every row for the account receives these same values.
		db.update("lastOfficialNoticeTable", values, "accountCode=?", new String[] { String.valueOf(noticesObj.getAccountCode()) });
	}

	public void deleteLastNotice(String accountCode) {
		SQLiteDatabase db = this.getWritableDatabase();
		while(db.isDbLockedByCurrentThread() || db.isDbLockedByOtherThreads());
		String deleteQuery = "DELETE FROM lastOfficialNoticeTable WHERE accountCode=?";
		// The bound accountCode limits the delete to one account; moveToFirst runs the statement
		// as in deleteImageChat.
		Cursor cursor = db.rawQuery(deleteQuery, new String[] { String.valueOf(accountCode) });
		cursor.moveToFirst();
		cursor.close();
	}

	public void deleteAllLastNotices() {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());

		String deleteQuery = "DELETE FROM lastOfficialNoticeTable";
		// Empties lastOfficialNoticeTable for every account.
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
		cursor.moveToFirst();
		cursor.close();
	}
	
	/**
	 * Notices
	 */
	public void addNotice(OfficialNoticeObj noticesObj) {
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		boolean isInsertNotices = true;

		// A notice is identified by accountCode and openDate together. One account can hold many
		// notices, but a second notice with an equal openDate replaces the first one's fields
		// instead of adding a row.
		String selectQuery = "SELECT openDate FROM officialNoticesTable WHERE accountCode=? AND openDate =?";
		Cursor cursor = readableDatabase.rawQuery(selectQuery,
				new String[] { String.valueOf(noticesObj.getAccountCode()), String.valueOf(noticesObj.getOpenDate()) });

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							isInsertNotices = false;
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		if (true == isInsertNotices)
			insertNotices(noticesObj);
		else
			updateNotices(noticesObj);
	}

	public void insertNotices(OfficialNoticeObj noticesObj) {
		ContentValues values = new ContentValues();
		values.put("messageType", noticesObj.getMessageType());
		values.put("accountCode", noticesObj.getAccountCode());
		values.put("content", noticesObj.getContent());
		values.put("contentType", noticesObj.getContentType());
		values.put("openDate", noticesObj.getOpenDate());

		// Uses the cached writable handle, unlike insertLastNotice above.
		writableDatabase.insert("officialNoticesTable", null, values);
	}

	public void updateNotices(OfficialNoticeObj noticesObj) {
		ContentValues values = new ContentValues();
		values.put("messageType", noticesObj.getMessageType());
		values.put("accountCode", noticesObj.getAccountCode());
		values.put("content", noticesObj.getContent());
		values.put("contentType", noticesObj.getContentType());
		values.put("openDate", noticesObj.getOpenDate());

		// Matches on the same accountCode and openDate pair that addNotice looked up; the
		// arguments are bound in openDate, accountCode order to fit the placeholders.
		writableDatabase.update("officialNoticesTable", values,
				"openDate=? AND accountCode=?",
				new String[] { String.valueOf(noticesObj.getOpenDate()), String.valueOf(noticesObj.getAccountCode()) });
	}

	public  String getLastNoticesNoticeStartDate(String accountCode) {
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		// MAX compares openDate as text, so the result is the latest date only when stored values
		// share a sortable layout such as YYYY-MM-DD HH:MM:SS. An account with no notices still
		// yields one row holding NULL, and getString returns null for it, so callers get null in
		// that case.
		String selectQuery = "SELECT" + " MAX(openDate) FROM officialNoticesTable WHERE accountCode=?"
				+ " ORDER BY openDate";
		Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(accountCode) });
		String result = null;

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							result = cursor.getString(0);

						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return result;
	}

	public List<OfficialNoticeObj> getNotices(String accountCode) {
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		// All notices of one account in ascending openDate order.
		String selectQuery = "SELECT " + " * FROM officialNoticesTable WHERE accountCode=?"
				+ " ORDER BY openDate";
		Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(accountCode) });
		List<OfficialNoticeObj> noticesObjList = new ArrayList<OfficialNoticeObj>();

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							OfficialNoticeObj noticesObj = new OfficialNoticeObj();
							noticesObj.setMessageType(cursor.getInt(1));
							noticesObj.setAccountCode(cursor.getString(2));
							noticesObj.setContent(cursor.getString(3));
							noticesObj.setContentType(cursor.getString(4));
							noticesObj.setOpenDate(cursor.getString(5));

							noticesObjList.add(noticesObj);
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return noticesObjList;
	}

	public List<OfficialNoticeObj> getNotices(String accountCode, String order) {
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		// order is pasted unbound after ORDER BY openDate, so callers must pass an SQL direction
		// such as ASC or DESC, or an empty string for the default ascending order.
		String selectQuery = "SELECT " + " * FROM officialNoticesTable WHERE accountCode=?"
				+ " ORDER BY openDate" + " " + order;
		Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(accountCode) });
		List<OfficialNoticeObj> noticesObjList = new ArrayList<OfficialNoticeObj>();

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							OfficialNoticeObj noticesObj = new OfficialNoticeObj();
							noticesObj.setMessageType(cursor.getInt(1));
							noticesObj.setAccountCode(cursor.getString(2));
							noticesObj.setContent(cursor.getString(3));
							noticesObj.setContentType(cursor.getString(4));
							noticesObj.setOpenDate(cursor.getString(5));

							noticesObjList.add(noticesObj);
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return noticesObjList;
	}

	public List<OfficialNoticeObj> getNotices(String accountCode, String openDate, String order, int limit) {
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		// Returns at most 30 notices dated at or before openDate. datetime(?) turns the bound
		// value into text of the form YYYY-MM-DD HH:MM:SS and the comparison with the stored
		// openDate is textual; a value datetime cannot parse becomes NULL and matches no rows.
		// With order DESC this yields the 30 newest notices up to that moment.
		String selectQuery = "SELECT * FROM officialNoticesTable WHERE accountCode=?"
				+ " AND openDate <= datetime(?)" + " ORDER BY openDate" + " " + order + " " + "LIMIT " + 30;
		Cursor cursor = readableDatabase.rawQuery(selectQuery,
				new String[] { String.valueOf(accountCode), String.valueOf(openDate) });
		List<OfficialNoticeObj> noticesObjList = new ArrayList<OfficialNoticeObj>();

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							OfficialNoticeObj noticesObj = new OfficialNoticeObj();
							noticesObj.setMessageType(cursor.getInt(1));
							noticesObj.setAccountCode(cursor.getString(2));
							noticesObj.setContent(cursor.getString(3));
							noticesObj.setContentType(cursor.getString(4));
							noticesObj.setOpenDate(cursor.getString(5));

							noticesObjList.add(noticesObj);
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();
		return noticesObjList;
	}

	public List<OfficialNoticeObj> getSpecificNotice(String accountCode, String openDate, boolean officialFlag) {
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());
		
		String selectQuery = "";
		String[] selectionArgs;

		
		// With officialFlag set, the query returns the account's messageType 0 notices and
		// openDate is ignored; otherwise it returns the notices with that exact openDate.
		if (true == officialFlag) {
			selectQuery="SELECT " + " * FROM officialNoticesTable WHERE accountCode=?"
				+ " AND messageType = 0";
			selectionArgs = new String[] { String.valueOf(accountCode) };
		} else {
			selectQuery="SELECT " + " * FROM officialNoticesTable WHERE accountCode=?"
			+ " AND openDate = ?";
			selectionArgs = new String[] { String.valueOf(accountCode), String.valueOf(openDate) };
		}
		
		Cursor cursor = readableDatabase.rawQuery(selectQuery, selectionArgs);
		List<OfficialNoticeObj> noticesObjList = new ArrayList<OfficialNoticeObj>();

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							OfficialNoticeObj noticesObj = new OfficialNoticeObj();
							noticesObj.setMessageType(cursor.getInt(1));
							noticesObj.setAccountCode(cursor.getString(2));
							noticesObj.setContent(cursor.getString(3));
							noticesObj.setContentType(cursor.getString(4));
							noticesObj.setOpenDate(cursor.getString(5));

							noticesObjList.add(noticesObj);
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();
		return noticesObjList;
	}

	public void deleteNotices(String accountCode) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());

		// Deletes every notice of one account from officialNoticesTable only; moveToFirst runs the
		// statement as in deleteImageChat.
		String deleteQuery = "DELETE FROM officialNoticesTable WHERE accountCode=?";
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, new String[] { String.valueOf(accountCode) });
		cursor.moveToFirst();
		cursor.close();
	}

	public void deleteAllNotices() {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());

		// Empties officialNoticesTable for every account.
		String deleteQuery = "DELETE FROM officialNoticesTable";
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
		cursor.moveToFirst();
		cursor.close();
	}
	
	/**
	 * group profile
	 */
	public void addGroupProfile(GroupProfileObj groupProfileObj) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());

		boolean isInsertAddGroupProfile = true;

		// groupSeq is written into the SQL as a quoted literal while cn is bound; NUMERIC affinity
		// on both columns lets the quoted number and a numeric-looking bound cn still match the
		// stored integers. The table keeps one row per member of a group.
		String selectQuery = "SELECT cn FROM groupProfileTable WHERE groupSeq='" + groupProfileObj.getGroupSeq()+"' AND cn=?";
		Cursor cursor = writableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(groupProfileObj.getCn()) });

		if (cursor != null) {
			if (writableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							isInsertAddGroupProfile = false;
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		if (true == isInsertAddGroupProfile)
			insertGroupProfile(groupProfileObj, writableDatabase);
		else
			updateGroupProfile(groupProfileObj, writableDatabase);
	}

	public void insertGroupProfile(GroupProfileObj groupProfileObj, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("groupSeq", groupProfileObj.getGroupSeq());
		values.put("cn", groupProfileObj.getCn());
		values.put("nickname", groupProfileObj.getNickname());
		values.put("profileImage", groupProfileObj.getProfileImage());
		values.put("thumbnailImage", groupProfileObj.getThumbnailImage());
		values.put("introduceText", groupProfileObj.getIntroduceText());
		// delFlag is stored as given; getGroupProfile and getGroupProfileMemberNickName return
		// only rows whose flag is 'N'.
		values.put("delFlag", groupProfileObj.getDelFlag());

		db.insert("groupProfileTable", null, values);
	}

	public void updateGroupProfile(GroupProfileObj groupProfileObj, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("groupSeq", groupProfileObj.getGroupSeq());
		values.put("cn", groupProfileObj.getCn());
		values.put("nickname", groupProfileObj.getNickname());
		values.put("profileImage", groupProfileObj.getProfileImage());
		values.put("thumbnailImage", groupProfileObj.getThumbnailImage());
		values.put("introduceText", groupProfileObj.getIntroduceText());
		values.put("delFlag", groupProfileObj.getDelFlag());

		// Matches the same groupSeq and cn pair that addGroupProfile looked up.
		db.update("groupProfileTable", values, "groupSeq='" + groupProfileObj.getGroupSeq() + "' AND cn=?",
				new String[] { String.valueOf(groupProfileObj.getCn()) });
	}
	
	public List<GroupProfileObj> getGroupProfile(long groupSeq) {
		// Reads every profile row of one group, then filters by delFlag in Java below.
		String selectQuery = "SELECT  * FROM groupProfileTable WHERE groupSeq='" + groupSeq+"'";
		
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());
		
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		List<GroupProfileObj> groupProfileObjList = new ArrayList<GroupProfileObj>();

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							// Only rows whose delFlag is exactly 'N' are returned; rows with NULL
							// or any other value are skipped, so a member marked deleted drops out
							// of the list while the row stays stored.
							if(( null != cursor.getString(7) ) && ( true == cursor.getString(7).equals("N") ) ) {
								GroupProfileObj groupProfileObj = new GroupProfileObj();
								// SELECT * on this table puts id at 0, and this reader keeps it on
								// the object.
								groupProfileObj.setId(cursor.getLong(0));
								groupProfileObj.setGroupSeq(cursor.getLong(1));
								groupProfileObj.setCn(cursor.getString(2));
								groupProfileObj.setNickname(cursor.getString(3));
								groupProfileObj.setProfileImage(cursor.getString(4));
								groupProfileObj.setThumbnailImage(cursor.getString(5));
								groupProfileObj.setIntroduceText(cursor.getString(6));
								groupProfileObj.setDelFlag(cursor.getString(7));
								groupProfileObjList.add(groupProfileObj);
							}
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return groupProfileObjList;
	}

	public String getGroupProfileMemberNickName(long groupSeq, String cn) {
		String selectQuery = "SELECT  * FROM groupProfileTable WHERE groupSeq='" + groupSeq+"' AND cn=?";

		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(cn) });
		String memberName = null;

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							// Takes the nickname only from rows with delFlag 'N'; when several
							// match, the last one wins, and a member who is missing or marked
							// deleted leaves the result null.
							if(( null != cursor.getString(7) ) && ( true == cursor.getString(7).equals("N") ) ) {
								memberName = cursor.getString(3);
							}
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return memberName;
	}
	
	public void deleteGroupProfile(long groupSeq) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		// Removes every member profile of one group.
		String deleteQuery = "DELETE FROM groupProfileTable WHERE groupSeq='" + groupSeq+"'";
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
		cursor.moveToFirst();
		cursor.close();
	}
	
	public void deleteAllGroupProfile() {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		String deleteQuery = "DELETE FROM groupProfileTable";
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
		cursor.moveToFirst();
		cursor.close();
	}
	
	/**
	 * 채팅방 메시지
	 */
	public void addMessage(com.zalvovan.ema.data.model.Message messageObj) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());

		boolean isInsertMessage = true;

		// Looks up the room's summary row by groupSeq; if one exists, updateMessage replaces its
		// values with those in messageObj instead of adding a second row.
		String selectQuery = "SELECT groupSeq FROM messageTable WHERE groupSeq='" + messageObj.getGroupSeq() + "'";
		Cursor cursor = writableDatabase.rawQuery(selectQuery, null);

		if (cursor != null) {
			if (writableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							isInsertMessage = false;
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		if (true == isInsertMessage)
			insertMessage(messageObj, writableDatabase);
		else
			updateMessage(messageObj, writableDatabase);
	}

	public void insertMessage(com.zalvovan.ema.data.model.Message messageObj, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("groupSeq", messageObj.getGroupSeq());
		values.put("senderCn", messageObj.getSenderCn());
		values.put("talkSeq", messageObj.getTalkSeq());
		values.put("creationDate", messageObj.getCreationDate());
		values.put("content", messageObj.getContent());
		values.put("noReadCount", messageObj.getNoReadCount());
		values.put("groupPushFlag", messageObj.getGroupPushFlag());
		values.put("joinCount", messageObj.getJoinCount());
		values.put("groupName", messageObj.getGroupName());
		values.put("fixedGroupFlag", messageObj.getFixedGroupFlag());
		
		// The boolean is stored as the text 'Y' or 'N'; getMessages and getMessage turn it back by
		// comparing with 'Y'.
		if (true == messageObj.getIsUpdatedGroupNameFlag())
			values.put("updatedGroupNameFlag", "Y");
		else
			values.put("updatedGroupNameFlag", "N");

		// A null image is left out, so on insert the column stays NULL and on update the stored
		// image is kept.
		if (messageObj.getBuddyProfileImage() != null)
			values.put("buddyProfileImage", messageObj.getBuddyProfileImage());

		// The three join lists are stored as the strings the Message object produces and handed
		// back to its matching setters when read.
		values.put("joinCn", messageObj.getJoinCnJSonArrayToString());
		values.put("joinNickNames", messageObj.getJoinNicknamesJsonArrayToString());
		values.put("joinThumbnails", messageObj.getJoinThumbnailsJsonArrayToString());

		db.insert("messageTable", null, values);
	}
	
	public void updateMessage(com.zalvovan.ema.data.model.Message messageObj, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("groupSeq", messageObj.getGroupSeq());
		values.put("senderCn", messageObj.getSenderCn());
		values.put("talkSeq", messageObj.getTalkSeq());
		values.put("creationDate", messageObj.getCreationDate());
		values.put("content", messageObj.getContent());
		values.put("noReadCount", messageObj.getNoReadCount());
		values.put("groupPushFlag", messageObj.getGroupPushFlag());
		values.put("joinCount", messageObj.getJoinCount());
		values.put("groupName", messageObj.getGroupName());
		values.put("fixedGroupFlag", messageObj.getFixedGroupFlag());
		
		if (true == messageObj.getIsUpdatedGroupNameFlag())
			values.put("updatedGroupNameFlag", "Y");
		else
			values.put("updatedGroupNameFlag", "N");
		
		if (messageObj.getBuddyProfileImage() != null)
			values.put("buddyProfileImage", messageObj.getBuddyProfileImage());
		values.put("joinCn", messageObj.getJoinCnJSonArrayToString());
		values.put("joinNickNames", messageObj.getJoinNicknamesJsonArrayToString());
		values.put("joinThumbnails", messageObj.getJoinThumbnailsJsonArrayToString());

		// Matches by groupSeq alone, so any row for the room receives these values.
		db.update("messageTable", values, "groupSeq='" + messageObj.getGroupSeq() + "'", null);
	}
	
	public List<com.zalvovan.ema.data.model.Message> getMessages() {
		// Returns one summary per stored room, in whatever order SQLite yields the rows.
		String selectQuery = "SELECT  * FROM messageTable";
		
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());
		
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		List<com.zalvovan.ema.data.model.Message> messagesList = new ArrayList<com.zalvovan.ema.data.model.Message>();

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							com.zalvovan.ema.data.model.Message messageObj = new com.zalvovan.ema.data.model.Message();
							// SELECT * puts id at 0, so fields are read from index 1 to 15 in
							// CREATE_MESSAGE_TABLE order.
							messageObj.setGroupSeq(cursor.getLong(1));
							messageObj.setSenderCn(cursor.getString(2));
							messageObj.setTalkSeq(cursor.getLong(3));
							messageObj.setCreationDate(cursor.getString(4));
							messageObj.setContent(cursor.getString(5));
							messageObj.setNoReadCount(cursor.getInt(6));
							messageObj.setGroupPushFlag(cursor.getString(7));
							messageObj.setJoinCount(cursor.getInt(8));
							messageObj.setGroupName(cursor.getString(9));
							messageObj.setBuddyProfileImage(cursor.getString(10));
							messageObj.setFixedGroupFlag(cursor.getString(11));
							messageObj.setJoinCnJSonArrayToString(cursor.getString(12));
							messageObj.setJoinNicknamesJsonArrayToString(cursor.getString(13));
							messageObj.setJoinThumbnailsJsonArrayToString(cursor.getString(14));
							
							// Rows written by insertMessage or updateMessage hold 'Y' or 'N' in
							// this column; any value other than 'Y' reads as false.
							if (true == cursor.getString(15).equals("Y"))
								messageObj.setIsUpdatedGroupNameFlag(true);
							else
								messageObj.setIsUpdatedGroupNameFlag(false);
							
							// Tags the item as kind 1, the value used here for message summaries.
							messageObj.setItemKind(1);

							messagesList.add(messageObj);
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return messagesList;
	}
	
	public com.zalvovan.ema.data.model.Message getMessage(long groupSeq) {
		String selectQuery = "SELECT  * FROM messageTable WHERE groupSeq='" + groupSeq+"'";
		
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());
		
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		// Starts from a fresh Message, so a groupSeq with no row returns an unfilled object rather
		// than null.
		com.zalvovan.ema.data.model.Message messageObj = new com.zalvovan.ema.data.model.Message();

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							
							messageObj.setGroupSeq(cursor.getLong(1));
							messageObj.setSenderCn(cursor.getString(2));
							messageObj.setTalkSeq(cursor.getLong(3));
							messageObj.setCreationDate(cursor.getString(4));
							messageObj.setContent(cursor.getString(5));
							messageObj.setNoReadCount(cursor.getInt(6));
							messageObj.setGroupPushFlag(cursor.getString(7));
							messageObj.setJoinCount(cursor.getInt(8));
							messageObj.setGroupName(cursor.getString(9));
							messageObj.setBuddyProfileImage(cursor.getString(10));
							messageObj.setFixedGroupFlag(cursor.getString(11));
							messageObj.setJoinCnJSonArrayToString(cursor.getString(12));
							messageObj.setJoinNicknamesJsonArrayToString(cursor.getString(13));
							messageObj.setJoinThumbnailsJsonArrayToString(cursor.getString(14));
							
							if (true == cursor.getString(15).equals("Y"))
								messageObj.setIsUpdatedGroupNameFlag(true);
							else
								messageObj.setIsUpdatedGroupNameFlag(false);
							
							messageObj.setItemKind(1);
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return messageObj;
	}

	public int getMessageCount() {
		// count(id) counts every row, since the primary key is never NULL; an empty table gives 0.
		String selectQuery = "SELECT count(id) FROM messageTable";

		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		int result = 0;
		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							result = cursor.getInt(0);

						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();

		return result;
	}
	
	public void deleteMessage(long groupSeq) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		// Removes the room's summary row; the room's chat lines and image rows are deleted by
		// other methods.
		String deleteQuery = "DELETE FROM messageTable WHERE groupSeq='" + groupSeq+"'";
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
		cursor.moveToFirst();
		cursor.close();
	}
	
	public void deleteAllMessage() {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		String deleteQuery = "DELETE FROM messageTable";
		// Empties messageTable for every room.
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
		cursor.moveToFirst();
		cursor.close();
	}
	
	/**
	 * Buddy
	 */
	public void addBuddy(Buddy buddy) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());

		boolean isInsertBuddy = true;

		// The buddy's cn is the lookup key: a stored cn leads to updateBuddy, otherwise
		// insertBuddy adds a row.
		String selectQuery = "SELECT cn FROM buddy WHERE cn=?";
		Cursor cursor = writableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(buddy.getCn()) });

		if (cursor != null) {
			if (writableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							isInsertBuddy = false;
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		if (true == isInsertBuddy)
			insertBuddy(buddy, writableDatabase);
		else
			updateBuddy(buddy, writableDatabase);
	}

	public void insertBuddy(Buddy buddy, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		// Fields other than cn are added only when non-null, so omitted flags stay NULL except
		// isOfficial, which takes its default 'N'. Empty strings, unlike in updateBuddy, are
		// stored here.
		values.put("cn", buddy.getCn());

		if (buddy.getNickName() != null)
			values.put("nickName", buddy.getNickName());
		if (buddy.getProfileImageUrl() != null)
			values.put("profileImageUrl", buddy.getProfileImageUrl());
		if (buddy.getIntroduce() != null)
			values.put("introduce", buddy.getIntroduce());
		if (buddy.getPhone() != null)
			values.put("phone", buddy.getPhone());
		if (buddy.getIsFriend() != null)
			values.put("isFriend", buddy.getIsFriend());
		if (buddy.getIsBlock() != null)
			values.put("isBlock", buddy.getIsBlock());
		if (buddy.getIsDeletion() != null)
			values.put("isDeletion", buddy.getIsDeletion());
		if (buddy.getPhoneName() != null)
			values.put("phoneName", buddy.getPhoneName());
		if (buddy.getThumbnailImageUrl() != null)
			values.put("thumbnailImageUrl", buddy.getThumbnailImageUrl());
		if (buddy.getCreationDate() != null)
			values.put("creationDate", buddy.getCreationDate());
		if (buddy.getModificationDate() != null)
			values.put("modificationDate", buddy.getModificationDate());
		if (buddy.getIsOfficial() != null)
			values.put("isOfficial", buddy.getIsOfficial());

		db.insert("buddy", null, values);
	}
	
	public void updateBuddy(Buddy buddy, SQLiteDatabase db) {
		
		Log.print("updateBuddy : " + buddy.getPhone() + " / cn : " + buddy.getCn());
		
		// A null or empty cn skips the update entirely, since cn is the only value in the WHERE
		// clause.
		if (TextUtils.isEmpty(buddy.getCn()) == false) {

			// Each field below is added only when TextUtils.isEmpty is false, so an update can
			// change a column but never clear it to an empty string or NULL; columns left out keep
			// their stored values.
			ContentValues values = new ContentValues();
			values.put("cn", buddy.getCn());

			if (TextUtils.isEmpty(buddy.getNickName()) == false) { // null 체크 및 빈공간 체크
				values.put("nickName", buddy.getNickName());
			}
			if (TextUtils.isEmpty(buddy.getProfileImageUrl()) == false) {
				values.put("profileImageUrl", buddy.getProfileImageUrl());
			}
			if (TextUtils.isEmpty(buddy.getIntroduce()) == false) {
				values.put("introduce", buddy.getIntroduce());
			}
			if (TextUtils.isEmpty(buddy.getPhone()) == false) {
				values.put("phone", buddy.getPhone());
			}
			if (TextUtils.isEmpty(buddy.getIsFriend()) == false) {
				values.put("isFriend", buddy.getIsFriend());
			}
			if (TextUtils.isEmpty(buddy.getIsBlock()) == false) {
				values.put("isBlock", buddy.getIsBlock());
			}
			if (TextUtils.isEmpty(buddy.getIsDeletion()) == false) {
				values.put("isDeletion", buddy.getIsDeletion());
			}
			if (TextUtils.isEmpty(buddy.getPhoneName()) == false) {
				values.put("phoneName", buddy.getPhoneName());
			}
			if (TextUtils.isEmpty(buddy.getThumbnailImageUrl()) == false) {
				values.put("thumbnailImageUrl", buddy.getThumbnailImageUrl());
			}
			if (TextUtils.isEmpty(buddy.getCreationDate()) == false) {
				values.put("creationDate", buddy.getCreationDate());
			}
			if (TextUtils.isEmpty(buddy.getModificationDate()) == false) {
				values.put("modificationDate", buddy.getModificationDate());
			}
			if (TextUtils.isEmpty(buddy.getIsOfficial()) == false) {
				values.put("isOfficial", buddy.getIsOfficial());
			}
			
			Log.print("buddy > cn : " + values.get("cn") + " / mobile : " + values.get("phone"));
			db.update("buddy", values, "cn=?", new String[] { buddy.getCn() });
		}
	}
	
	public void deleteBuddy( String cn ) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		String deleteQuery = "DELETE FROM buddy WHERE cn=?";
		// Removes one buddy row by cn; moveToFirst runs the statement as in deleteImageChat.
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, new String[] { String.valueOf(cn) });
		cursor.moveToFirst();
		cursor.close();
	}
	
	public void deleteBuddy( ) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		String deleteQuery = "DELETE FROM buddy";
		// This overload without a cn empties the whole buddy table.
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
		cursor.moveToFirst();
		cursor.close();
	}
	
	public boolean isBuddy(String cn) {
		boolean result = false;
		// True when the row for cn has isFriend exactly 'Y'; an unknown cn or a NULL flag gives
		// false.
		String selectQuery = "SELECT cn FROM buddy WHERE cn=? AND isFriend='Y'";
		
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());
		
		Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(cn) });
		
		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							result = true;

						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return result;
	}

	public boolean isBlockBuddy(String cn) {
		boolean result = false;
		// True when the row for cn has isBlock exactly 'Y'; an unknown cn gives false.
		String selectQuery = "SELECT cn FROM buddy WHERE cn=? AND isBlock='Y'";

		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(cn) });

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							result = true;

						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return result;
	}

	public boolean isDeletionBuddy(String cn) {
		boolean result = false;
		// True when the row for cn has isDeletion exactly 'Y'; an unknown cn gives false.
		String selectQuery = "SELECT cn FROM buddy WHERE cn=? AND isDeletion='Y'";

		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(cn) });

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							result = true;

						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return result;
	}
	
	public int getBuddyCount() {
		// A NULL in any of the three flags fails its equality test, so buddies inserted without
		// these fields are not counted. getBuddyList filters on the same three conditions but also
		// skips rows without a nickname, so the two numbers can differ.
		String selectQuery = "SELECT count(id) FROM buddy WHERE isFriend='Y' AND isDeletion='N' AND isBlock='N'";

		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		int result = 0;
		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							result = cursor.getInt(0);

						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();

		return result;
	}
	
	/**
	 * Group
	 */
	public void addGroup(GroupObj group) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		ContentValues values = new ContentValues();
		values.put("groupSeq", group.getGroupSeq());
		values.put("name", group.getName());
		// groupTable keeps one row per groupSeq written through this method; an existing groupSeq
		// goes to updateGroup.
		String selectQuery = "SELECT groupSeq FROM groupTable WHERE groupSeq='" + group.getGroupSeq() + "'";
		boolean isExistGroup = false;
		Cursor cursor = writableDatabase.rawQuery(selectQuery, null);
		if (cursor != null) {
			if (writableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							isExistGroup = true;
						} while (cursor.moveToNext());
					}
				}
			}
			cursor.close();
		}
		if (false == isExistGroup)
			insertGroup(group, writableDatabase);
		else
			updateGroup(group, writableDatabase);
	}

	public void insertGroup(GroupObj group, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("groupSeq", group.getGroupSeq());
		values.put("name", group.getName());
		// joinCount is written here and by updateGroup.
		values.put("joinCount", group.getJoinCount());

		db.insert("groupTable", null, values);
	}
	
	public void updateGroup(GroupObj group, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("groupSeq", group.getGroupSeq());
		values.put("name", group.getName());
		values.put("joinCount", group.getJoinCount());
		db.update("groupTable", values, "groupSeq='" + group.getGroupSeq() + "'", null);		
	}

	public boolean addChat(Chat chatObj) {
		boolean result = false;
		// getChatData(groupSeq, talkSeq) returns a Chat whose talkSeq is -1 when no row exists;
		// any other value means the line is stored already, and the call returns false without
		// writing.
		Chat chatTestObj = getChatData(chatObj.getGroupSeq(), chatObj.getTalkSeq());
		if( -1 != chatTestObj.getTalkSeq() )
			return false;
		
		ContentValues values = new ContentValues();

		values.put("groupSeq", chatObj.getGroupSeq());
		values.put("talkSeq", chatObj.getTalkSeq());
		values.put("delFlag", chatObj.getDelFlag());
		values.put("cn", chatObj.getCn());
		values.put("date", chatObj.getDate());
		values.put("kind", chatObj.getKind());
		values.put("description", chatObj.getDescription());

		// An exception from insert is printed and reported as false, and the image row below is
		// then not written.
		try {
			writableDatabase.insert("chat", null, values);
		} catch( Exception e ) {
			e.printStackTrace();
			return result;
		}

		// Kind "2" marks an image message whose description wraps its parts between [#[ and ]#],
		// separated by |. For "[#[a.jpg|orig.jpg|thumb.jpg]#]" the markers are removed, the split
		// gives a.jpg, orig.jpg and thumb.jpg, and these become fileName, originalImage and
		// thumbnailImage. getKind must be non-null here.
		if( true == chatObj.getKind().equals("2") ) {
			String contentString = chatObj.getDescription().replace("[#[", "");
			contentString = contentString.replace("]#]", "");
			
			// split takes a regular expression, so the pipe is escaped. The description needs at
			// least three parts, or reading index 2 throws ArrayIndexOutOfBoundsException.
			String[] contentArray = contentString.split("\\|");
						
			ImageChatObj imageChatObj = new ImageChatObj();
			imageChatObj.setGroupSeq(chatObj.getGroupSeq());
			imageChatObj.setFileName(contentArray[0]);
			imageChatObj.setThumbnailImage(contentArray[2]);
			imageChatObj.setOriginalImage(contentArray[1]);
			imageChatObj.setCreationDate(chatObj.getDate());
			imageChatObj.setSenderCn(chatObj.getCn());
			imageChatObj.setTalkSeq(chatObj.getTalkSeq());
						
			// addImageChat inserts or updates by groupSeq and talkSeq, so storing the same image
			// line again rewrites its image row.
			addImageChat(imageChatObj);
		}
		
		result = true;
		
		return result;
	}

	/**
	 * Copies the seven chat fields into intent extras under the same names as the chat columns and
	 * returns the same Intent so calls can be chained.
	 */
	private Intent addExtraChatData( Intent intent, ChatObj chatObj ) {
		intent.putExtra("groupSeq", chatObj.getGroupSeq());
		intent.putExtra("talkSeq", chatObj.getTalkSeq());
		intent.putExtra("delFlag", chatObj.getDelFlag());
		intent.putExtra("cn", chatObj.getCn());
		intent.putExtra("date", chatObj.getDate());
		intent.putExtra("kind", chatObj.getKind());
		intent.putExtra("description", chatObj.getDescription());
		return intent;
	}
	
	/**
	 * groupSeq and talkSeq are always written and equal the WHERE values; the other fields
	 * overwrite the row only when non-null. The result is true whenever update does not throw,
	 * even if no row matched.
	 */
	public boolean updateChat(Chat chatObj) {
		boolean result = false;
		ContentValues values = new ContentValues();

		values.put("groupSeq", chatObj.getGroupSeq());
		values.put("talkSeq", chatObj.getTalkSeq());

		if (chatObj.getDelFlag() != null)
			values.put("delFlag", chatObj.getDelFlag());
		if (chatObj.getCn() != null)
			values.put("cn", chatObj.getCn());
		if (chatObj.getDate() != null)
			values.put("date", chatObj.getDate());
		if (chatObj.getKind() != null)
			values.put("kind", chatObj.getKind());
		if (chatObj.getDescription() != null)
			values.put("description", chatObj.getDescription());

		try {
			writableDatabase.update("chat", values, "groupSeq='" + chatObj.getGroupSeq() + "' AND talkSeq='" + chatObj.getTalkSeq() + "'", null);
			result = true;
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return result;
	}

	// 모든 친구 목록을 가져옴
	public List<Buddy> getBuddyList() {
		List<Buddy> buddyList = new ArrayList<Buddy>();

		// Friends that are neither blocked nor deleted; rows with NULL in any of these flags are
		// left out.
		String selectQuery = "SELECT  * FROM buddy WHERE isFriend='Y' AND isBlock='N' AND isDeletion='N'";

		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());
		
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);

		// Rows with a null or empty nickname are skipped; the rest are tagged as kind 4.
		if (cursor.moveToFirst()) {
			do {
				Buddy buddy = new Buddy();

				buddy.setNickName(cursor.getString(2));

				if (buddy.getNickName() != null && buddy.getNickName().length() > 0) {
					buddy.setCn(cursor.getString(1));
					buddy.setNickName(cursor.getString(2));
					buddy.setProfileImageUrl(cursor.getString(3));
					buddy.setIntroduce(cursor.getString(4));
					buddy.setPhone(cursor.getString(5));
					buddy.setIsFriend(cursor.getString(6));
					buddy.setIsBlock(cursor.getString(7));
					buddy.setIsDeletion(cursor.getString(8));
					buddy.setPhoneName(cursor.getString(9));
					buddy.setThumbnailImageUrl(cursor.getString(10));
					buddy.setCreationDate(cursor.getString(11));
					buddy.setModificationDate(cursor.getString(12));
					buddy.setIsOfficial(cursor.getString(13));
					buddy.setItemKind(4);

					buddyList.add(buddy);
				}
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return buddyList;
	}

	// 차단한 친구 목록 가져옴
	public List<Buddy> getBlockBuddyList() {
		List<Buddy> buddyList = new ArrayList<Buddy>();

		// Blocked buddies whatever their other flags, with no nickname filter and no itemKind set.
		String selectQuery = "SELECT  * FROM buddy WHERE isBlock='Y'";

		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							Buddy buddy = new Buddy();

							buddy.setCn(cursor.getString(1));
							buddy.setNickName(cursor.getString(2));
							buddy.setProfileImageUrl(cursor.getString(3));
							buddy.setIntroduce(cursor.getString(4));
							buddy.setPhone(cursor.getString(5));
							buddy.setIsFriend(cursor.getString(6));
							buddy.setIsBlock(cursor.getString(7));
							buddy.setIsDeletion(cursor.getString(8));
							buddy.setPhoneName(cursor.getString(9));
							buddy.setThumbnailImageUrl(cursor.getString(10));
							buddy.setCreationDate(cursor.getString(11));
							buddy.setModificationDate(cursor.getString(12));
							buddy.setIsOfficial(cursor.getString(13));

							buddyList.add(buddy);
						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();

		return buddyList;
	}

	// 친구 정보 가져옴
	public Buddy getBuddy(String cn) {
		// Starts from a fresh Buddy, so an unknown cn returns an unfilled object rather than null.
		Buddy buddy = new Buddy();
		String selectQuery = "SELECT  * FROM buddy WHERE cn=?";

		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(cn) });

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {

							buddy.setCn(cursor.getString(1));
							buddy.setNickName(cursor.getString(2));
							buddy.setProfileImageUrl(cursor.getString(3));
							buddy.setIntroduce(cursor.getString(4));
							buddy.setPhone(cursor.getString(5));
							buddy.setIsFriend(cursor.getString(6));
							buddy.setIsBlock(cursor.getString(7));
							buddy.setIsDeletion(cursor.getString(8));
							buddy.setPhoneName(cursor.getString(9));
							buddy.setThumbnailImageUrl(cursor.getString(10));
							buddy.setCreationDate(cursor.getString(11));
							buddy.setModificationDate(cursor.getString(12));
							buddy.setIsOfficial(cursor.getString(13));

						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();

		return buddy;
	}
	
	public List<Buddy> getOfficialBuddy() {
		List<Buddy> buddyList = new ArrayList<Buddy>();
		// Every buddy with isOfficial 'Y', including rows that are not friends or are blocked.
		String selectQuery = "SELECT  * FROM buddy WHERE isOfficial='Y'";

		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							Buddy buddyObj = new Buddy();

							buddyObj.setCn(cursor.getString(1));
							buddyObj.setNickName(cursor.getString(2));
							buddyObj.setProfileImageUrl(cursor.getString(3));
							buddyObj.setIntroduce(cursor.getString(4));
							buddyObj.setPhone(cursor.getString(5));
							buddyObj.setIsFriend(cursor.getString(6));
							buddyObj.setIsBlock(cursor.getString(7));
							buddyObj.setIsDeletion(cursor.getString(8));
							buddyObj.setPhoneName(cursor.getString(9));
							buddyObj.setThumbnailImageUrl(cursor.getString(10));
							buddyObj.setCreationDate(cursor.getString(11));
							buddyObj.setModificationDate(cursor.getString(12));
							buddyObj.setIsOfficial(cursor.getString(13));

							buddyList.add(buddyObj);
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return buddyList;
	}
	
	public BuddyObj getBuddyByNickName(String nickName) {
		BuddyObj buddyObj = new BuddyObj();
		// Several buddies can share a nickname; the loop leaves the fields of the last row read,
		// and an unmatched name returns an unfilled BuddyObj.
		String selectQuery = "SELECT  * FROM buddy WHERE nickName=?";

		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(nickName) });

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {

							// BuddyObj carries the row id from column 0, which the Buddy readers
							// leave out; one field with no column in the buddy table is set to
							// null.
							buddyObj.setId(cursor.getLong(0));
							buddyObj.setCn(cursor.getString(1));
							buddyObj.setNickName(cursor.getString(2));
							buddyObj.setProfileImageUrl(cursor.getString(3));
							buddyObj.setIntroduce(cursor.getString(4));
							buddyObj.setPhone(cursor.getString(5));
							buddyObj.setIsFriend(cursor.getString(6));
							buddyObj.setIsBlock(cursor.getString(7));
							buddyObj.setIsDeletion(cursor.getString(8));
							buddyObj.setPhoneName(cursor.getString(9));
							buddyObj.setFacebookName(null);
							buddyObj.setThumbnailImageUrl(cursor.getString(10));
							buddyObj.setCreationDate(cursor.getString(11));
							buddyObj.setModificationDate(cursor.getString(12));
							buddyObj.setIsOfficial(cursor.getString(13));

						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return buddyObj;
	}
	
	public BuddyObj getBlockBuddy(String cn) {
		BuddyObj buddyObj = new BuddyObj();
		// Returns the buddy only if it is blocked; otherwise the BuddyObj comes back unfilled.
		String selectQuery = "SELECT  * FROM buddy WHERE isBlock='Y' AND cn=?";

		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(cn) });

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							buddyObj.setId(cursor.getLong(0));
							buddyObj.setCn(cursor.getString(1));
							buddyObj.setNickName(cursor.getString(2));
							buddyObj.setProfileImageUrl(cursor.getString(3));
							buddyObj.setIntroduce(cursor.getString(4));
							buddyObj.setPhone(cursor.getString(5));
							buddyObj.setIsFriend(cursor.getString(6));
							buddyObj.setIsBlock(cursor.getString(7));
							buddyObj.setIsDeletion(cursor.getString(8));
							buddyObj.setPhoneName(cursor.getString(9));
							buddyObj.setFacebookName(null);
							buddyObj.setThumbnailImageUrl(cursor.getString(10));
							buddyObj.setCreationDate(cursor.getString(11));
							buddyObj.setModificationDate(cursor.getString(12));
							buddyObj.setIsOfficial(cursor.getString(13));
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return buddyObj;
	}
	
	public BuddyObj getDeletionBuddy(String cn) {
		BuddyObj buddyObj = new BuddyObj();
		// Returns the buddy only if it is marked deleted; otherwise the BuddyObj comes back
		// unfilled.
		String selectQuery = "SELECT  * FROM buddy WHERE isDeletion='Y' AND cn=?";

		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[] { String.valueOf(cn) });

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							buddyObj.setId(cursor.getLong(0));
							buddyObj.setCn(cursor.getString(1));
							buddyObj.setNickName(cursor.getString(2));
							buddyObj.setProfileImageUrl(cursor.getString(3));
							buddyObj.setIntroduce(cursor.getString(4));
							buddyObj.setPhone(cursor.getString(5));
							buddyObj.setIsFriend(cursor.getString(6));
							buddyObj.setIsBlock(cursor.getString(7));
							buddyObj.setIsDeletion(cursor.getString(8));
							buddyObj.setPhoneName(cursor.getString(9));
							buddyObj.setFacebookName(null);
							buddyObj.setThumbnailImageUrl(cursor.getString(10));
							buddyObj.setCreationDate(cursor.getString(11));
							buddyObj.setModificationDate(cursor.getString(12));
							buddyObj.setIsOfficial(cursor.getString(13));
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return buddyObj;
	}
	
	public List<Buddy> getDeletionBuddyList() {
		List<Buddy> buddyList = new ArrayList<Buddy>();
		// Every buddy with isDeletion 'Y', with no itemKind set.
		String selectQuery = "SELECT * FROM buddy WHERE isDeletion='Y'";

		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							Buddy buddy = new Buddy();

							buddy.setCn(cursor.getString(1));
							buddy.setNickName(cursor.getString(2));
							buddy.setProfileImageUrl(cursor.getString(3));
							buddy.setIntroduce(cursor.getString(4));
							buddy.setPhone(cursor.getString(5));
							buddy.setIsFriend(cursor.getString(6));
							buddy.setIsBlock(cursor.getString(7));
							buddy.setIsDeletion(cursor.getString(8));
							buddy.setPhoneName(cursor.getString(9));
							buddy.setThumbnailImageUrl(cursor.getString(10));
							buddy.setCreationDate(cursor.getString(11));
							buddy.setModificationDate(cursor.getString(12));
							buddy.setIsOfficial(cursor.getString(13));

							buddyList.add(buddy);
						} while (cursor.moveToNext());
					}
				}
			}
		}

		cursor.close();

		return buddyList;
	}
	
	public List<GroupObj> getFixedGroups() {
		// Returns every row of groupTable with id, groupSeq, name and joinCount; the query has no
		// filter.
		String selectQuery = "SELECT  * FROM groupTable";

		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		List<GroupObj> fixedGroupList = new ArrayList<GroupObj>();

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							GroupObj group = new GroupObj();
							group.setId(cursor.getLong(0));
							group.setGroupSeq(cursor.getLong(1));
							group.setName(cursor.getString(2));
							group.setJoinCount(cursor.getInt(3));

							fixedGroupList.add(group);
						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();

		return fixedGroupList;
	}
	
	public void deleteFixedGroups( long groupSeq ) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		
		// Removes the groupTable row for one groupSeq.
		String deleteQuery = "DELETE FROM groupTable WHERE groupSeq='" + groupSeq+"'";
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
		cursor.moveToFirst();
		cursor.close();
	}
	
	public void deleteAllFixedGroups() {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		
		// Empties groupTable.
		String deleteQuery = "DELETE FROM groupTable";
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
		cursor.moveToFirst();
		cursor.close();
	}
	
	/**
	 * 채팅 내용 관련
	 */
	public List<Chat> getChatData(long seq) {
		// DISTINCT over the seven data columns, with id left out, collapses lines that are equal
		// in every column; rows come in ascending talkSeq order. Here talkSeq is at index 0,
		// unlike in the SELECT * reader.
		String selectQuery = "SELECT DISTINCT talkSeq, groupSeq, cn, delFlag, date, kind, description FROM chat WHERE groupSeq=" + seq + " ORDER BY talkSeq";
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		List<Chat> chatList = new ArrayList<Chat>();

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							Chat chat = new Chat();
							
							chat.setTalkSeq(cursor.getLong(0));
							chat.setGroupSeq(cursor.getLong(1));
							chat.setCn(cursor.getString(2));
							chat.setDelFlag(cursor.getString(3));
							chat.setDate(cursor.getString(4));
							chat.setKind(cursor.getString(5));
							chat.setDescription(cursor.getString(6));
							
							chatList.add(chat);
						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();

		return chatList;
	}
	
	public List<Chat> getReverseChatData(long seq) {
		// The newest 30 lines of the group, largest talkSeq first.
		String selectQuery = "SELECT DISTINCT talkSeq, groupSeq, cn, delFlag, date, kind, description FROM chat WHERE groupSeq=" + seq + " ORDER BY talkSeq DESC LIMIT 30";
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		List<Chat> chatList = new ArrayList<Chat>();

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							Chat chat = new Chat();
							
							chat.setTalkSeq(cursor.getLong(0));
							chat.setGroupSeq(cursor.getLong(1));
							chat.setCn(cursor.getString(2));
							chat.setDelFlag(cursor.getString(3));
							chat.setDate(cursor.getString(4));
							chat.setKind(cursor.getString(5));
							chat.setDescription(cursor.getString(6));
							
							chatList.add(chat);
						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();

		return chatList;
	}
	
	public List<Chat> getReverseChatData(long seq, long talkSeq) {
		// Pages backward: passing the smallest talkSeq of the previous page returns up to 30 lines
		// just below it. If the first page held talkSeq 100 down to 71, passing 71 returns 70 down
		// to 41.
		String selectQuery = "SELECT DISTINCT talkSeq, groupSeq, cn, delFlag, date, kind, description FROM chat WHERE groupSeq=" + seq + " AND talkSeq<" + talkSeq + " ORDER BY talkSeq DESC LIMIT 30";
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		List<Chat> chatList = new ArrayList<Chat>();

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							Chat chat = new Chat();
							
							chat.setTalkSeq(cursor.getLong(0));
							chat.setGroupSeq(cursor.getLong(1));
							chat.setCn(cursor.getString(2));
							chat.setDelFlag(cursor.getString(3));
							chat.setDate(cursor.getString(4));
							chat.setKind(cursor.getString(5));
							chat.setDescription(cursor.getString(6));
							
							chatList.add(chat);
						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();

		return chatList;
	}
	
	public List<ChatObj> getChatData(long seq, int preChachedCount) {
		String selectQuery = "SELECT DISTINCT talkSeq, groupSeq, cn, delFlag, date, kind, description FROM chat WHERE groupSeq="
					+ seq + " ORDER BY talkSeq desc ";
		while (readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());
		// Counts rows added so the loop can stop once preChachedCount of them are in the list.
		int checkFlag = 0;
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		List<ChatObj> chatList = new ArrayList<ChatObj>();

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							ChatObj chat = new ChatObj();
							chat.setTalkSeq(cursor.getLong(0));
							chat.setGroupSeq(cursor.getLong(1));
							chat.setCn(cursor.getString(2));
							chat.setDelFlag(cursor.getString(3));
							chat.setDate(cursor.getString(4));
							chat.setKind(cursor.getString(5));
							chat.setDescription(cursor.getString(6));
							// ++checkFlag < preChachedCount is tested before moveToNext, so the
							// cursor is not advanced once enough rows are added: a count of 3
							// returns the three highest talkSeq lines. The first row is added
							// before any test, so a count of 0 or less still returns one line when
							// the group has chats.
							chatList.add(chat);
						} while (++checkFlag < preChachedCount && cursor.moveToNext());
					}
				}
			}
		}
		cursor.close();
		return chatList;
	}

	public Chat getChatData(long groupSeq, long talkSeq) {
		// Unlike the DISTINCT readers this uses SELECT *, so groupSeq is at index 1 and talkSeq at
		// 2.
		String selectQuery = "SELECT * FROM chat WHERE groupSeq=" + groupSeq + " AND talkSeq=" + talkSeq;
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		Chat chatObj = new Chat();

		// addChat depends on the else branch below; a found row overwrites talkSeq with the stored
		// value, and if several rows match, the last one read fills the object.
		if (cursor != null && readableDatabase.isOpen() && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					chatObj.setGroupSeq(cursor.getLong(1));
					chatObj.setTalkSeq(cursor.getLong(2));
					chatObj.setCn(cursor.getString(3));
					chatObj.setDelFlag(cursor.getString(4));
					chatObj.setDate(cursor.getString(5));
					chatObj.setKind(cursor.getString(6));
					chatObj.setDescription(cursor.getString(7));
				} while (cursor.moveToNext());
			}
		} else {
			// -1 marks a chat that is not stored yet
			chatObj.setTalkSeq(-1);
		}
		
		cursor.close();

		return chatObj;
	}
	
	public Map<Long, Long> getChatDataLastTalkSeqs(List<Long> groupSeqList) {
		Map<Long, Long> rsList = new HashMap<Long, Long>();
		StringBuilder builder = new StringBuilder();
		// DISTINCT with GROUP BY yields one row per group, pairing groupSeq with its highest
		// talkSeq.
		builder.append("SELECT").append(" DISTINCT ").append("groupSeq , MAX(talkSeq)");
		builder.append(" FROM ").append("chat");
		builder.append(" WHERE ");
		
		// Joins the groups with OR: for [5, 9] the query becomes SELECT DISTINCT groupSeq ,
		// MAX(talkSeq) FROM chat WHERE groupSeq = 5 OR groupSeq = 9 GROUP BY groupSeq ORDER BY
		// talkSeq. The list needs at least one entry for the WHERE clause to have a condition.
		for (int i= 0 ; i < groupSeqList.size(); i++) {
			if (i >= 1 && i < groupSeqList.size())
				builder.append(" OR ");
			builder.append("groupSeq").append(" = ").append(groupSeqList.get(i));
		}
		builder.append(" GROUP BY ").append("groupSeq");
		builder.append(" ORDER BY ").append("talkSeq");
		
		String selectQuery = builder.toString();
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());
		
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		
		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							long groupSeq = cursor.getLong(0);
							long talkSeq = cursor.getLong(1);
							// One entry per group that has chat rows; a requested group with no
							// rows is absent from the map rather than mapped to a default.
							rsList.put(groupSeq, talkSeq);
						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();
		
		return rsList;
	}
	
	// 마지막 채팅 내용 가져옴(참여중인 그룹)
	public long getChatDataLastTalkSeq(long seq) {
		// The -1 default stays only if the cursor has no row. MAX returns one row even for a group
		// with no chats, holding NULL, and the method then returns what getLong yields for NULL.
		String selectQuery = "SELECT  MAX(talkSeq) FROM chat WHERE groupSeq=" + seq + " ORDER BY talkSeq";
		while(readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads());

		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		long result = -1;

		if (cursor != null) {
			if (readableDatabase.isOpen()) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							result = cursor.getLong(0);
						} while (cursor.moveToNext());
					}
				}
			}
		}
		
		cursor.close();

		return result;
	}
	
	// 참여중인 그룹내의 채팅 내용 삭제
	public void deleteChatData(long seq) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		// Deletes every chat line of one group; its image rows and summary row are removed by
		// deleteImageChat and deleteMessage.
		String deleteQuery = "DELETE FROM chat WHERE groupSeq='" + seq + "'";
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
		cursor.moveToFirst();
		cursor.close();
	}
	
	// 공식계정 채팅 + 메시지 관련 데이터 붙은 Table 내용 삭제
	public void deleteOfficialChatData( String accountCode ) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		// Clears the account from both notice tables; the chat table is not touched here. Each
		// delete runs when its cursor is moved, as in deleteImageChat.
		String deleteNoticeQuery = "DELETE FROM officialNoticesTable WHERE accountCode=?";
		Cursor cursor = writableDatabase.rawQuery(deleteNoticeQuery, new String[] { String.valueOf(accountCode) });
		cursor.moveToFirst();
		cursor.close();

		String deleteLastNoticeQuery = "DELETE FROM lastOfficialNoticeTable WHERE accountCode=?";
		Cursor lastNoticeCursor = writableDatabase.rawQuery(deleteLastNoticeQuery, new String[] { String.valueOf(accountCode) });
		lastNoticeCursor.moveToFirst();
		lastNoticeCursor.close();
	}
	
	// 참여중인 그룹내의 특정 채팅 내용 삭제
	public void deleteChatData(long seq, long talkSeq) {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		// Deletes the single chat line identified by groupSeq and talkSeq; the matching imageChat
		// row, if any, stays.
		String deleteQuery = "DELETE FROM chat WHERE groupSeq='" + seq + "' and talkSeq='"
				+ talkSeq + "'";
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
		cursor.moveToFirst();
		cursor.close();
	}
	
	// 채팅 내용 전체 삭제
	public void deleteAllChatData() {
		while(writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads());
		// Empties the chat table for every group.
		String deleteQuery = "DELETE FROM chat";
		Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
		cursor.moveToFirst();
		cursor.close();
	}
}
