/*
 * Builds and reads the Android Intents that open the app's web, customer-service, chat,
 * official-chat and profile screens. Each make method creates an explicit Intent for one activity,
 * stores a numeric mode under the "flag" key plus screen-specific extras under the string keys
 * declared below, and sets FLAG_ACTIVITY_NEW_TASK. The parse methods read those extras back into
 * the nested holder classes, so a key renamed on one side must be renamed on the other.
 * showEmployeeInfo runs the whole path: it looks up the stored buddy for an employee, turns its
 * state into Y/N flags, builds the employee intent and starts it.
 */
package com.zalvovan.ema.data.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvovan.ema.buddy.EmployeeInfoActivity;
import com.zalvovan.ema.buddy.InfoActivity;
import com.zalvovan.ema.buddy.OfficialBuddyInfoActivity;
import com.zalvovan.ema.chat.ChatActivity;
import com.zalvovan.ema.chat.OfficialChatActivity;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.web.CustomerServiceActivity;
import com.zalvovan.ema.web.WebViewActivity;

public class IntentManager {

	/**
	 * Extra key for the numeric mode. The receiving activity tells the modes apart by this int,
	 * and the numbers repeat between groups (0x01 is a game, a chat opened from a buddy, or a
	 * buddy profile), so a value only has meaning together with the target activity.
	 */
	public static final String INTENT_FLAG = "flag";

	/**
	 * Modes for WebViewActivity and CustomerServiceActivity; the game and common-web intents go to
	 * the same activity and are told apart only by this value.
	 */
	public static final int INTENT_FLAG_GAME = 0x01;
	public static final int INTENT_FLAG_GAME_EVENT = 0x02;
	public static final int INTENT_FLAG_CUSTOMER = 0x03;	
	public static final int INTENT_FLAG_COMMON_WEB = 0x04;
	
	public static final String GAME_INTENT_GAME_CODE = "gameCode";
	public static final String GAME_INTENT_GAME_NAME = "gameName";
	public static final String GAME_INTENT_FULL_URL = "fullUrl";
	
	/**
	 * Key strings may repeat between groups, as "gameCode" does here and in the game group; two
	 * extras with the same string overwrite each other if put on one Intent.
	 */
	public static final String CUSTOMER_SERVICE_GAME_CDOE = "gameCode";
	public static final String CUSTOMER_SERVICE_TITLE = "title";
	public static final String CUSTOMER_SERVICE_URL = "customerServiceUrl";
	
	public static final String COMMON_WEB_TITLE = "gameCode";
	public static final String COMMON_WEB_URL = "customerServiceUrl";

	/**
	 * Chat modes written by the two chat builders and set again by the matching parsers, so
	 * ChatActivity can choose which parser applies.
	 */
	public static final int INTENT_FLAG_CHAT_FROM_BUDDY = 0x01;
	public static final int INTENT_FLAG_CHAT_FROM_MESSAGE = 0x02;

	public static final String CHAT_GROUP_SEQ = "groupSeq";
	public static final String CHAT_ROOM_NAME = "name";
	public static final String CHAT_ROOM_FIXED_FLAG = "fixedGroup";
	public static final String CHAT_ROOM_UPDATED_GROUP_NAME_FLAG = "updatedGroupNameFlag";
	public static final String CHAT_TALK_SEQ = "talkSeq";
	public static final String CHAT_TALK_NO_READ_COUNT = "noReadCount";
	public static final String CHAT_TALK_JOIN_COUNT = "joinCount";
	public static final String CHAT_PUSH_FLAG = "pushFlag";
	
	/**
	 * All three member keys share the same string value.
	 */
	public static final String CHAT_MEMBERS_CN = "memberCn";
	public static final String CHAT_MEMBERS_NICKNAME = "memberCn";
	public static final String CHAT_MEMBERS_PROFILEIMAGE = "memberCn";
	
	/**
	 * Profile modes; the buddy and group modes both target InfoActivity, so this flag is what
	 * separates a person's profile from a group's.
	 */
	public static final int INTENT_FLAG_INFO_BUDDY = 0x01;
	public static final int INTENT_FLAG_INFO_GROUP = 0x02;
	public static final int INTENT_FLAG_INFO_EMPLOYEE = 0x03;
	
