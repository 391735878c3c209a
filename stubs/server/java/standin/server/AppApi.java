/*
 * Stand-in server, the app's own encrypted calls (stand-in for the talk server's REST part, talk_url, and the
 * organization server; server.md H3, H6, H7, H10, H11, H17-H20): my rooms and one room, renaming and the push flag of
 * a room, the shared photos of a room, my 1:1 room with someone, official accounts' notices and the organization
 * chart. Query strings and bodies are SimpleCrypto text; StandInServer encrypts the replies.
 */
package standin.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Call;

/**
 * Routes each app call by "METHOD path" to a reply built from the shared State, and ends any
 * unmatched route in a 404 ApiError. It lists the caller's active rooms, each with its last talk
 * that is not a join or leave, an unread count and the other members' nicknames as a default name,
 * and gives the caller's 1:1 room with a buddy as groupSeq 0 when there is none. It also pages an
 * account's published notices by openDate and returns the organization chart with each employee's
 * images and flag taken from the matching user, refusing non-employees with 403. Paths under
 * /talk/v2-3/groups/<groupSeq> first check that the caller is an active member (404 otherwise),
 * then read the room, rename it, switch the caller's push flag, or list its talks before a
 * talkSeq.
 */
final class AppApi implements StandInServer.AppHandler {
    static final String ORGANIZATION_PATH = "/ema/org/";

    private static final String GROUPS_PATH = "/talk/v2-3/groups/";
    private static final String BASE62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private final State state;

    AppApi(State state) {
        this.state = state;
    }

    @Override
    public JSONObject handle(Call call) throws Exception {
        String me = call.me();
        String route = call.method + " " + call.path;
        if (route.equals("GET " + GROUPS_PATH)) {
            JSONArray groups = new JSONArray();
            for (State.Room room : state.rooms.values()) {
                if (room.isActiveMember(me)) {
                    groups.put(group(room, me, false));
                }
            }
            return new JSONObject().put("groups", groups);
        } else if (route.equals("GET " + GROUPS_PATH + "out")) {
            Map<String, String> q = params(call.query());
            State.User other = state.user(q.get("buddiesCn"));
            State.Room room = other == null ? null : state.directRoom(me, other.cn);
            return new JSONObject().put("groupSeq", room != null && room.isActiveMember(me) ? room.groupSeq : 0);
        } else if (route.equals("GET " + GROUPS_PATH + "official/talks/last")) {
            List<AppData.Notice> notices = state.app.publishedNotices(params(call.query()).get("accountCode"));
            // No "content" key when there is no notice: the app reads that as none.
            return notices.isEmpty() ? new JSONObject() : notice(notices.get(notices.size() - 1));
        } else if (route.equals("GET " + GROUPS_PATH + "official/talks")) {
            return officialTalks(params(call.query()));
        } else if (call.path.startsWith(ORGANIZATION_PATH) && route.endsWith("/v2-3/organizations")) {
            if (!state.app.employeeCns().contains(me)) {
                throw new ApiError(403, 403, "not an employee: " + me);
            }
            return new JSONObject().put("restRoot", organization(state.app.organization));
        } else if (call.path.startsWith(GROUPS_PATH)) {
            String[] rest = call.path.substring(GROUPS_PATH.length()).split("/");
            State.Room room = member(rest[0], me);
            if (rest.length == 1 && call.method.equals("GET")) {
                return new JSONObject().put("groups", new JSONArray().put(group(room, me, true)));
            } else if (rest.length == 1 && call.method.equals("PUT")) {
                return update(room, me, new JSONObject(call.plainBody()));
            } else if (rest.length == 2 && rest[1].equals("talks") && call.method.equals("GET")) {
                return talks(room, params(call.query()));
            }
        }
        throw new ApiError(404, 404, "not found: " + route);
    }

    /** H3 (plain senderCn, boolean flag) or H20 (senderCn in Base62, flag as text): the room as the member sees it. */
    private JSONObject group(State.Room room, String me, boolean oneRoom) throws JSONException {
        State.Talk last = null;
        int unread = 0;
        State.Member mine = room.members.get(me);
        for (State.Talk t : room.talks) {
            if (!t.contentType.equals(State.TALK_JOINED) && !t.contentType.equals(State.TALK_LEFT)) {
                last = t;
                if (t.talkSeq > mine.lastReadTalkSeq && !t.senderCn.equals(me)) {
                    unread++;
                }
            }
        }
        JSONArray users = new JSONArray();
        List<String> others = new ArrayList<String>();
        State.User other = null;
        for (State.Member m : room.members.values()) {
            if (m.active()) {
                State.User u = state.user(m.cn);
                users.put(new JSONObject().put("cn", u.cn).put("nickname", u.nickname).put("thumbnailImage", u.thumbnailImage));
                if (!u.cn.equals(me)) {
                    others.add(u.nickname);
                    other = u;
                }
            }
        }
        String senderCn = last == null ? "" : last.senderCn;
        return new JSONObject().put("groupSeq", room.groupSeq)
                .put("senderCn", oneRoom ? base62(senderCn) : senderCn)
                .put("content", last == null ? "" : last.content)
                .put("creationDate", last == null ? room.creationDate : last.creationDate)
                .put("noReadCount", unread).put("groupPushFlag", mine.groupPushFlag).put("joinCount", room.joinCount())
                .put("groupName", room.groupName.isEmpty() ? join(others) : room.groupName)
                .put("fixedGroupFlag", room.fixed ? "Y" : "N").put("talkSeq", room.lastTalkSeq())
                .put("buddyProfileImage", !room.fixed && others.size() == 1 ? other.profileImage : "")
                .put("updatedGroupNameFlag", oneRoom ? (Object) String.valueOf(room.updatedGroupNameFlag) : room.updatedGroupNameFlag)
                .put("users", users);
    }

