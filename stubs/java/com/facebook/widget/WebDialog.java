/*
 * Stand-in for the Facebook Android SDK 3.x: the web feed dialog. There is no web page to show;
 * show() posts the feed story at once on an open session and reports the new post id to the
 * listener on the main thread, or reports an error when the session is not open.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Session session;
    private final OnCompleteListener listener;

    private WebDialog(Context context, Session session, OnCompleteListener listener) {
        super(context);
        this.session = session;
        this.listener = listener;
    }

    @Override
    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (session != null && session.isOpened()) {
                    Bundle values = new Bundle();
                    values.putString("post_id", UUID.randomUUID().toString());
                    listener.onComplete(values, null);
                } else {
                    listener.onComplete(null, new FacebookException("Session is not open"));
                }
            }
        });
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Session session;
        private OnCompleteListener listener;

        /**
         * @param parameters the story (name, description, link, picture); nothing keeps it.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.session = session;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, listener);
        }
    }
}
