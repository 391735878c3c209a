/*
 * Persists app settings and cached user profile values as key/value pairs in one private
 * SharedPreferences file through static save/load pairs. Every method first calls
 * createPreference, which opens the file once and keeps it in a static field that all later calls
 * share. Save methods do nothing and load methods return a fixed fallback when the Context is
 * null. Otherwise writes go through an Editor and commit, and reads supply a default for absent
 * keys. A save and its load are tied together only by the key string they both use, so renaming
 * the key on one side leaves the stored value unread.
 */
package com.zalvovan.ema.data.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PreferenceManager {

	/**
	 * Name of the shared preferences file; every read and write goes through the file opened with
	 * this name, so changing it makes previously stored values unreachable.
	 */
	public static final String SETTING_FILENAME 				= "emaDataManger";

	/**
	 * Opened lazily by createPreference and then reused for the life of the process; null until
	 * the first call with a non-null Context.
	 */
	private static SharedPreferences preference;

	/**
	 * Only the first Context that arrives is used to open the file; later calls see a non-null
	 * field and return at once, so passing a different Context afterwards changes nothing.
	 */
	public static void createPreference(Context context) {
		if (preference == null) {
			preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}
	
	public static void saveIsPhoneBookSync(Context context, String userID, boolean isAllowSync){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			// The raw userID string is the key, with no prefix, so each user gets a separate flag
			// in the same file as the fixed keys below.
			editor.putBoolean(userID, isAllowSync);
			// commit writes synchronously on the calling thread before returning, so a load made
			// right after sees the new value.
			editor.commit();
		}
	}
	
	public static boolean loadIsPhoneBookSync(Context context, String userID){
		boolean result = false;
		if(context != null) {
			createPreference(context);
			// Returns false both when the Context is null and when nothing was stored for this
			// userID.
			result = preference.getBoolean(userID, false);
		}
		return result;
	}
	
	public static void saveIsPhoneBookSyncAsked(Context context, boolean isAllowSync){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			editor.putBoolean("IS_PHONE_BOOK_ASKED", isAllowSync);
			editor.commit();
		}
	}
	
	public static boolean loadIsPhoneBookSyncAsked(Context context){
		boolean result = false;
		if(context != null) {
			createPreference(context);
			result = preference.getBoolean("IS_PHONE_BOOK_ASKED", false);
		}
		return result;
	}
	
	
	public static void saveIsAppFirstOpen(Context context, boolean isCreateIcon){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			// The argument is stored under IS_APP_FIRST_OPEN; loadIsAppFirstOpen returns false
			// until some value has been saved.
			editor.putBoolean("IS_APP_FIRST_OPEN", isCreateIcon);
			editor.commit();
		}
	}
	
	public static boolean loadIsAppFirstOpen(Context context){
		boolean result = false;
		if(context != null) {
			createPreference(context);
			result = preference.getBoolean("IS_APP_FIRST_OPEN", false);
		}
		return result;
	}

	public static void saveIsPushEnable(Context context, boolean isAllowPush){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			editor.putBoolean("IS_PUSH_ENABLE", isAllowPush);
			editor.commit();
		}
	}
	
	/**
	 * Reads IS_PUSH_ENABLE, the key saveIsPushEnable writes. Unlike the other flag loaders, an
	 * absent key yields true, while a null Context still yields false; the sound, vibrate and
	 * popup loaders below follow the same rule.
	 */
	public static boolean loadIsPushAllow(Context context){
		boolean result = false;
		if(context == null) {
			result = false;
		}else {
			createPreference(context);
			result = preference.getBoolean("IS_PUSH_ENABLE", true);
		}
		
		return result;
	}
	
	public static void saveIsEnablePushSound(Context context, boolean isAllowPush){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			editor.putBoolean("IS_PUSH_ENABLE_SOUND", isAllowPush);
			editor.commit();
		}
	}
	
	public static boolean loadIsEnablePushSound(Context context){
		boolean result = false;
		if(context == null) {
			result = false;
		}else {
			createPreference(context);
			result = preference.getBoolean("IS_PUSH_ENABLE_SOUND", true);
		}
		
		return result;
	}
	
	public static void saveIsEnablePushVibe(Context context, boolean isAllowPush){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			editor.putBoolean("IS_PUSH_ENABLE_VIBE", isAllowPush);
			editor.commit();
		}
	}
	
	public static boolean loadIsEnablePushVibe(Context context){
		boolean result = false;
		if(context == null) {
			result = false;
		}else {
			createPreference(context);
			result = preference.getBoolean("IS_PUSH_ENABLE_VIBE", true);
		}
		
		return result;
	}
	
	public static void saveIsEnablePushPopup(Context context, boolean isAllowPush){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			editor.putBoolean("IS_PUSH_ENABLE_POPUP", isAllowPush);
			editor.commit();
		}
	}
	
	public static boolean loadIsEnablePushPopup(Context context){
		boolean result = false;
		if(context == null) {
			result = false;
		}else {
			createPreference(context);
			result = preference.getBoolean("IS_PUSH_ENABLE_POPUP", true);
		}
		
		return result;
	}
	
	public static void savePushSound(Context context, String pushSound){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			editor.putString("PUSH_NAME", pushSound);
			editor.commit();
		}
	}
	
	public static String loadPushSound(Context context){
		// Fallback name returned when the Context is null; it is also passed as the getString
		// default, so it comes back when no sound has been saved.
		String result = "zalvovan";
		if(context != null) {
			createPreference(context);
			result = preference.getString("PUSH_NAME", result);
		}
		
		return result;
	}
	
	/**
	 * Merges the given accounts into one comma-separated string stored under NOTICE_ACCOUNTS_ plus
	 * headerNoticeText, so each header keeps its own string. A null Context, a null list or an
	 * empty list writes nothing.
	 */
	public static void saveNoticeAccounts(Context context, String headerNoticeText, List<String> accounts){
		if(context != null && accounts != null && accounts.size() > 0) {
			createPreference(context);
			String noticeAccounts = preference.getString("NOTICE_ACCOUNTS_" + headerNoticeText, null);
						
			if(noticeAccounts == null) {
				// First save for this header: the accounts are joined in list order with commas,
				// e.g. [x, y] becomes x,y.
				StringBuffer noticeText = new StringBuffer();
				for(String ac : accounts){
					if(noticeText.length() > 0)
						noticeText.append(",");
					noticeText.append(ac);
				}

				Editor editor 	= preference.edit();
				editor.putString("NOTICE_ACCOUNTS_" + headerNoticeText, noticeText.toString());
				editor.commit();
			}else {
				// The existing string is kept as the prefix and new accounts are appended after
				// it. Wrapping both sides in commas makes the match whole-entry: with x,y stored,
				// adding [y, z] skips y, appends z and stores x,y,z, and an account named xy would
				// not count as already stored.
				StringBuffer noticeText = new StringBuffer();
				noticeText.append(noticeAccounts);
				for(String ac : accounts){
					// An account is appended only if the stored string does not already hold it
					// as a whole entry. Duplicates within the new list are checked only against the old
					// stored string.
					if(!("," + noticeAccounts + ",").contains("," + ac + ",")) {
						if(noticeText.length() > 0)
							noticeText.append(",");
						noticeText.append(ac);
					}
				}
					
				
				Editor editor 	= preference.edit();
				editor.putString("NOTICE_ACCOUNTS_" + headerNoticeText, noticeText.toString());
				editor.commit();
				
			}

		}
	}
	
	/**
	 * Returns the stored comma-joined accounts for this header, or null if none were saved or the
	 * Context is null; splitting the string back into entries is left to the caller.
	 */
	public static String loadNoticeAccounts(Context context, String headerNoticeText){
		String result = null;
		if(context != null) {
			createPreference(context);
			result = preference.getString("NOTICE_ACCOUNTS_" + headerNoticeText, null);
		}
		
		return result;
	}
	
	public static void saveShownNewStickerDate(Context context, String newStickerType){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			// Today's date in the default time zone, formatted as eight digits of year, month and
			// day; a new formatter is built on each call.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			Date systemDate = new Date();
			String systemTime = sdf.format(systemDate);
			// The key is the sticker type followed by _NEW_STICKER_DATE, so each type keeps its
			// own last-shown date and a new save overwrites the previous one.
			editor.putString(newStickerType + "_NEW_STICKER_DATE", systemTime);
			editor.commit();
		}
	}
	
	public static String loadShownNewStickerDate(Context context,  String newStickerType){
		String result = null;
		if(context != null) {
			createPreference(context);
			// null means no date was ever saved for this type or the Context is null.
			result = preference.getString(newStickerType + "_NEW_STICKER_DATE", null);
		}
		
		return result;
	}
	
	
	public static void saveWebSocketServerUrl(Context context, String webSocketServerUrl){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			// The URL and the cookie live under separate keys, serverUrl and cookie, so each save
			// replaces only its own value.
			editor.putString("serverUrl", webSocketServerUrl);
			editor.commit();
		}
	}	
	
	public static void saveWebSocketCookie(Context context, String value){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			editor.putString("cookie", value);
			editor.commit();
		}
	}
	
	public static String loadWebSocketServerUrl(Context context){
  		String value =  null;
  		if(context != null) {
  			createPreference(context);
  			// Both web socket loaders return null, not an empty string, when the key is absent or
  			// the Context is null.
  			value = preference.getString("serverUrl", null);
  		}
  		
  		return value;
  	}
	
	public static String loadWebSocketCookie(Context context){
  		String value =  null;
  		if(context != null) {
  			createPreference(context);
  			value = preference.getString("cookie", null);
  		}
  		
  		return value;
  	}
	
	public static void saveOranizationDate(Context context, String orgDate){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			editor.putString("ORGANIZATION_DATE", orgDate);
			editor.commit();
		}
	}
	
  	/**
  	 * This and the user-profile loaders below return an empty string both for a null Context and
  	 * for a key that was never saved, so callers cannot tell the two apart.
  	 */
  	public static String loadOrganizationDate(Context context){
  		String value =  "";
  		if(context == null) {
  			value = "";
  		}else {
  			createPreference(context);
  			value = preference.getString("ORGANIZATION_DATE", "");
  		}
  		
  		return value;
  	}
  	
  	public static void saveOrganizationHashCode(Context context, String code){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			editor.putString("ORGANIZATION_HASHCODE", code);
			editor.commit();
		}
	}
	
	public static String loadOranizationHashCode(Context context){
  		String value =  "";
  		if(context == null) {
  			value = "";
  		}else {
  			createPreference(context);
  			value = preference.getString("ORGANIZATION_HASHCODE", "");
  		}
  		
  		return value;
  	}
	
  	public static void saveUserNickname(Context context, String nickName){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			editor.putString("user_nickname", nickName);
			editor.commit();
		}
	}
	
	public static String loadUserNickname(Context context){
  		String value =  "";
  		if(context == null) {
  			value = "";
  		}else {
  			createPreference(context);
  			value = preference.getString("user_nickname", "");
  		}
  		
  		return value;
  	}
	
	public static void saveUserIntroduce(Context context, String introText){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			editor.putString("user_introduce", introText);
			editor.commit();
		}
	}
	
	public static String loadUserIntroduce(Context context){
  		String value =  "";
  		if(context == null) {
  			value = "";
  		}else {
  			createPreference(context);
  			value = preference.getString("user_introduce", "");
  		}
  		
  		return value;
  	}
	
	public static void saveUserProfileImage(Context context, String imageUrl){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			editor.putString("user_thumbnail", imageUrl);
			editor.commit();
		}
	}
	
  	public static String loadUserProfileImage(Context context){
  		String value =  "";
  		if(context == null) {
  			value = "";
  		}else {
  			createPreference(context);
  			value = preference.getString("user_thumbnail", "");
  		}
  		
  		return value;
  	}
  	
  	public static void saveUserEmail(Context context, String email){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			editor.putString("user_email", email);
			editor.commit();
		}
	}
  	
  	public static String loadUserEmail(Context context){
  		String value =  "";
  		if(context == null) {
  			value = "";
  		}else {
  			createPreference(context);
  			value = preference.getString("user_email", "");
  		}
  		
  		return value;
  	}
  	
  	public static void saveUserPhoneNumber(Context context, String phoneNumber){
		if(context != null) {
			createPreference(context);
			Editor editor 	= preference.edit();
			editor.putString("user_phone", phoneNumber);
			editor.commit();
		}
	}
  	
  	public static String loadUserPhoneNumber(Context context){
  		String value =  "";
  		if(context == null) {
  			value = "";
  		}else {
  			createPreference(context);
  			value = preference.getString("user_phone", "");
  		}
  		
  		return value;
  	}
	
}
