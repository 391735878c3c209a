/*
 * Stand-in server, sign-in service part (stand-in for the maker's platform server): the operations of the
 * MobilePlatform stand-in (POST /platform/sdk/<operation>): sign-up, sign-in, sign-out, access, account data,
 * nickname, phone number, push switch, the platform buddy list and game logs.
 */
package standin.server;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Call;

final class PlatformApi implements StandInServer.SdkHandler {
    static final int ACCOUNT_NOT_FOUND = 0x11001;
    static final int ACCOUNT_EXISTS = 0x11002;

    private final State state;

    PlatformApi(State state) {
        this.state = state;
    }

    @Override
    public JSONObject handle(String operation, Call call) throws ApiError, JSONException {
        if (operation.equals("signUp")) {
            return signUp(call.args.getString("account"));
        } else if (operation.equals("signIn")) {
            return signIn(call.args.getString("account"));
        } else if (operation.equals("sendGameLog")) {
            // Logs may come before any sign-in.
            JSONObject log = call.args.getJSONObject("log");
            log.put("cn", call.cn == null ? JSONObject.NULL : call.cn);
            state.gameLogs.add(log);
            return new JSONObject();
        }

        State.User me = state.user(call.me());
        if (operation.equals("signOut")) {
            state.sessions.remove(call.sessionToken);
            return new JSONObject();
        } else if (operation.equals("access")) {
            // Opening the app's access counts as having played its game.
            me.playedGames.add(state.appGameCode);
            return new JSONObject().put("nickname", me.nickname);
        } else if (operation.equals("account")) {
            return new JSONObject().put("cn", me.cn).put("userId", me.userId).put("nickname", me.nickname)
                    .put("mobileNumber", me.mobileNumber).put("facebookId", me.facebookId);
        } else if (operation.equals("setNickname")) {
            if (me.nickname.isEmpty()) {
                me.nickname = me.userId.contains("@") ? me.userId.substring(0, me.userId.indexOf('@')) : me.userId;
            }
            return new JSONObject().put("nickname", me.nickname);
        } else if (operation.equals("setPhoneNumber")) {
            me.mobileNumber = call.args.getString("mobileNumber");
            return new JSONObject();
        } else if (operation.equals("enablePush")) {
            me.pushEnabled = call.args.getBoolean("enable");
            return new JSONObject();
        } else if (operation.equals("getBuddyList")) {
            JSONArray played = new JSONArray();
            JSONArray unplayed = new JSONArray();
            for (String cn : state.relationsOf(me.cn).keySet()) {
                if (state.relation(me.cn, cn).visibleFriend()) {
                    State.User buddy = state.user(cn);
                    (buddy.playedGames.contains(state.appGameCode) ? played : unplayed).put(CommunityApi.profile(buddy));
                }
            }
            return new JSONObject().put("played", played).put("unplayed", unplayed);
        }
        throw new ApiError(404, 404, "no such operation: " + operation);
    }

    private JSONObject signUp(String account) throws ApiError, JSONException {
        if (state.userByUserId(account) != null) {
            throw ApiError.sdk(ACCOUNT_EXISTS, "account already exists: " + account);
        }
        if (!account.contains("@")) {
            throw ApiError.sdk(ACCOUNT_NOT_FOUND, "an account is an e-mail id: " + account);
        }
        return session(state.newUser(account.toLowerCase(Locale.ROOT)));
    }

    private JSONObject signIn(String account) throws ApiError, JSONException {
        State.User user = state.userByUserId(account);
        if (user == null) {
            throw ApiError.sdk(ACCOUNT_NOT_FOUND, "no such account: " + account);
        }
        return session(user);
    }

    private JSONObject session(State.User user) throws JSONException {
        return new JSONObject().put("cn", user.cn).put("cookie", "SessionId=" + state.openSession(user))
                .put("nickname", user.nickname);
    }
}
