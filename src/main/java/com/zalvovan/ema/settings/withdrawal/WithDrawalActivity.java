/*
 * Shows the account-withdrawal web page in a WebView and reacts to the addresses it navigates to.
 * On creation it asks the platform for the user's game play history, maps each game code to a game
 * name from the local database and loads the withdrawal URL with those names, the locale and a
 * tracking id as query parameters. Navigation hooks then match the page's URLs against four
 * addresses read from session constants: cancel closes the screen, the customer-center address
 * retitles the toolbar, and the completion address signs out, wipes cached data, preferences and
 * database tables and restarts the app. JavaScript alerts and confirms are shown as native
 * dialogs, and load errors swap the WebView for an error panel.
 */
package com.zalvovan.ema.settings.withdrawal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.EveryZalvovanApplication;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.logger.EMALog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zalvovan.m.Session;
import net.zalvovan.m.community.callback.OnGetGamePlayHistoryListCallback;
import net.zalvovan.m.community.data.gamemaster.GamePlayHistory;
import net.zalvovan.m.community.data.gamemaster.GamePlayHistoryList;
import net.zalvovan.m.log.NMLog;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.SignOutListener;
import net.zalvovan.m.platform.manager.Manager;

public class WithDrawalActivity extends AppCompatActivity
{
    /**
     * Set by onReceivedError and cleared only by the refresh action; while true, onPageFinished
     * leaves the error panel showing.
     */
    private boolean                     isError;
    /**
     * True from a refresh request until the next onPageFinished, so repeated refresh taps do not
     * stack reloads.
     */
    private boolean                     isLoading;

    private Toolbar                     toolbar;
    private FrameLayout                 frameLayout;
    private TextView                    errorTextView;
    private WebView                     webView;
    private ImageView                   imageView;
    private LinearLayout                errorLayout;

    /**
     * These four addresses come from session constants in onCreate and are compared against page
     * URLs with their scheme stripped by getUrlWithoutProtocol.
     */
    private String                      marbleoneConsultUrl;

    private String                      withdrawalUrl;

    private String                      withdrawalCancleUrl;
    private String                      withdrawalSuccessUrl;

    /**
     * Instantiates a new WithDrawal activity.
     */
    public WithDrawalActivity()
    {
        this.isError = false;
        this.isLoading = false;
    }

