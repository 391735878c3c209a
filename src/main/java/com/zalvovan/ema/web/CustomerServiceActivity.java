/*
 * Shows a customer-support web page in a WebView, building the page URL in onCreate from intent
 * extras, saved user profile values, session identifiers and device details. onCreate stacks the
 * WebView, a shadow image and a progress overlay in one FrameLayout, shows an offline layout when
 * there is no network, and takes the toolbar title from a title extra or from the game's name in
 * the local database. The WebViewClient switches the progress overlay and an error layout using
 * the shared isError and isLoading flags, and the refresh menu item resets both flags. Activity
 * logs are sent on entry and on back press, and onDestroy tears down the WebView and empties the
 * app cache directory.
 */
package com.zalvovan.ema.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.util.system.NetworkStateChecker;
import com.zalvovan.ema.util.system.RecycleUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

import net.zalvovan.m.Session;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

public class CustomerServiceActivity extends AppCompatActivity {

    /**
     * Sent as the consultType query parameter. consultType starts with this value and is only ever
     * reassigned to it, so every URL carries this code.
     */
    public static final String CONSULT_TYPE = "SDTY0006";

    private WebView webView;
    private ImageView imageView;
    private Toolbar toolbar;
    /**
     * An inflated overlay layout, not a ProgressBar widget. It is added to frameLayout last so it
     * draws above the WebView and the shadow image.
     */
    private FrameLayout progressBar;
    private FrameLayout frameLayout;
    /**
     * Shown by onReceivedError. Its confirm button closes the activity rather than retrying.
     */
    private LinearLayout errorLayout;
    /**
     * Made visible only in onCreate when the network check fails; nothing in this class hides it
     * again.
     */
    private LinearLayout offlineErrorLayout;
    private TextView errorTextView;
    private Button errorConfirmButton;
    /**
     * 고객센터 URL
     */
    private String customerServiceUrl;
    /**
     * 국가코드 (KR)
     */
    private String lcCountry = "KR";
    /**
     * 언어 (ko)
     */
    private String lcLocale = "ko";
    /**
     * 소스 파트너 코드(zalvovan, 자사일 경우 zalvovan 고정값)
     */
    private String partnerCode = "zalvovan";
    /**
     * 게임 코드
     */
    private String gameCode;
    /**
     * 게임 명
     */
    private String gameName;
    /**
     * 고객센터 Type
     */
    private String consultType = CONSULT_TYPE;

    /**
     * 에러페이지 플래그
     */
    private boolean isError = false;
    /**
     * 로딩 여부 플래그
     */
    private boolean isLoading = false;

    /**
     * 활동 로그 변수
     */
    private int lastViewType = 0;

    /**
     * The lint warning is suppressed because the support page is loaded with JavaScript turned on
     * below.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_customerservice);

        // Captured before this screen's own tap log is sent, so onBackPressed can report the move
        // back to the screen that was current before.
        lastViewType = EMALog.lastViewType;
        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(9));

        /** Create a Toolbar */
        toolbar = (Toolbar) findViewById(R.id.nm_customerservice_toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because setSupportActionBar was just called. The up
        // arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        /** Find the FrameLayout */
        frameLayout = (FrameLayout) findViewById(R.id.nm_customerservice_framelayout);

        /** Create a WebView */
        webView = new WebView(this);

        /** Create a ImageView */
        imageView = new ImageView(getApplicationContext());
        // The shadow drawable spans the width at wrap-content height and sits over the top edge of
        // the WebView, because it is added after the WebView.
        imageView.setBackgroundResource(R.drawable.gnb_bottom_shadow);

        /** Add a FrameLayout Parameters */
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);

        /** Add a FrameLayout View */
        frameLayout.addView(webView);
        // FrameLayout children stack in the order they are added: WebView at the bottom, then the
        // shadow, then the progress overlay on top.
        frameLayout.addView(imageView);

        /** Create a Progress bar */
        progressBar = (FrameLayout) getLayoutInflater().inflate(R.layout.nm_progress_indicator, null);
        // Starts visible so the overlay covers the blank WebView until the first onPageFinished
        // hides it.
        progressBar.setVisibility(View.VISIBLE);

        /** Add a FrameLayout Parameters */
        LinearLayout.LayoutParams progressbarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(progressbarLayoutParams);
        frameLayout.addView(progressBar);

