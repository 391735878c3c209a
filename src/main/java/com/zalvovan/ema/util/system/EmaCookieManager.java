/*
 * Builds cookies for the app's web pages and stores them in the WebView CookieManager for the base
 * URL taken from the "smart_phone_mygame_url" constant. getAuthCookie joins the cookies held by
 * Manager into one string. setGameCookie and setOfficialAccountCookie follow the same steps: build
 * a value, expire any cookie with the same name, then set the URL-encoded new value and sync.
 */
package com.zalvovan.ema.util.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.Game;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.zalvovan.m.Session;
import net.zalvovan.m.platform.manager.Manager;

/**
 * 넷마블 쿠키 생성 클래스
 */
public class EmaCookieManager {
    /**
     * 인증시 셋팅한 쿠키 정보 반환
     */
    public static String getAuthCookie() {
        // Stays empty when Manager throws, because the joined string is assigned only after the
        // whole loop, so callers never get a partial list.
        String cookie = "";

        try {
            List<String> cookies = Manager.getCookieWithoutDomain();
            StringBuffer cookieString = new StringBuffer();
            for (String value : cookies) {
                // The separator goes before every value except the first, so "a=1" and "b=2" join
                // as "a=1;b=2" with no space.
                if (cookieString.length() > 0) {
                    cookieString.append(";");
                }
                cookieString.append(value);
            }

            cookie = cookieString.toString();

        } catch (Exception e) {
        }


        return cookie;
    }


    /**
     * 설치된 게임 리스트 쿠키에 담기 위해 포멧 변경 후 쿠키에 셋팅
     * @param context
     */
    public static void setGameCookie(Context context) {
        // createInstance has to run before the sync() call at the end, which flushes the new
        // cookie.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookieValue = getInstallGameCookie(context);

        Log.print("gameCookie Value : "+ cookieValue);

        // Removing the "/gamecenter/mygame/" path leaves the base URL, so the cookie is scoped to
        // the site root rather than that page.
        String myGameUrl = Session.getConstants("ema", "smart_phone_mygame_url").replace("/gamecenter/mygame/", "");


        String cookie = cookieManager.getCookie(myGameUrl);
        if (!TextUtils.isEmpty(cookie)) {
            // getCookie returns "name=value" pairs joined by ";", so each pair is split on "=" and
            // its trimmed name is compared; only the first match is expired.
            String splitAccountCookie[] = cookie.split(";");
            for (String value : splitAccountCookie) {
                String splitCookie[] = value.split("=");
                if (splitCookie.length > 0 && splitCookie[0].trim().equals("ZalvovanApps")) {

                    // Rewriting the name with an empty value and a past expiry marks the old
                    // cookie expired, and removeExpiredCookie then drops it before the new value
                    // is set.
                    String removeCookieValue = splitCookie[0].trim() + "=;" + "expires=Sat, 1 Jan 2000 00:00:01 UTC;";
                    cookieManager.setCookie(myGameUrl, removeCookieValue);
                    cookieManager.removeExpiredCookie();

                    break;
                }
            }
        }

        try {
            // Encoding escapes the separators, so "x,1.2|y,3.0" is stored as "x%2C1.2%7Cy%2C3.0";
            // an empty list still writes "ZalvovanApps=".
            cookieValue = "ZalvovanApps="+URLEncoder.encode(cookieValue, "utf-8");
            cookieManager.setCookie(myGameUrl,cookieValue);
            cookieSyncManager.sync();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 설치된 게임 리스트 가져와 쿠키값 생성
     * @param context
     * @return
     */
    private static String getInstallGameCookie(Context context) {
        // The result holds gameCode,versionName entries joined by "|". A game is skipped when
        // Utils.isInstalledPackage returns false or its code is "ema".
        boolean isInstall = false;

        List<PackageInfo> packageApps = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        StringBuffer gameCookie = new StringBuffer();

        List<Game> gameList = EmaDataManager.getInstance().getInstalledGameList();

        for (Game gameModel : gameList) {
            isInstall = Utils.isInstalledPackage(context, gameModel.getGooglePackage());
            if (isInstall) {
                if (gameModel.getGameCode().equals("ema")) {
                    continue;
                }

                if (!TextUtils.isEmpty(gameCookie)) {
                    gameCookie.append("|");
                }
                gameCookie.append(gameModel.getGameCode());
                gameCookie.append(",");

                // Every package with a matching name appends its version; if none matches, the
                // entry ends with a bare comma, as in "x,".
                for (PackageInfo pkg : packageApps) {
                    if (pkg.packageName.equals(gameModel.getGooglePackage())) {
                        gameCookie.append(pkg.versionName);
                    }
                }
            }
        }

        return gameCookie.toString();
    }


    /**
     * 공식 계정 친구 쿠키값 생성
     * @param context
     */
    public static void setOfficialAccountCookie(Context context) {
        List<Buddy> officialBuddyList = DBHelper.getInstance(context).getOfficialBuddy();

        // An empty table returns before any cookie work, so an AccountCode cookie that is already
        // set stays unchanged.
        if (officialBuddyList.size() == 0) {
            return;
        }

        StringBuilder accountCode = new StringBuilder();
        for (Buddy officialAccount : officialBuddyList) {
            // An account is added only when both its block flag and its deletion flag are exactly
            // "N". If every account is excluded, the cookie is written as "AccountCode=".
            if (!TextUtils.isEmpty(officialAccount.getIsBlock())
                    && officialAccount.getIsBlock().equals("N")
                    && !TextUtils.isEmpty(officialAccount.getIsDeletion())
                    && officialAccount.getIsDeletion().equals("N")) {

                if (!TextUtils.isEmpty(accountCode)) {
                    accountCode.append("|");
                }
                accountCode.append(officialAccount.getCn());
            }
        }
        String cookieValue = accountCode.toString();


        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String myGameUrl = Session.getConstants("ema", "smart_phone_mygame_url").replace("/gamecenter/mygame/", "");

        String cookie = cookieManager.getCookie(myGameUrl);
        if (!TextUtils.isEmpty(cookie)) {
            String splitAccountCookie[] = cookie.split(";");
            for (String value : splitAccountCookie) {
                String splitCookie[] = value.split("=");
                if (splitCookie.length > 0 && splitCookie[0].trim().equals("AccountCode")) {

                    String removeCookieValue = splitCookie[0].trim() + "=;" + "expires=Sat, 1 Jan 2000 00:00:01 UTC;";
                    cookieManager.setCookie(myGameUrl, removeCookieValue);
                    cookieManager.removeExpiredCookie();

                    break;
                }
            }
        }
        try {
            cookieValue = "AccountCode=" + URLEncoder.encode(cookieValue, "utf-8");
            cookieManager.setCookie(myGameUrl, cookieValue);
            cookieSyncManager.sync();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
