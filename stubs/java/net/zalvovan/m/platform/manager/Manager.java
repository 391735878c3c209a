/*
 * Stand-in for the maker SDK's Manager: the community/talk client and the signed-in state. Every call goes over HTTP
 * to the stand-in server (POST {community_url|talk_url}/sdk/<operation>, form field "data" = SimpleCrypto of the JSON
 * arguments, session cookie; the reply is SimpleCrypto of JSON with "errorCode", 0 = success). Callbacks run on a
 * pool worker, never the main thread and never one single thread: the app waits inside one callback for another.
 */
package net.zalvovan.m.platform.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.community.callback.*;
import net.zalvovan.m.community.data.buddy.BlockBuddyList;
import net.zalvovan.m.community.data.buddy.Buddy;
import net.zalvovan.m.community.data.buddy.BuddyList;
import net.zalvovan.m.community.data.buddy.BuddyPlayedGameList;
import net.zalvovan.m.community.data.gamemaster.GamePlayHistory;
import net.zalvovan.m.community.data.gamemaster.GamePlayHistoryList;
import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.community.data.profile.ProfileList;
import net.zalvovan.m.community.data.profile.User;
import net.zalvovan.m.community.data.talk.Activation;
import net.zalvovan.m.community.data.talk.ActivationList;
import net.zalvovan.m.community.data.talk.FixedGroup;
import net.zalvovan.m.community.data.talk.FixedGroupList;
import net.zalvovan.m.community.data.talk.Talk;
import net.zalvovan.m.community.data.talk.TalkGroupProfile;
import net.zalvovan.m.community.data.talk.TalkGroupProfileList;
import net.zalvovan.m.community.data.talk.TalkList;
import net.zalvovan.m.crypto.SimpleCrypto;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manager {
    /** errorCode when the server could not be reached or its reply could not be read. */
    static final int ERROR_NETWORK = -1;

    private static final String COMMUNITY = "community_url";
    private static final String TALK = "talk_url";

    private static final Manager instance = new Manager();
    private static final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "Manager-worker");
            t.setDaemon(true);
            return t;
        }
    });

    private static String cn;
    private static List<String> cookies;

    /** 0 = platform not initialized, 1 = initialized but not signed in, 2 = signed in. */
    public int state;
    public int cipherOption = Integer.parseInt(Session.getSetting("standin.cipherOption"));

    public static Manager getInstance() {
        return instance;
    }

    public static boolean isSigned(Context ctx) {
        Session.initialize(ctx);
        return getCn() != null;
    }

    public static synchronized String getCn() {
        return cn;
    }

    /** The session cookies ("name=value"), or null when not signed in. */
    public static synchronized List<String> getCookieWithoutDomain() {
        return cookies == null ? null : new ArrayList<String>(cookies);
    }

    /** Stand-in wiring for MobilePlatform: the signed-in account, or a null cn once signed out. */
    public static synchronized void setSignedIn(String signedCn, List<String> sessionCookies) {
        cn = signedCn;
        cookies = signedCn == null ? null : new ArrayList<String>(sessionCookies);
        instance.state = signedCn == null ? 1 : 2;
    }

    /** Stand-in wiring for MobilePlatform.initialize. */
    public static synchronized void setInitialized() {
        if (instance.state == 0) {
            instance.state = 1;
        }
    }

    /**
     * Stand-in wiring, also used by MobilePlatform: one call to the stand-in server, on the calling thread. Returns the
     * decrypted reply; an HTTP status other than 200 comes back as {"errorCode": status}.
     */
    public static JSONObject request(String baseUrl, String operation, JSONObject args) throws Exception {
        int key = instance.cipherOption;
        HttpConnector connector = new HttpConnector(baseUrl + "/sdk/" + operation, "POST");
        List<String> sessionCookies = getCookieWithoutDomain();
        if (sessionCookies != null) {
            connector.addCookie(sessionCookies);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", SimpleCrypto.encrypt(args.toString(), key));
        HttpResponse response = connector.execute(params);
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        int status = response.getStatusLine().getStatusCode();
        if (status != 200) {
            return new JSONObject().put("errorCode", status).put("description", body);
        }
        return new JSONObject(SimpleCrypto.decrypt(body, key));
    }

    // ---- profiles / users

    public static void getUser(String userCn, final OnGetUserCallback cb) {
        call(COMMUNITY, "getUser", args("cn", userCn), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                User user = null;
                if (rc == 0) {
                    user = new User();
                    user.userId = json.optString("userId");
                    user.mobileNumber = json.optString("mobileNumber");
                }
                cb.onReceive(rc, user);
            }
        });
    }

    public static void getProfile(String profileCn, final OnGetProfileCallback cb) {
        call(COMMUNITY, "getProfile", args("cn", profileCn), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                cb.onReceive(rc, rc == 0 ? profile(json.optJSONObject("profile")) : null);
            }
        });
    }

    public static void updateProfile(Profile profile, final OnUpdateProfileCallback cb) {
        JSONObject p = args("cn", profile.cn, "nickname", profile.nickname, "introduceText", profile.introduceText,
                "profileImage", profile.profileImage, "profileThumbnailImage", profile.profileThumbnailImage);
        call(COMMUNITY, "updateProfile", args("profile", p), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                cb.onReceive(rc, rc == 0, json == null ? null : json.optString("description"));
            }
        });
    }

    public static void getProfileListByCNList(List<String> cns, OnGetProfileListCallback cb) {
        call(COMMUNITY, "getProfileList", args("cns", cns), profileListReply(cb));
    }

    public static void getProfileListByMobileNumbers(List<String> numbers, OnGetProfileListCallback cb) {
        call(COMMUNITY, "getProfileList", args("mobileNumbers", numbers), profileListReply(cb));
    }

    public static void getProfileListByUserIds(List<String> userIds, OnGetProfileListCallback cb) {
        call(COMMUNITY, "getProfileList", args("userIds", userIds), profileListReply(cb));
    }

    // ---- buddies

    public static void getBuddyList(final OnGetBuddyListCallback cb) {
        call(COMMUNITY, "getBuddyList", args(), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                cb.onReceive(rc, rc == 0 ? buddyList(json) : null);
            }
        });
    }

    public static void getDeletionBuddyList(final OnGetDeletionBuddyListCallback cb) {
        call(COMMUNITY, "getDeletionBuddyList", args(), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                cb.onReceive(rc, rc == 0 ? buddyList(json) : null);
            }
        });
    }

    public static void addBuddy(List<String> cns, final OnAddBuddyCallback cb) {
        call(COMMUNITY, "addBuddy", args("cns", cns), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                cb.onReceive(rc, rc == 0 ? json.optLong("buddySeq") : -1);
            }
        });
    }

    public static void removeBuddy(String buddyCn, final OnRemoveBuddyCallback cb) {
        call(COMMUNITY, "removeBuddy", args("cn", buddyCn), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                cb.onReceive(rc, rc == 0);
            }
        });
    }

    public static void getBlockBuddyList(final OnGetBlockBuddyListCallback cb) {
        call(COMMUNITY, "getBlockBuddyList", args(), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                BlockBuddyList list = null;
                if (rc == 0) {
                    list = new BlockBuddyList();
                    list.infos = profiles(json);
                }
                cb.onReceive(rc, list);
            }
        });
    }

    public static void addBlockBuddy(List<String> cns, final OnAddBlockBuddyCallback cb) {
        call(COMMUNITY, "addBlockBuddy", args("cns", cns), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                cb.onReceive(rc, rc == 0 ? json.optLong("seq") : -1);
            }
        });
    }

    public static void removeBlockBuddy(String blockedCn, final OnRemoveBlockBuddyCallback cb) {
        call(COMMUNITY, "removeBlockBuddy", args("cn", blockedCn), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                cb.onReceive(rc, rc == 0);
            }
        });
    }

    public static void getBuddyPlayedGames(String gameCode, final OnGetBuddyPlayedGameCallback cb) {
        call(COMMUNITY, "getBuddyPlayedGames", args("gameCode", gameCode), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                BuddyPlayedGameList list = null;
                if (rc == 0) {
                    list = new BuddyPlayedGameList();
                    list.infos = profiles(json);
                }
                cb.onReceive(rc, list);
            }
        });
    }

    public static void getGamePlayHistoryList(final String userCn, final OnGetGamePlayHistoryListCallback cb) {
        call(COMMUNITY, "getGamePlayHistoryList", args("cn", userCn), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                GamePlayHistoryList list = null;
                if (rc == 0) {
                    list = new GamePlayHistoryList();
                    JSONArray games = json.optJSONArray("games");
                    for (int i = 0; games != null && i < games.length(); i++) {
                        GamePlayHistory history = new GamePlayHistory();
                        history.gameCode = games.optString(i);
                        list.infos.add(history);
                    }
                }
                cb.onReceive(rc, userCn, list);
            }
        });
    }

    public static void getPushActivate(List<String> cns, final OnGetPushActivateCallback cb) {
        call(COMMUNITY, "getPushActivate", args("cns", cns), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                ActivationList list = null;
                if (rc == 0) {
                    list = new ActivationList();
                    JSONArray active = json.optJSONArray("cns");
                    for (int i = 0; active != null && i < active.length(); i++) {
                        Activation activation = new Activation();
                        activation.cn = active.optString(i);
                        list.infos.add(activation);
                    }
                }
                cb.onReceive(rc, list);
            }
        });
    }

    // ---- talk groups

    /** cns: one cn or several joined by ","; fixedGroupFlag "Y" for a named fixed group. */
    public static void addGroup(String cns, String fixedGroupFlag, String groupName, final OnAddGroupCallback cb) {
        call(TALK, "addGroup", args("cns", cns, "fixedGroupFlag", fixedGroupFlag, "groupName", groupName), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                cb.onReceive(rc, rc == 0 ? json.optLong("groupSeq", -1) : -1,
                        json == null ? null : json.optString("description"));
            }
        });
    }

    public static void inviteGroup(long groupSeq, List<String> cns, final OnInviteGroupCallback cb) {
        call(TALK, "inviteGroup", args("groupSeq", groupSeq, "cns", cns), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                cb.onReceive(rc, rc == 0);
            }
        });
    }

    public static void removeGroup(long groupSeq, final OnRemoveGroupCallback cb) {
        call(TALK, "removeGroup", args("groupSeq", groupSeq), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                cb.onReceive(rc, rc == 0);
            }
        });
    }

    public static void removeFixedGroup(long groupSeq, final OnRemoveFixedGroupCallback cb) {
        call(TALK, "removeFixedGroup", args("groupSeq", groupSeq), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                cb.onReceive(rc, rc == 0);
            }
        });
    }

    public static void getFixedGroupList(final OnGetFixedGroupListCallback cb) {
        call(TALK, "getFixedGroupList", args(), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                FixedGroupList list = null;
                if (rc == 0) {
                    list = new FixedGroupList();
                    JSONArray groups = json.optJSONArray("groups");
                    for (int i = 0; groups != null && i < groups.length(); i++) {
                        JSONObject g = groups.optJSONObject(i);
                        FixedGroup group = new FixedGroup();
                        group.groupSeq = g.optLong("groupSeq");
                        group.groupName = g.optString("groupName");
                        group.joinCount = g.optInt("joinCount");
                        list.infos.add(group);
                    }
                }
                cb.onReceive(rc, list);
            }
        });
    }

    public static void getGroupProfiles(long groupSeq, final OnGetGroupProfileListCallback cb) {
        call(TALK, "getGroupProfiles", args("groupSeq", groupSeq), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                TalkGroupProfileList list = null;
                if (rc == 0) {
                    list = new TalkGroupProfileList();
                    JSONArray members = json.optJSONArray("members");
                    for (int i = 0; members != null && i < members.length(); i++) {
                        JSONObject m = members.optJSONObject(i);
                        TalkGroupProfile member = new TalkGroupProfile();
                        member.cn = m.optString("cn");
                        member.groupPushFlag = m.optString("groupPushFlag");
                        member.delFlag = m.optString("delFlag");
                        member.nickname = m.optString("nickname");
                        member.profileImage = m.optString("profileImage");
                        member.profileThumbnailImage = m.optString("profileThumbnailImage");
                        member.introduceText = m.optString("introduceText");
                        list.infos.add(member);
                    }
                }
                cb.onReceive(rc, list);
            }
        });
    }

    /** Up to count talks of the group with a talkSeq below talkSeq (loadType "B"), newest first. */
    public static void getGroupTalkList(long groupSeq, int count, long talkSeq, String loadType, final OnGetGroupTalkListCallback cb) {
        call(TALK, "getGroupTalkList", args("groupSeq", groupSeq, "count", count, "talkSeq", talkSeq, "loadType", loadType), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                TalkList list = null;
                if (rc == 0) {
                    list = new TalkList();
                    list.LoadJSON(json.toString());
                }
                cb.onReceive(rc, list == null ? 0 : list.infos.size(), list);
            }
        });
    }

    public static void getLastTalkSeq(long groupSeq, final OnGetLastTalkSeqCallback cb) {
        call(TALK, "getLastTalkSeq", args("groupSeq", groupSeq), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                cb.onReceive(rc, rc == 0 ? json.optLong("talkSeq") : 0);
            }
        });
    }

    public static void goOutNotificationEvent(long groupSeq, final OnNotificationEventCallback cb) {
        call(TALK, "goOutNotificationEvent", args("groupSeq", groupSeq), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                cb.onReceive(rc);
            }
        });
    }

    /** Writes a talk as the signed-in user: flag "N", contentType "1" text or "3" link JSON. */
    public static void writeNotificationEvent(long groupSeq, String uuid, String flag, String content, String contentType,
                                              final OnWriteNotificationEventCallback cb) {
        call(TALK, "writeNotificationEvent", args("groupSeq", groupSeq, "uuid", uuid, "flag", flag, "content", content,
                "contentType", contentType), new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                Talk talk = null;
                if (rc == 0) {
                    TalkList list = new TalkList();
                    list.LoadJSON(json.toString());
                    talk = list.infos.isEmpty() ? null : list.infos.get(0);
                }
                cb.onReceive(rc, talk);
            }
        });
    }

    // ---- helpers

    private interface Reply {
        /** json is the reply (null when the server could not be reached). */
        void on(int rc, JSONObject json);
    }

    private static void call(final String baseKey, final String operation, final JSONObject args, final Reply reply) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                int rc;
                try {
                    json = request(Session.getConstants("netmarbles", baseKey), operation, args);
                    rc = json.optInt("errorCode", ERROR_NETWORK);
                } catch (Exception e) {
                    e.printStackTrace();
                    rc = ERROR_NETWORK;
                }
                reply.on(rc, json);
            }
        });
    }

    /** A JSON object of name/value pairs; a List value becomes an array. */
    private static JSONObject args(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                Object value = pairs[i + 1];
                json.put((String) pairs[i], value instanceof List ? new JSONArray((List<?>) value) : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static Reply profileListReply(final OnGetProfileListCallback cb) {
        return new Reply() {
            @Override
            public void on(int rc, JSONObject json) {
                ProfileList list = null;
                if (rc == 0) {
                    list = new ProfileList();
                    list.infos = profiles(json);
                }
                cb.onReceive(rc, list);
            }
        };
    }

    private static BuddyList buddyList(JSONObject json) {
        BuddyList list = new BuddyList();
        for (Profile profile : profiles(json)) {
            Buddy buddy = new Buddy();
            buddy.profile = profile;
            list.infos.add(buddy);
        }
        return list;
    }

    private static List<Profile> profiles(JSONObject json) {
        List<Profile> list = new ArrayList<Profile>();
        JSONArray profiles = json.optJSONArray("profiles");
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            list.add(profile(profiles.optJSONObject(i)));
        }
        return list;
    }

    private static Profile profile(JSONObject json) {
        Profile profile = new Profile();
        profile.cn = json.optString("cn");
        profile.nickname = json.optString("nickname");
        profile.introduceText = json.optString("introduceText");
        profile.profileImage = json.optString("profileImage");
        profile.profileThumbnailImage = json.optString("profileThumbnailImage");
        profile.mobileNumber = json.optString("mobileNumber");
        return profile;
    }
}
