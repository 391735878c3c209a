/*
 * Stand-in server, community part (stand-in for the maker's community server, community_url):
 *  - the Manager stand-in's operations (POST /community/sdk/<operation>): users, profiles, buddies, blocking, played
 *    games, push activation;
 *  - the app's own community_url calls (server.md H4, H8, H9, H13, H14, H16) under /community/v2-3/.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Call;

/**
 * Answers two kinds of calls over the shared State. handle(operation, call) dispatches named SDK
 * operations: looking up users, reading and updating profiles, finding profiles by cn, phone
 * digits or user id, listing buddies, adding and hiding them, blocking, listing buddies who played
 * a game, and push activation. handle(call) routes app requests by "METHOD path": all buddies with
 * their type, the official accounts, following or unfollowing one, and per-game counts of buddies
 * who played. Buddy state lives in per-user Relation records with friend, hidden and blocked
 * flags, and removeBuddy only sets hidden. An unknown user gives USER_NOT_FOUND, an empty list or
 * the caller's own cn gives BAD_REQUEST, and an unknown operation or route gives 404.
 */
final class CommunityApi implements StandInServer.SdkHandler, StandInServer.AppHandler {
    static final int USER_NOT_FOUND = 0x1201;
    static final int NOT_A_BUDDY = 0x1202;
    static final int BAD_REQUEST = 0x1203;

    private static final String OFFICIAL_BUDDY_PATH = "/community/v2-3/buddies/official";

    private final State state;

    CommunityApi(State state) {
        this.state = state;
    }

    static JSONObject profile(State.User u) throws JSONException {
        return new JSONObject().put("cn", u.cn).put("nickname", u.nickname).put("introduceText", u.introduceText)
                .put("profileImage", u.profileImage).put("profileThumbnailImage", u.thumbnailImage)
                .put("mobileNumber", u.mobileNumber);
    }

    // ---- the Manager stand-in's operations