        errorLayout = (LinearLayout) findViewById(R.id.nm_customerservice_error);
        errorLayout.setVisibility(View.GONE);
        errorTextView = (TextView) findViewById(R.id.nm_network_error_error_info);
        errorConfirmButton = (Button) findViewById(R.id.nm_network_error_confirm);
        // The error screen offers no retry; confirming simply closes the activity.
        errorConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        offlineErrorLayout = (LinearLayout) findViewById(R.id.nm_customerservice_offline_error);

        /** Checking for network connection */
        if (!NetworkStateChecker.isOnline(getApplicationContext())) {
            // Only the WebView is detached here. The URL is still built below and loaded into the
            // detached view, so the offline layout is what the user sees.
            frameLayout.removeView(webView);
            offlineErrorLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            offlineErrorLayout.setVisibility(View.VISIBLE);
        }

        /** Intent Parameters */
        Intent intent = getIntent();
        gameCode = intent.getStringExtra("gameCode");

        /** Set a title */
        if (true == intent.hasExtra("title") && (!TextUtils.isEmpty(intent.getStringExtra("title")))) {
            getSupportActionBar().setTitle(intent.getStringExtra("title"));
        } else if (gameCode != null) {
            consultType = CONSULT_TYPE;

            // Scans every stored game and keeps the last name whose code matches. If there is no
            // match, gameName stays null and the plain title is used. Example: gameCode "abc" with
            // no matching row gives just the CUSTOMER_SERVICE string.
            List<Game> gameList = DBHelper.getInstance(getApplicationContext()).getGames();
            for (Game game : gameList) {
                if (game.getGameCode().equals(gameCode)) {
                    gameName = game.getGameName();
                }
            }
            if (!TextUtils.isEmpty(gameName)) {
                getSupportActionBar().setTitle(gameName + " " + getString(R.string.CUSTOMER_SERVICE));
            } else {
                getSupportActionBar().setTitle(getString(R.string.CUSTOMER_SERVICE));
            }
        } else {
            getSupportActionBar().setTitle(getString(R.string.CUSTOMER_SERVICE));
        }

        /**
         * 고객센터 API를 활용하여 참조한다.
         * customerServiceUrl : 고객센터 URL
         * userId : 마블원 회원ID (email)
         * userName : 마블원 회원명 (닉네임)
         * userPinId : 마블원 회원 번호
         * mobileNumber : 모바일번호
         * userEmail : 이메일
         * gameCode : 게임 코드
         * consultCn : 마블원 일련번호(CN)
         * partnerCode :  소스 파트너 코드(zalvovan, 자사일 경우 'zalvovan'로 고정)
         * lcCountry : 국가 코드(KR)
         * lcLocale : 언어(ko)
         * device : 디바이스 모델명
         * osType : OS type(DVTY0001 - Android)
         * osVersion : OS 버전
         * consultType : 상담 Type
         */
        customerServiceUrl = intent.getStringExtra("customerServiceUrl");
        String userName = PreferenceManager.loadUserNickname(getApplicationContext());
        String mobileNumber = PreferenceManager.loadUserPhoneNumber(getApplicationContext());
        if (mobileNumber != null) {
            // Spaces are removed before encoding, so "12 34" becomes "1234" instead of "12%2034".
            mobileNumber = mobileNumber.replace(" ", "");
        }
        String userEmail = PreferenceManager.loadUserEmail(getApplicationContext());
        // Query parameters are joined by hand. Free-text values go through Uri.encode, and the
        // email keeps '@' unescaped through the allow argument. The fixed partner, country, locale
        // and consult type values, the CN and the pin id are appended as they are. Uri.encode
        // returns null for null input, and concatenation writes that as the text "null".
        String url = customerServiceUrl + "?" + "gameCode" + "=" + Uri.encode(gameCode) + "&"
                + "consultCn" + "=" + Manager.getCn() + "&"
                + "consultUserId" + "=" + Uri.encode(userEmail, "@") + "&"
                + "consultUserPinId" + "=" + MobilePlatform.getPinId() + "&"
                + "consultUserName" + "=" + Uri.encode(userName) + "&"
                + "partnerCode" + "=" + partnerCode + "&"
                + "lcCountry" + "=" + lcCountry + "&"
                + "lcLocale" + "=" + lcLocale + "&"
                + "userEmail" + "=" + Uri.encode(userEmail, "@") + "&"
                + "mobileNumber" + "=" + Uri.encode(mobileNumber) + "&"
                + "consultType" + "=" + consultType + "&"
                + "device" + "=" + Uri.encode(Build.MODEL) + "&"
                + "osType" + "=" + "DVTY0001" + "&"
                + "osVersion" + "=" + Uri.encode(Build.VERSION.RELEASE);

