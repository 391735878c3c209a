/*
 * Turns server JSON responses into the app's model objects and turns stored database rows into
 * list-row models. Games, event games, messages and buddies are parsed from response strings and
 * returned as lists or a map, while organization data is parsed and written straight to DBHelper.
 * Each produced row carries an item kind (1 message, 2 game, 4 buddy, 5 official buddy, 6 group)
 * that saveGames and, presumably, list adapters use to tell rows apart. Parse failures are caught
 * and printed, so callers get whatever was built before the failure rather than an exception. All
 * methods are static and keep no state between calls.
 */
package com.zalvovan.ema.data.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.db.model.GroupObj;
import com.zalvovan.ema.data.db.model.OfficialNoticeObj;
import com.zalvovan.ema.data.db.model.OrganizationObj;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.EventGameData;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.data.model.Message;
import com.zalvovan.ema.util.system.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.Session;
import net.zalvovan.m.community.data.talk.FixedGroup;
import net.zalvovan.m.community.data.talk.FixedGroupList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseManager {
	public static final String TAG = "ParseManager";
	
	/** 게임 출시일 정렬 Comparator */
	private static final Comparator<Game> gameLaunchDateComparator = new Comparator<Game>() {
		@Override
		public int compare(Game lhs, Game rhs) {
			int compareFlg = 1;
			
			if (lhs.getDispSort() == rhs.getDispSort()) {

				int leftDate = getNumberFromDate(lhs.getLaunchDate());
				int rightDate = getNumberFromDate(rhs.getLaunchDate());
				
				if (leftDate > rightDate) {
					compareFlg = -1;
				} else if (leftDate == rightDate) {
					compareFlg = 0;
				}
			} else {
				if (lhs.getDispSort() < rhs.getDispSort()) {
					compareFlg = -1;
				}
			}

			return compareFlg;
		}
	};

	/**
	 * Keeps only the first ten characters and drops the dashes to get a comparable integer, e.g.
	 * "2015-03-02 10:00" becomes "2015-03-02" and then 20150302. It assumes the string starts with
	 * a dash-separated date of that length.
	 */
	private static int getNumberFromDate(String lhs) {

		if (true == TextUtils.isEmpty(lhs)) {
			return Integer.MAX_VALUE;
		} else {
			String launchDate = lhs.substring(0, 10);
			String[] tmpArray = launchDate.split("-");
			StringBuilder dateBuilder = new StringBuilder();
			for (int i=0; i<tmpArray.length; i++) {
				dateBuilder.append(tmpArray[i]);
			}

			return Integer.parseInt(dateBuilder.toString());
		}
	}

	/** 카카오 게임 플래그 정렬 Comparator */
	private static final Comparator<Game> gameKakaoFlagComparator = new Comparator<Game>() {
		@Override
		public int compare(Game lhs, Game rhs) {
			int compareFlg = 0;

			if ((lhs.getKakaoGameFlag().equals("Y") && rhs.getKakaoGameFlag().equals("Y")) ||
					(lhs.getKakaoGameFlag().equals("N") && rhs.getKakaoGameFlag().equals("N"))) {
				compareFlg = 0;
			} else if (lhs.getKakaoGameFlag().equals("Y") && rhs.getKakaoGameFlag().equals("N")) {
				compareFlg = 1;
			} else if (lhs.getKakaoGameFlag().equals("N") && rhs.getKakaoGameFlag().equals("Y")) {
				compareFlg = -1;
			}

			return compareFlg;
		}
	};

	/**
	 * Reads only the first element of "list" and builds one game per entry of its "game" value,
	 * with item kind 2. A missing "list" returns an empty list at once, and an empty "list" throws
	 * inside the try and also yields an empty list.
	 */
	public static List<Game> parseGames(String resultData) {
		List<Game> gameList = new ArrayList<>();

		try {
			JSONObject item = new JSONObject(resultData);
			JSONArray curationList = item.optJSONArray("list");
			if (curationList == null) return gameList;
			JSONArray gameArray = new JSONArray();
			JSONObject curation = curationList.getJSONObject(0);
			
			//	하나의 객체만 넘어오면 array형태가 아니라 object 형태로 넘어오므로 분기 필요			
			Object tmp2 = curation.get("game");
			
			if (tmp2 instanceof JSONArray) {
				gameArray = curation.getJSONArray("game");
			} else {
				gameArray.put(curation.getJSONObject("game"));
			}

			int len = gameArray.length();

			for (int i = 0; i < len; i++) {

				JSONObject tmp = gameArray.getJSONObject(i);
				Game mobileGame = new Game();
				
				getGameData(mobileGame, tmp);
				setPackage(mobileGame, tmp);
				getInstallUrl(mobileGame, tmp);

				mobileGame.setItemKind(2);
				gameList.add(mobileGame);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		// The two sorts must run in this order: Collections.sort is stable, so the flag sort
		// groups "N" games before "Y" games while keeping the dispSort and date order from the
		// first sort inside each group.
		Collections.sort(gameList, gameLaunchDateComparator);
		Collections.sort(gameList, gameKakaoFlagComparator);
        
		return gameList;
	}
	
	/**
	 * Copies the plain fields; a missing string field becomes the empty string and a missing
	 * number becomes 0.
	 */
	private static void getGameData(Game mobileGame, JSONObject tmp) {
		
		int	gameSeq		   = tmp.optInt("gameSeq", 0);		
		String gameCode = tmp.optString("gameCd");
		String gameName = tmp.optString("gameName");
		String thumbnailUrl = tmp.optString("thumbnailUrl");
		String kakaoGameFlag = tmp.optString("kakaoGameFlag");
		String description = tmp.optString("description");
		String iconKindCode = tmp.optString("iconKindCd");
		String recommendFlag = tmp.optString("recommendFlag");
		int dispSort = tmp.optInt("dispSort", 0);
		String launchFlag = tmp.optString("launchFlag");
		String launchDate = tmp.optString("launchDate");

        mobileGame.setGameSeq(gameSeq);  
		mobileGame.setGameCode(gameCode);
		mobileGame.setGameName(gameName);
		mobileGame.setThumbnailUrl(thumbnailUrl);
		mobileGame.setKakaoGameFlag(kakaoGameFlag);
		mobileGame.setDescription(description);
		mobileGame.setIconKindCode(iconKindCode);
		mobileGame.setRecommendFlag(recommendFlag);
		mobileGame.setDispSort(dispSort);
		mobileGame.setLaunchFlag(launchFlag);
		mobileGame.setLaunchDate(launchDate);
	}
	
	/**
	 * Reads "gamePackage" as a string and parses it again as an object; if it cannot be parsed,
	 * the error is printed and the package name stays unset.
	 */
	private static void setPackage(Game mobileGame, JSONObject tmp) {

		if (!tmp.has("gamePackage")) return;

		try {			
			JSONObject gamePackage = new JSONObject(tmp.getString("gamePackage"));

			String googlePackage = gamePackage.optString("googlePackage");
			mobileGame.setGooglePackage(googlePackage);

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	
	/**
	 * Each store entry with a non-empty URL and type "googlePlayMobile" overwrites the install
	 * URL, so the last matching entry wins. A missing "appStoreUrl" or "appStoreType" throws and
	 * ends the loop, keeping any URL already set.
	 */
	private static void getInstallUrl(Game mobileGame, JSONObject tmp) {
		if (!tmp.has("appStore")) return;
				
		try {
			JSONArray appStore = tmp.getJSONArray("appStore");
			int len = appStore.length();
			
			for (int j = 0; j < len; j++) {
			
				JSONObject appUrlObj = appStore.getJSONObject(j);
				String GoogleUrl = appUrlObj.getString("appStoreUrl");

				if (!TextUtils.isEmpty(GoogleUrl)) {
					
					String storeType = appUrlObj.getString("appStoreType");
						
					if (storeType.equals("googlePlayMobile")) {
						mobileGame.setGoogleInstallUrl(GoogleUrl);
					} 
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
	}
	
	/**
	 * Stores only rows of item kind 2, the kind parseGames gives every game, and adds them one at
	 * a time through DBHelper.
	 */
	public static void saveGames(Context mContext, List<Game> gameList) {
        for (Game mobileGame : gameList) {

        	if (mobileGame.getItemKind() == 2) {
        		
        		DBHelper.getInstance(mContext).addGame(mobileGame);
        	}
        }
	}

	/**
	 * Follows the same object-or-array handling as parseGames but for "mobileCms" entries, and
	 * does no sorting. Unlike parseGames, a missing "list" throws and returns an empty list.
	 */
	public static List<EventGameData> parseEventGames(String resultData) {
		List<EventGameData> gameList = new ArrayList<>();

		try {

			JSONObject item = new JSONObject(resultData);
			JSONArray curationList = item.getJSONArray("list");

			JSONArray gameArray = new JSONArray();
			JSONObject curation = curationList.getJSONObject(0);

			Object tmp2 = curation.get("mobileCms");
			if (tmp2 instanceof JSONArray) {
				gameArray = curation.getJSONArray("mobileCms");
			} else {
				gameArray.put(curation.getJSONObject("mobileCms"));
			}

			int len = gameArray.length();          

			for (int i = 0; i < len; i++) {

				JSONObject tmp = gameArray.getJSONObject(i);
				
				int cmsSeq		   = tmp.optInt("cmsSeq");
				String gameCode    = tmp.optString("gameCd");
				String bannerUrl   = tmp.optString("img1Url");
				String regDatetime = tmp.optString("startDatetime");
				String isAlltarget = tmp.optString("columnCd2Cvalue");
				String targetList  = tmp.optString("etc1Note");
				
				EventGameData mobileGame = new EventGameData();
				mobileGame.setCmsSeq(cmsSeq);
				mobileGame.setGameCd(gameCode);
				mobileGame.setBannerUrl(bannerUrl);
				mobileGame.setRegDateTime(regDatetime);
				mobileGame.setIsAllTarget(isAlltarget);
				mobileGame.setTargetList(targetList);
				gameList.add(mobileGame);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return gameList;
	}

	/** 아래 Comparator 는 메시지를 생성일 내림차순으로 정렬한다. */
	private static final Comparator<Message> messageDateComparator = new Comparator<Message>() {
        @Override
        public int compare(Message lhs, Message rhs) {
			int result = 0;
			try {
				result = rhs.getCreationDate().compareTo(lhs.getCreationDate());
			} catch (NullPointerException e) {

			}
            return result;
        }
    };

	/**
	 * Builds one message of item kind 1 per entry in "groups". Missing fields fall back to
	 * optString/optInt defaults, so creation dates are never null here.
	 */
	public static List<Message> parseMessages(String resultData) {
		List<Message> msgList = new ArrayList<>();

		try {
			JSONObject item = new JSONObject(resultData);
			JSONArray groups = item.getJSONArray("groups");

			for (int i = 0; i < groups.length(); i++) {
				
				JSONObject obj = groups.getJSONObject(i);
				Message tmpMsg = new Message();
				tmpMsg.setGroupSeq(obj.optLong("groupSeq"));
				tmpMsg.setSenderCn(obj.optString("senderCn"));
				tmpMsg.setContent(obj.optString("content"));
				tmpMsg.setCreationDate(obj.optString("creationDate"));
				tmpMsg.setNoReadCount(obj.optInt("noReadCount"));
				tmpMsg.setGroupPushFlag(obj.optString("groupPushFlag"));
				tmpMsg.setJoinCount(obj.optInt("joinCount"));
				tmpMsg.setGroupName(obj.optString("groupName"));
				tmpMsg.setFixedGroupFlag(obj.optString("fixedGroupFlag"));
				tmpMsg.setTalkSeq(obj.optLong("talkSeq"));
				tmpMsg.setBuddyProfileImage(obj.optString("buddyProfileImage"));
				tmpMsg.setIsUpdatedGroupNameFlag(obj.optBoolean("updatedGroupNameFlag"));
				
				if (obj.has("users")) {
					JSONArray jsonArray = obj.getJSONArray("users");
					List<Message.JoinBuddy> joinBuddyList = new ArrayList<>();
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject buddy = jsonArray.getJSONObject(j);
						Message.JoinBuddy joinBuddy = new Message.JoinBuddy();

						Log.print("buddy : " + buddy.toString());

						joinBuddy.nickname = buddy.optString("nickname");
						joinBuddy.cn = buddy.optString("cn");
						joinBuddy.thumbnailImage = buddy.optString("thumbnailImage");
						Log.print("joinBuddy.thumbnailImage : " + buddy.optString("thumbnailImage"));
						joinBuddyList.add(joinBuddy);

					}
					// The three joined strings stay aligned by position: each user adds exactly
					// one value, with "NULL" in place of an empty one, and a comma after every
					// value. Two users with cn "a" and an empty cn give "a,NULL,".
					StringBuilder nicknameBuilder = new StringBuilder();
					StringBuilder cnBuilder = new StringBuilder();
					StringBuilder thumbnailImgBuilder = new StringBuilder();

					for (Message.JoinBuddy joinBuddy : joinBuddyList) {
						if (TextUtils.isEmpty(joinBuddy.cn)) {
							cnBuilder.append("NULL");
						} else {
							cnBuilder.append(joinBuddy.cn);
						}
						cnBuilder.append(",");

						if (TextUtils.isEmpty(joinBuddy.nickname)) {
							nicknameBuilder.append("NULL");
						} else {
							nicknameBuilder.append(joinBuddy.nickname);
						}
						nicknameBuilder.append(",");

						if (TextUtils.isEmpty(joinBuddy.thumbnailImage)) {
							thumbnailImgBuilder.append("NULL");
						} else {
							thumbnailImgBuilder.append(joinBuddy.thumbnailImage);
						}
						thumbnailImgBuilder.append(",");
					}
					tmpMsg.setJoinBuddyList(joinBuddyList);
					tmpMsg.setJoinCnJSonArrayToString(cnBuilder.toString());
					tmpMsg.setJoinNicknamesJsonArrayToString(nicknameBuilder.toString());
					tmpMsg.setJoinThumbnailsJsonArrayToString(thumbnailImgBuilder.toString());
				}
				tmpMsg.setItemKind(1);
				msgList.add(tmpMsg);
 			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return msgList;
	}
	
	/**
	 * Sorts the given list in place, newest first, and returns that same list.
	 */
	public static List<Message> sortMessages(List<Message> msgList) {
        Collections.sort(msgList, messageDateComparator);
        
        return msgList;
	}
	
	/**
	 * A null or empty list gives 0; otherwise the unread counts of all messages are added up.
	 */
	public static int sumOfNoReadCount(List<Message> list) {
        int nTotal = 0;
        
        if (null == list || list.size() == 0) {
            return nTotal;
        }

        for (Message msg : list) {
        	nTotal += msg.getNoReadCount();
        }
        
        return nTotal;
	}

	/**
	 * An empty or null string returns null, not an empty map; otherwise the map always holds both
	 * the "buddy" and "official_buddy" keys. Both arrays are read before either loop, so if either
	 * is missing both lists come back empty.
	 */
	public static Map<String, List<Buddy>> parseBuddies(Context context, String result) {

		if (true == TextUtils.isEmpty(result))
		{
			return null;
		}

		List<Buddy> buddyList = new ArrayList<>();
		List<Buddy> officialBuddyList = new ArrayList<>();

		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray buddies = jsonObject.getJSONArray("buddies");
			JSONArray officialBuddies = jsonObject.getJSONArray("officialBuddies");

			for (int i = 0; i < buddies.length(); i++) {

				JSONObject buddy = buddies.getJSONObject(i);
				
                String cn = buddy.optString("cn", "");
                String nickname = buddy.optString("nickname", "");
                String introduce = buddy.optString("introduceText", "");
                String thumbnailUrl = buddy.optString("thumbnailImage", "");
                String profileUrl = buddy.optString("profileImage", "");
                int type = buddy.optInt("type", 0);

				// Entries without a nickname are dropped and never reach the list.
				if (true == TextUtils.isEmpty(nickname))
				{
					continue;
				}
                
                final Buddy tmpBuddy = new Buddy();
                tmpBuddy.setCn(cn);
                tmpBuddy.setNickName(nickname);
                tmpBuddy.setIntroduce(introduce);
                tmpBuddy.setThumbnailImageUrl(thumbnailUrl);
                tmpBuddy.setProfileImageUrl(profileUrl);
                
				// Type 1 is a plain friend, 2 a blocked friend, 3 a deleted friend and 4 a blocked
				// non-friend; any other type leaves all three flags unset.
				switch (type) {
                case 1:
                    tmpBuddy.setIsFriend("Y");
                    tmpBuddy.setIsDeletion("N");
                    tmpBuddy.setIsBlock("N");
                    break;
                case 2:
                    tmpBuddy.setIsFriend("Y");
                    tmpBuddy.setIsDeletion("N");
                    tmpBuddy.setIsBlock("Y");
                    break;
                case 3:
                    tmpBuddy.setIsFriend("Y");
                    tmpBuddy.setIsDeletion("Y");
                    tmpBuddy.setIsBlock("N");
                    break;
                case 4:
                    tmpBuddy.setIsFriend("N");
                    tmpBuddy.setIsDeletion("N");
                    tmpBuddy.setIsBlock("Y");
                    break;
                }

				tmpBuddy.setIsOfficial("N");
				tmpBuddy.setItemKind(4);

				buddyList.add(tmpBuddy);
			}

			for (int i = 0; i < officialBuddies.length(); i++) {

				JSONObject buddy = officialBuddies.getJSONObject(i);

				// Official buddies take their cn from "accountCode" rather than "cn".
				String cn = buddy.optString("accountCode", "");
				String nickname = buddy.optString("nickname", "");
				String introduce = buddy.optString("introduceText", "");
				String thumbnailUrl = buddy.optString("thumbnailImage", "");
				String profileUrl = buddy.optString("profileImage", "");
				int type = buddy.optInt("type", 0);

				// For this account the nickname and introduction come from string resources
				// instead of the response, so it passes the empty-nickname check even when the
				// server sends none.
				if (true == cn.equals("ema"))
				{
					nickname = context.getString(R.string.EVERYNETMARBLE_NICKNAME);
					introduce = context.getString(R.string.EVERYNETMARBLE_INTRODUCE);
				}

				if (true == TextUtils.isEmpty(nickname))
				{
					continue;
				}

				final Buddy tmpBuddy = new Buddy();
				tmpBuddy.setCn(cn);
				tmpBuddy.setNickName(nickname);
				tmpBuddy.setIntroduce(introduce);
				tmpBuddy.setThumbnailImageUrl(thumbnailUrl);
				tmpBuddy.setProfileImageUrl(profileUrl);

				switch (type) {
					case 1:
						tmpBuddy.setIsFriend("Y");
						tmpBuddy.setIsDeletion("N");
						tmpBuddy.setIsBlock("N");
						break;
					case 2:
						tmpBuddy.setIsFriend("Y");
						tmpBuddy.setIsDeletion("N");
						tmpBuddy.setIsBlock("Y");
						break;
					case 3:
						tmpBuddy.setIsFriend("Y");
						tmpBuddy.setIsDeletion("Y");
						tmpBuddy.setIsBlock("N");
						break;
					case 4:
						tmpBuddy.setIsFriend("N");
						tmpBuddy.setIsDeletion("N");
						tmpBuddy.setIsBlock("Y");
						break;
				}

				// Official buddies get item kind 5 so they can be told apart from ordinary buddies
				// (kind 4) in one list.
				tmpBuddy.setIsOfficial("Y");
				tmpBuddy.setItemKind(5);

				officialBuddyList.add(tmpBuddy);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, List<Buddy>> buddyMap = new HashMap<>();
		buddyMap.put("buddy", buddyList);
		buddyMap.put("official_buddy", officialBuddyList);
		return buddyMap;
	}

	/**
	 * Packs each group into a buddy row of item kind 6 whose nickname holds
	 * "name,joinCount,groupSeq", e.g. "Team,5,1234". A null or empty group list gives a new empty
	 * list.
	 */
	public static List<Buddy> convertGroupToBuddy(FixedGroupList fixedGroupList) {
		List<Buddy> list;

		if (fixedGroupList != null && fixedGroupList.infos.size() != 0) {
			list = new ArrayList<>();
			for (FixedGroup group : fixedGroupList.infos) {
				Buddy tmpBuddy = new Buddy();
				StringBuilder nickNameBuilder = new StringBuilder();
				nickNameBuilder.append(group.groupName);
				nickNameBuilder.append(",");
				nickNameBuilder.append(group.joinCount);
				nickNameBuilder.append(",");
                nickNameBuilder.append(group.groupSeq);

				tmpBuddy.setNickName(nickNameBuilder.toString());
				tmpBuddy.setItemKind(6);
				list.add(tmpBuddy);
			}
		} else {
			list = new ArrayList<>();
		}

		return list;
	}

	/**
	 * Turns stored official notices into message rows of item kind 1, the same kind parseMessages
	 * gives, so both can share one list and be sorted together.
	 */
	public static List<Message> convertOfficialNoticeToMessage(Context context, List<OfficialNoticeObj> officialNoticeObjList) {
		List<Message> list = new ArrayList<>();
		for (OfficialNoticeObj obj : officialNoticeObjList) {
			Message msg = new Message();
			// The account code's hash serves as the group sequence, so every notice from one
			// account gets the same value.
			msg.setGroupSeq(obj.getAccountCode().hashCode());
			msg.setSenderCn(obj.getAccountCode());
			msg.setContent(obj.getContent());
			// A link card (content type 3) is JSON: its row shows the card's text.
			if ("3".equals(obj.getContentType())) {
				try {
					msg.setContent(new JSONObject(obj.getContent()).optString("content"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			msg.setCreationDate(obj.getOpenDate());
			msg.setTalkSeq(0);
			msg.setJoinCount(2);
			msg.setFixedGroupFlag("N");

			// Group name and profile image come from the stored buddy for the notice's account.
			Buddy buddy = DBHelper.getInstance(context).getBuddy(obj.getAccountCode());
			msg.setGroupName(buddy.getNickName());
			msg.setBuddyProfileImage(buddy.getProfileImageUrl());
			msg.setGroupPushFlag("notices");

			msg.setItemKind(1);

			list.add(msg);
		}

		return list;
	}

	/**
	 * Same packing as the FixedGroupList overload, but from stored groups: nickname
	 * "name,joinCount,groupSeq" and item kind 6.
	 */
	public static List<Buddy> convertGroupToBuddy(List<GroupObj> groupList) {
		List<Buddy> list;

		if (groupList != null && groupList.size() != 0) {
			list = new ArrayList<>();
			for (GroupObj group : groupList) {
				Buddy tmpBuddy = new Buddy();
				StringBuilder nickNameBuilder = new StringBuilder();
				nickNameBuilder.append(group.getName());
				nickNameBuilder.append(",");
				nickNameBuilder.append(group.getJoinCount());
				nickNameBuilder.append(",");
				nickNameBuilder.append(group.getGroupSeq());

				tmpBuddy.setNickName(nickNameBuilder.toString());
				tmpBuddy.setItemKind(6);
				list.add(tmpBuddy);
			}
		} else {
			list = new ArrayList<>();
		}

		return list;
	}

	/**
	 * Builds organizations and employees from the "restRoot" array and writes both to the
	 * database, organizations first. Nothing is written when "restRoot" is missing or empty.
	 */
	public static void parseOrganizationData(String result) {

		String ret = result;

		try {

			JSONObject object = new JSONObject(ret);

			if (true == object.has("restRoot"))
			{
				JSONArray jsonArray = object.optJSONArray("restRoot");

				int cnt = jsonArray.length();

				if (cnt > 0)
				{
					List<EmployeeObj> employeeObjList = new ArrayList<>();
					List<OrganizationObj> organizationObjList = new ArrayList<>();

					for (int i = 0; i < cnt; i++)
					{
						JSONObject obj = jsonArray.optJSONObject(i);

						OrganizationObj organizationObj = new OrganizationObj();

						if (obj.has("orgType"))
						{
							String orgType = obj.optString("orgType");
							organizationObj.setOrgType(orgType);
						}

						if (obj.has("orgDeptCode"))
						{
							String orgDeptName = obj.optString("orgDeptCode");
							organizationObj.setOrgDeptCode(orgDeptName);
						}

						if (obj.has("orgDeptName"))
						{
							String orgDeptCode = obj.optString("orgDeptName");
							organizationObj.setOrgDeptName(orgDeptCode);
						}

						if (obj.has("orgPDeptCode"))
						{
							// An absent or empty parent code is stored as the empty string, never
							// null.
							String orgDeptName = obj.optString("orgPDeptCode", "");
							organizationObj.setOrgPDeptCode(orgDeptName);

							if (TextUtils.isEmpty(organizationObj.getOrgPDeptCode()))
							{
								organizationObj.setOrgPDeptCode("");
							}
						}

						if (obj.has("orgDeptUsers"))
						{
							JSONArray orgDeptUsers = obj.optJSONArray("orgDeptUsers");
							int deptUserCount = orgDeptUsers.length();

							for (int j = 0 ; j < deptUserCount; j++)
							{
								JSONObject employee = orgDeptUsers.optJSONObject(j);
								EmployeeObj employeeObj = getEmployeeObj(employee);
								if (null != employeeObj)
								{
									employeeObjList.add(employeeObj);
								}
							}
						}

						// Subdepartments are added by the recursive call before this entry is
						// added, so each top-level department follows its descendants in the list.
						if (obj.has("orgSubDepts"))
						{
							JSONArray orgSubDepts = obj.optJSONArray("orgSubDepts");
							saveSubDepts(orgSubDepts, employeeObjList, organizationObjList);
						}

						organizationObjList.add(organizationObj);
					}

					Log.e(TAG, "addOrganizationList start");
					// The database is reached through the session's application context, since
					// this method takes no Context parameter.
					DBHelper.getInstance(Session.getApplicationContext()).addOrganizationList(organizationObjList);
					Log.e(TAG, "addOrganizationList end");

					Log.e(TAG, "addEmployeeObjList start");
					DBHelper.getInstance(Session.getApplicationContext()).addEmployeeObjList(employeeObjList);
					Log.e(TAG, "addEmployeeObjList end");

					Log.e(TAG, "employeeObjList :" + employeeObjList.size());
					Log.e(TAG, "organizationObjList :" + organizationObjList.size());
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Missing fields become empty strings, and isZalvovanGames maps 1 to "Y" and anything else,
	 * including absence, to "N". Callers skip a null result.
	 */
	public static EmployeeObj getEmployeeObj(JSONObject employee) {
		try {
			EmployeeObj employeeObj = new EmployeeObj();

			employeeObj.setType(employee.optString("orgType", ""));
			employeeObj.setUserId(employee.optString("orgUserID", ""));
			employeeObj.setUserName(employee.optString("orgUserName", ""));
			employeeObj.setDeptCode(employee.optString("orgUserDeptCode", ""));
			employeeObj.setDeptName(employee.optString("orgUserDeptName", ""));
			employeeObj.setUserOfficePhone(employee.optString("orgUserPhone", ""));
			employeeObj.setUserEmail(employee.optString("orgUserEmail", ""));
			employeeObj.setUserCellPhone(employee.optString("orgUserCellPhone", ""));
			employeeObj.setUserCn(employee.optString("orgUserZalvovanCN", ""));
			employeeObj.setHexaId(employee.optString("orgUserHexaId", ""));

			if (1 == employee.optInt("isZalvovanGames", 0))
			{
				employeeObj.setZalvovanGames("Y");
			}
			else
			{
				employeeObj.setZalvovanGames("N");
			}

			employeeObj.setCompanyName(employee.optString("orgUserCompanyName", ""));
			employeeObj.setProfileImage(employee.optString("profileImage", ""));
			employeeObj.setThumbnailImage(employee.optString("thumbnailImage", ""));

			return employeeObj;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			try {
				return null;
			}
			catch (Exception ee)
			{
				e.printStackTrace();
			}
		}

		return null;

	}

	/**
	 * Walks the department tree depth first, adding every user to employeeObjList and every
	 * department to organizationObjList; a department is added after all its subdepartments. An
	 * error in one department is printed and only that department is skipped, though users already
	 * added from it stay in the list.
	 */
	public static void saveSubDepts(JSONArray subDepts, List<EmployeeObj> employeeObjList, List<OrganizationObj> organizationObjList)
	{
		int deptCount = subDepts.length();
		for (int i = 0 ; i < deptCount; i++)
		{
			try
			{
				JSONObject dept = subDepts.optJSONObject(i);
				OrganizationObj organizationObj = new OrganizationObj();

				if (dept.has("orgType"))
				{
					organizationObj.setOrgType(dept.optString("orgType", ""));
				}

				if (dept.has("orgDeptCode"))
				{
					organizationObj.setOrgDeptCode(dept.optString("orgDeptCode", ""));
				}

				if (dept.has("orgDeptName"))
				{
					organizationObj.setOrgDeptName(dept.optString("orgDeptName", ""));
				}

				if (dept.has("orgPDeptCode"))
				{
					organizationObj.setOrgPDeptCode(dept.optString("orgPDeptCode", ""));
				}

				if (dept.has("orgDeptUsers"))
				{
					JSONArray orgDeptUsers = dept.optJSONArray("orgDeptUsers");
					int userCnt = orgDeptUsers.length();

					if (userCnt > 0)
					{
						// orgDeptUsers holds the users' CNs joined by commas, e.g. "a" and "b"
						// give "a,b"; users without a CN are left out but are still added as
						// employees.
						StringBuilder cnList = new StringBuilder();

						// JSONObject를 순환. cn이 필요할 수 있음.
						for (int j = 0 ; j < userCnt; j++)
						{
							JSONObject employee = orgDeptUsers.optJSONObject(j);

							if (false == TextUtils.isEmpty(employee.optString("orgUserZalvovanCN")))
							{
								cnList.append(employee.optString("orgUserZalvovanCN", ""));

								if (j < userCnt - 1) // 맨 마지막 것을 기준으로 ,를 추가하지 않기 위해
								{
									cnList.append(",");
								}
							}

							EmployeeObj employeeObj = getEmployeeObj(employee);

							if (null != employeeObj)
							{
								employeeObjList.add(employeeObj);
							}

						}

						// "Y" marks a department that has users but none with a CN, "N" a
						// department whose user array is empty; the field stays unset when the key
						// is absent.
						if (true == TextUtils.isEmpty(cnList.toString()))
						{
							cnList.append("Y");
						}

						organizationObj.setOrgDeptUsers(cnList.toString());
					}
					else
					{
						organizationObj.setOrgDeptUsers("N");
					}
				}

				if (dept.has("orgSubDepts"))
				{
					JSONArray subInfoArray = dept.optJSONArray("orgSubDepts");

					// The subtree is stored first, then the department is flagged "Y"; an empty
					// subdepartment array gives "N".
					if (subInfoArray.length() > 0)
					{
						saveSubDepts(subInfoArray, employeeObjList, organizationObjList);
						organizationObj.setOrgSubDept("Y");
					}
					else
					{
						organizationObj.setOrgSubDept("N");
					}
				}

				organizationObjList.add(organizationObj);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}


	}
}
