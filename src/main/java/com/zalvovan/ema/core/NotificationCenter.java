/*
 * Runs a process-wide publish/subscribe hub keyed by integer event ids. Observers register per id
 * and must implement NotificationCenterDelegate, because postNotificationName casts each one
 * before calling it on the posting thread while holding the lock on the observer map. Adds and
 * removals requested while a broadcast is running, including those made from inside a callback,
 * are parked in two pending maps. They are replayed only when the outermost broadcast ends, so the
 * lists being iterated are never changed mid-loop.
 */
package com.zalvovan.ema.core;

import com.zalvovan.ema.util.system.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Event ids below are plain int keys into the observer map, grouped by tens with WebSocket at 100,
 * and nothing checks that a posted or observed id is one of them.
 */
public class NotificationCenter {

    // Account
    public static final int ACCOUNT_SIGN_IN = 1;
    public static final int ACCOUNT_SIGN_OUT = 2;
    public static final int ACCOUNT_SIGN_UP = 3;
    public static final int ACCOUNT_SIGN_WITHDRAWAL = 4;

    // Profile
    public static final int PROFILE_IMAGE_CHAGNED = 10;
    public static final int PROFILE_NICKNAME_CHANGED = 11;
    public static final int PROFILE_INTRODUCE_CHANGED = 12;
    public static final int PROFILE_PHONE_CHANGED = 13;
    public static final int PROFILE_EMAIL_CHANGED = 14;

    // Game
    public static final int GAME_LIST_DID_RECEIVE = 20;
    public static final int GAME_LIST_DID_UPDATED = 21;
    public static final int GAME_INSTALLED = 22;
    public static final int GAME_UNINSTALLED = 23;
    public static final int GAME_SEARCH = 24;
    public static final int GAME_SEARCH_COMPLETE = 25;


    // My Game
    public static final int MY_GAME_UPDATED = 30;

    // Buddy
    public static final int BUDDY_UPDATED = 40;
    public static final int BUDDY_ADDED = 41;
    public static final int BUDDY_DELETED = 42;
    public static final int BUDDY_SEARCH = 43;
    public static final int BUDDY_SEARCH_COMPLETE = 44;

    // Message
    public static final int MESSAGE_DID_RECEIVE = 50;
    public static final int MESSAGE_NEW_COUNT_RECEIVE = 51;
    public static final int MESSAGE_UPDATED = 52;
    public static final int MESSAGE_DID_DELETED = 53;

    // CHAT_MESSAGE
    public static final int CHAT_RECIEVE_MESSAGE = 60;
    public static final int CHAT_RECIEVE_READ_MESSAGE = 61;
    public static final int CHAT_RECIEVE_NOTICE_MESSAGE = 62;
    public static final int CHAT_FAIL_SEND_MESSAGE = 63;
    public static final int CHAT_SUCCESS_SEND_MESSAGE = 64;
    public static final int CHAT_FILE_UPLOAD_SUCCESS = 65;
    public static final int CHAT_FILE_UPLOAD_FAIL = 66;
    public static final int CHAT_LIST_UPDATED = 67;
    public static final int CHAT_ROOM_NAME_UPDATED = 68;
    public static final int CHAT_ROOM_PUSH_UPDATED = 69;

    // Organization
    public static final int ORGANIZATION_EMPLOYEE_CHECK = 70;
    public static final int ORGANIZATION_DID_RECEIVE = 71;
    public static final int ORGANIZATION_SEARCH = 72;
    public static final int ORGANIZATION_SEARCH_COMPELETE = 73;

    // WebSocket
    public static final int WEBSOCKET_CONNECTED = 100;
    public static final int WEBSOCKET_DISCONNECTED = 101;

    // MAIN Bar
    public static final int MAIN_ACTION_BAR_STATE_SHOW = 80;
    public static final int MAIN_ACTION_BAR_STATE_HIDE = 81;

    // MAIN
    public static final int MAIN_MOVE_GAME_VIEW = 82;

