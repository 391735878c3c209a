/*
 * Starts the signed-in session when the service is created: it first requests the game lists, then
 * either reuses an existing mobile platform sign-in or attempts a persisted sign-in. Both paths
 * connect the web socket, start MessageService, fire the employee, group and buddy requests and
 * call access. After a successful access, setAdditionalInfo runs; if the nickname is empty, it
 * runs only after setNickname reports back. setAdditionalInfo loads user, profile and linked-state
 * data into preferences and NotificationCenter, and may turn on push. Everything depends on
 * EmaDataManager already holding the main activity; without it, only an error is logged.
 */
package com.zalvovan.ema.service;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.network.websocket.MessageService;
import com.zalvovan.ema.network.websocket.WebSocketManager;
import com.zalvovan.ema.request.Request;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;

import net.zalvovan.crash.CrashReporter;
import net.zalvovan.m.community.callback.OnGetProfileCallback;
import net.zalvovan.m.community.callback.OnGetUserCallback;
import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.community.data.profile.User;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.AccessListener;
import net.zalvovan.m.platform.api.listener.EnablePushNotificationListener;
import net.zalvovan.m.platform.api.listener.SetNicknameListener;
import net.zalvovan.m.platform.api.listener.SignInListener;
import net.zalvovan.m.platform.api.listener.UserLinkedStateListener;
import net.zalvovan.m.platform.api.model.UserLinkedState;
import net.zalvovan.m.platform.manager.Manager;

public class NetworkService extends Service
{
    /**
     * Log tag shared by every log call in this service.
     */
    public static final String TAG = NetworkService.class.getSimpleName();

    @Override
    public IBinder onBind( Intent intent )
    {
        // Returning null means the service cannot be bound; it only runs when started, and its
        // work happens in onCreate.
        return null;
    }

