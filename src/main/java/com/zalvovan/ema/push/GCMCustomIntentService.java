/*
 * Receives push messages from the GCM base service and turns them into a status-bar notification
 * and, depending on settings and screen state, a popup. onMessage loads the user's settings into
 * fields, copies the push extras into fields and into notiIntent through getExtras, and posts the
 * notification through setNotification. It then chooses between starting PushService, broadcasting
 * refreshpopup, and starting PushActivity, and setExtras copies the same fields into whichever
 * intent is used. Because the fields are shared state, getSettings and getExtras must run before
 * setNotification and setExtras. Tapping the notification starts EmaPushReceiver, which cancels
 * the notification by the same id.
 */
package com.zalvovan.ema.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.DataUploadResult;
import com.zalvovan.ema.util.system.AlarmWakeLock;
import com.zalvovan.ema.util.system.ChangeMessage;
import com.zalvovan.ema.util.system.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.zalvovan.m.push.gcm.GCMIntentService;

/**
 * DESC : Push Notification Custom IntentService Class <br/>
 * GCMIntentService Class를 상속 받아 Message Type에 따른 Custom Push Notification 처리를 담당합니다.<br/>
 * PushService Service Class, PushActivity Activity Class, EmaPushReceiver IntentService Class를 Message 별로 실행시킵니다.<br/>
 * Notification 정책 제어 및 Notification 관련 Data 처리를 담당합니다.<br/>
 */

public class GCMCustomIntentService extends GCMIntentService
{
    //**============================================================
    //* ■ Field ■
    //**============================================================
    String title = null;
    /**
     * Group number as text; getExtras sets it to "-1" when the push has none, and the rest of the
     * class treats "-1" as no group.
     */
    String groupSeq = null;
    String senderName = null;

    /**
     * Text shown in the notification. pushServiceMessage is the text passed to popups; for plain
     * text it is the decoded alert before ChangeMessage rewrites it.
     */
    String message = null;
    String pushServiceMessage = null;

    String senderImage = null;
    String senderCode = null;

    /**
     * Created in onMessage and filled by getExtras; setNotification wraps it as the notification's
     * content intent, so a tap starts EmaPushReceiver.
     */
    Intent notiIntent = null;
    Intent pushIntent = null;

    /**
     * Sound file name; it is appended to pushSoundFirst to form an android.resource URI into the
     * app's raw resources.
     */
    String pushSound;
    boolean isPushEnable;
    boolean isSoundEnable;
    boolean isVibeEnable;
    String pushSoundFirst = null;
    boolean topActivityFlag;

    /**
     * Milliseconds each PushService popup is counted as live before its timer may stop the
     * service.
     */
    public static final int PUSH_TIME = 2500;

    /**
     * Percent-decodes as UTF-8 and falls back to the raw text on any exception; in this class it
     * is called only for the alert log line.
     */
    private String decodeString(String s)
    {
        String returnStr = new String();

        try
        {
            returnStr = URLDecoder.decode(s, "UTF-8");
        }
        catch (Exception e)
        {
            returnStr = s;
        }

        return returnStr;
    }