	/**
	 * Profile extra keys shared by the buddy, employee and group builders and both profile
	 * parsers; the phone, email, company and department keys are written only by the employee
	 * builder.
	 */
	public static final String BUDDY_INFO_GROUP_SEQ = "groupSeq";
	public static final String BUDDY_INFO_IS_GROUP = "isGroup";
	public static final String BUDDY_INFO_NICKNAME = "name";
	public static final String BUDDY_INFO_CN = "cn";
	public static final String BUDDY_INFO_STATUS_MESSAGE = "statusMessage";
	public static final String BUDDY_INFO_PROFILEIMAGE = "profileImage";
	public static final String BUDDY_INFO_THUMBNAILIMAGE = "thumbnailImage";
	public static final String BUDDY_INFO_IS_FRIEND = "isFriend";
	public static final String BUDDY_INFO_IS_BLOCK = "isBlock";
	public static final String BUDDY_INFO_COMPANY_NAME = "companyName";
	public static final String BUDDY_INFO_DEPT_NAME = "deptName";
	public static final String BUDDY_INFO_IS_CHATROOM = "isChatRoom";
	public static final String BUDDY_INFO_OFFICE_PHONE = "officePhone";
	public static final String BUDDY_INFO_CELL_PHONE = "cellPhone";
	public static final String BUDDY_INFO_EMAIL = "email";
	
	/**
	 * Official chat keys reuse "name" and "thumbnailImage" from the other groups, which is
	 * harmless because these extras go only to OfficialChatActivity.
	 */
	public static final String OFFICIAL_CHAT_ROOM_NAME = "name";
	public static final String OFFICIAL_CHAT_ROOM_ACCOUNT_CODE = "accountCode";
	public static final String OFFICIAL_CHAT_ROOM_PROFILE_IMAGE = "thumbnailImage";
	
