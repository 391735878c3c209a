/*
 * Stand-in for the maker SDK's MobilePlatform, the sign-in service, without any screen: signIn, signUp (which creates
 * the account on the stand-in server) and persistedSignIn act for the account that the setting standin.account names;
 * a sign-in that was not signed out is kept in SharedPreferences for persistedSignIn. The other calls answer from that
 * account on the stand-in server (POST {platform_url}/sdk/<operation>, as Manager.request). Listeners run on the main
 * thread.
 */
package net.zalvovan.m.platform.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.zalvovan.m.Session;
import net.zalvovan.m.platform.api.listener.AccessListener;
import net.zalvovan.m.platform.api.listener.BuddyListListener;
import net.zalvovan.m.platform.api.listener.EnablePushNotificationListener;
import net.zalvovan.m.platform.api.listener.InitializeListener;
import net.zalvovan.m.platform.api.listener.ModifyPhoneNumberListener;
import net.zalvovan.m.platform.api.listener.SetNicknameListener;
import net.zalvovan.m.platform.api.listener.SetUserListener;
import net.zalvovan.m.platform.api.listener.SignInListener;
import net.zalvovan.m.platform.api.listener.SignOutListener;
import net.zalvovan.m.platform.api.listener.SignUpListener;
import net.zalvovan.m.platform.api.listener.UserLinkedStateListener;
import net.zalvovan.m.platform.api.model.Buddy;
import net.zalvovan.m.platform.api.model.BuddyList;
import net.zalvovan.m.platform.api.model.Profile;
import net.zalvovan.m.platform.api.model.UserLinkedState;
import net.zalvovan.m.platform.manager.Manager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilePlatform {
    private static final String PREFERENCES = "net.zalvovan.m.platform";
    private static final String KEY_SIGNED_ACCOUNT = "signedAccount";
    private static final int SET_USER_PHONE = 1;

    private static final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "MobilePlatform-worker");
            t.setDaemon(true);
            return t;
        }
    });

    /** No configuration.xml (code 86017) still initializes: the constants come from the settings file. */
    public static void initialize(Activity activity, final InitializeListener l) {
        final int ret = Session.initialize(activity);
        Manager.setInitialized();
        onMain(new Runnable() {
            @Override
            public void run() {
                l.onInitialized(new Result(Result.SUCCESS, ret == 0 ? "initialized" : "initialized without configuration (" + ret + ")"));
            }
        });
    }

    public static void signIn(String channel, Activity activity, SignInListener l) {
        Session.initialize(activity);
        signInAs("signIn", Session.getSetting("standin.account"), activity, l);
    }

    public static void signUp(final Activity activity, final SignUpListener l) {
        Session.initialize(activity);
        signInAs("signUp", Session.getSetting("standin.account"), activity, new SignInListener() {
            @Override
            public void onSignIn(Result result, String userKey) {
                l.onSignUp(result, result.isSuccess() ? userKey : result.getMessage());
            }
        });
    }

    /** Signs in again the account of an earlier sign-in that was not signed out. */
    public static void persistedSignIn(final Activity activity, final SignInListener l) {
        Session.initialize(activity);
        String account = preferences(activity).getString(KEY_SIGNED_ACCOUNT, null);
        if (account == null) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    l.onSignIn(new Result(Result.NOT_SIGNED, "no stored sign-in"), null);
                }
            });
            return;
        }
        signInAs("signIn", account, activity, l);
    }

    public static void signOut(final Activity activity, final SignOutListener l) {
        Session.initialize(activity);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                // The session ends here whatever the server says.
                call("signOut", new JSONObject());
                Manager.setSignedIn(null, null);
                preferences(activity).edit().remove(KEY_SIGNED_ACCOUNT).commit();
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        l.onSignOut(new Result(Result.SUCCESS, "signed out"));
                    }
                });
            }
        });
    }

    public static boolean isSigned(Context context) {
        return Manager.isSigned(context);
    }

    /** Opens this app's access for the account (the server records the app's game as played); gives the nickname. */
    public static void access(Activity activity, final AccessListener l) {
        Session.initialize(activity);
        callThenOnMain("access", new JSONObject(), new ReplyHandler() {
            @Override
            public void onReply(JSONObject reply) {
                l.onAccess(result(reply), reply.optString("nickname"));
            }
        });
    }

    /** No nickname screen: the server gives an account without a nickname the name part of its e-mail id. */
    public static void setNickname(Activity activity, final SetNicknameListener l) {
        Session.initialize(activity);
        callThenOnMain("setNickname", new JSONObject(), new ReplyHandler() {
            @Override
            public void onReply(JSONObject reply) {
                l.onCreate(result(reply));
            }
        });
    }

    /**
     * No linking screen: type 0 (become a member) succeeds for the signed-in account; type 1 (phone verification)
     * succeeds when the account has a phone number, else it links one as modifyPhoneNumber does.
     */
    public static void setUser(final Activity activity, final int userType, final SetUserListener l) {
        Session.initialize(activity);
        callThenOnMain("account", new JSONObject(), new ReplyHandler() {
            @Override
            public void onReply(JSONObject reply) {
                Result result = result(reply);
                if (result.isSuccess() && userType == SET_USER_PHONE && TextUtils.isEmpty(reply.optString("mobileNumber"))) {
                    modifyPhoneNumber(activity, new ModifyPhoneNumberListener() {
                        @Override
                        public void onModified(Result modified) {
                            l.onCompleted(modified);
                        }
                    });
                    return;
                }
                l.onCompleted(result);
            }
        });
    }

    public static void getUserLinkedState(Activity activity, final UserLinkedStateListener l) {
        Session.initialize(activity);
        callThenOnMain("account", new JSONObject(), new ReplyHandler() {
            @Override
            public void onReply(JSONObject reply) {
                Result result = result(reply);
                UserLinkedState state = null;
                if (result.isSuccess()) {
                    state = new UserLinkedState(!TextUtils.isEmpty(reply.optString("mobileNumber")),
                            reply.optString("userId").contains("@"), !TextUtils.isEmpty(reply.optString("facebookId")));
                }
                l.onCompleted(result, state);
            }
        });
    }

    /** No phone screen: links the phone number that the setting standin.phoneNumber names to the signed-in account. */
    public static void modifyPhoneNumber(Activity activity, final ModifyPhoneNumberListener l) {
        Session.initialize(activity);
        callThenOnMain("setPhoneNumber", put(new JSONObject(), "mobileNumber", Session.getSetting("standin.phoneNumber")),
                new ReplyHandler() {
            @Override
            public void onReply(JSONObject reply) {
                l.onModified(result(reply));
            }
        });
    }

    public static void enablePushNotification(Context context, final boolean enable, final EnablePushNotificationListener l) {
        Session.initialize(context);
        callThenOnMain("enablePush", put(new JSONObject(), "enable", enable), new ReplyHandler() {
            @Override
            public void onReply(JSONObject reply) {
                l.onEnablePushNotification(result(reply));
            }
        });
    }

    /** The account's buddies, split by whether they have played this app's game. */
    public static void getBuddyList(Activity activity, final BuddyListListener l) {
        Session.initialize(activity);
        callThenOnMain("getBuddyList", new JSONObject(), new ReplyHandler() {
            @Override
            public void onReply(JSONObject reply) {
                Result result = result(reply);
                BuddyList list = null;
                if (result.isSuccess()) {
                    list = new BuddyList();
                    addBuddies(list.getPlayedList(), reply.optJSONArray("played"));
                    addBuddies(list.getUnplayedList(), reply.optJSONArray("unplayed"));
                }
                l.onReceiveBuddyList(result, list);
            }
        });
    }

    /** The signed-in account's key, "" when nobody is signed in. */
    public static String getPinId() {
        String cn = Manager.getCn();
        return cn == null ? "" : cn;
    }

    /** This stand-in starts no screens, so no result is its own. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** Fire and forget: the log goes to the stand-in server, which keeps it; failures are dropped. */
    public static void sendGameLog(Context context, final Map<String, Object> gameLog) {
        Session.initialize(context);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                call("sendGameLog", put(new JSONObject(), "log", new JSONObject(gameLog == null ? Collections.emptyMap() : gameLog)));
            }
        });
    }

    private static void signInAs(final String operation, final String account, final Context context, final SignInListener l) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject reply = call(operation, put(new JSONObject(), "account", account));
                final Result result = result(reply);
                final String cn = reply.optString("cn");
                if (result.isSuccess()) {
                    Manager.setSignedIn(cn, Collections.singletonList(reply.optString("cookie")));
                    preferences(context).edit().putString(KEY_SIGNED_ACCOUNT, account).commit();
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        l.onSignIn(result, result.isSuccess() ? cn : null);
                    }
                });
            }
        });
    }

    private interface ReplyHandler {
        void onReply(JSONObject reply);
    }

    /** One call on a pool worker; the handler gets the reply on the main thread. */
    private static void callThenOnMain(final String operation, final JSONObject args, final ReplyHandler handler) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject reply = call(operation, args);
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        handler.onReply(reply);
                    }
                });
            }
        });
    }

    /** One call on the calling thread; a failure to reach the server comes back as {"errorCode": NETWORK_ERROR}. */
    private static JSONObject call(String operation, JSONObject args) {
        try {
            return Manager.request(Session.getConstants("netmarbles", "platform_url"), operation, args);
        } catch (Exception e) {
            e.printStackTrace();
            return put(put(new JSONObject(), "errorCode", Result.NETWORK_ERROR), "description", String.valueOf(e));
        }
    }

    private static Result result(JSONObject reply) {
        int code = reply.optInt("errorCode", Result.NETWORK_ERROR);
        return new Result(code, code == Result.SUCCESS ? "success" : reply.optString("description"));
    }

    private static void addBuddies(List<Buddy> list, JSONArray profiles) {
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            JSONObject p = profiles.optJSONObject(i);
            list.add(new Buddy(p.optString("cn"), new Profile(p.optString("nickname"), p.optString("profileImage"),
                    p.optString("profileThumbnailImage"), p.optString("introduceText"))));
        }
    }

    private static JSONObject put(JSONObject json, String name, Object value) {
        try {
            return json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