        // remove space
        url = url.replace(" ", "");

        /** WebView Settings */
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load, including refresh, fetch from the network instead of
        // cached copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Page JavaScript alert() and confirm() calls are shown as native dialogs with the app's
        // NOTICE title instead of WebView's default prompts.
        webView.setWebChromeClient(new WebChromeClient() {
            /** Add Alert dialog */
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The dialog cannot be cancelled, so the only way out is OK, which calls
                // result.confirm(). The page script waits on the JsResult until then.
                new AlertDialog.Builder(view.getContext())
                        .setTitle(getString(R.string.NOTICE))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
                // Returning true tells the WebView the dialog is handled here, so it shows no
                // dialog of its own.
                return true;
            }
            /** Add Confirm dialog */
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Both buttons resolve the JsResult, OK with confirm and Cancel with cancel, so
                // the page's confirm() gets true or false.
                new AlertDialog.Builder(view.getContext())
                        .setTitle(getString(R.string.NOTICE))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
        });

        /** Set webView Client */
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                /** Set a Joybomb(Taiwan) */
                if (true == Locale.getDefault().toString().contains("TW") && true == url.contains("joybomb")) {
                    String twConsultUrl = Session.getConstants("ema", "marbleone_consult_url_joybomb");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twConsultUrl));
                    startActivity(intent);
                } else {
                    return false;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                /** Set visibility progress bar */
                progressBar.setVisibility(View.VISIBLE);
                // Each navigation, including in-page links and reloads, brings the overlay back up
                // until onPageFinished.
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                /** Set visibility error page */
                if (!isError) {
                    errorLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                /** Set visibility progress bar */
                progressBar.setVisibility(View.INVISIBLE);
                isLoading = false;
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // isError stays set until the user picks refresh. The WebView's own error
                // description becomes the message shown.
                isError = true;
                webView.setVisibility(View.INVISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
                errorTextView.setText(description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        /** WebView loads a URL */
        webView.loadUrl(url);

        /**
         * ADD_BUDDY
         * URL : 고객센터 페이지
         */
        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.addBuddy(1));
    }

    /** 키 입력 시 */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Consumes the hardware menu key so it does not open the options menu. All other keys get
        // default handling.
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }

        return super.onKeyDown(keycode, e);
    }

    /** Backkey Event */
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, then the log records the return to the saved
        // lastViewType. The up arrow and the error confirm button call finish() without sending
        // this log.
        super.onBackPressed();

        /** 활동로그 */
        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(lastViewType));
    }

    /** WebView Menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Supplies the refresh action handled as R.id.action_refresh below.
        menuInflater.inflate(R.menu.webview_menu_refresh, menu);
        return true;
    }

    /** WebView Menu Item */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 뒤로가기 버튼
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_refresh:
                // The isLoading guard ignores refresh taps until onPageFinished clears it. isError
                // is reset so the next onPageFinished can show the WebView again; reload is
                // asynchronous, so those callbacks run after this line.
                if (isLoading == false) {
                    isLoading = true;
                    /** WebView Reloads a Page */
                    webView.reload();
                    isError = false;
                }
                break;
            default:
                break;
        }

        // Refresh and unknown items fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /** Delete the cached file */
    private void clearApplicationCache(java.io.File dir) {
        // Null means start at the app's cache directory. Subdirectories are emptied recursively,
        // but the directories themselves are kept; only files are deleted.
        if (dir == null) {
            dir = getCacheDir();
        }

        if (dir != null) {
            java.io.File[] children = dir.listFiles();
            try {
                // A failure inside a subdirectory is caught within that recursive call, so the
                // parent loop goes on with its remaining children.
                for (int i = 0; i < children.length; i++) {
                    if (children[i].isDirectory()) {
                        clearApplicationCache(children[i]);
                    } else {
                        children[i].delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Views are recycled while still attached, then the WebView is removed from its parent
        // before it is destroyed.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        frameLayout.removeAllViews();
        webView.clearView();
        // true also deletes the WebView's on-disk cache files, not only the in-memory cache.
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
        /** Delete the cached file */
        clearApplicationCache(null);
        super.onDestroy();
    }
}