	/**
	 * Game mode of WebViewActivity. setFlags replaces any earlier flags with NEW_TASK, which is
	 * also what lets a non-Activity Context start the result.
	 */
	public static Intent makeGameIntent(Context context, String gameCode, String gameName, String fullUrl){
		
		Intent intent = new Intent(context,WebViewActivity.class);
		intent.putExtra(INTENT_FLAG, INTENT_FLAG_GAME);
		
		intent.putExtra(GAME_INTENT_GAME_CODE, gameCode);
		intent.putExtra(GAME_INTENT_GAME_NAME, gameName);
		intent.putExtra(GAME_INTENT_FULL_URL, fullUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return intent;
		
	}
	
	/**
	 * Common-web mode of WebViewActivity; gameName is passed on as the page title and no game code
	 * is stored.
	 */
	public static Intent makeWebViewIntent(Context context, String gameName, String fullUrl){
		
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(INTENT_FLAG, INTENT_FLAG_COMMON_WEB);
		intent.putExtra(COMMON_WEB_TITLE, gameName);
		intent.putExtra(COMMON_WEB_URL, fullUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;	
		
	}
	
	/**
	 * Same three values as the game intent, but sent to CustomerServiceActivity with the customer
	 * mode flag.
	 */
	public static Intent makeCustomerServiceIntent(Context context, String gameCode, String gameName, String fullUrl){
		
		Intent intent = new Intent(context, CustomerServiceActivity.class);
		intent.putExtra(INTENT_FLAG, INTENT_FLAG_CUSTOMER);
		
		intent.putExtra(CUSTOMER_SERVICE_GAME_CDOE, gameCode);
		intent.putExtra(CUSTOMER_SERVICE_TITLE, gameName);
		intent.putExtra(CUSTOMER_SERVICE_URL, fullUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return intent;
		
	}
	
	/**
	 * Opens a chat from the buddy list with only the group sequence, room name and fixed-group
	 * flag; read back by parseChatIntentFromBuddy, which tolerates a missing name or fixed flag.
	 */
	public static Intent makeChatIntentFromBuddy(Context context, long groupSeq, String roomName, String fixedGroup){
		
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra(INTENT_FLAG, INTENT_FLAG_CHAT_FROM_BUDDY);
		
		intent.putExtra(CHAT_GROUP_SEQ, groupSeq);
		intent.putExtra(CHAT_ROOM_NAME, roomName);
		intent.putExtra(CHAT_ROOM_FIXED_FLAG, fixedGroup);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return intent;
		
	}
	
	/**
	 * Opens a chat from the message list with the full room state; parseChatIntentFromMessage
	 * reads every extra written here and expects the fixed-group flag to be present.
	 */
	public static Intent makeChatIntentFromMessage(Context context, long groupSeq, long talkSeq, String roomName, 
			String fixedGroup, int noReadCount, int joinCount, String pushFlag, String updatedGroupNameFlag){
		
		Intent intent = new Intent(context, ChatActivity.class);		
		intent.putExtra(INTENT_FLAG, INTENT_FLAG_CHAT_FROM_MESSAGE);
		
		intent.putExtra(CHAT_GROUP_SEQ, groupSeq);
		intent.putExtra(CHAT_TALK_SEQ, talkSeq);
		intent.putExtra(CHAT_ROOM_NAME, roomName);
		intent.putExtra(CHAT_ROOM_FIXED_FLAG, fixedGroup);
		intent.putExtra(CHAT_TALK_NO_READ_COUNT, noReadCount);
		intent.putExtra(CHAT_TALK_JOIN_COUNT, joinCount);
		intent.putExtra(CHAT_PUSH_FLAG, pushFlag);
		intent.putExtra(CHAT_ROOM_UPDATED_GROUP_NAME_FLAG, updatedGroupNameFlag);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return intent;
	}
	
	/**
	 * Writes no INTENT_FLAG, unlike the other builders, because OfficialChatActivity has only one
	 * entry mode here; parseOfficialChatIntent reads the name and account code back.
	 */
	public static Intent makeOfficialChatIntent(Context context, String chatName, String accountCode, String profileImage) {
		
		Intent official_chat_intent = new Intent(context, OfficialChatActivity.class);
		official_chat_intent.putExtra(OFFICIAL_CHAT_ROOM_NAME, chatName);
		official_chat_intent.putExtra(OFFICIAL_CHAT_ROOM_ACCOUNT_CODE, accountCode);
		official_chat_intent.putExtra(OFFICIAL_CHAT_ROOM_PROFILE_IMAGE, profileImage);
		official_chat_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return official_chat_intent;
	}
	
	/**
	 * Employee profile intent. buddyFlag and blockFlag are "Y"/other strings turned into booleans,
	 * so they must be non-null: equals is called on them directly and a null would throw
	 * NullPointerException. Any value other than exactly "Y", such as "y" or "N", gives false.
	 */
	public static Intent makeEmployeeInfoIntent(Context context, String nickname, boolean isGroup, String profileImage,
			String thumbnaiImage, String cn, String buddyFlag, String blockFlag, String statusMessage,
			String tel, String phone, String email, String companyName, String deptName, boolean isChatRoom){
		
		Intent intent = new Intent(context, EmployeeInfoActivity.class);
		intent.putExtra(INTENT_FLAG, INTENT_FLAG_INFO_EMPLOYEE);
		
		intent.putExtra(BUDDY_INFO_CN, cn);
		intent.putExtra(BUDDY_INFO_NICKNAME, nickname);
		intent.putExtra(BUDDY_INFO_STATUS_MESSAGE, statusMessage);
		intent.putExtra(BUDDY_INFO_PROFILEIMAGE, profileImage);
		intent.putExtra(BUDDY_INFO_THUMBNAILIMAGE, thumbnaiImage);
		// Stored as a boolean rather than the raw string so parseBuddyInfoIntent and
		// parseEmployeeInfoIntent can read it with getBooleanExtra.
		if(buddyFlag.equals("Y")) intent.putExtra(BUDDY_INFO_IS_FRIEND, true);
		else intent.putExtra(BUDDY_INFO_IS_FRIEND, false);
		if(blockFlag.equals("Y")) intent.putExtra(BUDDY_INFO_IS_BLOCK, true);
		else intent.putExtra(BUDDY_INFO_IS_BLOCK, false);
		intent.putExtra(BUDDY_INFO_IS_GROUP, isGroup);
		intent.putExtra(BUDDY_INFO_OFFICE_PHONE, tel);
		intent.putExtra(BUDDY_INFO_CELL_PHONE, phone);
		intent.putExtra(BUDDY_INFO_EMAIL, email);
		intent.putExtra(BUDDY_INFO_COMPANY_NAME, companyName);
		intent.putExtra(BUDDY_INFO_DEPT_NAME, deptName);
		intent.putExtra(BUDDY_INFO_IS_CHATROOM, isChatRoom);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return intent;		
		
	}
	
	/**
	 * Buddy profile for InfoActivity with only the common profile fields; no chat-room extra is
	 * written, so parseBuddyInfoIntent reports isChatRoom as false.
	 */
	public static Intent makeBuddyInfoIntent(Context context, String nickname, boolean isGroup, String profileImage,
			String thumbnaiImage, String cn, String buddyFlag, String blockFlag, String statusMessage){
		
		Intent intent = new Intent(context, InfoActivity.class);
		intent.putExtra(INTENT_FLAG, INTENT_FLAG_INFO_BUDDY);
		
		intent.putExtra(BUDDY_INFO_CN, cn);
		intent.putExtra(BUDDY_INFO_NICKNAME, nickname);
		intent.putExtra(BUDDY_INFO_STATUS_MESSAGE, statusMessage);
		intent.putExtra(BUDDY_INFO_PROFILEIMAGE, profileImage);
		intent.putExtra(BUDDY_INFO_THUMBNAILIMAGE, thumbnaiImage);
		if(buddyFlag.equals("Y")) intent.putExtra(BUDDY_INFO_IS_FRIEND, true);
		else intent.putExtra(BUDDY_INFO_IS_FRIEND, false);
		if(blockFlag.equals("Y")) intent.putExtra(BUDDY_INFO_IS_BLOCK, true);
		else intent.putExtra(BUDDY_INFO_IS_BLOCK, false);
		intent.putExtra(BUDDY_INFO_IS_GROUP, isGroup);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return intent;
	}

	/**
	 * Buddy profile opened from inside a chat. A buddy counts as a friend only when buddyFlag is
	 * "Y" and deleteYn is not "Y": buddyFlag "Y" with deleteYn "Y" gives false, buddyFlag "Y" with
	 * deleteYn "N" gives true, and deleteYn is not read at all when buddyFlag is not "Y", so it
	 * may be null in that case.
	 */
	public static Intent makeBuddyInfoIntentFromChat(Context context, String nickname, boolean isGroup, String profileImage,
			String thumbnaiImage, String cn, String buddyFlag, String blockFlag, String deleteYn, String statusMessage){

		Intent intent = new Intent(context, InfoActivity.class);
		intent.putExtra(INTENT_FLAG, INTENT_FLAG_INFO_BUDDY);

		intent.putExtra(BUDDY_INFO_CN, cn);
		intent.putExtra(BUDDY_INFO_NICKNAME, nickname);
		intent.putExtra(BUDDY_INFO_STATUS_MESSAGE, statusMessage);
		intent.putExtra(BUDDY_INFO_PROFILEIMAGE, profileImage);
		intent.putExtra(BUDDY_INFO_THUMBNAILIMAGE, thumbnaiImage);
		if(buddyFlag.equals("Y")){
			if(deleteYn.equals("Y")){
				intent.putExtra(BUDDY_INFO_IS_FRIEND, false);
			}
			else{
				intent.putExtra(BUDDY_INFO_IS_FRIEND, true);
			}
		}
		else intent.putExtra(BUDDY_INFO_IS_FRIEND, false);
		if(blockFlag.equals("Y")) intent.putExtra(BUDDY_INFO_IS_BLOCK, true);
		else intent.putExtra(BUDDY_INFO_IS_BLOCK, false);
		intent.putExtra(BUDDY_INFO_IS_GROUP, isGroup);
		// Always true here, which is how InfoActivity can tell this entry point apart from
		// makeBuddyInfoIntent, since both use the same buddy mode flag.
		intent.putExtra(BUDDY_INFO_IS_CHATROOM, true);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return intent;
	}
	
	/**
	 * Same extras and mode flag as makeBuddyInfoIntent, but targets OfficialBuddyInfoActivity.
	 */
	public static Intent makeOfficialBuddyInfoIntent(Context context, String nickname, boolean isGroup, String profileImage,
			String thumbnaiImage, String cn, String buddyFlag, String blockFlag, String statusMessage){
		
		Intent intent = new Intent(context, OfficialBuddyInfoActivity.class);
		intent.putExtra(INTENT_FLAG, INTENT_FLAG_INFO_BUDDY);
		
		intent.putExtra(BUDDY_INFO_CN, cn);
		intent.putExtra(BUDDY_INFO_NICKNAME, nickname);
		intent.putExtra(BUDDY_INFO_STATUS_MESSAGE, statusMessage);
		intent.putExtra(BUDDY_INFO_PROFILEIMAGE, profileImage);
		intent.putExtra(BUDDY_INFO_THUMBNAILIMAGE, thumbnaiImage);
		if(buddyFlag.equals("Y")) intent.putExtra(BUDDY_INFO_IS_FRIEND, true);
		else intent.putExtra(BUDDY_INFO_IS_FRIEND, false);
		if(blockFlag.equals("Y")) intent.putExtra(BUDDY_INFO_IS_BLOCK, true);
		else intent.putExtra(BUDDY_INFO_IS_BLOCK, false);
		intent.putExtra(BUDDY_INFO_IS_GROUP, isGroup);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return intent;
	}
	
	/**
	 * Group profile for InfoActivity with the group mode flag. Only the name, the group flag and
	 * the group sequence are written, so parseBuddyInfoIntent would return a null cn and false
	 * friend, block and chat-room flags, and it does not read the group sequence.
	 */
	public static Intent makeGroupInfoIntent(Context context, String nickname, boolean isGroup, long groupSeq){
		
		Intent intent = new Intent(context, InfoActivity.class);
		intent.putExtra(INTENT_FLAG, INTENT_FLAG_INFO_GROUP);
		
		intent.putExtra(BUDDY_INFO_NICKNAME, nickname);
		intent.putExtra(BUDDY_INFO_IS_GROUP, isGroup);
		intent.putExtra(BUDDY_INFO_GROUP_SEQ, groupSeq);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return intent;
	}
	
	/**
	 * Parser for intents from makeChatIntentFromBuddy. Talk sequence, counts and push fields are
	 * not carried by that builder, so they keep their defaults of 0 and null.
	 */
	public static ChatIntentObj parseChatIntentFromBuddy(Intent intent){
		
		ChatIntentObj obj = new ChatIntentObj();
		// Logs every extra of the incoming intent before any field is read.
		Log.printIntentData(intent);
		
		obj.setIntentFlag(INTENT_FLAG_CHAT_FROM_BUDDY);
		// A missing group sequence comes back as 0, so 0 can't be told apart from an absent value.
		obj.setGroupSeq(intent.getLongExtra(CHAT_GROUP_SEQ, 0));
		
		// hasExtra is checked first so a missing flag falls to "N"; any stored value other than
		// exactly "Y" is normalised to "N" as well.
		if(intent.hasExtra(CHAT_ROOM_FIXED_FLAG) && intent.getStringExtra(CHAT_ROOM_FIXED_FLAG).equals("Y")){
			obj.setFixedGroupFlag("Y");
		}else{	
			obj.setFixedGroupFlag("N");
		}
		
		// Name is left null when the extra is absent rather than set to an empty string.
		if(intent.hasExtra(CHAT_ROOM_NAME)) obj.setName(intent.getStringExtra(CHAT_ROOM_NAME));
		
		return obj;
	}
	
	/**
	 * Parser for intents from makeChatIntentFromMessage; unlike the buddy parser it does not check
	 * hasExtra, so the fixed-group extra must be present or equals on the null result throws.
	 */
	public static ChatIntentObj parseChatIntentFromMessage(Intent intent){
		
		ChatIntentObj obj = new ChatIntentObj();
		
		obj.setIntentFlag(INTENT_FLAG_CHAT_FROM_MESSAGE);
		obj.setGroupSeq(intent.getLongExtra(CHAT_GROUP_SEQ, 0));
		
		if(intent.getStringExtra(CHAT_ROOM_FIXED_FLAG).equals("Y")){
			obj.setFixedGroupFlag("Y");
		}else{	
			obj.setFixedGroupFlag("N");
		}
		
		obj.setName(intent.getStringExtra(CHAT_ROOM_NAME));
		// Numeric fields default to 0 when absent; pushFlag and updatedGroupNameFlag stay null
		// when absent.
		obj.setTalkSeq(intent.getLongExtra(CHAT_TALK_SEQ, 0));
		obj.setNoReadCount(intent.getIntExtra(CHAT_TALK_NO_READ_COUNT, 0));
		obj.setJoinCount(intent.getIntExtra(CHAT_TALK_JOIN_COUNT, 0));
		obj.setUpdatedGroupNameFlag(intent.getStringExtra(CHAT_ROOM_UPDATED_GROUP_NAME_FLAG));
		obj.setPushFlag(intent.getStringExtra(CHAT_PUSH_FLAG));
		
		return obj;
	}

	public static OfficialChatIntentObj parseOfficialChatIntent(Intent intent){
		
		OfficialChatIntentObj obj = new OfficialChatIntentObj();
		
		obj.setAccountCode(intent.getStringExtra(OFFICIAL_CHAT_ROOM_ACCOUNT_CODE));
		obj.setName(intent.getStringExtra(OFFICIAL_CHAT_ROOM_NAME));
		
		return obj; 
	}
	
	/**
	 * Reads the shared profile extras; each missing boolean extra defaults to false and each
	 * missing string to null, so it accepts intents from any of the buddy or group builders.
	 */
	public static BuddyInfoIntentObj parseBuddyInfoIntent(Intent intent){
		
		BuddyInfoIntentObj obj = new BuddyInfoIntentObj();
		
		obj.setCn(intent.getStringExtra(BUDDY_INFO_CN));
		obj.setName(intent.getStringExtra(BUDDY_INFO_NICKNAME));
		obj.setStatusMessage(intent.getStringExtra(BUDDY_INFO_STATUS_MESSAGE));
		obj.setProfileImage(intent.getStringExtra(BUDDY_INFO_PROFILEIMAGE));
		obj.setThumbnaiImage(intent.getStringExtra(BUDDY_INFO_THUMBNAILIMAGE));
		obj.setIsGroup(intent.getBooleanExtra(BUDDY_INFO_IS_GROUP, false));
		obj.setIsBlock(intent.getBooleanExtra(BUDDY_INFO_IS_BLOCK, false));
		obj.setIsFriend(intent.getBooleanExtra(BUDDY_INFO_IS_FRIEND, false));
		obj.setIsChatRoom(intent.getBooleanExtra(BUDDY_INFO_IS_CHATROOM, false));

		return obj;
	}
	
	/**
	 * Reads every key written by makeEmployeeInfoIntent. The returned object is also a
	 * BuddyInfoIntentObj, so code written for buddy profiles can read its common fields.
	 */
	public static EmployeeInfoIntentObj parseEmployeeInfoIntent(Intent intent){
		
		EmployeeInfoIntentObj obj = new EmployeeInfoIntentObj();
		
		obj.setCn(intent.getStringExtra(BUDDY_INFO_CN));
		obj.setName(intent.getStringExtra(BUDDY_INFO_NICKNAME));
		obj.setStatusMessage(intent.getStringExtra(BUDDY_INFO_STATUS_MESSAGE));
		obj.setProfileImage(intent.getStringExtra(BUDDY_INFO_PROFILEIMAGE));
		obj.setThumbnaiImage(intent.getStringExtra(BUDDY_INFO_THUMBNAILIMAGE));
		obj.setIsGroup(intent.getBooleanExtra(BUDDY_INFO_IS_GROUP, false));
		obj.setIsBlock(intent.getBooleanExtra(BUDDY_INFO_IS_BLOCK, false));
		obj.setIsFriend(intent.getBooleanExtra(BUDDY_INFO_IS_FRIEND, false));
		obj.setOfficePhone(intent.getStringExtra(BUDDY_INFO_OFFICE_PHONE));
		obj.setCellPhone(intent.getStringExtra(BUDDY_INFO_CELL_PHONE));
		obj.setEmail(intent.getStringExtra(BUDDY_INFO_EMAIL));
		obj.setCompanyName(intent.getStringExtra(BUDDY_INFO_COMPANY_NAME));
		obj.setDeptName(intent.getStringExtra(BUDDY_INFO_DEPT_NAME));
		obj.setIsChatRoom(intent.getBooleanExtra(BUDDY_INFO_IS_CHATROOM, false));
		
		return obj;
	}

	/**
	 * Holder filled by the two chat parsers; intentFlag records which parser produced it, matching
	 * INTENT_FLAG_CHAT_FROM_BUDDY or INTENT_FLAG_CHAT_FROM_MESSAGE.
	 */
	public static class ChatIntentObj{
		private int intentFlag;
		private long groupSeq;
		private String name;
		/**
		 * After parsing this is always "Y" or "N", never null.
		 */
		private String fixedGroupFlag;
		private long talkSeq;
		private int noReadCount;
		private int joinCount;
		private String pushFlag;
		private String updatedGroupNameFlag;
		
		private String memberCNList;
		private String memberNicknameList;
		private String memberProfileImageList;
		
		public int getIntentFlag() {
			return intentFlag;
		}
		public void setIntentFlag(int intentFlag) {
			this.intentFlag = intentFlag;
		}
		public long getGroupSeq() {
			return groupSeq;
		}
		public void setGroupSeq(long groupSeq) {
			this.groupSeq = groupSeq;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getFixedGroupFlag() {
			return fixedGroupFlag;
		}
		public void setFixedGroupFlag(String fixedGroupFlag) {
			this.fixedGroupFlag = fixedGroupFlag;
		}
		public long getTalkSeq() {
			return talkSeq;
		}
		public void setTalkSeq(long talkSeq) {
			this.talkSeq = talkSeq;
		}
		public int getNoReadCount() {
			return noReadCount;
		}
		public void setNoReadCount(int noReadCount) {
			this.noReadCount = noReadCount;
		}
		public int getJoinCount() {
			return joinCount;
		}
		public void setJoinCount(int joinCount) {
			this.joinCount = joinCount;
		}
		public String getPushFlag() {
			return pushFlag;
		}
		public void setPushFlag(String pushFlag) {
			this.pushFlag = pushFlag;
		}
		public String getUpdatedGroupNameFlag() {
			return updatedGroupNameFlag;
		}
		public void setUpdatedGroupNameFlag(String updatedGroupNameFlag) {
			this.updatedGroupNameFlag = updatedGroupNameFlag;
		}
		public String getMemberCNList() {
			return memberCNList;
		}
		public void setMemberCNList(String memberCNList) {
			this.memberCNList = memberCNList;
		}
		public String getMemberNicknameList() {
			return memberNicknameList;
		}
		public void setMemberNicknameList(String memberNicknameList) {
			this.memberNicknameList = memberNicknameList;
		}
		public String getMemberProfileImageList() {
			return memberProfileImageList;
		}
		public void setMemberProfileImageList(String memberProfileImageList) {
			this.memberProfileImageList = memberProfileImageList;
		}
		
	}
	/**
	 * Holder for the official chat fields filled by parseOfficialChatIntent.
	 */
	public static class OfficialChatIntentObj{
				
		private String name;	
		private String accountCode;

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}

		public String getAccountCode() {
			return accountCode;
		}
		public void setAccountCode(String accountCode) {
			this.accountCode = accountCode;
		}
	}
	/**
	 * Holder for a buddy or group profile; booleans default to false, which is also what the
	 * parsers store when an extra is missing.
	 */
	public static class BuddyInfoIntentObj{
		private String cn;
		private String name;
		private String statusMessage;
		private String profileImage;
		private String thumbnaiImage;
		private boolean isGroup;
		private boolean isFriend;
		private boolean isBlock;
		private boolean isChatRoom = false;
		
		public String getCn() {
			return cn;
		}
		public void setCn(String cn) {
			this.cn = cn;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getStatusMessage() {
			return statusMessage;
		}
		public void setStatusMessage(String statusMessage) {
			this.statusMessage = statusMessage;
		}
		public String getProfileImage() {
			return profileImage;
		}
		public void setProfileImage(String profileImage) {
			this.profileImage = profileImage;
		}
		public String getThumbnaiImage() {
			return thumbnaiImage;
		}
		public void setThumbnaiImage(String thumbnaiImage) {
			this.thumbnaiImage = thumbnaiImage;
		}
		public boolean getIsGroup() {
			return isGroup;
		}
		public void setIsGroup(boolean isGroup) {
			this.isGroup = isGroup;
		}
		public boolean getIsFriend() {
			return isFriend;
		}
		public void setIsFriend(boolean isFriend) {
			this.isFriend = isFriend;
		}
		public boolean getIsBlock() {
			return isBlock;
		}
		public void setIsBlock(boolean isBlock) {
			this.isBlock = isBlock;
		}
		public boolean getIsChatRoom() {
			return isChatRoom;
		}
		public void setIsChatRoom(boolean isChatRoom) {
			this.isChatRoom = isChatRoom;
		}
	}
	/**
	 * Adds the contact and organisation fields written only by makeEmployeeInfoIntent; the
	 * inherited fields are filled by the same parse call.
	 */
	public static class EmployeeInfoIntentObj extends BuddyInfoIntentObj {
		private String officePhone;
		private String cellPhone;
		private String email;
		private String companyName;
		private String deptName;
		
		public String getOfficePhone() {
			return officePhone;
		}
		public void setOfficePhone(String officePhone) {
			this.officePhone = officePhone;
		}
		public String getCellPhone() {
			return cellPhone;
		}
		public void setCellPhone(String cellPhone) {
			this.cellPhone = cellPhone;
		}
		public String getEmail() {
			return email;
		}
		public void setEmail(String email) {
			this.email = email;
		}
		public String getCompanyName() {
			return companyName;
		}
		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}
		public String getDeptName() {
			return deptName;
		}
		public void setDeptName(String deptName) {
			this.deptName = deptName;
		}
	}
	
	/**
	 * Opens the employee profile for an employee record and does nothing when info is null. The
	 * buddy row is looked up by the employee's user CN; if there is no row, both flags stay "N"
	 * and the status message is null.
	 */
	public static void showEmployeeInfo(Context context, EmployeeObj info, boolean isChatRoom) {
		if(info != null) {
		
			Buddy buddy = DBHelper.getInstance(context).getBuddy(info.getUserCn());
			
			String buddyFlag = "N";
			String blockFlag = "N";
			
			// TextUtils.isEmpty guards against a null or empty value before equals, so a buddy row
			// without the field still yields "N"; for example an isFriend of "" leaves buddyFlag
			// at "N".
			if(buddy != null && !TextUtils.isEmpty(buddy.getIsFriend()))
			{
				if(buddy.getIsFriend().equals("Y"))
					buddyFlag = "Y";
			}
			
			if(buddy != null && !TextUtils.isEmpty(buddy.getIsBlock()))
			{
				if(buddy.getIsBlock().equals("Y"))
					blockFlag = "Y";
			}
			
			// isGroup is passed as false because an employee record is a single person; the flags
			// are passed as "Y"/"N" strings because makeEmployeeInfoIntent converts them to
			// booleans itself.
			Intent i = makeEmployeeInfoIntent(context,  info.getUserName(), false, info.getProfileImage(), 
					info.getThumbnailImage(), info.getUserCn(), buddyFlag, blockFlag, buddy != null ? buddy.getIntroduce() : null,
					info.getUserOfficePhone(), info.getUserCellPhone(), info.getUserEmail(), info.getCompanyName(), info.getDeptName(),isChatRoom);
			// Started from whatever Context the caller passes; the NEW_TASK flag set by the
			// builder allows this from a non-Activity Context.
			context.startActivity(i);
		}
	}	
}