    @Override
    public JSONObject handle(String operation, Call call) throws ApiError, JSONException {
        String me = call.me();
        JSONObject a = call.args;
        if (operation.equals("getUser")) {
            State.User u = existing(a.getString("cn"));
            return new JSONObject().put("userId", u.userId).put("mobileNumber", u.mobileNumber);
        } else if (operation.equals("getProfile")) {
            return new JSONObject().put("profile", profile(existing(a.getString("cn"))));
        } else if (operation.equals("updateProfile")) {
            return updateProfile(me, a.getJSONObject("profile"));
        } else if (operation.equals("getProfileList")) {
            return profileList(a);
        } else if (operation.equals("getBuddyList")) {
            return buddies(me, false);
        } else if (operation.equals("getDeletionBuddyList")) {
            return buddies(me, true);
        } else if (operation.equals("addBuddy")) {
            return addBuddy(me, strings(a.getJSONArray("cns")));
        } else if (operation.equals("removeBuddy")) {
            State.User u = existing(a.getString("cn"));
            State.Relation r = state.relationsOf(me).get(u.cn);
            if (r == null || !r.friend) {
                throw ApiError.sdk(NOT_A_BUDDY, "not a buddy: " + u.cn);
            }
            r.hidden = true;
            return new JSONObject();
        } else if (operation.equals("getBlockBuddyList")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, State.Relation> e : state.relationsOf(me).entrySet()) {
                if (e.getValue().blocked) {
                    list.put(profile(state.user(e.getKey())));
                }
            }
            return new JSONObject().put("profiles", list);
        } else if (operation.equals("addBlockBuddy")) {
            List<State.User> users = existing(me, strings(a.getJSONArray("cns")));
            for (State.User u : users) {
                state.relation(me, u.cn).blocked = true;
            }
            return new JSONObject().put("seq", state.nextSeq());
        } else if (operation.equals("removeBlockBuddy")) {
            State.User u = existing(a.getString("cn"));
            if (state.hasBlocked(me, u.cn)) {
                state.relation(me, u.cn).blocked = false;
            }
            return new JSONObject();
        } else if (operation.equals("getBuddyPlayedGames")) {
            String gameCode = a.getString("gameCode");
            JSONArray list = new JSONArray();
            for (Map.Entry<String, State.Relation> e : state.relationsOf(me).entrySet()) {
                State.User u = state.user(e.getKey());
                if (e.getValue().visibleFriend() && u.playedGames.contains(gameCode)) {
                    list.put(profile(u));
                }
            }
            return new JSONObject().put("profiles", list);
        } else if (operation.equals("getGamePlayHistoryList")) {
            return new JSONObject().put("games", new JSONArray(existing(a.getString("cn")).playedGames));
        } else if (operation.equals("getPushActivate")) {
            JSONArray active = new JSONArray();
            for (String cn : strings(a.getJSONArray("cns"))) {
                State.User u = state.user(cn);
                if (u != null && u.pushEnabled) {
                    active.put(u.cn);
                }
            }
            return new JSONObject().put("cns", active);
        }
        throw new ApiError(404, 404, "no such operation: " + operation);
    }

    private JSONObject updateProfile(String me, JSONObject p) throws ApiError, JSONException {
        String cn = p.optString("cn");
        if (!cn.isEmpty() && !cn.equalsIgnoreCase(me)) {
            throw ApiError.sdk(BAD_REQUEST, "only the own profile can be changed");
        }
        State.User u = state.user(me);
        if (p.has("nickname")) {
            u.nickname = p.getString("nickname");
        }
        if (p.has("introduceText")) {
            u.introduceText = p.getString("introduceText");
        }
        if (p.has("profileImage")) {
            u.profileImage = p.getString("profileImage");
        }
        if (p.has("profileThumbnailImage")) {
            u.thumbnailImage = p.getString("profileThumbnailImage");
        }
        return new JSONObject().put("description", "updated");
    }

    /** Users found by cn, phone number (digits compared) or e-mail id (case ignored); unknown ones are left out. */
    private JSONObject profileList(JSONObject a) throws JSONException {
        JSONArray list = new JSONArray();
        if (a.has("cns")) {
            for (String cn : strings(a.getJSONArray("cns"))) {
                State.User u = state.user(cn);
                if (u != null) {
                    list.put(profile(u));
                }
            }
        } else if (a.has("mobileNumbers")) {
            for (String number : strings(a.getJSONArray("mobileNumbers"))) {
                String digits = number.replaceAll("[^0-9]", "");
                for (State.User u : state.users.values()) {
                    if (!digits.isEmpty() && digits.equals(u.mobileNumber.replaceAll("[^0-9]", ""))) {
                        list.put(profile(u));
                    }
                }
            }
        } else {
            for (String userId : strings(a.getJSONArray("userIds"))) {
                State.User u = state.userByUserId(userId.trim());
                if (u != null) {
                    list.put(profile(u));
                }
            }
        }
        return new JSONObject().put("profiles", list);
    }

    /** The buddies still shown (hidden = false) or the hidden ones (hidden = true); blocked ones are in neither. */
    private JSONObject buddies(String me, boolean hidden) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, State.Relation> e : state.relationsOf(me).entrySet()) {
            State.Relation r = e.getValue();
            if (r.friend && !r.blocked && r.hidden == hidden) {
                list.put(profile(state.user(e.getKey())));
            }
        }
        return new JSONObject().put("profiles", list);
    }

    /** buddySeq > 0: added (or shown again); 0: every one was a shown buddy already. */
    private JSONObject addBuddy(String me, List<String> cns) throws ApiError, JSONException {
        long seq = 0;
        for (State.User u : existing(me, cns)) {
            State.Relation r = state.relation(me, u.cn);
            if (!r.friend || r.hidden) {
                r.friend = true;
                r.hidden = false;
                seq = state.nextSeq();
            }
        }
        return new JSONObject().put("buddySeq", seq);
    }

    private State.User existing(String cn) throws ApiError {
        State.User u = state.user(cn);
        if (u == null) {
            throw ApiError.sdk(USER_NOT_FOUND, "no such user: " + cn);
        }
        return u;
    }

    /** All of the users, none of them the caller, or the call is refused as a whole. */
    private List<State.User> existing(String me, List<String> cns) throws ApiError {
        if (cns.isEmpty()) {
            throw ApiError.sdk(BAD_REQUEST, "no user given");
        }
        List<State.User> users = new ArrayList<State.User>();
        for (String cn : cns) {
            State.User u = existing(cn);
            if (u.cn.equals(me)) {
                throw ApiError.sdk(BAD_REQUEST, "not with oneself");
            }
            users.add(u);
        }
        return users;
    }

    static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    // ---- the app's own community_url calls

    @Override
    public JSONObject handle(Call call) throws Exception {
        String me = call.me();
        String route = call.method + " " + call.path;
        if (route.equals("GET /community/v2-3/buddies/all")) {
            return allBuddies(me);
        } else if (route.equals("GET /community/v2-3/accounts/official")) {
            JSONArray list = new JSONArray();
            for (State.OfficialAccount o : state.officialAccounts.values()) {
                list.put(new JSONObject().put("accountCode", o.accountCode).put("nickname", o.nickname)
                        .put("thumbnailImageUrl", o.thumbnailImage).put("profileImage", o.profileImage)
                        .put("introduceNote", o.introduceText));
            }
            return new JSONObject().put("officialAccounts", list);
        } else if (route.equals("POST " + OFFICIAL_BUDDY_PATH)) {
            JSONObject body = new JSONObject(call.plainBody());
            String code = body.getString("accountCode");
            int type = body.getInt("type");
            if (!state.officialAccounts.containsKey(code) || type < 1 || type > 3) {
                return new JSONObject().put("result", false);
            }
            state.officialBuddiesOf(me).put(code, type);
            state.lastOfficialBuddy.put(me, code);
            return new JSONObject().put("result", true);
        } else if (route.equals("GET " + OFFICIAL_BUDDY_PATH)) {
            // A GET carries no body, so the account is the one last set for this user.
            String code = state.lastOfficialBuddy.containsKey(me) ? state.lastOfficialBuddy.get(me) : state.appGameCode;
            State.OfficialAccount o = state.officialAccounts.get(code);
            return new JSONObject().put("accountCode", o.accountCode).put("cn", o.accountCode).put("nickname", o.nickname)
                    .put("introduceText", o.introduceText).put("thumbnailImage", o.thumbnailImage)
                    .put("profileImage", o.profileImage);
        } else if (call.method.equals("DELETE") && call.path.startsWith(OFFICIAL_BUDDY_PATH + "/")) {
            String code = call.decrypt(call.path.substring(OFFICIAL_BUDDY_PATH.length() + 1));
            boolean removed = state.officialBuddiesOf(me).remove(code) != null;
            return new JSONObject().put("result", removed);
        } else if (route.equals("GET /community/v2-3/buddies/v2/play-games")) {
            return playGames(me, call.query());
        }
        throw new ApiError(404, 404, "not found: " + route);
    }

    private JSONObject allBuddies(String me) throws JSONException {
        JSONArray buddies = new JSONArray();
        for (Map.Entry<String, State.Relation> e : state.relationsOf(me).entrySet()) {
            int type = e.getValue().type();
            if (type != 0) {
                State.User u = state.user(e.getKey());
                buddies.put(new JSONObject().put("cn", u.cn).put("nickname", u.nickname).put("introduceText", u.introduceText)
                        .put("thumbnailImage", u.thumbnailImage).put("profileImage", u.profileImage).put("type", type));
            }
        }
        JSONArray official = new JSONArray();
        for (Map.Entry<String, Integer> e : state.officialBuddiesOf(me).entrySet()) {
            State.OfficialAccount o = state.officialAccounts.get(e.getKey());
            official.put(new JSONObject().put("accountCode", o.accountCode).put("nickname", o.nickname)
                    .put("introduceText", o.introduceText).put("thumbnailImage", o.thumbnailImage)
                    .put("profileImage", o.profileImage).put("type", e.getValue()));
        }
        return new JSONObject().put("buddies", buddies).put("officialBuddies", official);
    }

    /** query "serviceCode=g1,g2": per game with shown buddies who played it, the first of them and how many others. */
    private JSONObject playGames(String me, String query) throws ApiError, JSONException {
        if (!query.startsWith("serviceCode=")) {
            throw new ApiError(400, 400, "no serviceCode");
        }
        JSONArray list = new JSONArray();
        for (String code : query.substring("serviceCode=".length()).split(",")) {
            String first = null;
            int count = 0;
            for (Map.Entry<String, State.Relation> e : state.relationsOf(me).entrySet()) {
                if (e.getValue().visibleFriend() && state.user(e.getKey()).playedGames.contains(code)) {
                    count++;
                    if (first == null) {
                        first = e.getKey();
                    }
                }
            }
            if (count > 0) {
                list.put(new JSONObject().put("serviceCode", code).put("recentGamePlayerCn", first).put("pastGameplayerCount", count - 1));
            }
        }
        return new JSONObject().put("buddies", list);
    }
}