    /** H18 renames the room for all its members; H19 switches the caller's own push flag. */
    private JSONObject update(State.Room room, String me, JSONObject body) throws ApiError, JSONException {
        if (body.has("groupName")) {
            String name = body.getString("groupName").trim();
            if (name.isEmpty()) {
                return new JSONObject().put("result", false);
            }
            room.groupName = name;
            room.updatedGroupNameFlag = true;
        } else if (body.has("groupPushFlag")) {
            String flag = body.getString("groupPushFlag");
            if (!flag.equals("Y") && !flag.equals("N")) {
                return new JSONObject().put("result", false);
            }
            room.members.get(me).groupPushFlag = flag;
        } else {
            throw new ApiError(400, 400, "nothing to change");
        }
        return new JSONObject().put("result", true);
    }

    /** H17: talks of the given content types before talkSeq (loadType B), newest first. */
    private JSONObject talks(State.Room room, Map<String, String> q) throws ApiError, JSONException {
        if (!"B".equals(q.get("loadType"))) {
            throw new ApiError(400, 400, "only loadType B (talks before talkSeq)");
        }
        long before = Long.parseLong(q.get("talkSeq"));
        List<String> types = q.containsKey("contentTypes") ? Arrays.asList(q.get("contentTypes").split(",")) : null;
        JSONArray talks = new JSONArray();
        for (int i = room.talks.size() - 1; i >= 0; i--) {
            State.Talk t = room.talks.get(i);
            if (t.talkSeq < before && (types == null || types.contains(t.contentType))) {
                talks.put(TalkApi.talk(t));
            }
        }
        return new JSONObject().put("talks", talks);
    }

    /**
     * H11: loadType B = up to limit notices opened before openDate (now when absent), newest first; A = up to limit
     * opened after it (from the first when absent), oldest first.
     */
    private JSONObject officialTalks(Map<String, String> q) throws ApiError, JSONException {
        String loadType = q.get("loadType");
        String anchor = q.get("openDate");
        int limit = Integer.parseInt(q.get("limit"));
        List<AppData.Notice> published = state.app.publishedNotices(q.get("accountCode"));
        JSONArray talks = new JSONArray();
        if ("B".equals(loadType)) {
            String before = anchor == null ? State.now() : anchor;
            for (int i = published.size() - 1; i >= 0 && talks.length() < limit; i--) {
                if (published.get(i).openDate.compareTo(before) < 0) {
                    talks.put(notice(published.get(i)));
                }
            }
        } else if ("A".equals(loadType)) {
            for (int i = 0; i < published.size() && talks.length() < limit; i++) {
                if (anchor == null || published.get(i).openDate.compareTo(anchor) > 0) {
                    talks.put(notice(published.get(i)));
                }
            }
        } else {
            throw new ApiError(400, 400, "loadType is A or B: " + loadType);
        }
        return new JSONObject().put("officialTalks", talks);
    }

    private static JSONObject notice(AppData.Notice n) throws JSONException {
        return new JSONObject().put("content", n.content).put("contentType", n.contentType).put("openDate", n.openDate);
    }

    /** The seeded chart with each employee's images and app flag taken from the user they are, if any. */
    private JSONArray organization(JSONArray depts) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < depts.length(); i++) {
            JSONObject dept = new JSONObject(depts.getJSONObject(i).toString());
            JSONArray users = dept.optJSONArray("orgDeptUsers");
            for (int j = 0; users != null && j < users.length(); j++) {
                JSONObject e = users.getJSONObject(j);
                State.User u = state.user(e.optString("orgUserZalvovanCN"));
                e.put("isZalvovanGames", u == null ? 0 : 1).put("profileImage", u == null ? "" : u.profileImage)
                        .put("thumbnailImage", u == null ? "" : u.thumbnailImage);
            }
            if (dept.optJSONArray("orgSubDepts") != null) {
                dept.put("orgSubDepts", organization(dept.getJSONArray("orgSubDepts")));
            }
            out.put(dept);
        }
        return out;
    }

    private State.Room member(String groupSeq, String me) throws ApiError {
        State.Room room;
        try {
            room = state.rooms.get(Long.parseLong(groupSeq));
        } catch (NumberFormatException e) {
            room = null;
        }
        if (room == null || !room.isActiveMember(me)) {
            throw new ApiError(404, 404, "no group " + groupSeq + " of " + me);
        }
        return room;
    }

    /** "a=1&b=2" (the decrypted query, values as they are) to a map. */
    private static Map<String, String> params(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    private static String join(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(sb.length() > 0 ? ", " : "").append(name);
        }
        return sb.toString();
    }

    /** The UTF-8 bytes of the text as one base-62 number (the form GroupExtend decodes). */
    static String base62(String text) {
        BigInteger n = new BigInteger(1, text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        BigInteger base = BigInteger.valueOf(BASE62.length());
        while (n.signum() > 0) {
            BigInteger[] qr = n.divideAndRemainder(base);
            sb.append(BASE62.charAt(qr[1].intValue()));
            n = qr[0];
        }
        return sb.length() == 0 ? "0" : sb.reverse().toString();
    }
}
