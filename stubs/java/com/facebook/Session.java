/*
 * Stand-in for the Facebook Android SDK 3.x: the sign-in session. There is no login screen and no
 * Facebook server; opening a session signs the user in at once. Every state change is reported to
 * the session's callbacks on the main thread, as the SDK does.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            this.callback = statusCallback;
            return this;
        }
    }

    private static Session activeSession = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;

    Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Makes a new session the active one and opens it.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        setActiveSession(session);
        session.open(callback);
        return session;
    }

    public void openForRead(OpenRequest openRequest) {
        open(openRequest.callback);
    }

    private void open(StatusCallback callback) {
        addCallback(callback);
        setState(SessionState.OPENED);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    /**
     * @return whether the result belonged to a login started by this session. Logins here need no
     *         other activity, so none does.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        setState(SessionState.CLOSED);
    }

    synchronized void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    synchronized void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private synchronized void setState(final SessionState newState) {
        state = newState;
        for (final StatusCallback callback : callbacks) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, newState, null);
                }
            });
        }
    }
}