    /**
     * The WebView needs JavaScript for the withdrawal page, and its alert and confirm calls are
     * routed to the dialogs below.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ShowToast"})
    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        this.setContentView( R.layout.nm_customerservice );

        this.toolbar = (Toolbar) this.findViewById( R.id.nm_customerservice_toolbar );
        this.setSupportActionBar( this.toolbar );

        this.getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        this.getSupportActionBar().setTitle( this.getString( R.string.WITHDRAWAL ) );

        this.marbleoneConsultUrl = Session.getConstants( "ema", "marbleone_consult_url" );
        this.withdrawalCancleUrl = Session.getConstants( "ema", "withdrawal_cancle_url" );
        this.withdrawalSuccessUrl = Session.getConstants( "ema", "withdrawal_complete_url" );
        this.withdrawalUrl = Session.getConstants( "ema", "withdrawal_url" );

        this.frameLayout = (FrameLayout) this.findViewById( R.id.nm_customerservice_framelayout );
        // The WebView is built in code and added to the frame before the shadow image, so the
        // frame draws the shadow on top of the page.
        this.webView = new WebView( this );
        this.imageView = new ImageView( this.getApplicationContext() );
        this.imageView.setBackgroundResource( R.drawable.gnb_bottom_shadow );

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        this.imageView.setLayoutParams( params );
        this.frameLayout.addView( this.webView );
        this.frameLayout.addView( this.imageView );
        this.errorLayout = (LinearLayout) this.findViewById( R.id.nm_customerservice_error );
        this.errorTextView = (TextView) this.findViewById( R.id.nm_network_error_error_info );

        this.webView.getSettings().setJavaScriptEnabled( true );
        this.webView.setWebChromeClient( new WebChromeClient()
        {
            @Override
            public boolean onJsAlert( WebView view, String url, String message, final JsResult result )
            {
                // Returning true tells the WebView this handler owns the alert; the page's script
                // stays blocked until result.confirm() is called, and making the dialog
                // non-cancelable means the OK button is the only way to resolve it.
                new AlertDialog.Builder( view.getContext() )
                    .setTitle( WithDrawalActivity.this.getString( R.string.NOTICE ) )
                    .setMessage( message )
                    .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            result.confirm();
                        }
                    })
                    .setCancelable( false )
                    .create()
                    .show();
                return true;
            }

            @Override
            public boolean onJsConfirm( WebView view, String url, String message, final JsResult result )
            {
                // Confirm is handled like alert, but the cancel button also closes the whole
                // screen after reporting cancel to the page.
                new AlertDialog.Builder( view.getContext() )
                    .setTitle( WithDrawalActivity.this.getString( R.string.NOTICE ) )
                    .setMessage( message )
                    .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            result.confirm();
                        }
                    })
                    .setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.cancel();
                            WithDrawalActivity.this.finish();
                        }
                    })
                    .setCancelable( false )
                    .create()
                    .show();
                return true;
            }
        });
        this.webView.setWebViewClient( new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url )
            {
                // Returning true suppresses the WebView's own load of the URL; false lets it load.
                // The checks run in order and the first match wins.
                boolean retVal = true;

                if( url.toLowerCase().contains( WithDrawalActivity.this.getUrlWithoutProtocol( WithDrawalActivity.this.withdrawalCancleUrl ).toLowerCase() ) ) /* 취소 버튼을 선택한 경우 */
                {
                    WithDrawalActivity.this.finish();
                }
                else if( url.toLowerCase().contains( WithDrawalActivity.this.getUrlWithoutProtocol( WithDrawalActivity.this.marbleoneConsultUrl ).toLowerCase() ) ) /* 마블 1:1 문의 */
                {
                    // The customer-center page loads normally inside the WebView; only the toolbar
                    // title changes.
                    WithDrawalActivity.this.getSupportActionBar().setTitle( WithDrawalActivity.this.getString( R.string.CUSTOMER_CENTER ) );
                    retVal = false;
                }
                else if( url.toLowerCase().contains( WithDrawalActivity.this.getUrlWithoutProtocol( WithDrawalActivity.this.withdrawalSuccessUrl ).toLowerCase() ) ) /* 탈퇴 완료 페이지 */
                {
                    // The completion page is never loaded here; reaching its URL starts sign-out,
                    // and all cleanup runs in the listener whatever the result reports.
                    MobilePlatform.signOut( WithDrawalActivity.this, new SignOutListener()
                    {
                        @Override
                        public void onSignOut( Result result )
                        {
                            // Cleanup order: log the sign-out, drop to guest status and observers,
                            // then clear in-memory lists, database tables and saved profile
                            // preferences before restarting.
                            MobilePlatform.sendGameLog( WithDrawalActivity.this.getApplicationContext(), EMALog.signOut() );
                            EmaDataManager.getInstance().setApplicationStatus( EmaDataManager.ApplicationStatus.Guest );
                            NotificationCenter.getInstance().removeAllObserver();

                            /* 노티 삭제 */
                            ( (NotificationManager) WithDrawalActivity.this.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancel( 492010 );

                            /* 게임 리스트 삭제 */
                            EmaDataManager.getInstance().setPlayGameHashMap( null );
                            /* 연결된 계정 리스트 삭제 */
                            EmaDataManager.getInstance().setUserLinkedState( null );
                            /* 버디 목록 삭제 */
                            EmaDataManager.getInstance().setBuddyList( new ArrayList<>() );
                            /* 최근 메시지 삭제 */
                            EmaDataManager.getInstance().setMessageList( new ArrayList<>() );

                            /* db관련 */
                            DBHelper.getInstance( WithDrawalActivity.this.getApplicationContext() ).deleteAllMessage();
                            DBHelper.getInstance( WithDrawalActivity.this.getApplicationContext() ).deleteEmployee();
                            DBHelper.getInstance( WithDrawalActivity.this.getApplicationContext() ).deleteOrganization();
                            DBHelper.getInstance( WithDrawalActivity.this.getApplicationContext() ).deleteBuddy();
                            DBHelper.getInstance( WithDrawalActivity.this.getApplicationContext() ).deleteAllGroupProfile();
                            DBHelper.getInstance( WithDrawalActivity.this.getApplicationContext() ).deleteAllChatData();
                            DBHelper.getInstance( WithDrawalActivity.this.getApplicationContext() ).deleteAllFixedGroups();
                            DBHelper.getInstance( WithDrawalActivity.this.getApplicationContext() ).deleteAllImageChat();
                            DBHelper.getInstance( WithDrawalActivity.this.getApplicationContext() ).deleteAllLastNotices();
                            DBHelper.getInstance( WithDrawalActivity.this.getApplicationContext() ).deleteAllNotices();

                            /* 닉네임 삭제 */
                            PreferenceManager.saveUserNickname( WithDrawalActivity.this.getApplicationContext(), null );
                            /* 있을지 모를 프로필 이미지 삭제 */
                            PreferenceManager.saveUserProfileImage( WithDrawalActivity.this.getApplicationContext(), null );
                            /* 있을지 모를 자기소개 삭제 */
                            PreferenceManager.saveUserIntroduce( WithDrawalActivity.this.getApplicationContext(), null );
                            /* 있을지 모를 전화번호 삭제 */
                            PreferenceManager.saveUserPhoneNumber( WithDrawalActivity.this.getApplicationContext(), null );
                            /* 있을지 모를 이메일 삭제 */
                            PreferenceManager.saveUserEmail( WithDrawalActivity.this.getApplicationContext(), null );
                            /* 조직도 업데이트 시간 삭제 */
                            PreferenceManager.saveOranizationDate( WithDrawalActivity.this.getApplicationContext(), null );
                            /* 조직도 해시코드 삭제 */
                            PreferenceManager.saveOrganizationHashCode( WithDrawalActivity.this.getApplicationContext(), null );
                            // Cleared before the relaunch so the restarted app does not treat
                            // itself as already running.
                            EveryZalvovanApplication.IS_APP_RUNNING = false;

                            // Relaunches the package's launcher activity with a "restart" extra;
                            // FLAG_ACTIVITY_CLEAR_TOP removes activities above it, and this screen
                            // finishes itself afterwards.
                            final Intent intent = WithDrawalActivity.this.getBaseContext().getPackageManager().getLaunchIntentForPackage( WithDrawalActivity.this.getBaseContext().getPackageName() );
                            intent.putExtra( "restart",true );
                            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                            WithDrawalActivity.this.startActivity( intent  );
                            WithDrawalActivity.this.finish();
                        }
                    });
                }
                else
                {
                    // Any other URL is left to the WebView to load.
                    retVal = false;
                }

                return retVal;
            }