    // Group
    public static final int CHECK_GROUP_DATA = 90;
    public static final int CHECK_TALK_DATA = 91;


    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile NotificationCenter Instance = null;
    /**
     * Maps each id to its observers in registration order, which is also the order they are
     * notified; direct adds skip duplicates.
     */
    private final HashMap<Integer, ArrayList<Object>> observers = new HashMap<>();
    /**
     * Requests made during a broadcast are parked here; keyed by id, each value is the list of
     * observers requested for that id.
     */
    private final HashMap<Integer, Object> removeAfterBroadcast = new HashMap<>();
    /**
     * Same shape as removeAfterBroadcast: each value is an ArrayList of observers waiting to be
     * added for that id.
     */
    private final HashMap<Integer, Object> addAfterBroadcast = new HashMap<>();
    /**
     * Depth of nested broadcasts; a callback that posts again re-enters the reentrant lock on the
     * same thread and raises it to 2.
     */
    private int broadcasting = 0;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    /**
     * The unsynchronized first read keeps later calls lock-free; the second read inside the lock
     * stops two threads from each creating an instance.
     */
    public static NotificationCenter getInstance() {
        NotificationCenter localInstance = Instance;
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new NotificationCenter();
                }
            }
        }
        return localInstance;
    }

    /**
     * Callbacks run synchronously on the caller's thread with the lock held, so other threads that
     * post or register wait until every callback returns.
     */
    public void postNotificationName(int id, Object... args) {
        synchronized (observers) {
            broadcasting++;
            Log.print("observer before broadcasting: " + broadcasting);

            // With no observers for this id the broadcast does nothing except the counter and
            // pending-replay steps.
            ArrayList<Object> objects = observers.get(id);
            if (objects != null) {
                Log.print("observer objects size : " + objects.size());

                // The list is iterated in place, which is why add and remove calls made during the
                // loop must be deferred instead of changing it.
                for (Object obj : objects) {
                    Log.print("observer : " + obj.getClass().toString() + " / id = " + id);

                    if (obj != null) {
                        ((NotificationCenterDelegate) obj).didReceivedNotification(id, args);
                    }
                }
            }
            broadcasting--;
            Log.print("observer after broadcasting: " + broadcasting);

            // apply changes requested while observers were being notified
            if (broadcasting == 0) {
                // Removals are replayed before additions, so an observer both removed and added
                // for the same id during a broadcast ends up registered.
                if (!removeAfterBroadcast.isEmpty()) {
                    for (Map.Entry<Integer, Object> entry : removeAfterBroadcast.entrySet()) {
                        for (Object obj : (ArrayList<?>) entry.getValue()) {
                            // broadcasting is 0 here, so these calls act on observers directly
                            // instead of parking again.
                            removeObserver(obj, entry.getKey());
                        }
                    }
                    removeAfterBroadcast.clear();
                }
                if (!addAfterBroadcast.isEmpty()) {
                    for (Map.Entry<Integer, Object> entry : addAfterBroadcast.entrySet()) {
                        for (Object obj : (ArrayList<?>) entry.getValue()) {
                            addObserver(obj, entry.getKey());
                        }
                    }
                    addAfterBroadcast.clear();
                }
            }
        }
    }

    /**
     * Outside a broadcast it adds directly; inside one it only queues the request, and duplicates
     * in the queue are filtered by the contains check on replay.
     */
    public void addObserver(Object observer, int id) {
        synchronized (observers) {
            if (broadcasting != 0) {
                ArrayList<Object> pending = (ArrayList<Object>) addAfterBroadcast.get(id);
                if (pending == null) {
                    addAfterBroadcast.put(id, (pending = new ArrayList<>()));
                }
                pending.add(observer);
                return;
            }
            ArrayList<Object> objects = observers.get(id);
            if (objects == null) {
                observers.put(id, (objects = new ArrayList<>()));
            }
            if (!objects.contains(observer)) {
                objects.add(observer);
            }
        }
    }

    /**
     * Dropping an emptied list keeps the map free of ids with no observers; removing an unknown
     * observer or id does nothing.
     */
    public void removeObserver(Object observer, int id) {
        synchronized (observers) {
            if (broadcasting != 0) {
                ArrayList<Object> pending = (ArrayList<Object>) removeAfterBroadcast.get(id);
                if (pending == null) {
                    removeAfterBroadcast.put(id, (pending = new ArrayList<>()));
                }
                pending.add(observer);
                return;
            }
            ArrayList<Object> objects = observers.get(id);
            if (objects != null) {
                objects.remove(observer);
                if (objects.size() == 0) {
                    observers.remove(id);
                }
            }
        }
    }

    /**
     * Clears only the registered observers; requests still pending from a running broadcast are
     * replayed when it ends.
     */
    public void removeAllObserver() {
        synchronized (observers) {
            observers.clear();
        }
    }

}
