package com.zalvovan.ema.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.buddy.GameBuddyActivity;
import com.zalvovan.ema.chat.ChatActivity;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.main.LoginActivity;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.request.Request;
import com.zalvovan.ema.util.system.EmaCookieManager;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.ZalvovanGame;
import com.zalvovan.ema.util.system.NetworkStateChecker;
import com.zalvovan.ema.util.system.ToastManager;
import com.zalvovan.ema.util.system.Utils;
import com.rey.material.widget.ProgressView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zalvovan.m.Session;
import net.zalvovan.m.community.callback.OnAddBuddyCallback;
import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.community.callback.OnGetBuddyPlayedGameCallback;
import net.zalvovan.m.community.data.buddy.BuddyPlayedGameList;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    private TextView errorTextView;

    private FrameLayout progressLayout;
    private ProgressView progressView;

    private LinearLayout offlineErrorLayout;
    private LinearLayout errorLayout;

    /**
     * Set true by onReceivedError and cleared by each onPageStarted. onPageFinished reads it to
     * keep the error layout up, and the refresh menu reads it to allow a reload while the web view
     * is hidden.
     */
    private boolean isError = false;

    private Toolbar toolbar;

    private String gameName;

    private String gameCode;

    private String url;

    private String intentUrl;

    /**
     * Read once in onCreate. It decides whether the buddy lookup runs in loadUrl and whether the
     * FAQ link opens the FAQ or the login screen.
     */
    private boolean isSigned;

    /**
     * Starts empty and is filled by makeLoadUrl. If neither intentUrl nor url was set by the
     * intent flag, it stays empty. loadUrlForBuddyPlayedGameList later appends query parameters to
     * it with "&".
     */
    private String toLoadUrl = new String();

    /**
     * Comma-joined cn of every entry in the played-game list, not filtered by local buddies,
     * handed to GameBuddyActivity on "://friendList". It stays empty if the buddy callback never
     * succeeded, and each successful callback appends to it.
     */
    private String playingGameCnList = new String();

    /**
     * Captured from EMALog.lastViewType when the screen is created, so the back-press log sends
     * that value even if the shared one changes meanwhile.
     */
    private int lastViewType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nm_webview);

        lastViewType = EMALog.lastViewType;

        //로그전송
        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(10));

        // The action bar must be installed here before parseIntentInfo runs, because every title
        // case there calls getSupportActionBar().
        toolbar = (Toolbar) findViewById(R.id.nm_webview_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fills gameCode, gameName, intentUrl and url according to the "flag" extra; makeLoadUrl
        // depends on these.
        parseIntentInfo(getIntent());

        isSigned = Manager.getInstance().isSigned(getApplicationContext());
        // Cookies are set before any page request so that the first load already carries them.
        EmaCookieManager.setGameCookie(getApplicationContext());
        EmaCookieManager.setOfficialAccountCookie(getApplicationContext());

        // Must run before any loading: it assigns webView and attaches the client that handles
        // links, progress and errors.
        setUI();
        makeLoadUrl();
        loadUrl();
        // Loads the URL as built so far right away. On the signed-in "view" path, the buddy
        // callback later loads the URL again with the buddy parameters appended.
        webView.loadUrl(toLoadUrl);
    }

    private void makeLoadUrl() {
        if(!TextUtils.isEmpty(intentUrl)) {
            Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
            String country = systemLocale.getCountry();

            StringBuffer fullUrlStringBuffer = new StringBuffer();
            fullUrlStringBuffer.append(intentUrl);
            fullUrlStringBuffer.append(gameCode);
            fullUrlStringBuffer.append("?countryCode=");
            fullUrlStringBuffer.append(country);
            fullUrlStringBuffer.append("&os=1&osVersion=");
            fullUrlStringBuffer.append(Build.VERSION.RELEASE); //android os version

            toLoadUrl = fullUrlStringBuffer.toString();
        } else if(!TextUtils.isEmpty(url)) {
            toLoadUrl = url;
        }
    }

    /**
     * Called from onGetBuddyPlayedGameCallback on success. The first pass counts played-list
     * entries that match a local buddy with a non-empty nickname, and prefers those with a profile
     * image for the cn list. The last pass tops the cn list up to six from any matching buddy.
     * Example: entries a, b, c; a has nickname and image, b has a nickname but no image, c has no
     * local buddy. The result is "&buddyCount=2&cn=a,b".
     */
    private void loadUrlForBuddyPlayedGameList(BuddyPlayedGameList buddyPlayedGameList) {
        StringBuffer sb = new StringBuffer();
        List<String> cns = new ArrayList<String>();
        int addFriend = 0;
        int totalPlayingFriends = 0;

        List<Buddy> BuddyObjList = DBHelper.getInstance(getApplicationContext()).getBuddyList();

        // With an empty played list, no loop body runs, and only "&buddyCount=0" is appended.
        int friendsSize = buddyPlayedGameList.infos.size();
        for(int i = 0; i < friendsSize; i++) {
            String cn = buddyPlayedGameList.infos.get(i).cn;
            // Only the comparison uses the upper-cased cn, and equals is case-sensitive, so stored
            // buddy cn values must be upper case to match. The appended cn keeps the server's
            // case.
            cn = cn.toUpperCase(Locale.getDefault());

            for(Buddy buddyObj : BuddyObjList) {
                String compareCn = buddyObj.getCn();
                // A matching cn with an empty nickname keeps scanning for another buddy with the
                // same cn. A non-matching buddy is skipped. The break below stops at the first
                // counted match.
                if(compareCn.equals(cn)) {
                    if(buddyObj.getNickName().length() <= 0) {
                        continue;
                    }
                } else {
                    continue;
                }

                totalPlayingFriends++;
                cns.add(buddyPlayedGameList.infos.get(i).cn);

                // Only buddies with a profile image are added in this pass, and at most six in
                // total.
                if(null != buddyObj.getProfileImageUrl()
                        && buddyObj.getProfileImageUrl().length() > 0
                        && addFriend < 6) {
                    if(sb.length() > 0) {
                        sb.append(",");
                    }

                    sb.append(buddyPlayedGameList.infos.get(i).cn);
                    addFriend++;
                }

                break;
            }
        }

        // Records every played entry, even ones with no local buddy, for the friend list screen.
        for(int i = 0; i < friendsSize; i++) {
            if(playingGameCnList.length() > 0) {
                playingGameCnList += ",";
            }

            playingGameCnList += buddyPlayedGameList.infos.get(i).cn;
        }

        // Fills any remaining slots from matching buddies, ignoring nickname and image. The
        // contains check keeps a cn already added from being added twice.
        if(addFriend < 6) {
            for(int i = 0; i < friendsSize; i++) {
                String cn = buddyPlayedGameList.infos.get(i).cn;
                cn = cn.toUpperCase(Locale.getDefault());

                for(Buddy buddyObj : BuddyObjList) {
                    String compareCn = buddyObj.getCn();
                    if(compareCn.equals(cn)) {
                        if(addFriend < 6 && !sb.toString().contains(buddyPlayedGameList.infos.get(i).cn)) {
                            if(sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append(buddyPlayedGameList.infos.get(i).cn);
                            addFriend++;
                        }

                        break;
                    } else {
                        continue;
                    }
                }
            }
        }

        // toLoadUrl already holds a query from makeLoadUrl, so the parameters are appended with
        // "&".
        if(sb.length() > 0) {
            toLoadUrl += "&buddyCount=" + totalPlayingFriends + "&cn=" + sb.toString();
        } else {
            toLoadUrl += "&buddyCount=" + totalPlayingFriends;
        }

        // WebView methods must run on the UI thread, and this may be reached from the callback's
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(toLoadUrl);
            }
        });
    }

    /**
     * "view" anywhere in the URL selects the buddy path when signed in. The page is then loaded
     * from onGetBuddyPlayedGameCallback, plain on error and with buddy parameters on success.
     */
    private void loadUrl() {
        if(toLoadUrl.contains("view")) {
            if(isSigned) {
                Manager.getBuddyPlayedGames(gameCode, onGetBuddyPlayedGameCallback);

            } else {
                webView.loadUrl(toLoadUrl);
            }
        } else {
            webView.loadUrl(toLoadUrl);
        }
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW. If starting it throws, the stack
     * trace is printed, and the store-missing toast appears only when the flag asks for it.
     */
    private void urlStartActivity(String url, boolean isShowNotInstallMarketErrorToast) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

            if(isShowNotInstallMarketErrorToast) {
                ToastManager.showErrorToast(WebViewActivity.this, getString(R.string.NOT_INSTALL_MARKET));
            }
        }
    }

    /**
     * shouldOverrideUrlLoading returns true for every URL it handles itself, which keeps the
     * WebView from loading it. It returns false for everything else so the page loads normally.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean returnVal = true;
            Log.print("shouldOverrideUrlLoading : " + url);

            // The title is updated before dispatch, so it changes even for notice or board pages
            // that load normally.
            if(url.contains("/mobileNotice/") && url.contains("/list")) {
                toolbar.setTitle(getString(R.string.GAME_TIDINGS, gameName));
            } else if(url.contains("/friend/bbs/")) {
                toolbar.setTitle(getString(R.string.REQUEST_FIRNEDS, gameName));
            }

            // Matching uses contains, and the first branch that matches wins. A URL holding both
            // "://talk" and "://start" goes to the chat branch. Store-scheme links toast on
            // failure, while the listed web hosts fail silently.
            if(url.contains("cstore://")
                    || url.contains("tstore://")
                    || url.contains("samsungapps://")
                    || url.contains("appstore://")) {
                urlStartActivity(url, true);
            } else if(url.contains("http://cafe.naver.com/")
                    || url.contains("http://m.tstore.co.kr/")
                    || url.contains("http://market.olleh.com/")
                    || url.contains("http://m.nstore.naver.com/")) {
                urlStartActivity(url, false);
            } else if(url.contains("https://helpcs.zalvovan.net/ena/faq/faq.asp")) {
                // The FAQ page is never loaded in this WebView. Signed-in users get the
                // customer-service screen, and others are sent to login.
                if(isSigned) {
                    goToFAQView();
                } else {
                    goToLoginView();
                }
            } else if(url.contains("://userHome")) {
                goToUserInfoVIew(url);
            } else if(url.contains("://talk")) {
                goToChatView(url);
            } else if(url.contains("://update")
                    || url.contains("://install")) {
                goToMarketForUpdateOrInstall(url);
            } else if(url.contains("://start")) {
                launchZalvovanGame(url);
            } else if(url.contains("://addFriend")) {
                addFriend(url);
            } else if(url.contains("://friendList")) {
                // playingGameCnList is empty here unless the buddy lookup succeeded earlier.
                Intent intent = new Intent(WebViewActivity.this, GameBuddyActivity.class);
                intent.putExtra("gameCode", gameCode);
                intent.putExtra("playingGameCnList", playingGameCnList);
                startActivity(intent);
            } else if(url.contains("://copy")) {
                copyUserkey(view, url);
            } else if(url.contains("://kakaoStart")) {
                launchKaKaoApplication(view);
            } else if(url.contains("://addOfficialBuddy")) {
                // The numbers are the state codes understood by setOfficialBuddyState.
                setOfficialBuddyState(1);
            } else if(url.contains("://deleteOfficialBuddy")) {
                setOfficialBuddyState(3);
            } else if(true == url.contains("eventseq://")) {
                goToEventWebView(url);
            }

            else {
                returnVal = false;
            }

            return returnVal;
        }

        // First asks the page to close its popup through its script. If launching the fixed
        // package throws, the exception path opens that package's store details page instead.
        private void launchKaKaoApplication(WebView view) {
            view.loadUrl("javascript:GameCenterUtil.ClosePopup()");

            try {
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.kakao.talk");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
                startActivity(intent);
            }
        }

        // The game code is the text before the first ":". The matching branch logs an install when
        // the URL contains "://install" and an update otherwise. Every game with that code and a
        // non-empty install URL opens that URL.
        private void goToMarketForUpdateOrInstall(String url) {
            // ex value : gna2:install
            String[] array = url.split(":");

            // 로그전송-업데이트버튼, 로그전송-설치버튼
            if(url.contains("://install")) {
                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.installGame(gameCode));
            }
            else {
                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.updateGame(gameCode));
            }

            List<Game> gameList = DBHelper.getInstance(getApplicationContext()).getGames();
            for(Game game : gameList) {
                if(game.getGameCode().equals(array[0])) {
                    String installUrl = game.getGoogleInstallUrl();
                    if(null == installUrl || 0 == installUrl.length()) {
                        continue;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(installUrl));
                    startActivity(intent);
                }
            }
        }

        private void copyUserkey(WebView view, String url) {
            String uerId = new String();

            if(url.contains("buddy")) {
                String[] replaceUrlArray = url.split("buddy/");
                if(replaceUrlArray.length > 1) {
                    uerId = replaceUrlArray[1].replace("://copy", "");
                }
            } else if(url.contains("view")) {
                String[] replaceUrlArray = url.split("view/");
                if(replaceUrlArray.length > 1) {
                    uerId = replaceUrlArray[1].replace("://copy", "");
                }
            } else {
                uerId =  url.replace("://copy", "");
            }

            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            try {
                uerId = URLDecoder.decode(uerId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Uses the older text ClipboardManager API, then notifies the page through its
            // BuddyBBS.copy script function.
            clipboardManager.setText(uerId);

            view.loadUrl("javascript:BuddyBBS.copy('://kakaoStart')");
        }

        // Result of the add-official-buddy request. Code 0 with JSON "result" true triggers a
        // second request for the official account's details, which are stored locally. A missing
        // "result" reads as false. Every failure shows the service error and reloads the page.
        private Network.NetworkListener addOfficialBuddyListener = new Network.NetworkListener() {
            @Override
            public void onReceived(int code, String result) {
                if (code == 0) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showErrorToast(WebViewActivity.this, getString(R.string.NOT_USE_SERVICE));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.reload();
                            }
                        });
                        return;
                    }

                    boolean gameBuddyResult = obj.optBoolean("result");
                    if (true == gameBuddyResult) {
                        Network.getOfficialBuddyInfo(gameCode, new Network.NetworkListener() {
                            @Override
                            public void onReceived(int code, String result) {
                                JSONObject jObject = null;
                                try {
                                    jObject = new JSONObject(result);
                                } catch (JSONException e) {
                                    Utils.showErrorToast(WebViewActivity.this, getString(R.string.NOT_USE_SERVICE));
                                    e.printStackTrace();
                                    return;
                                }

                                // optString with a "" default stores empty strings for any missing
                                // field instead of failing.
                                String cn = jObject.optString("cn", "");
                                String nickname = jObject.optString("nickname", "");
                                String introduceText = jObject.optString("introduceText", "");
                                String thumbnailImage = jObject.optString("thumbnailImage", "");
                                String profileImage = jObject.optString("profileImage", "");

                                // Saved as a current, official friend that is neither blocked nor
                                // deleted.
                                Buddy buddyObj = new Buddy();
                                buddyObj.setCn(cn);
                                buddyObj.setNickName(nickname);
                                buddyObj.setIntroduce(introduceText);
                                buddyObj.setThumbnailImageUrl(thumbnailImage);
                                buddyObj.setProfileImageUrl(profileImage);
                                buddyObj.setIsFriend("Y");
                                buddyObj.setIsBlock("N");
                                buddyObj.setIsDeletion("N");
                                buddyObj.setIsOfficial("Y");
                                DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);

                                // The local row is written first, then the full buddy list is
                                // requested and the official-account cookie is refreshed. The
                                // reload therefore goes out with the updated cookie.
                                Request.getAllBuddy(getApplicationContext());

                                EmaCookieManager.setOfficialAccountCookie(getApplicationContext());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.reload();
                                    }
                                });
                            }
                        });
                    } else {
                        Utils.showErrorToast(WebViewActivity.this, getString(R.string.NOT_USE_SERVICE));
                        webView.reload();
                    }
                } else {
                    Utils.showErrorToast(WebViewActivity.this, getString(R.string.NOT_USE_SERVICE));
                    webView.reload();
                }
            }
        };

        // Result of the delete request. On success, it removes the game's notices, last notice and
        // buddy rows, plus the cached official buddy and messages. Then it refreshes the cookie
        // and reloads. Failures only toast and leave the page as it is.
        private Network.NetworkListener deleteOfficialBuddyListener = new Network.NetworkListener() {
            @Override
            public void onReceived(int code, String result) {
                if (code == 0) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showErrorToast(WebViewActivity.this, getString(R.string.NOT_USE_SERVICE));
                        return;
                    }

                    boolean gameBuddyResult = obj.optBoolean("result");
                    if (true == gameBuddyResult) {
                        DBHelper.getInstance(getApplicationContext()).deleteLastNotice(gameCode);
                        DBHelper.getInstance(getApplicationContext()).deleteNotices(gameCode);
                        DBHelper.getInstance(getApplicationContext()).deleteBuddy(gameCode);

                        EmaDataManager.getInstance().deleteOfficialBuddy(gameCode);

                        EmaDataManager.getInstance().deleteMessage(gameCode);

                        EmaCookieManager.setOfficialAccountCookie(getApplicationContext());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.reload();
                            }
                        });
                    } else {
                        Utils.showErrorToast(WebViewActivity.this, getString(R.string.NOT_USE_SERVICE));
                    }
                } else {
                    Utils.showErrorToast(WebViewActivity.this, getString(R.string.NOT_USE_SERVICE));
                }
            }
        };

        // State 1 adds the official buddy and state 3 deletes it. Any other value does nothing.
        private void setOfficialBuddyState(int state) {
            switch (state) {
                case 1 :
                    Network.setOfficialBuddyState(gameCode, "1", addOfficialBuddyListener);
                    break;
                case 3 :
                    Network.deleteOfficialBuddy(gameCode, deleteOfficialBuddyListener);
                    break;
            }
        }

        private void goToEventWebView(String url) {
            // ex. eventseq://348 (event seq number = 348)
            int len = "eventseq://".length();
            String eventSeq = url.substring(len);

            Intent intent = new Intent(WebViewActivity.this, EventWebViewActivity.class);
            intent.putExtra("type", "event_game");
            intent.putExtra("gameCode", gameCode);
            intent.putExtra("eventSeq", eventSeq);
            startActivity(intent);
        }

        private void addFriend(String url) {
            String[] cnArray = url.split(",")[0].split("/");
            String cn = cnArray[cnArray.length-1];
            Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(cn);
            // Each flag is null-checked below before comparison.
            String isBlockBuddy = buddyObj.getIsBlock();
            String isDeletionBuddy = buddyObj.getIsDeletion();
            String isFriends = buddyObj.getIsFriend();
            if(null != isBlockBuddy && isBlockBuddy.equals("Y")) {
                Utils.showErrorToast(WebViewActivity.this, getString(R.string.INFO_BLOCKED_USER));
            } else if(null != isDeletionBuddy && isDeletionBuddy.equals("Y")) {
                Utils.showErrorToast(WebViewActivity.this, getString(R.string.INFO_HIDDEN_USER));
            } else if(null != isFriends && isFriends.equals("Y")) {
                Utils.showErrorToast(WebViewActivity.this, getString(R.string.INFO_ALREADY_FREIND_USER));
            } else {
                List<String> cnList = new ArrayList<>();
                cnList.add(cn.toUpperCase(Locale.getDefault()));
                Manager.addBuddy(cnList, addBuddyCallback);
            }
        }

        private void launchZalvovanGame(String url) {
            // This local shadows the gameCode field. It holds the text before the first ":" of the
            // link, not the screen's own game.
            String gameCode = url.split(":")[0];

            //로그전송
            MobilePlatform.sendGameLog(getApplicationContext(), EMALog.executeGame(gameCode));

            List<Game> gameList = DBHelper.getInstance(getApplicationContext()).getGames();
            // Only the first game with that code is started.
            for(Game game : gameList) {
                if(game.getGameCode().equals(gameCode)) {
                    ZalvovanGame.Start(WebViewActivity.this, game);
                    break;
                }
            }
        }

        // cn is the part before the first comma, with either of the two friend-list URL prefixes
        // stripped. The buddy's nickname names a non-fixed ("N") chat group. On success, the chat
        // screen opens on the UI thread with the returned groupSeq.
        private void goToChatView(String url) {
            String cn = url.split(",")[0].replace("http://gamecenter.ali.zalvovan.net/friend/list/","")
                    .replace("http://alpha-m.gamecenter.zalvovan.net/gamecenter/friend/list/","");
            Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(cn);
            String name = buddyObj.getNickName();


            Manager.addGroup(cn, "N", name,
                    new OnAddGroupCallback(){
                        @Override
                        public void onReceive(int errorCode, long groupSeq, String description) {
                            // Any non-zero errorCode shows the service error, and no chat opens.
                            if(errorCode == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(WebViewActivity.this, ChatActivity.class);
                                        intent.putExtra("name", name);
                                        intent.putExtra("fixedGroup", "N");
                                        intent.putExtra("groupSeq", groupSeq);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                Utils.showErrorToast(WebViewActivity.this, getString(R.string.NOT_USE_SERVICE));
                            }
                        }
                    }

            );
        }

        // cn is the text before the first ":", upper-cased for the lookup. The stored buddy's
        // fields fill the info screen intent together with the fixed "Y" and "N" flags.
        private void goToUserInfoVIew(String url) {
            String[] array = url.split(":");
            String cn = array[0];

            Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(cn.toUpperCase(Locale.getDefault()));


            Intent friendsIntent = IntentManager.makeBuddyInfoIntent(getApplicationContext(),
                    buddyObj.getNickName(),
                    false,
                    buddyObj.getProfileImageUrl(),
                    buddyObj.getThumbnailImageUrl(),
                    buddyObj.getCn(),
                    "Y",
                    "N",
                    buddyObj.getIntroduce()
            );
            startActivity(friendsIntent);
        }

        private void goToFAQView() {
            // The FAQ address comes from session constants, not from the clicked link.
            String customerUrl = Session.getConstants("ema", "marbleone_faq_url");

            Intent intent = IntentManager.makeCustomerServiceIntent(
                    getApplicationContext(),
                    gameCode,
                    null,
                    customerUrl);
            startActivity(intent);
        }

        private void goToLoginView() {
            Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
            startActivity(intent);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load clears the previous error so that a successful retry shows the page
            // again.
            isError = false;
            progressLayout.setVisibility(View.VISIBLE);
            progressView.start();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressView.stop();
            progressLayout.setVisibility(View.INVISIBLE);

            // If onReceivedError fired during this load, isError is true and the error layout
            // stays visible.
            if(!isError) {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String errorText, String failingUrl) {
            // Hides the page, shows the error layout with the WebView's error text, and marks
            // isError for onPageFinished and the refresh menu.
            isError = true;
            webView.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
            errorLayout.setVisibility(View.VISIBLE);
            errorTextView.setText(errorText);
            super.onReceivedError(view, errorCode, errorText, failingUrl);
        }
    };

    /**
     * Looks up all views before configuring them. JavaScript is enabled because the page and
     * several handlers call script functions. Caching is off and the cache is cleared, so pages
     * come from the network each time. The offline check runs only here at setup. When offline it
     * hides the page and shows the offline layout, but the load in onCreate still goes ahead.
     */
    private void setUI() {
        webView = (WebView) findViewById(R.id.nm_webview_webview);
        errorTextView = (TextView) findViewById(R.id.nm_network_error_error_info);

        progressLayout = (FrameLayout) findViewById(R.id.nm_webview_progress);
        progressView = (ProgressView) progressLayout.findViewById(R.id.nm_progress_circular);

        offlineErrorLayout = (LinearLayout) findViewById(R.id.nm_webview_offline_error);
        errorLayout = (LinearLayout) findViewById(R.id.nm_webview_error);
        errorLayout.setVisibility(View.GONE);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearCache(true);

        if(!NetworkStateChecker.isOnline(getApplicationContext())) {
            webView.setVisibility(View.INVISIBLE);
            offlineErrorLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            offlineErrorLayout.setVisibility(View.VISIBLE);
        }

        // The client is attached last; all the link routing, progress and error handling live in
        // it.
        webView.setWebViewClient(webViewClient);
    }

    /**
     * A missing flag reads as 0, which matches no case and leaves every field null, so toLoadUrl
     * stays empty. Cases 1 and 3 set the game fields and intentUrl. Case 2 only sets the title.
     * Case 4 uses the "gameCode" extra as the title and takes url verbatim, leaving gameCode
     * unset.
     */
    private void parseIntentInfo(Intent intent){
        int intentFlag = intent.getIntExtra("flag", 0);

        switch (intentFlag) {
            case 1:
                gameCode = intent.getStringExtra("gameCode");
                gameName = intent.getStringExtra("gameName");
                intentUrl = intent.getStringExtra("fullUrl");
                getSupportActionBar().setTitle(intent.getStringExtra("gameName"));
                break;

            case 2: {
                String gameName = intent.getStringExtra("gameName");
                String event = getResources().getString(R.string.EVENT);
                getSupportActionBar().setTitle(gameName + " " + event);
                break;
            }

            case 3: // 고객
                gameCode = intent.getStringExtra("gameCode");
                gameName = intent.getStringExtra("title");
                intentUrl = intent.getStringExtra("customerServiceUrl");
                getSupportActionBar().setTitle(gameName);
                break;

            case 4: { // 고객
                String title = intent.getStringExtra("gameCode");
                url = intent.getStringExtra("customerServiceUrl");
                getSupportActionBar().setTitle(title);
                break;
            }
        }
    }

    /**
     * With resultCode 0, a buddyId of -1 means failure and 0 means already a friend. Any other id
     * logs the add, refreshes the buddy list and shows the success message through the same toast
     * helper.
     */
    private OnAddBuddyCallback addBuddyCallback = new OnAddBuddyCallback() {
        @Override
        public void onReceive(int resultCode, long buddyId) {
            if(resultCode == 0) {
                if(buddyId == -1){
                    Utils.showErrorToast(WebViewActivity.this, getString(R.string.NOT_USE_SERVICE));
                } else if(buddyId == 0){
                    Utils.showErrorToast(WebViewActivity.this, getString(R.string.INFO_ALREADY_FREIND_USER));
                } else {
                    MobilePlatform.sendGameLog(getApplicationContext(), EMALog.addBuddy(2));
                    Request.getAllBuddy(getApplicationContext());
                    Utils.showErrorToast(WebViewActivity.this, getString(R.string.ADD_TO_FRIEND));
                }
            } else {
                Utils.showErrorToast(WebViewActivity.this, getString(R.string.NOT_USE_SERVICE));
            }

        }
    };

    /**
     * Result of the request started in loadUrl. On error, it loads the URL unchanged on the UI
     * thread. On success, loadUrlForBuddyPlayedGameList appends the buddy data and loads it.
     */
    private OnGetBuddyPlayedGameCallback onGetBuddyPlayedGameCallback = new OnGetBuddyPlayedGameCallback() {
        @Override
        public void onReceive(int errorCode, BuddyPlayedGameList buddyPlayedGameList) {
            if(errorCode != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(toLoadUrl);
                    }
                });
            } else {
                loadUrlForBuddyPlayedGameList(buddyPlayedGameList);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_refresh:
                // Reloads only when the page is visible or an error is showing. A web view hidden
                // by the offline check with no error does not reload.
                if(null != webView && (webView.getVisibility() == View.VISIBLE || isError)) {
                    webView.reload();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Returning true for the menu key consumes it without calling super, so its default handling
     * does not run. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean result = true;
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                break;

            default:
                result = super.onKeyDown(keycode, event);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first, and then the back-navigation log is sent with the view
        // type captured in onCreate.
        super.onBackPressed();
        //로그전송-뒤로가기
        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(lastViewType));
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity tears down so that its resources are
        // released.
        webView.destroy();
        super.onDestroy();
    }


}