            @Override
            public void onPageStarted( WebView view, String url, Bitmap favicon )
            {
                // Unlike shouldOverrideUrlLoading, this matching is case-sensitive, and it also
                // runs for loads made through loadUrl and reload, which keeps the title in step
                // with the page actually loading.
                if( url.contains( WithDrawalActivity.this.getUrlWithoutProtocol( WithDrawalActivity.this.marbleoneConsultUrl ) ) ) /* 마블 1:1 문의 */
                {
                    WithDrawalActivity.this.getSupportActionBar().setTitle( WithDrawalActivity.this.getString( R.string.CUSTOMER_CENTER ) );
                }
                else if( url.contains( WithDrawalActivity.this.getUrlWithoutProtocol( WithDrawalActivity.this.withdrawalUrl ) ) ) /* 탈퇴 페이지 */
                {
                    WithDrawalActivity.this.getSupportActionBar().setTitle( WithDrawalActivity.this.getString( R.string.WITHDRAWAL ) );
                }

                super.onPageStarted( view, url, favicon );
            }

            @Override
            public void onPageFinished( WebView view, String url )
            {
                // The error panel is hidden only when no error has been recorded, so a page that
                // finishes after onReceivedError stays hidden behind the error panel.
                if( ! WithDrawalActivity.this.isError && null != WithDrawalActivity.this.errorLayout && null != WithDrawalActivity.this.webView )
                {
                    WithDrawalActivity.this.errorLayout.setVisibility( View.GONE );
                    WithDrawalActivity.this.webView.setVisibility( View.VISIBLE );
                }

                // A finished page whose URL contains the completion address closes the screen here
                // without the sign-out and cleanup done in shouldOverrideUrlLoading; the null
                // check covers a missing constant.
                if( ! TextUtils.isEmpty( url ) && null != WithDrawalActivity.this.getUrlWithoutProtocol( WithDrawalActivity.this.withdrawalSuccessUrl ) && url.contains( WithDrawalActivity.this.getUrlWithoutProtocol( WithDrawalActivity.this.withdrawalSuccessUrl ) ) )
                {
                    WithDrawalActivity.this.finish();
                }

                // Re-enables the refresh action once any load completes.
                WithDrawalActivity.this.isLoading = false;
                super.onPageFinished( view, url );
            }

