/*
 * Shows an incoming push message as a floating overlay window drawn by a service, with no activity
 * involved. onCreate inflates the dialog layout once and keeps its views in fields. Each
 * onStartCommand fills those views from the intent extras, attaches the layout to the
 * WindowManager and makes it visible. The positive button clears the notification and opens
 * MainActivity on the chat given by groupSeq, while the negative button only hides the overlay.
 * The layout stays attached until onDestroy removes it.
 */
package com.zalvovan.ema.push;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.main.MainActivity;
import com.zalvovan.ema.util.system.Log;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class PushService extends Service {
    /**
     * Views of the single overlay inflated in onCreate; every start command reuses them.
     */
    CircleImageView profileImageView;
    LinearLayout linearLayout;
    WindowManager windowManager;
    TextView titleTextView, message;
    Button PositiveButton, NegativeButton;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because the WindowManager hosts the view, not an activity.
        linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.nm_dialoglayout_push, null);
        titleTextView = (TextView) linearLayout.findViewById(R.id.dialog_title);
        message = (TextView) linearLayout.findViewById(R.id.dialog_message);
        PositiveButton = (Button) linearLayout.findViewById(R.id.dialog_positivebutton);
        NegativeButton = (Button) linearLayout.findViewById(R.id.dialog_negativebutton);
        profileImageView = (CircleImageView) linearLayout.findViewById(R.id.dialog_profileimage);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The overlay stays attached even while hidden; this is the only place it is detached.
        windowManager.removeView(linearLayout);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        WindowManager.LayoutParams lp = null;

        // A non-focusable WRAP_CONTENT overlay, so key input keeps going to whatever is
        // underneath. Android O and later need TYPE_APPLICATION_OVERLAY; earlier versions use
        // TYPE_PHONE.
        lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // A null intent, as when the system restarts the service, shows nothing.
        if (intent == null){
            return super.onStartCommand(intent, flags, startId);
        }else {


            String title = intent.getStringExtra("senderNickname");
            String msg = intent.getStringExtra("message");
            MessagesData messagesData = new MessagesData(msg, getApplicationContext(), false);
            CharSequence changeContent = messagesData.getLastMessage();

            String profileImage = intent.getStringExtra("senderProfileImage");
            String strPositiveText = "View";
            String strNegativeText = getString(R.string.CANCEL);

            titleTextView.setText(title);
            message.setText(changeContent);
            PositiveButton.setText(strPositiveText);
            PositiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NotificationManager m_NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    m_NotificationManager.cancel(492010);

                    // Reads groupSeq from the start intent before the local Intent below takes
                    // over the name; it is -1 when the extra is missing.
                    long chatId = intent.getLongExtra("groupSeq", -1);

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // NEW_TASK is needed to start an activity from a Service context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("groupSeq", chatId);
                    startActivity(intent);
                    // Hidden rather than removed, so a later start can reuse the attached view.
                    linearLayout.setVisibility(View.GONE);

                }
            });

            NegativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    linearLayout.setVisibility(View.GONE);
                }
            });

            Log.print("senderProfileImage : " + profileImage);
            // A missing or empty URL, or the text "null" in any letter case, shows the friend
            // icon, and so does a failed load.
            if(!TextUtils.isEmpty(profileImage)&&!profileImage.toUpperCase().equals("NULL")){
                EmaDataManager.getInstance().getImageLoader().loadImage(profileImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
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
            }else {
                profileImageView.setImageResource(R.drawable.nm_friend_icon);
            }


            NegativeButton.setText(strNegativeText);
            linearLayout.setVisibility(View.VISIBLE);

            // The first start attaches the view. On later starts the view is already attached, so
            // addView throws and the layout is updated in place instead.
            try{
                windowManager.addView(linearLayout, lp);
            }catch(Exception e){
                e.printStackTrace();
                windowManager.updateViewLayout(linearLayout, lp);
            }


            return super.onStartCommand(intent, flags, startId);

        }

    }
}
