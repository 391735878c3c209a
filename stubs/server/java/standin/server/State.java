/*
 * Stand-in server state (part of the stand-in for the maker's platform, community and talk servers): everything the
 * server knows, in memory, seeded from standin-data.json. Users, sessions, buddy relations, official accounts and
 * talk groups (rooms) with their members and talks. Callers hold the lock of the State object around every use
 * (StandInServer does, for each request), so the talk endpoints and the chat socket can share it later.
 */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class State {
    /** Talk content types (the app's Constants.CONTENT_TYPE_*). */
    static final String TALK_TEXT = "1";
    static final String TALK_JOINED = "-1";
    static final String TALK_LEFT = "-2";

    static final class User {
        String cn;
        String userId;
        String nickname = "";
        String introduceText = "";
        String profileImage = "";
        String thumbnailImage = "";
        String mobileNumber = "";
        String facebookId = "";
        boolean pushEnabled;
        final Set<String> playedGames = new LinkedHashSet<String>();
    }

    /** What one user has made of another: friend, hidden (deleted) and blocked are independent. */
    static final class Relation {
        boolean friend;
        boolean hidden;
        boolean blocked;

        /** The buddy list type: 1 friend, 2 friend+blocked, 3 friend+hidden, 4 blocked only, 0 nothing. */
        int type() {
            if (blocked) {
                return friend ? 2 : 4;
            }
            if (friend) {
                return hidden ? 3 : 1;
            }
            return 0;
        }

        /** A friend the user still sees in the buddy list. */
        boolean visibleFriend() {
            return friend && !hidden && !blocked;
        }
    }

    static final class OfficialAccount {
        String accountCode;
        String nickname;
        String introduceText;
        String thumbnailImage;
        String profileImage;
    }

    static final class Member {
        String cn;
        String groupPushFlag = "Y";
        /** The newest talk the member has read (talks after it count as unread in the room list). */
        long lastReadTalkSeq;
        /** "N" while in the room, "Y" once left. */
        String delFlag = "N";

        boolean active() {
            return "N".equals(delFlag);
        }
    }

    static final class Talk {
        long talkSeq;
        String senderCn;
        String content;
        String contentType;
        String creationDate;
        /** The writer's unique message id, when it gave one. */
        String uuid;
    }

    static final class Room {
        long groupSeq;
        String groupName = "";
        boolean fixed;
        boolean updatedGroupNameFlag;
        final String creationDate = now();
        final Map<String, Member> members = new LinkedHashMap<String, Member>();
        final List<Talk> talks = new ArrayList<Talk>();

        boolean isActiveMember(String cn) {
            Member m = members.get(cn);
            return m != null && m.active();
        }

        int joinCount() {
            int n = 0;
            for (Member m : members.values()) {
                if (m.active()) {
                    n++;
                }
            }
            return n;
        }

        long lastTalkSeq() {
            return talks.isEmpty() ? 0 : talks.get(talks.size() - 1).talkSeq;
        }
    }

    String appGameCode;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Session token (cookie value) to cn. */
    final Map<String, String> sessions = new HashMap<String, String>();
    /** owner cn -> other cn -> relation. */
    final Map<String, Map<String, Relation>> relations = new HashMap<String, Map<String, Relation>>();
    final Map<String, OfficialAccount> officialAccounts = new LinkedHashMap<String, OfficialAccount>();
    /** owner cn -> accountCode -> official buddy type (1 added, 2 blocked, 3 hidden). */
    final Map<String, Map<String, Integer>> officialBuddies = new HashMap<String, Map<String, Integer>>();
    /** owner cn -> the accountCode last set through the official-buddy state call. */
    final Map<String, String> lastOfficialBuddy = new HashMap<String, String>();
    final Map<Long, Room> rooms = new LinkedHashMap<Long, Room>();
    final List<JSONObject> gameLogs = new ArrayList<JSONObject>();
    /** The app's own servers' data (games, events, notices, organization, uploads). */
    AppData app;
    /** Told of every talk added to a room (the chat socket pushes it to the members); null when there is none. */
    TalkListener talkListener;

    interface TalkListener {
        void added(Room room, Talk talk);
    }

    private long nextGroupSeq = 101;
    private long nextSeq = 1;
    private int nextCn = 9001;

    /** Reads the seed data; "{host}" in it becomes host (127.0.0.1:port). */
    static State load(InputStream in, String host) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{host}", host));

        State state = new State();
        state.appGameCode = seed.getString("appGameCode");
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            User user = new User();
            user.cn = u.getString("cn");
            user.userId = u.getString("userId");
            user.nickname = u.optString("nickname");
            user.introduceText = u.optString("introduceText");
            user.profileImage = u.optString("profileImage");
            user.thumbnailImage = u.optString("thumbnailImage");
            user.mobileNumber = u.optString("mobileNumber");
            user.pushEnabled = u.optBoolean("pushEnabled");
            JSONArray games = u.optJSONArray("playedGames");
            for (int g = 0; games != null && g < games.length(); g++) {
                user.playedGames.add(games.getString(g));
            }
            state.users.put(user.cn, user);
        }
        for (Map.Entry<String, List<String>> e : lists(seed.optJSONObject("buddies")).entrySet()) {
            for (String other : e.getValue()) {
                state.relation(e.getKey(), other).friend = true;
            }
        }
        for (Map.Entry<String, List<String>> e : lists(seed.optJSONObject("hidden")).entrySet()) {
            for (String other : e.getValue()) {
                state.relation(e.getKey(), other).hidden = true;
            }
        }
        for (Map.Entry<String, List<String>> e : lists(seed.optJSONObject("blocked")).entrySet()) {
            for (String other : e.getValue()) {
                state.relation(e.getKey(), other).blocked = true;
            }
        }
        JSONArray accounts = seed.getJSONArray("officialAccounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            OfficialAccount account = new OfficialAccount();
            account.accountCode = a.getString("accountCode");
            account.nickname = a.optString("nickname");
            account.introduceText = a.optString("introduceText");
            account.thumbnailImage = a.optString("thumbnailImage");
            account.profileImage = a.optString("profileImage");
            state.officialAccounts.put(account.accountCode, account);
        }
        JSONObject officialBuddies = seed.optJSONObject("officialBuddies");
        for (Iterator<String> owners = keys(officialBuddies); owners.hasNext(); ) {
            String owner = owners.next();
            JSONObject types = officialBuddies.getJSONObject(owner);
            for (Iterator<String> codes = types.keys(); codes.hasNext(); ) {
                String code = codes.next();
                state.officialBuddiesOf(owner).put(code, types.getInt(code));
            }
        }
        JSONArray fixedGroups = seed.optJSONArray("fixedGroups");
        for (int i = 0; fixedGroups != null && i < fixedGroups.length(); i++) {
            JSONObject g = fixedGroups.getJSONObject(i);
            List<String> members = new ArrayList<String>();
            JSONArray m = g.getJSONArray("members");
            for (int j = 0; j < m.length(); j++) {
                members.add(m.getString(j));
            }
            state.newRoom(members, true, g.getString("groupName"));
        }
        state.app = AppData.load(seed, host);
        return state;
    }

    // ---- users and sessions

    User user(String cn) {
        return cn == null ? null : users.get(cn.toUpperCase(Locale.ROOT));
    }

    User userByUserId(String userId) {
        for (User u : users.values()) {
            if (u.userId.equalsIgnoreCase(userId)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String userId) {
        User user = new User();
        do {
            user.cn = "CN" + (nextCn++);
        } while (users.containsKey(user.cn));
        user.userId = userId;
        users.put(user.cn, user);
        return user;
    }

    /** A new session of the user; the token is the SessionId cookie value. */
    String openSession(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.cn);
        return token;
    }

    /** Withdrawal: the user's sign-in, sessions, profile and relations are deleted, and it leaves its rooms. */
    void deleteUser(String cn) {
        users.remove(cn);
        sessions.values().removeAll(Collections.singleton(cn));
        relations.remove(cn);
        for (Map<String, Relation> others : relations.values()) {
            others.remove(cn);
        }
        officialBuddies.remove(cn);
        lastOfficialBuddy.remove(cn);
        for (Room room : rooms.values()) {
            leave(room, cn);
            room.members.remove(cn);
        }
    }

    // ---- buddies

    Relation relation(String owner, String other) {
        Map<String, Relation> mine = relations.get(owner);
        if (mine == null) {
            mine = new LinkedHashMap<String, Relation>();
            relations.put(owner, mine);
        }
        Relation r = mine.get(other);
        if (r == null) {
            r = new Relation();
            mine.put(other, r);
        }
        return r;
    }

    /** The users the owner has any relation with, in the order they came. */
    Map<String, Relation> relationsOf(String owner) {
        Map<String, Relation> mine = relations.get(owner);
        return mine == null ? new LinkedHashMap<String, Relation>() : mine;
    }

    boolean hasBlocked(String owner, String other) {
        Map<String, Relation> mine = relations.get(owner);
        return mine != null && mine.containsKey(other) && mine.get(other).blocked;
    }

    Map<String, Integer> officialBuddiesOf(String owner) {
        Map<String, Integer> mine = officialBuddies.get(owner);
        if (mine == null) {
            mine = new LinkedHashMap<String, Integer>();
            officialBuddies.put(owner, mine);
        }
        return mine;
    }

    long nextSeq() {
        return nextSeq++;
    }

    // ---- rooms

    Room newRoom(List<String> cns, boolean fixed, String groupName) {
        Room room = new Room();
        room.groupSeq = nextGroupSeq++;
        room.fixed = fixed;
        room.groupName = groupName == null ? "" : groupName;
        for (String cn : cns) {
            Member m = new Member();
            m.cn = cn;
            room.members.put(cn, m);
        }
        rooms.put(room.groupSeq, room);
        return room;
    }

    /** The 1:1 (not fixed) room of exactly these two users, whether or not they are still in it. */
    Room directRoom(String a, String b) {
        for (Room room : rooms.values()) {
            if (!room.fixed && room.members.size() == 2 && room.members.containsKey(a) && room.members.containsKey(b)) {
                return room;
            }
        }
        return null;
    }

    /** Puts the user in the room (again); a newcomer gets a "joined" talk. Returns whether the user was not in it. */
    boolean enter(Room room, String cn) {
        Member m = room.members.get(cn);
        if (m != null && m.active()) {
            return false;
        }
        if (m == null) {
            m = new Member();
            m.cn = cn;
            room.members.put(cn, m);
        }
        m.delFlag = "N";
        addTalk(room, cn, "", TALK_JOINED, null);
        return true;
    }

    /** The user leaves the room: marked as left, with a "left" talk. */
    void leave(Room room, String cn) {
        Member m = room.members.get(cn);
        if (m != null && m.active()) {
            m.delFlag = "Y";
            addTalk(room, cn, "", TALK_LEFT, null);
        }
    }

    Talk addTalk(Room room, String senderCn, String content, String contentType, String uuid) {
        Talk talk = new Talk();
        talk.talkSeq = room.lastTalkSeq() + 1;
        talk.senderCn = senderCn;
        talk.content = content;
        talk.contentType = contentType;
        talk.creationDate = now();
        talk.uuid = uuid;
        room.talks.add(talk);
        if (talkListener != null) {
            talkListener.added(room, talk);
        }
        return talk;
    }

    /** yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in UTC, the form the app parses. */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static Map<String, List<String>> lists(JSONObject json) throws JSONException {
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        for (Iterator<String> it = keys(json); it.hasNext(); ) {
            String key = it.next();
            JSONArray values = json.getJSONArray(key);
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < values.length(); i++) {
                list.add(values.getString(i));
            }
            map.put(key, list);
        }
        return map;
    }

    private static Iterator<String> keys(JSONObject json) {
        return json == null ? new ArrayList<String>().iterator() : json.keys();
    }
}
