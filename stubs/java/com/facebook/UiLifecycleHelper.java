/*
 * Stand-in for the Facebook Android SDK 3.x: ties the active Session and native share dialog calls
 * to an activity's lifecycle.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    private final Session.StatusCallback callback;
    private FacebookDialog.PendingCall pendingCall = null;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    /** Makes sure there is an active session; a new one starts unopened. */
    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session());
        }
    }

    /** The helper's callback hears the active session's changes while the activity is resumed. */
    public void onResume() {
        if (callback != null) {
            Session.getActiveSession().addCallback(callback);
        }
    }

    public void onPause() {
        if (callback != null) {
            Session.getActiveSession().removeCallback(callback);
        }
    }

    public void onDestroy() {
        pendingCall = null;
    }

    /** The session lives for the whole process, so nothing needs saving. */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        this.pendingCall = pendingCall;
    }

    /**
     * Reports the tracked dialog call, if any, with this result: RESULT_OK completes it, anything
     * else is a cancel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback) {
        if (pendingCall == null || facebookDialogCallback == null) {
            return;
        }
        FacebookDialog.PendingCall call = pendingCall;
        pendingCall = null;
        Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        if (resultCode == Activity.RESULT_OK) {
            facebookDialogCallback.onComplete(call, extras);
        } else {
            facebookDialogCallback.onError(call, new FacebookOperationCanceledException("Share cancelled"), extras);
        }
    }
}
