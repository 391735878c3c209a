/*
 * Fetches games, event games, message groups, buddies, played-game records and organization data
 * from the network, and reloads the same lists from the local database. Each request's callback
 * parses the response through ParseManager, stores results through DBHelper, and publishes them to
 * the shared EmaDataManager singleton. Some steps also post NotificationCenter ids for listeners
 * elsewhere. A callback returns without changing anything when its result code is non-zero.
 * getAllBuddy chains further calls: played games, a fixed-group lookup, and either official-buddy
 * last talks or the "ema" official-buddy setup.
 */
package com.zalvovan.ema.request;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.GroupObj;
import com.zalvovan.ema.data.db.model.OfficialNoticeObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.ParseManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.EventGameData;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.data.model.Message;
import com.zalvovan.ema.data.model.PlayGame;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.crash.CrashReporter;
import net.zalvovan.m.Session;
import net.zalvovan.m.community.callback.OnGetFixedGroupListCallback;
import net.zalvovan.m.community.data.talk.FixedGroup;
import net.zalvovan.m.community.data.talk.FixedGroupList;
import net.zalvovan.m.platform.manager.Manager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    /**
     * Log tag used by the organization parse log lines in getEmployeeInfos.
     */
    public static String TAG = "Request";

    public Request() {
    }

    /**
     * Publishes the locally stored games first, so the lists have content before the network
     * answers. A successful response then replaces them.
     */
    public static void getGames(final Context context) {
        int gameCount = DBHelper.getInstance(context).getGamesCount();
        Log.print("gameCount : " + gameCount);

        EmaDataManager.getInstance().setGameList(DBHelper.getInstance(context).getGames());

        Network.requestGameList(new Network.NetworkListener() {
            @Override
            public void onReceived(int success, String response) {
                if(success != 0){
                    return;
                }
                // The parsed list is saved to the database before it is published, so a later
                // getGamesFromLocalDB sees the same games.
                final List<Game> game_list = ParseManager.parseGames(response);
                ParseManager.saveGames(context, game_list);
                // The Game and My Games tabs read these lists while they lay out: they change on the UI thread.
                Utils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        EmaDataManager.getInstance().setGameList(game_list);
                    }
                });
            }
        });

    }

    public static void getGamesFromLocalDB(final Context context) {
        List<Game> localGameList = DBHelper.getInstance(context).getGames();

        // An empty table leaves whatever game list is already held, instead of clearing it.
        if(localGameList.size() == 0){
            return;
        }

        EmaDataManager.getInstance().setGameList(localGameList);
    }

    public static void getEventGames() {
        Network.requestEventGames(new Network.NetworkListener() {
            @Override
            public void onReceived(int success, String response) {
                if(success != 0){
                    return;
                }
                List<EventGameData> eventInGame_list = ParseManager.parseEventGames(response);
                // An empty parse result keeps the previous event list rather than replacing it
                // with nothing.
                if (eventInGame_list.size() > 0){
                    EmaDataManager.getInstance().setEventGameList(eventInGame_list);
                }
            }
        });
    }

    public static void getGroups(final Context context) {
        Network.requestGroups(new Network.NetworkListener() {
            @Override
            public void onReceived(int success, String response) {
                Log.print("getGroups onReceived : " + response);
                CrashReporter.leaveBreadcrumb(context,"getGroups Result : " + success);
                if(success != 0){
                    return;
                }
                // Server messages come first, then the last official notices already in the
                // database, converted to messages and appended.
                List<Message> message_list = ParseManager.parseMessages(response);
                List<OfficialNoticeObj> notices = DBHelper.getInstance(context).getAllLastOfficialNotices();
                if(notices.size() > 0){
                    message_list.addAll(ParseManager.convertOfficialNoticeToMessage(context, notices));
                }
                EmaDataManager.getInstance().setMessageList(message_list);
                // Every message is published, but only those with a non-zero group seq are written
                // to the message table.
                for(Message msg : message_list){
                    if(0 != msg.getGroupSeq()) {
                        DBHelper.getInstance(context).addMessage(msg);
                    }
                }
            }
        });
    }

    public static void getGroupsFromLocalDB(final Context context) {
        List<Message> mLocalMessageList = DBHelper.getInstance(context).getMessages();

        List<OfficialNoticeObj> localOfficialNoticeList = DBHelper.getInstance(context).getAllLastOfficialNotices();
        List<Message> local_unreadNotice = ParseManager.convertOfficialNoticeToMessage(context, localOfficialNoticeList);

        // Stored messages come first, then converted official notices. If both sources are empty,
        // the held list is left unchanged.
        List<Message> mTotalLocalMessageList = new ArrayList<>();
        mTotalLocalMessageList.addAll(mLocalMessageList);
        mTotalLocalMessageList.addAll(local_unreadNotice);

        if(mTotalLocalMessageList.size() == 0){
            return;
        }

        EmaDataManager.getInstance().setMessageList(mTotalLocalMessageList);
    }


    /**
     * Returns a new list without entries whose block or deletion flag is exactly "Y"; the input
     * list is not modified. For example, [A(block "Y"), B(deletion "Y"), C(both empty)] gives [C].
     * Null or empty flags keep the entry.
     */
    private static List<Buddy> classifyBuddyList(List<Buddy> list){
        List<Buddy> classify_list = new ArrayList<>();

        // The loop walks the original list while removing from this copy, so removal never
        // disturbs the iteration.
        for(Buddy node : list){
            classify_list.add(node);
        }

        for (Buddy node : list) {
            if(!TextUtils.isEmpty(node.getIsBlock()) && node.getIsBlock().equals("Y")){
                classify_list.remove(node);
                // A blocked entry is already removed, so the deletion check is skipped for it.
                continue;
            }
            if(!TextUtils.isEmpty(node.getIsDeletion()) && node.getIsDeletion().equals("Y")){
                classify_list.remove(node);
            }
        }

        return classify_list;
    }

    public static void getAllBuddy(final Context context) {
        Network.requestAllBuddy(new Network.NetworkListener() {
            @Override
            public void onReceived(int success, String response) {
                CrashReporter.leaveBreadcrumb(context, "getAllBuddy Result : " + success);
                Log.print("requestAllBuddy onReceived : " + response + " /  success : " + success);
                if(success != 0){
                    return;
                }

                // The parsed map is read by the keys "buddy" and "official_buddy" inside the
                // fixed-group callback below.
                final Map<String, List<Buddy>> buddyMap = ParseManager.parseBuddies(context, response);
                final List<Buddy> finalBuddyList = new ArrayList<>();
                List<String> serviceCodeList = new ArrayList<>();
                // Service codes come from whatever game list is held at this moment. Games loaded
                // earlier therefore decide which play records getPlayedGameList asks for.
                for (Game node:EmaDataManager.getInstance().getGameList()) {
                    serviceCodeList.add(node.getGameCode());
                }
                getPlayedGameList(context, serviceCodeList);
                //버디목록 분류에 수신그룹을 버디항목으로 추가하는 로직을 추가한다.
                Manager.getFixedGroupList(new OnGetFixedGroupListCallback() {
                    @Override
                    public void onReceive(int rc, FixedGroupList fixedGroupList) {
                        List<Buddy> buddyLIst = buddyMap.get("buddy");
                        List<Buddy> officialBuddyList = buddyMap.get("official_buddy");
                        List<Buddy> fixedGroupBuddyList = ParseManager.convertGroupToBuddy(fixedGroupList);

                        // With no official buddies, "ema" is set up through its own callbacks and
                        // added with addBuddy later; it is not part of finalBuddyList here.
                        // Otherwise each official buddy's last talk is requested.
                        if(officialBuddyList.size() == 0){
                            addEmaToOfficialBuddy(context);
                        }
                        if(officialBuddyList.size() > 0) {
                            getOfficialBuddyLastTalk(context, officialBuddyList);
                        }
                        // The final order is regular buddies, then official buddies, then fixed
                        // groups. Only the first two are written to the buddy table.
                        finalBuddyList.addAll(buddyLIst);
                        finalBuddyList.addAll(officialBuddyList);
                        if(fixedGroupBuddyList.size() != 0) {
                            finalBuddyList.addAll(fixedGroupBuddyList);
                        }

                        for(Buddy buddy : buddyLIst){
                            DBHelper.getInstance(context).addBuddy(buddy);
                        }
                        for(Buddy buddy : officialBuddyList){
                            DBHelper.getInstance(context).addBuddy(buddy);
                        }

                        // Blocked and deleted entries are filtered out only when the list is
                        // published. The database receives every parsed buddy, flags included.
                        EmaDataManager.getInstance().setBuddyList(classifyBuddyList(finalBuddyList));
                        // Groups are stored only when the lookup returned 0, but the converted
                        // group entries above were added whatever rc was.
                        if(rc == 0) {
                            for (FixedGroup fixedGroup : fixedGroupList.infos) {
                                GroupObj group = new GroupObj();
                                group.setGroupSeq(fixedGroup.groupSeq);
                                group.setName(fixedGroup.groupName);
                                group.setJoinCount(fixedGroup.joinCount);
                                DBHelper.getInstance(context).addGroup(group);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends one request per official buddy. Each answer that has a "content" key is stored as a
     * last notice of message type 3. getGroups and getGroupsFromLocalDB read these back through
     * getAllLastOfficialNotices.
     */
    private static void getOfficialBuddyLastTalk(final Context context, List<Buddy> officialBuddyList){
        for (Buddy buddy : officialBuddyList){
            // The account code is captured here because the callback runs later and needs it to
            // label the stored notice.
            final String accountCode = buddy.getCn();
            Network.getOfficialBuddyLastTalkSeq(buddy.getCn(), new Network.NetworkListener() {
                @Override
                public void onReceived(int i, String s) {
                    if(i == 0){
                        try {
                            JSONObject resJobj = new JSONObject(s);
                            if(true == resJobj.has("content")) {
                                OfficialNoticeObj obj = new OfficialNoticeObj();
                                obj.setMessageType(3);
                                obj.setAccountCode(accountCode);
                                obj.setContent(resJobj.optString("content"));
                                obj.setContentType(String.valueOf(resJobj.optString("contentType")));
                                obj.setOpenDate(resJobj.optString("openDate"));
                                DBHelper.getInstance(context).addLastNotices(obj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private static void addEmaToOfficialBuddy(final Context context){
        final String EMA = "ema";
        // Two steps: the state of "ema" is first set to "1", and only after that succeeds is its
        // profile fetched.
        Network.setOfficialBuddyState(EMA, "1", new Network.NetworkListener() {
            @Override
            public void onReceived(int success, String response) {
                if(success == 0){
                    Network.getOfficialBuddyInfo(EMA, new Network.NetworkListener() {
                        @Override
                        public void onReceived(int success, String response) {
                            if(success == 0){
                                try {
                                    // getString throws if any of the five keys is missing. The
                                    // catch then drops the whole entry, so nothing partial is
                                    // added.
                                    JSONObject resJobj = new JSONObject(response);
                                    Buddy myInfo = new Buddy();
                                    myInfo.setCn(resJobj.getString("accountCode"));
                                    myInfo.setNickName(resJobj.getString("nickname"));
                                    myInfo.setIntroduce(resJobj.getString("introduceText"));
                                    myInfo.setThumbnailImageUrl(resJobj.getString("thumbnailImage"));
                                    myInfo.setProfileImageUrl(resJobj.getString("profileImage"));
                                    // Marked as an official friend that is neither blocked nor
                                    // deleted, so classifyBuddyList keeps it.
                                    myInfo.setIsOfficial("Y");
                                    myInfo.setIsFriend("Y");
                                    myInfo.setIsBlock("N");
                                    myInfo.setIsDeletion("N");
                                    myInfo.setItemKind(5);
                                    // Added both to the held list and to the buddy table, so
                                    // getAllBuddyFromLocalDB finds it later.
                                    EmaDataManager.getInstance().addBuddy(myInfo);
                                    DBHelper.getInstance(context).addBuddy(myInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public static void getAllBuddyFromLocalDB(final Context context) {
        List<Buddy> buddyLIst = DBHelper.getInstance(context).getBuddyList();

        List<Buddy> local_fixedgroupBuddyList = ParseManager.convertGroupToBuddy(DBHelper.getInstance(context).getFixedGroups());
        // Returns only when both the stored buddies and the stored fixed groups are empty.
        if((buddyLIst.size() + local_fixedgroupBuddyList.size()) == 0){
            return;
        }
        List<Buddy> local_FinalBuddyList = new ArrayList<>();
        // Only the stored buddies are filtered; the fixed-group entries are appended after them
        // unfiltered.
        buddyLIst = classifyBuddyList(buddyLIst);
        local_FinalBuddyList.addAll(buddyLIst);
        local_FinalBuddyList.addAll(local_fixedgroupBuddyList);
        EmaDataManager.getInstance().setBuddyList(local_FinalBuddyList);
    }

    public static void getIsEmployee(final Context context) {
        Network.requestEmployeeCheck(new Network.NetworkListener() {
            @Override
            public void onReceived(int success, String response) {
                if(success != 0){
                    return;
                }
                // Posted only after a successful check. A failed check posts neither 70 nor 71.
                NotificationCenter.getInstance().postNotificationName(70, "Y");

                // Both branches end with notification 71. On the refresh path it comes from
                // getEmployeeInfos, and only if that request succeeds.
                if(Utils.checkOrgnizationDate()){
                    //조직도 데이터 갱신되어야 할 경우.
                    getEmployeeInfos(context);
                }else{
                    //조직도 데이터 갱신할 필요 없음.
                    NotificationCenter.getInstance().postNotificationName(71);
                }
            }
        });
    }

    public static void getEmployeeInfos(final Context context) {
        Network.requestEmployeeInfo(new Network.NetworkListener() {
            @Override
            public void onReceived(int success, String response) {
                CrashReporter.leaveBreadcrumb(context,"getEmployeeInfos Result : " + success);
                if(success != 0){
                    return;
                }

                // The stored value is the string form of the response's hashCode. Equal strings
                // mean the data is treated as unchanged, and the tables are kept as they are.
                if( !PreferenceManager.loadOranizationHashCode(context).equals(String.valueOf(response.hashCode()))) {
                    //조직도 데이터 기존과 비교하여 변경된 경우에만 저장함.
                    DBHelper.getInstance(context).deleteOrganization();
                    // Both tables are cleared before parsing, so the new data replaces the old
                    // instead of merging with it.
                    DBHelper.getInstance(context).deleteEmployee();
                    Log.e(TAG, "getEmployeeInfos parse start");
                    ParseManager.parseOrganizationData(response);
                    Log.e(TAG, "getEmployeeInfos parse end");
                    PreferenceManager.saveOrganizationHashCode(context, String.valueOf(response.hashCode()));
                }
                // The date is saved after every successful response, whether or not the data
                // changed. The next check then counts from today.
                saveOrganizationDate(); //업데이트된 날자 저장
                NotificationCenter.getInstance().postNotificationName(71);
            }
        });
    }

    public static void getPlayedGameList(final Context context,List<String> serviceCodeList) {
        Network.reqeustPlayGames(serviceCodeList, new Network.NetworkListener() {
            @Override
            public void onReceived(int success, String response) {
                if(success != 0){
                    return;
                }

                try {
                    // A response without a "buddies" array throws here. The catch then skips both
                    // the map update and notification 21.
                    JSONObject rceJobj = new JSONObject(response);
                    JSONArray jraArr = rceJobj.getJSONArray("buddies");
                    Map<String, PlayGame> hashMap = new HashMap<>();
                    for (int i = 0; i < jraArr.length(); i++){
                        JSONObject jobj = jraArr.getJSONObject(i);
                        String serviceCode = jobj.optString("serviceCode");
                        String recentGamePlayerCn = jobj.optString("recentGamePlayerCn");
                        // A missing count defaults to 0. The key is read with this exact spelling.
                        int pastGamePlayerCount = jobj.optInt("pastGameplayerCount", 0);
                        PlayGame playGameInfo = new PlayGame();
                        playGameInfo.setServiceCode(serviceCode);
                        playGameInfo.setRecentGamePlayerCn(recentGamePlayerCn);
                        playGameInfo.setPastGameplayerCount(pastGamePlayerCount);

                        // Entries are keyed by service code, so a code repeated in the array keeps
                        // only its last entry.
                        hashMap.put(serviceCode, playGameInfo);
                    }
                    // An empty result keeps the previous map, but notification 21 is still posted
                    // below.
                    if(hashMap.size() != 0){
                        EmaDataManager.getInstance().setPlayGameHashMap(hashMap);
                    }
                    NotificationCenter.getInstance().postNotificationName(21);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves today's date from the default calendar as an eight-digit year-month-day string, using
     * the application context from Session rather than a passed-in context.
     */
    private static void saveOrganizationDate(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String todayDate = dateFormat.format(c.getTime());
        PreferenceManager.saveOranizationDate(Session.getApplicationContext(), todayDate);
    }


}
