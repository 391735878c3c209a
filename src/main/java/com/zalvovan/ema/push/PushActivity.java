/*
 * Full-screen popup activity that wakes the display and shows over the lock screen to announce a
 * push message. onCreate fills in the title, the emoticon-rendered message and the sender's
 * profile image from the launching intent's extras, and wires the confirm and close buttons. While
 * the activity lives, a "refreshpopup" broadcast replaces the content in place and a screen-off
 * broadcast closes it. Both receivers are registered on the first onResume and unregistered in
 * onDestroy.
 */
package com.zalvovan.ema.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.util.system.AlarmWakeLock;
import com.zalvovan.ema.util.system.Log;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class PushActivity extends AppCompatActivity {

    private TextView message, titleTextView;
    private Button positiveButton, negativeButton;
    private CircleImageView profileImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen hides the status bar; the added flags switch the display on and let the
        // window appear above the keyguard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.nm_dialoglayout_popup);

        titleTextView = (TextView) findViewById(R.id.dialog_title);
        message = (TextView) findViewById(R.id.dialog_message);
        profileImageView = (CircleImageView) findViewById(R.id.dialog_profileimage);
        positiveButton = (Button) findViewById(R.id.dialog_positivebutton);
        negativeButton = (Button) findViewById(R.id.dialog_negativebutton);

        Intent intent = getIntent();
        String title = intent.getStringExtra("senderNickname");
        String msg = intent.getStringExtra("message");
        // With false, emoticons get full sizes and attachment markers are scanned as plain text
        // rather than turned into a label.
        MessagesData messagesData = new MessagesData(msg, getApplicationContext(), false);
        CharSequence changeContent = messagesData.getLastMessage();

        String profileImage = intent.getStringExtra("senderProfileImage");
        String strPositiveText = getString(R.string.CONFIRM);
        String strNegativeText = getString(R.string.CLOSE);

        titleTextView.setText(title);
        message.setText(changeContent);

        positiveButton.setText(strPositiveText);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the notification posted under id 492010, then starts EmaPushReceiver
                // through a service PendingIntent with request code 1111 before the popup closes.
                NotificationManager m_NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                m_NotificationManager.cancel(492010);

                Intent intent = new Intent(getApplicationContext(), EmaPushReceiver.class);
                PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), 1111, intent, 0);

                // A cancelled PendingIntent only prints its stack trace; finish still runs
                // afterwards.
                try {
                    contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        negativeButton.setText(strNegativeText);
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Log.print("senderProfileImage : " + profileImage);
        // The text "null", in any letter case, counts as a missing URL, and then the layout's own
        // image stays in place.
        if (!TextUtils.isEmpty(profileImage) && !profileImage.toUpperCase().equals("NULL")) {
            EmaDataManager.getInstance().getImageLoader().loadImage(profileImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load falls back to the friend icon.
                    profileImageView.setImageResource(R.drawable.nm_friend_icon);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    profileImageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        AlarmWakeLock.wakeLock(getApplicationContext());
        AlarmWakeLock.releaseWakeLock();
    }

    /**
     * Left empty so the back key does nothing; the popup closes only through its buttons or when
     * the screen turns off.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Updates the open popup when another push arrives, reading the same extras that onCreate
     * reads.
     */
    private BroadcastReceiver pushRefreshReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String title = intent.getStringExtra("senderNickname");
            String msg = intent.getStringExtra("message");
            MessagesData messagesData = new MessagesData(msg, getApplicationContext(), false);
            CharSequence changeContent = messagesData.getLastMessage();

            String profileImage = intent.getStringExtra("senderProfileImage");

            titleTextView.setText(title);
            message.setText(changeContent);

            // Only an empty URL is skipped here, and then the previous sender's image remains.
            // Failed loads fall back to chat_profile_image instead of the friend icon.
            if (!TextUtils.isEmpty(profileImage)) {
                EmaDataManager.getInstance().getImageLoader().loadImage(profileImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        profileImageView.setImageResource(R.drawable.chat_profile_image);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        profileImageView.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

        }
    };

    /**
     * Set on the first onResume so that later resumes do not register the receivers a second time.
     */
    private boolean receiversRegistered = false;

    private BroadcastReceiver screenOffReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Releases the wake lock and closes the popup as soon as the display turns off.
            AlarmWakeLock.releaseWakeLock();
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter refresh = new IntentFilter("refreshpopup");
        IntentFilter screenOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);

        // Because registration happens only once, both receivers stay active while the activity is
        // paused and until onDestroy.
        if (!receiversRegistered) {
            registerReceiver(pushRefreshReciever, refresh);
            registerReceiver(screenOffReciever, screenOff);
            receiversRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pushRefreshReciever);
        unregisterReceiver(screenOffReciever);
    }
}