            @Override
            public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
            {
                // The flag keeps onPageFinished from hiding the error panel again; the WebView's
                // description text is shown in the panel.
                WithDrawalActivity.this.isError = true;
                Toast.makeText( WithDrawalActivity.this.getApplicationContext(), WithDrawalActivity.this.getString( R.string.NOT_USE_SERVICE ), Toast.LENGTH_SHORT ).show();
                WithDrawalActivity.this.webView.setVisibility( View.INVISIBLE );
                WithDrawalActivity.this.errorTextView.setText( description );
                WithDrawalActivity.this.errorLayout.setVisibility( View.VISIBLE );

                super.onReceivedError( view, errorCode, description, failingUrl );
            }
        });

        // The withdrawal page is loaded only after this callback, so if the request fails the
        // WebView stays empty.
        Manager.getGamePlayHistoryList( Manager.getCn(), new OnGetGamePlayHistoryListCallback()
        {
            @Override
            public void onReceive( int responseCode, String cn, final GamePlayHistoryList gamePlayHistoryList )
            {
                /* 게임 플레이 내역 조회 성공 시 */
                if( 0 == responseCode )
                {
                    // Builds a comma-separated list of URL-encoded game names, e.g. play history
                    // codes A, X, B where the database knows A as "Foo Bar" and B as "Baz" gives
                    // "Foo%20Bar,Baz". Codes with no local game are skipped, repeated history
                    // entries repeat the name, and an empty history gives an empty list.
                    String gameList = new String();
                    final List<Game> games = DBHelper.getInstance( WithDrawalActivity.this.getApplicationContext() ).getGames();

                    for( final GamePlayHistory history : gamePlayHistoryList.infos )
                    {
                        for( final Game game : games )
                        {
                            if( game.getGameCode().equals( history.gameCode ) )
                            {
                                if( 0 != gameList.length() ) gameList += ",";

                            	gameList += Uri.encode( game.getGameName() );
                                // Stops at the first local game with this code, so each history
                                // entry adds at most one name.
                                break;
                            }
                        }
                    }

                    // Produces withdrawalUrl?gameList=...&gameCode=ema&locale=...&trackingId=...,
                    // with the locale taken from Locale.toString (for example "ko_KR") and
                    // encoded. The gameList value is not encoded again, because each name was
                    // already encoded and the commas must remain separators.
                    final StringBuffer urlBuffer = new StringBuffer();
                    urlBuffer.append( WithDrawalActivity.this.withdrawalUrl );
                    urlBuffer.append( "?gameList=" );
                    urlBuffer.append( gameList );
                    urlBuffer.append( "&gameCode=" );
                    urlBuffer.append( "ema" );
                    urlBuffer.append( "&locale=" );
                    urlBuffer.append( Uri.encode( String.valueOf( Locale.getDefault() ) ) );
                    urlBuffer.append( "&trackingId=" );
                    urlBuffer.append( Uri.encode( String.valueOf( NMLog.getTrackingId() ) ) );

                    /* 탈퇴 페이지 호출을 해야함 */
                    WithDrawalActivity.this.runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // onDestroy sets webView to null, so a response arriving after the
                            // screen has closed loads nothing.
                            if( null != WithDrawalActivity.this.webView )
                            {
                                WithDrawalActivity.this.webView.loadUrl( urlBuffer.toString() );
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        boolean retVal;

        switch( keyCode )
        {
            // The hardware menu key is consumed so it cannot open the options menu; all other keys
            // get the default handling.
            case KeyEvent.KEYCODE_MENU:
                retVal = true;
                break;
            default:
                retVal = super.onKeyDown( keyCode, event );
                break;
        }

        return retVal;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Adds the refresh item used by onOptionsItemSelected.
        this.getMenuInflater().inflate( R.menu.webview_menu_refresh, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean retVal;

        switch( item.getItemId() )
        {
            case android.R.id.home:
                // The toolbar's up arrow closes the screen rather than navigating inside the
                // WebView.
                this.finish();
                retVal = true;
                break;
            case R.id.action_refresh:
                // A refresh is ignored while one is still loading; isError is cleared so that the
                // next onPageFinished can hide the error panel and show the WebView again.
                if( ! this.isLoading )
                {
                    this.isLoading = true;
                    this.webView.reload();
                    this.isError = false;
                }

            default:
                retVal = super.onOptionsItemSelected( item );
                break;
        }

        return retVal;
    }

    @Override
    protected void onDestroy()
    {
        // The WebView is detached from its parent before destroy, and the fields are then set to
        // null, which the null checks in onPageFinished and in the load Runnable rely on.
        this.frameLayout.removeView( this.webView );
        this.webView.destroy();
        this.errorTextView = null;
        this.frameLayout = null;
        this.webView = null;
        this.imageView = null;
        this.errorLayout = null;
        this.marbleoneConsultUrl = null;
        this.withdrawalCancleUrl = null;
        this.withdrawalSuccessUrl = null;
        this.withdrawalUrl = null;

        super.onDestroy();
    }

    /**
     * Get url without protocol string.
     *
     * @param url the url
     * @return the string
     */
    private String getUrlWithoutProtocol( final String url )
    {
        String retVal = null;

        if( null == url )
        {
            retVal = null;
        }
        else
        {
            retVal = url;

            final int beginIndex = url.indexOf( ':' );

            if( -1 != beginIndex )
            {
                retVal = url.substring( beginIndex );
            }
        }

        return retVal;
    }
}