    /**
     * Chooses between the already-signed and persisted sign-in paths; each ends in
     * setAdditionalInfo only when access succeeds.
     */
    private void persistedSignIn()
    {
        EmaDataManager emaDataManager = EmaDataManager.getInstance();
        final Activity activity = emaDataManager.getMainActivity();

        // The platform calls below need an Activity, so with no main activity registered the whole
        // sign-in flow is skipped.
        if( activity == null )
        {
            com.zalvovan.ema.util.system.Log.e( TAG, "activity is null" );
        }
        else if( true == MobilePlatform.isSigned( getApplicationContext() ) )
        {
                // Already signed in: no sign-in call and no notification 1 are made; setup starts
                // at once.
                com.zalvovan.ema.util.system.Log.print( "MobilePlatform.isSigned State >> " );
                // This path takes the crash username from Manager.getCn(), while the sign-in path
                // uses the message returned by persistedSignIn.
                CrashReporter.setUsername( Manager.getCn() );
                WebSocketManager.getInstance().connectWebSocket( getApplicationContext() );
                final Intent serviceIntent = new Intent( getApplicationContext(), MessageService.class );
                startService( serviceIntent );

                MobilePlatform.access( activity, new AccessListener()
                {
                    @Override
                    public void onAccess(Result result, String nickName)
                    {
                        CrashReporter.leaveBreadcrumb( getApplicationContext()," MobilePlatform.access / Result : " + result.isSuccess() );
                        com.zalvovan.ema.util.system.Log.d( TAG, "MobilePlatform. access " + result + " / nickName : " + nickName );
                        // In this path, the three requests run inside the access callback whatever
                        // its result; in the sign-in path they run before access is called.
                        Request.getIsEmployee( getApplicationContext() );
                        Request.getGroups( getApplicationContext() );
                        Request.getAllBuddy( getApplicationContext() );

                        if( true == result.isSuccess() )
                        {
                            // TextUtils.isEmpty is true for null or "", so a missing nickname is
                            // created first; setAdditionalInfo then runs whatever result
                            // setNickname reports.
                            if( TextUtils.isEmpty( nickName ) )
                            {
                                MobilePlatform.setNickname( activity, new SetNicknameListener()
                                {
                                    @Override
                                    public void onCreate(Result result)
                                    {
                                        setAdditionalInfo();
                                    }
                                });
                            }
                            else
                            {
                                setAdditionalInfo();
                            }
                        }
                    }
                });
            }
            else
            {
                // Not signed in yet: tries to restore the stored session, and every follow-up step
                // waits for its callback.
                MobilePlatform.persistedSignIn( activity, new SignInListener() {
                    @Override
                    public void onSignIn(Result result, final String message) {
                        CrashReporter.leaveBreadcrumb( getApplicationContext()," MobilePlatform.persistedSignIn / Result : " + result.isSuccess() );
                        if (result.isSuccess() == true) {
                            // Notification 1 carries "Y" on success and "N" on failure, so
                            // listeners learn the sign-in outcome either way.
                            NotificationCenter.getInstance().postNotificationName( 1, "Y" );
                            CrashReporter.setUsername( message );
                            // Reports the sign-in event to the platform's game log, built by
                            // EMALog.signIn with 0.
                            MobilePlatform.sendGameLog( getApplicationContext(), EMALog.signIn( 0 ) );
                            WebSocketManager.getInstance().connectWebSocket( getApplicationContext() );
                            final Intent serviceIntent = new Intent( getApplicationContext(), MessageService.class );
                            startService( serviceIntent );
                            Request.getIsEmployee( getApplicationContext() );
                            Request.getGroups( getApplicationContext() );
                            Request.getAllBuddy( getApplicationContext() );
                            MobilePlatform.access( activity, new AccessListener()
                            {
                                @Override
                                public void onAccess(Result result, String nickName)
                                {
                                    // Same handling as the already-signed path, except the
                                    // breadcrumb uses the activity as its context.
                                    CrashReporter.leaveBreadcrumb( activity," MobilePlatform.access / Result : " + result.isSuccess() );
                                    com.zalvovan.ema.util.system.Log.d( TAG, "MobilePlatform. access " + result + " / nickName : " + nickName );

                                    if( true == result.isSuccess() )
                                    {
                                        if( TextUtils.isEmpty( nickName ) )
                                        {
                                            MobilePlatform.setNickname( activity, new SetNicknameListener()
                                            {
                                                @Override
                                                public void onCreate(Result result)
                                                {
                                                    setAdditionalInfo();
                                                }
                                            });
                                        }
                                        else
                                        {
                                            setAdditionalInfo();
                                        }
                                    }
                                }
                            });
                        }
                        else
                        {
                            NotificationCenter.getInstance().postNotificationName( 1, "N" );
                        }
                    }
                });
            }
    }

