/*
 * Stand-in for the Facebook Android SDK 3.x: the native share dialog, which needs the Facebook
 * app. The stand-in has no such app, so canPresentShareDialog is always false and callers share
 * through WebDialog instead.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;

public class FacebookDialog {

    public interface DialogFeature {
    }

    public enum ShareDialogFeature implements DialogFeature {
        SHARE_DIALOG
    }

    /** A dialog call waiting for its activity result. */
    public static class PendingCall {
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    private FacebookDialog() {
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    /**
     * @throws FacebookException always: there is no Facebook app to present the dialog.
     */
    public PendingCall present() {
        throw new FacebookException("The Facebook app is not available to present a share dialog");
    }

    public static class ShareDialogBuilder {

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }
}