    @Override
    protected void onMessage(Context context, Intent intent)
    {
        super.onMessage(context, intent);

        // The alert extra holds the percent-encoded message text that getExtras decodes again for
        // display.
        String data = intent.getExtras().getString("alert");
        Log.e("GCMBaseIntentService", "Alert: " + decodeString(data));

        Log.print("EmaPushService : onHandleIntent");
        Log.printIntentData(intent);

        Context mContext = getApplicationContext();
        // Loads the preference values into fields before any of them are read below, including
        // isPushEnable, which gates all further handling.
        getSettings(mContext);

        if (isPushEnable)
        {
            notiIntent = new Intent(mContext, EmaPushReceiver.class);
            int flag =  Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    |Intent.FLAG_EXCLUDE_STOPPED_PACKAGES;
            notiIntent.setFlags(flag);

            PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
            // Must run after notiIntent is created, because it adds the groupSeq and senderCn
            // extras to it.
            getExtras(mContext, intent);

            // 현재 채팅 중인 그룹이 아니거나 화면이 꺼져 있으면 push noti 표시.
            if(EmaDataManager.getInstance().getCurrentGroupSeq() != Long.parseLong(groupSeq) ||
                    true != pm.isScreenOn())
            {
                // An empty or missing alert posts nothing and shows no popup.
                if (!TextUtils.isEmpty(message)) {
                    setNotification(mContext);

                    long currGroupSeq = 0L;
                    // For a push with no group the string test short-circuits and Long.valueOf is
                    // skipped; otherwise the group number is compared with currGroupSeq, which is
                    // 0 here.
                    if(Long.toString(-1L).equals(groupSeq) || Long.valueOf(groupSeq) != currGroupSeq)
                    {
                        final boolean isEnablePush = PreferenceManager.loadIsEnablePushPopup(mContext);
                        if(isEnablePush)
                        {
                            // Screen on: a floating PushService popup, or, when PushActivity is
                            // already in front, a broadcast that refreshes it. Screen off:
                            // PushActivity is started.
                            if(true == pm.isScreenOn())
                            {
                                if(!isTopActivity(mContext))
                                {
                                    // A final local copy, so that the TimerTask stops this same
                                    // service intent.
                                    final Intent pushIntent = new Intent(mContext, PushService.class);
                                    pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    setExtras(pushIntent);
                                    mContext.startService(pushIntent);

                                    AlarmWakeLock.wakeLock(mContext);

                                    // Each push schedules its own one-shot timer. pushCount counts
                                    // popups still within PUSH_TIME, and only the run that brings
                                    // the count below 1 stops PushService and releases the wake
                                    // lock. Example: pushes at 0 ms and 1000 ms raise the count to
                                    // 2; the timer at 2500 ms lowers it to 1 and leaves the
                                    // service running; the timer at 3500 ms lowers it to 0 and
                                    // stops it.
                                    final Timer t = new Timer();
                                    TimerTask t1 = new TimerTask()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Ends the Timer's background thread after its single
                                            // run.
                                            t.cancel();
                                            EmaDataManager.getInstance().decreasePushCount();
                                            if(EmaDataManager.getInstance().getPushCount() < 1)
                                            {
                                                stopService(pushIntent);
                                                AlarmWakeLock.releaseWakeLock();
                                            }
                                        }
                                    };

                                    t.schedule(t1, PUSH_TIME);

                                    // The task fires only after 2500 ms, so the count is raised
                                    // before any timer can lower it.
                                    EmaDataManager.getInstance().increasePushCount();
                                }
                                else
                                {
                                    final Intent pushIntent = new Intent();
                                    setExtras(pushIntent);
                                    pushIntent.setAction("refreshpopup");
                                    // Restricting the broadcast to this package means only this
                                    // app's receivers can get the popup data.
                                    pushIntent.setPackage(mContext.getPackageName());
                                    mContext.sendBroadcast(pushIntent);
                                }
                            }
                            else
                            {
                                final Intent pushIntent = new Intent(mContext, PushActivity.class);
                                pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                setExtras(pushIntent);
                                mContext.startActivity(pushIntent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports whether the top activity of the foreground task is PushActivity, taken from
     * getRunningTasks(1).
     */
    private boolean isTopActivity(Context context)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List ar = am.getRunningTasks(1);
        // Since Android 5.0 only this app's own tasks are listed, and there are none while it has no screen.
        if (ar.isEmpty())
            return false;
        ActivityManager.RunningTaskInfo info = (ActivityManager.RunningTaskInfo)ar.get(0);
        ComponentName topActivity = info.topActivity;

        // Compares the full class name as a string literal, so renaming or moving PushActivity
        // needs this literal changed too.
        return topActivity.getClassName().equals("com.zalvovan.ema.push.PushActivity");
    }

    private void getSettings(Context context)
    {

        // Base of an android.resource URI; with pushSound appended, it names a file under res/raw.
        pushSoundFirst = "android.resource://" + context.getPackageName() + "/raw/";
        isSoundEnable = PreferenceManager.loadIsEnablePushSound(context);
        isVibeEnable = PreferenceManager.loadIsEnablePushVibe(context);
        pushSound = PreferenceManager.loadPushSound(context);
        isPushEnable = PreferenceManager.loadIsPushAllow(context);
    }

    /**
     * Copies push extras into fields and adds groupSeq and senderCn to notiIntent, so notiIntent
     * must exist first. Only groupSeq, senderImage, senderName and title are reset on each push;
     * senderCode, message and pushServiceMessage keep the previous push's values when their extras
     * are absent.
     */
    private void getExtras(Context context, Intent intent)
    {
        if (intent.hasExtra("groupSeq"))
        {
            groupSeq = intent.getStringExtra("groupSeq");
            notiIntent.putExtra("groupSeq", groupSeq);
        }
        else
            groupSeq = Long.toString(-1L);

        if (intent.hasExtra("senderCn"))
        {
            senderCode = intent.getStringExtra("senderCn");
            notiIntent.putExtra("senderCn", senderCode);
        }

        if (intent.hasExtra("senderImage"))
        {
            senderImage = intent.getStringExtra("senderImage");
            Log.print("senderImage : "+senderImage);
        }
        else
            senderImage = null;

        senderName = null;
        // Name fallback order is senderNickname, then senderName, then the employee's user name
        // with NIM_POSTPIX appended, then the Buddy's phone name. Each later source is tried only
        // when the earlier one is empty, and none is tried without a senderNickname extra.
        if (intent.hasExtra("senderNickname"))
        {
            senderName = intent.getStringExtra("senderNickname");
            if(TextUtils.isEmpty(senderName))
            {
                if(intent.hasExtra("senderName"))
                {
                    senderName = intent.getStringExtra("senderName");
                    if(TextUtils.isEmpty(senderName))
                    {
                        if(intent.hasExtra("senderCn"))
                        {
                            EmployeeObj employeeObj = DBHelper.getInstance(context).getEmployeeByCn(intent.getStringExtra("senderCn"));
                            if(!TextUtils.isEmpty(employeeObj.getUserName()))
                                senderName = employeeObj.getUserName() + this.getString(R.string.NIM_POSTPIX);

                            if(TextUtils.isEmpty(senderName))
                            {
                                Buddy buddy = DBHelper.getInstance(context).getBuddy(intent.getStringExtra("senderCn"));
                                String phoneName = buddy.getPhoneName();
                                if(!TextUtils.isEmpty(phoneName))
                                    senderName = phoneName;
                            }
                        }
                    }
                }
            }
        }

        if (intent.hasExtra("title"))
            title = intent.getStringExtra("title");
        else
            title = null;

        // A push with no group shows its title in place of a sender name.
        if(Long.toString(-1L).equals(groupSeq) && title != null)
            senderName = title;

        if (intent.hasExtra("alert"))
        {
            String messageTemp = intent.getStringExtra("alert");
            try
            {
                // UTF-8 is always supported. The raw text is kept when it holds a malformed
                // escape, such as a lone "%".
                messageTemp = URLDecoder.decode(messageTemp, "utf-8");
            }
            catch (IllegalArgumentException e)
            {
            }
            catch (UnsupportedEncodingException e)
            {

            }

            message = messageTemp;
            // This branch needs both "[#[" and "]#]" together with ".jpg" or ".png".
            if ( message.contains("[#[") && message.contains("]#]") && (message.contains(".jpg") || message.contains(".png")) )
            {
                // Attachment message: when DataUploadResult yields a non-empty name, the shown
                // text becomes the PICTURE string; otherwise the decoded alert is shown as it is.
                DataUploadResult data = new DataUploadResult(message);
                if(data.getName().length() > 0)
                {
                    message = context.getApplicationContext().getString(R.string.PICTURE);
                    pushServiceMessage = message;
                }
            }
            else if(message.contains("[#[") && message.contains("]#]"))
            {
                // Other bracketed messages are treated as file shares. The markers are stripped
                // and the part before the first "|" fills FILE_NAME; for example
                // "[#[report.pdf|x]#]" becomes "report.pdf|x", and fileName is "report.pdf".
                message = message.replace("[#[", "");
                message = message.replace("]#]", "");

                String split[] = message.split("\\|");
                if(split.length > 0)
                {
                    String fileName = split[0];
                    message = context.getApplicationContext().getString(R.string.FILE_NAME, fileName);
                    pushServiceMessage = message;
                }

            }
            else
            {
                // Plain text: popups get the decoded alert, while the notification shows the
                // result of ChangeMessage.
                pushServiceMessage = message;
                message = ChangeMessage.get(context, message);
            }

        }
    }
    /**
     * Copies the fields into a popup intent. groupSeq is sent as a long and left out when it is
     * null or "-1"; the other three extras are always put, even when null.
     */
    private void setExtras(Intent intent)
    {
        if((groupSeq != null) && !Long.toString(-1L).equals(groupSeq))
            intent.putExtra("groupSeq", Long.parseLong(groupSeq));
        intent.putExtra("senderNickname", senderName);
        intent.putExtra("senderProfileImage", senderImage);
        intent.putExtra("message", pushServiceMessage);
    }

    /**
     * Builds the notification from the fields and posts it under the id that EmaPushReceiver
     * cancels. Sound and vibration are read from preferences again here, not from the fields set
     * by getSettings. The twelve builders differ only in large icon, sound and vibration, and each
     * one includes DEFAULT_LIGHTS.
     */
    public void setNotification(Context context)
    {
        boolean isSound = PreferenceManager.loadIsEnablePushSound(context);
        boolean isVive = PreferenceManager.loadIsEnablePushVibe(context);

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 1111, so the
        // new groupSeq and senderCn extras reach EmaPushReceiver.
        PendingIntent contentIntent = PendingIntent.getService(context, 1111, notiIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = null;

        // 보낸 사람 이미지가 없으면 큰 아이콘 없이 알림 생성
        if ((senderImage == null) || (senderImage.isEmpty()) || (senderImage.equals("null")))
        {
            // The pattern {200, 200} waits 200 ms and then vibrates for 200 ms.
            if (true == isSound && true == isVive)
                notification = new NotificationCompat.Builder(context).setContentTitle(senderName)
                        .setContentText(message)
                        .setSmallIcon(getNotificationIcon())
                        .setColor(getResources().getColor(R.color.red700))
                        .setContentIntent(contentIntent)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setSound(Uri.parse(pushSoundFirst + pushSound))
                        .setVibrate(new long[]{200, 200}).build();
            else if (true == isSound && !isVive)
                notification = new NotificationCompat.Builder(context).setContentTitle(senderName)
                        .setContentText(message)
                        .setSmallIcon(getNotificationIcon())
                        .setColor(getResources().getColor(R.color.red700))
                        .setContentIntent(contentIntent)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setSound(Uri.parse(pushSoundFirst + pushSound)).build();
            else if (!isSound && true == isVive)
                notification = new NotificationCompat.Builder(context).setContentTitle(senderName)
                        .setContentText(message)
                        .setSmallIcon(getNotificationIcon())
                        .setColor(getResources().getColor(R.color.red700))
                        .setContentIntent(contentIntent)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setVibrate(new long[]{200, 200}).build();
            else if (!isSound && !isVive)
                notification = new NotificationCompat.Builder(context).setContentTitle(senderName)
                        .setContentText(message)
                        .setSmallIcon(getNotificationIcon())
                        .setColor(getResources().getColor(R.color.red700))
                        .setContentIntent(contentIntent)
                        .setDefaults(Notification.DEFAULT_LIGHTS).build();

        }
        else
        {
            // Downloads the sender image on this thread; a failed download or decode gives null
            // and falls through to the builders without a large icon.
            Bitmap bitmap = getImageBitmap(senderImage);
            bitmap = getCroppedBitmap(bitmap);
            if(bitmap != null)
            {
                if (true == isSound && true == isVive)
                    notification = new NotificationCompat.Builder(context).setContentTitle(senderName)
                            .setContentText(message)
                            .setSmallIcon(getNotificationIcon())
                            .setColor(getResources().getColor(R.color.red700))
                            .setLargeIcon(bitmap)
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                            .setSound(Uri.parse(pushSoundFirst + pushSound))
                            .setVibrate(new long[]{200, 200}).build();
                else if (true == isSound && !isVive)
                    notification = new NotificationCompat.Builder(context).setContentTitle(senderName)
                            .setContentText(message)
                            .setSmallIcon(getNotificationIcon())
                            .setColor(getResources().getColor(R.color.red700))
                            .setLargeIcon(bitmap)
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_LIGHTS)
                            .setSound(Uri.parse(pushSoundFirst + pushSound)).build();
                else if (!isSound && true == isVive)
                    notification = new NotificationCompat.Builder(context).setContentTitle(senderName)
                            .setContentText(message)
                            .setSmallIcon(getNotificationIcon())
                            .setColor(getResources().getColor(R.color.red700))
                            .setLargeIcon(bitmap)
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_LIGHTS)
                            .setVibrate(new long[]{200, 200}).build();
                else if (!isSound && !isVive)
                    notification = new NotificationCompat.Builder(context).setContentTitle(senderName)
                            .setContentText(message)
                            .setSmallIcon(getNotificationIcon())
                            .setColor(getResources().getColor(R.color.red700))
                            .setLargeIcon(bitmap)
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_LIGHTS).build();

            }
            else
            {
                if (true == isSound && true == isVive)
                    notification = new NotificationCompat.Builder(context).setContentTitle(senderName)
                            .setContentText(message)
                            .setSmallIcon(getNotificationIcon())
                            .setColor(getResources().getColor(R.color.red700))
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_LIGHTS)
                            .setSound(Uri.parse(pushSoundFirst + pushSound))
                            .setVibrate(new long[]{200, 200}).build();
                else if (true == isSound && !isVive)
                    notification = new NotificationCompat.Builder(context).setContentTitle(senderName)
                            .setContentText(message)
                            .setSmallIcon(getNotificationIcon())
                            .setColor(getResources().getColor(R.color.red700))
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_LIGHTS)
                            .setSound(Uri.parse(pushSoundFirst + pushSound)).build();
                else if (!isSound && true == isVive)
                    notification = new NotificationCompat.Builder(context).setContentTitle(senderName)
                            .setContentText(message)
                            .setSmallIcon(getNotificationIcon())
                            .setColor(getResources().getColor(R.color.red700))
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_LIGHTS)
                            .setVibrate(new long[]{200, 200}).build();
                else if (!isSound && !isVive)
                    notification = new NotificationCompat.Builder(context).setContentTitle(senderName)
                            .setContentText(message)
                            .setSmallIcon(getNotificationIcon())
                            .setColor(getResources().getColor(R.color.red700))
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_LIGHTS).build();
            }
        }

        Log.print("GCMCustomIntentService : before Noti");

        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing one id means each new push replaces the previous notification rather than adding
        // another.
        nm.notify(492010, notification);
        Log.print("GCMCustomIntentService : After Noti");

    }
    private int getNotificationIcon()
    {
        // From API level 20 the silhouette drawable is the small icon; older versions use the
        // launcher icon.
        boolean useWhiteIcon =  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH);
        return useWhiteIcon ? R.drawable.icon_silhouette : R.mipmap.ic_launcher;
    }

    /**
     * Blocking download of the image at the given URL; an IOException is logged and null is
     * returned.
     */
    private Bitmap getImageBitmap(String url)
    {
        Bitmap bm = null;
        try
        {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return bm;
    }
    /**
     * Masks the bitmap to a circle, returning null for null input. The radius is half the width,
     * centred on the image; for a 120x80 image the circle has radius 60 at (60,40), so the sides
     * are rounded while the top and bottom are cut straight by the image edges.
     */
    public Bitmap getCroppedBitmap(Bitmap bitmap)
    {
        if(bitmap == null)
           return  null;

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the full alpha of this colour matters, because SRC_IN keeps source pixels only
        // where the destination is opaque.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // Starts from fully transparent pixels, so everything outside the circle stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

}