    /**
     * Starts four independent asynchronous actions with no order between their callbacks; each one
     * only records data, and a failure in one does not stop the others.
     */
    private void setAdditionalInfo()
    {
        Manager.getUser( Manager.getCn(), new OnGetUserCallback()
        {
            @Override
            public void onReceive(int errorCode, User user)
            {
                CrashReporter.leaveBreadcrumb( getApplicationContext(), " MobilePlatform.getUser / Result : " + errorCode );
                // Only errorCode 0 stores anything; any other code leaves just the breadcrumb.
                if( errorCode == 0 )
                {
                    NotificationCenter.getInstance().postNotificationName( 14, user.userId );
                    NotificationCenter.getInstance().postNotificationName( 13, user.mobileNumber );

                    // The userId is what gets stored as the user email.
                    PreferenceManager.saveUserEmail( getApplicationContext(), user.userId );
                    // The phone number is saved only when non-empty, so a previously saved number
                    // is kept rather than overwritten with an empty one.
                    if( !TextUtils.isEmpty( user.mobileNumber ) )
                    {
                        PreferenceManager.saveUserPhoneNumber( getApplicationContext(), user.mobileNumber );
                    }
                }
            }
        });

        Manager.getProfile( Manager.getCn(), new OnGetProfileCallback()
        {
            @Override
            public void onReceive(int errorCode, Profile profile)
            {
                CrashReporter.leaveBreadcrumb( getApplicationContext(), " MobilePlatform.getProfile / Result : " + errorCode );
                if( errorCode == 0 )
                {
                    // Preferences are written before the notifications 12, 11 and 10 are posted,
                    // so listeners reading preferences see the new values.
                    PreferenceManager.saveUserNickname( getApplicationContext(), profile.nickname );
                    PreferenceManager.saveUserIntroduce( getApplicationContext(), profile.introduceText );
                    PreferenceManager.saveUserProfileImage( getApplicationContext(), profile.profileThumbnailImage );
                    NotificationCenter.getInstance().postNotificationName( 12, profile.introduceText );
                    NotificationCenter.getInstance().postNotificationName( 11, profile.nickname );
                    NotificationCenter.getInstance().postNotificationName( 10, profile.profileThumbnailImage );
                }
            }
        });

        MobilePlatform.getUserLinkedState(EmaDataManager.getInstance().getMainActivity(), new UserLinkedStateListener()
        {
            @Override
            public void onCompleted(Result result, UserLinkedState userLinkedState)
            {
                CrashReporter.leaveBreadcrumb( getApplicationContext(), " MobilePlatform.getUserLinkedState / Result : " + result.isSuccess() );
                if (true == result.isSuccess())
                {
                    EmaDataManager.getInstance().setUserLinkedState(userLinkedState);
                    // The phone-book prompt appears only when a mobile number is linked, sync is
                    // off for the current cn, and the user has not been asked before.
                    if (true == userLinkedState.IsMobileNumber())
                    {
                        boolean isSync = PreferenceManager.loadIsPhoneBookSync(getApplicationContext(), Manager.getCn());
                        boolean isSyncAsked = PreferenceManager.loadIsPhoneBookSyncAsked(getApplicationContext());
                        if (false == isSync && false == isSyncAsked)
                        {
                            String message = getApplicationContext().getString(R.string.SYNCHRONIZING_FRIEND_LIST);
                            String content = getApplicationContext().getString(R.string.ASK_SYNC_NETMARBLES);
                            String positive = getApplicationContext().getString(R.string.CONFIRM);
                            String negative = getApplicationContext().getString(R.string.CANCEL);
                            final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The asked flag is saved for either button, so after any
                                    // click the prompt is not offered again while that flag stays
                                    // true.
                                    PreferenceManager.saveIsPhoneBookSyncAsked(getApplicationContext(), true);
                                    // This code treats 0 as the confirm button; any other value
                                    // leaves sync off.
                                    if (which == 0) // positive
                                    {
                                        PreferenceManager.saveIsPhoneBookSync(getApplicationContext(), Manager.getCn(), true);
                                    }
                                    dialog.dismiss();
                                }
                            };

                            // If showing the dialog throws, the error is only printed and the
                            // asked flag stays false, so the prompt can come back on a later run.
                            try
                            {
                                DialogUtility.showAlertDialog(EmaDataManager.getInstance().getFragmentManager(), message, content, positive, negative, false, clickListener);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // Push is only switched on here, never off: when the preference is false no call is made.
        // The listener ignores the result.
        boolean isPushEnable = PreferenceManager.loadIsPushAllow( getApplicationContext() );
        if(isPushEnable)
            MobilePlatform.enablePushNotification( getApplicationContext(), isPushEnable, new EnablePushNotificationListener() {
                @Override
                public void onEnablePushNotification(Result result) {

                }
            } );
    }

    @Override
    public void onCreate()
    {
        // Runs once per service instance; the game requests are sent before sign-in starts and do
        // not wait on it.
        super.onCreate();
        com.zalvovan.ema.util.system.Log.d( TAG, "NetworkService onCreate" );
        Request.getGames( getApplicationContext() );
        Request.getEventGames();
        persistedSignIn();
    }
}
