/*
 * Stand-in server, talk part (stand-in for the maker's talk server, talk_url): the Manager stand-in's talk-group
 * operations (POST /talk/sdk/<operation>): create and find rooms, invite, leave, members, talks, fixed groups.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Call;

final class TalkApi implements StandInServer.SdkHandler {
    /** addGroup: one of the users has blocked the caller. */
    static final int BLOCKED = 0x1502;
    static final String BLOCKED_DESCRIPTION = "TALK_GROUP_BLOCK_BUDDY";
    static final int GROUP_NOT_FOUND = 0x1503;
    static final int NOT_A_MEMBER = 0x1504;

    private final State state;

    TalkApi(State state) {
        this.state = state;
    }

    @Override
    public JSONObject handle(String operation, Call call) throws ApiError, JSONException {
        String me = call.me();
        JSONObject a = call.args;
        if (operation.equals("addGroup")) {
            return addGroup(me, a.getString("cns"), "Y".equals(a.optString("fixedGroupFlag")), a.optString("groupName"));
        } else if (operation.equals("getFixedGroupList")) {
            JSONArray groups = new JSONArray();
            for (State.Room room : state.rooms.values()) {
                if (room.fixed && room.isActiveMember(me)) {
                    groups.put(new JSONObject().put("groupSeq", room.groupSeq).put("groupName", room.groupName)
                            .put("joinCount", room.joinCount()));
                }
            }
            return new JSONObject().put("groups", groups);
        }

        State.Room room = state.rooms.get(a.getLong("groupSeq"));
        if (room == null) {
            throw ApiError.sdk(GROUP_NOT_FOUND, "no such group: " + a.getLong("groupSeq"));
        }
        if (operation.equals("getGroupProfiles")) {
            member(room, me, false);
            JSONArray members = new JSONArray();
            for (State.Member m : room.members.values()) {
                State.User u = state.user(m.cn);
                members.put(new JSONObject().put("cn", u.cn).put("groupPushFlag", m.groupPushFlag).put("delFlag", m.delFlag)
                        .put("nickname", u.nickname).put("profileImage", u.profileImage)
                        .put("profileThumbnailImage", u.thumbnailImage).put("introduceText", u.introduceText));
            }
            return new JSONObject().put("members", members);
        } else if (operation.equals("getGroupTalkList")) {
            member(room, me, false);
            if (!"B".equals(a.getString("loadType"))) {
                throw ApiError.sdk(CommunityApi.BAD_REQUEST, "only loadType B (talks before talkSeq)");
            }
            long before = a.getLong("talkSeq");
            int count = a.getInt("count");
            JSONArray talks = new JSONArray();
            for (int i = room.talks.size() - 1; i >= 0 && talks.length() < count; i--) {
                State.Talk t = room.talks.get(i);
                if (t.talkSeq < before) {
                    talks.put(talk(t));
                }
            }
            return new JSONObject().put("talks", talks);
        } else if (operation.equals("getLastTalkSeq")) {
            member(room, me, false);
            return new JSONObject().put("talkSeq", room.lastTalkSeq());
        } else if (operation.equals("inviteGroup")) {
            member(room, me, true);
            List<State.User> users = new ArrayList<State.User>();
            for (String cn : CommunityApi.strings(a.getJSONArray("cns"))) {
                users.add(existing(cn));
            }
            for (State.User u : users) {
                state.enter(room, u.cn);
            }
            return new JSONObject();
        } else if (operation.equals("removeGroup")) {
            member(room, me, true);
            state.leave(room, me);
            return new JSONObject();
        } else if (operation.equals("removeFixedGroup")) {
            member(room, me, true);
            if (!room.fixed) {
                throw ApiError.sdk(CommunityApi.BAD_REQUEST, "not a fixed group: " + room.groupSeq);
            }
            state.leave(room, me);
            return new JSONObject();
        } else if (operation.equals("goOutNotificationEvent")) {
            // The "left" notice comes with leaving; after removeGroup it is there already.
            member(room, me, false);
            state.leave(room, me);
            return new JSONObject();
        } else if (operation.equals("writeNotificationEvent")) {
            member(room, me, true);
            String uuid = a.getString("uuid");
            State.Talk written = null;
            for (State.Talk t : room.talks) {
                if (uuid.equals(t.uuid)) {
                    written = t;  // the same message sent again
                }
            }
            if (written == null) {
                written = state.addTalk(room, me, a.getString("content"), a.getString("contentType"), uuid);
            }
            return new JSONObject().put("talks", new JSONArray().put(talk(written)));
        }
        throw new ApiError(404, 404, "no such operation: " + operation);
    }

    /**
     * cns: one cn or several joined by ","; the caller is added. One other user and not fixed: their 1:1 room, found
     * again (the caller re-enters it after leaving) or made; else a new room.
     */
    private JSONObject addGroup(String me, String cns, boolean fixed, String groupName) throws ApiError, JSONException {
        List<String> members = new ArrayList<String>();
        members.add(me);
        for (String cn : cns.split(",")) {
            if (cn.trim().isEmpty()) {
                continue;
            }
            State.User u = existing(cn.trim());
            if (state.hasBlocked(u.cn, me)) {
                throw ApiError.sdk(BLOCKED, BLOCKED_DESCRIPTION);
            }
            if (!members.contains(u.cn)) {
                members.add(u.cn);
            }
        }
        if (members.size() < 2) {
            throw ApiError.sdk(CommunityApi.BAD_REQUEST, "no other user given");
        }
        State.Room room = null;
        if (!fixed && members.size() == 2) {
            room = state.directRoom(me, members.get(1));
            if (room != null) {
                state.enter(room, me);
            }
        }
        if (room == null) {
            room = state.newRoom(members, fixed, groupName);
        }
        return new JSONObject().put("groupSeq", room.groupSeq).put("description", room.groupName);
    }

    private State.User existing(String cn) throws ApiError {
        State.User u = state.user(cn);
        if (u == null) {
            throw ApiError.sdk(CommunityApi.USER_NOT_FOUND, "no such user: " + cn);
        }
        return u;
    }

    /** The caller must be a member of the room, still in it when active is true. */
    private static void member(State.Room room, String me, boolean active) throws ApiError {
        State.Member m = room.members.get(me);
        if (m == null || (active && !m.active())) {
            throw ApiError.sdk(NOT_A_MEMBER, "not in group " + room.groupSeq);
        }
    }

    static JSONObject talk(State.Talk t) throws JSONException {
        return new JSONObject().put("talkSeq", t.talkSeq).put("senderCn", t.senderCn).put("content", t.content)
                .put("contentType", t.contentType).put("creationDate", t.creationDate);
    }
}
