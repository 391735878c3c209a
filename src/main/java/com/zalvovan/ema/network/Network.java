/*
 * Wraps the app's server calls in static methods that each build a URL, set headers and a body,
 * run the request on a background worker and report the outcome through a NetworkListener, or
 * through an OnGetGroupTalkListCallback for talk lists, as SUCCESS with the response text or as
 * FAIL with null or an empty string. Most calls take a base URL from Session.getConstants. They
 * pass query text or JSON bodies through SimpleCrypto.encrypt with the shared Manager instance's
 * cipherOption, send the auth cookie from EmaCookieManager, and pass the reply through
 * SimpleCrypto.decrypt with the same cipherOption. When a reply carries a Content-Encoding header
 * whose value contains "deflate", its raw bytes are gathered and handed to decompress before
 * decryption. The class keeps no fields beside its constants, so any state shared between calls
 * lives in Manager, Session and the cookie helpers. Callbacks run on the worker thread, except for
 * input checks that fail before any work is queued.
 */
package com.zalvovan.ema.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zalvovan.ema.core.Core;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.util.system.EmaCookieManager;
import com.zalvovan.ema.util.system.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.community.callback.OnGetGroupTalkListCallback;
import net.zalvovan.m.community.data.talk.TalkList;
import net.zalvovan.m.crypto.SimpleCrypto;
import net.zalvovan.m.platform.manager.Manager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @brief
 *   서버와의 통신 요청을 담당하는 클래스.
 **/
public class Network {
    /**
     * Result codes passed to NetworkListener.onReceived and to
     * OnGetGroupTalkListCallback.onReceive, with FAIL as -1 and SUCCESS as 0. requestEmployeeCheck
     * also compares the server's "success" field against SUCCESS, so a server value of 0 means
     * success there and a missing field falls back to FAIL.
     */
    public static final int FAIL = -1;
    public static final int SUCCESS = 0;

    /**
     * Charset name used to read the event game reply as text. Other methods write "UTF-8" or
     * "utf-8" directly, and charset lookup ignores case, so both name the same charset.
     */
    public static final String DEFAULT_ENCORDING = "UTF-8";

    /**
     * Callback for every request here except getGroupTalkContentsList. On success responseData is
     * the decoded reply, "Y" for the employee check, a number as text for getGroupSeqByUserKey, or
     * an empty string for setGroupName and setGroupPushState. On failure it is null, except in
     * setGroupName, which sends an empty string.
     */
    public interface NetworkListener {
        public void onReceived(int resultCode, String responseData);
    }

    /**
     * Fetches the game list with no cookie and no encryption, using only the device's locale
     * country and OS release. For a device set to Korea on Android 10 and a base value B, the URL
     * is B?countryCode=KR&os=1&osVersion=10. The HTTP status is never read, so any reply whose
     * entity can be read as text reaches the listener as SUCCESS, and only a thrown exception
     * gives FAIL with null.
     */
    public static void requestGameList(final NetworkListener l) {
        // The request runs on the shared pool, not on the caller's thread, and l is called on that
        // pool thread. A listener that updates views has to post back to the main thread itself.
        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The base is a single-key session constant. If it is null, StringBuilder
                    // appends the text "null" and the request is built from that text.
                    String req = Session.getConstants("zalvovan_game_url");

                    StringBuilder sb = new StringBuilder();
                    sb.append(req);
                    sb.append("?countryCode=");
                    sb.append(Locale.getDefault().getCountry());
                    // os is always the fixed value 1. osVersion is Build.VERSION.RELEASE, such as
                    // "10", sent without URL escaping.
                    sb.append("&os=1&osVersion=");
                    sb.append(Build.VERSION.RELEASE);

                    Log.print("requestGameList : " + sb.toString());
                    HttpConnector hc = new HttpConnector(sb.toString(), "GET");

                    // The parameter map is empty because every input already sits in the query
                    // string.
                    HashMap<String, String> params = new HashMap<String, String>();
                    HttpResponse response = hc.execute(params);

                    // Reads the whole entity as UTF-8. For a streamed entity this consumes the
                    // content, so it cannot be read a second time.
                    String responseData = EntityUtils.toString(response.getEntity(), "UTF-8");

                    Log.print("responseGameList : " + responseData);

                    // SUCCESS is delivered inside the try. If the listener itself throws, the
                    // catch calls it a second time with FAIL, so a listener must not rely on
                    // getting exactly one call.
                    l.onReceived(SUCCESS, responseData);
                } catch (Exception e) {
                    e.printStackTrace();

                    l.onReceived(FAIL, null);
                }
            }
        });
    }

    /**
     * @brief 이벤트 게임 리스트를 요청한다.
     * @param l 리스너
     * @see NetworkListener
     **/
    public static void requestEventGames(final NetworkListener l) {
        // Follows the same flow as requestGameList. It reads a two-part session constant and sends
        // only the country, for example B?countryCode=KR, with no OS fields.
        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String req = Session.getConstants("ema", "event_games_api");

                    StringBuilder sb = new StringBuilder();
                    sb.append(req);
                    sb.append("?countryCode=");
                    sb.append(Locale.getDefault().getCountry());

                    Log.print("requestEventGames : " + sb.toString());
                    HttpConnector hc = new HttpConnector(sb.toString(), "GET");
                    HashMap<String, String> params = new HashMap<String, String>();
                    HttpResponse response = hc.execute(params);
                    // DEFAULT_ENCORDING names UTF-8, the same charset requestGameList writes out
                    // literally.
                    String responseData = EntityUtils.toString(response.getEntity(), DEFAULT_ENCORDING);

                    Log.print("responseEventGames : " + responseData);

                    l.onReceived(SUCCESS, responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                    l.onReceived(FAIL, null);
                }
            }
        });
    }

    /**
     * Inflates raw deflate bytes and returns them as text. An empty array gives an empty string.
     * On an IOException the stack trace is printed and whatever was inflated before the error is
     * still returned, so the result is never null.
     */
    public static String decompress(byte[] target){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // nowrap set to true selects raw deflate, so the input must not start with a zlib header
        // or end with a checksum.
        Inflater inflater = new Inflater(true);
        InflaterOutputStream ios = new InflaterOutputStream(baos, inflater);
        try {
            // Writing pushes the whole compressed array through the inflater. Output collects in
            // baos, but part of it may stay buffered until close.
            ios.write(target);
            // close() finishes inflating the remaining input and flushes it into baos. Reading
            // baos before this line could miss the tail of the text.
            ios.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // InflaterOutputStream.close does not end an Inflater supplied by the caller, so end()
            // here releases its native memory on both the normal path and the error path.
            inflater.end();
        }
        // The bytes become text with the platform default charset, which is UTF-8 on Android.
        String decompressedString = new String(baos.toByteArray());
        return decompressedString;
    }
    /**
     * @brief 그룹 리스트를 요청한다.
     * @param l 리스너
     * @see NetworkListener
     **/
    public static void requestGroups(final NetworkListener l) {
        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetches the caller's group list. The Cookie header is built from
                    // Manager.getCookieWithoutDomain instead of EmaCookieManager, joining the
                    // entries with semicolons: ["a=1", "b=2"] becomes "a=1;b=2", and an empty list
                    // gives an empty header value. A null list makes the for loop throw, and the
                    // call ends in FAIL.
                    Manager manager = Manager.getInstance();
                    List<String> elems = null;
                    elems = Manager.getCookieWithoutDomain();
                    StringBuffer sb = new StringBuffer();
                    for (String value : elems) {
                        // A separator is added only when text is already present, so the joined
                        // value has no leading or trailing semicolon.
                        if (sb.length() > 0)
                            sb.append(";");
                        sb.append(value);
                    }

                    // The talk base comes from the single-key getConstants form, while the later
                    // talk calls use the two-key form. The path ends in a slash and carries no
                    // query.
                    String req= Session.getConstants("talk_url");
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append(req);
                    sb1.append("/v2-3/groups/");

                    Log.print("requestGetGroups : " + sb1.toString());

                    // Headers must be added before execute. Here execute gets an empty string as
                    // its body.
                    NetworkConnector hc = new NetworkConnector(sb1.toString(), "GET");
                    hc.addHeader("Cookie",sb.toString());
                    hc.addHeader("Content-Type","text/plain");

                    HttpResponse response = hc.execute("");
                    int resultCode = response.getStatusLine().getStatusCode();
                    // Any status but 200 is reported as FAIL without reading the body.
                    if (resultCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        // responseData starts as the entity's declared charset name, which
                        // EntityUtils returns as null when Content-Type has no charset. It is
                        // replaced only when a body line is read or a deflate body is inflated.
                        // When neither happens and no charset was declared, the null check below
                        // turns the call into FAIL.
                        String responseData = EntityUtils.getContentCharSet(entity);
                        Header[] headers = response.getHeaders("Content-Encoding");
                        // With no Content-Encoding header, the body is read as text line by line.
                        // Each line overwrites the last, so a reply spread over several lines
                        // reaches decrypt as its final line only.
                        if (headers.length <= 0) {
                            // InputStreamReader is built without a charset, so it uses the
                            // platform default, which is UTF-8 on Android.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseData = line;
                            }
                        } else {
                            // Each Content-Encoding value is matched by substring, so "deflate"
                            // alone or a list that includes deflate selects the inflate path.
                            // Headers that never mention deflate leave responseData as it was.
                            for (int x = 0; x < headers.length; x++){
                                if (headers[x].getValue().contains("deflate")) {
                                    BufferedInputStream bin = new BufferedInputStream(entity.getContent());

                                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                    // The 1024-byte buffer only sets the size of each read, while
                                    // bout grows to hold the whole body. A 2500-byte body can
                                    // arrive as reads of 1024, 1024 and 452 bytes, all appended in
                                    // order.
                                    byte[] buffer = new byte[1024];
                                    int read;

                                    while ((read = bin.read(buffer)) != -1) {
                                        bout.write(buffer, 0, read);
                                    }
                                    bout.flush();

                                    // The gathered bytes go through decompress, which inflates
                                    // them as raw deflate and returns text.
                                    responseData = decompress(bout.toByteArray());
                                }
                            }
                        }

                        if (responseData != null) {
                            // Decryption uses the same cipherOption as the requests. Anything
                            // thrown here lands in the catch and gives FAIL with null.
                            responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);
                            Log.print("responseGetGroups : " + responseData);
                            l.onReceived(SUCCESS, responseData);
                        } else {
                            l.onReceived(FAIL, null);
                        }
                    } else {
                        l.onReceived(FAIL, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    l.onReceived(FAIL, null);
                }
            }
        });
    }


    /**
     * @brief 버디 리스트를 요청한다.
     * @param l 리스너
     * @see NetworkListener
     **/
    public static void requestAllBuddy(final NetworkListener l) {
        // This log line runs on the calling thread before the work is queued. Everything after it
        // runs on the pool.
        Log.print("requestAllBuddy called>>>");
        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Requests every buddy of the current user from the community base, sends the
                    // auth cookie from EmaCookieManager, and decodes the reply the same way
                    // requestGroups does.
                    Manager manager = Manager.getInstance();

                    String req= Session.getConstants("community_url");
                    StringBuilder sb = new StringBuilder();
                    sb.append(req);
                    sb.append("/v2-3/buddies/all");

                    Log.print("requestGetALLBuddy : " + sb.toString());

                    String cn = Manager.getCn();

                    JSONObject params = new JSONObject();
                    params.put("cn", cn);

                    SimpleCrypto.encrypt(params.toString(), manager.cipherOption);

                    // GET with an empty body. The user is identified only by the cookie header set
                    // next.
                    NetworkConnector hc = new NetworkConnector(sb.toString(), "GET");
                    // 세션쿠키 설정
                    hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                    hc.addHeader("Content-Type","text/plain");

                    HttpResponse response = hc.execute("");
                    int resultCode = response.getStatusLine().getStatusCode();
                    if (resultCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();

                        // Decoding starts from the declared charset name. That name survives only
                        // when no line is read and no deflate body is inflated.
                        String responseData = EntityUtils.getContentCharSet(entity);

                        Header[] headers = response.getHeaders("Content-Encoding");

                        // A plain body keeps only its last line, as in requestGroups.
                        if (headers.length <= 0) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseData = line;
                            }
                        } else {
                            for (int x = 0; x < headers.length; x++){
                                if (headers[x].getValue().contains("deflate")) {
                                    BufferedInputStream bin = new BufferedInputStream(entity.getContent());

                                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                    byte[] buffer = new byte[1024];
                                    int read;

                                    while ((read = bin.read(buffer)) != -1) {
                                        bout.write(buffer, 0, read);
                                    }
                                    bout.flush();

                                    responseData = decompress(bout.toByteArray());
                                }
                            }
                        }

                        if (responseData != null) {
                            // The decrypted text is passed on unparsed, so the listener has to
                            // handle the JSON or other format itself.
                            responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);
                            Log.print("responseGetBuddy : " + responseData);
                            l.onReceived(SUCCESS, responseData);
                        } else {
                            l.onReceived(FAIL, null);
                        }
                    } else {
                        l.onReceived(FAIL, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    l.onReceived(FAIL, null);
                }
            }
        });
    }

    /**
     * @brief 임직원 여부 체크
    **/
    public static void requestEmployeeCheck(final NetworkListener l) {
        // Checks whether the current user is an employee by POSTing to the constant followed
        // directly by the user's cn, with no separator. A base ending in "/" and a cn of 123 give
        // ".../123", so the constant itself must supply any separator the server expects.
        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String api = Session.getConstants("ema", "employee_check");
                    StringBuilder url = new StringBuilder();
                    url.append(api);
                    url.append(Manager.getCn());

                    Log.print("requestEmployeeCheck : " + url.toString());

                    // Uses HttpConnector with POST and sends no cookie, so the identity travels
                    // only in the path.
                    HttpConnector httpConnector = new HttpConnector(url.toString(), "POST");
                    HashMap<String, String> params = new HashMap<String, String>();

                    HttpResponse response = httpConnector.execute(params);

                    String responseData = EntityUtils.toString(response.getEntity(), "UTF-8");
                    Log.print("employee check response : " + responseData);

                    // The reply is parsed as plain JSON without decryption. Text that is not JSON
                    // throws and is reported as FAIL.
                    JSONObject jsonObject = new JSONObject(responseData);

                    // A missing or non-numeric "success" falls back to FAIL (-1). {"success":0}
                    // gives SUCCESS with "Y", while {"success":1} or {} gives FAIL with null.
                    int success = jsonObject.optInt("success", FAIL);

                    if (success == SUCCESS) {
                        Log.print("YOU ARE EMPLOYEE");

                        l.onReceived(SUCCESS, "Y");
                    } else {
                        l.onReceived(FAIL, null);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();

                    l.onReceived(FAIL, null);
                }
            }
        });
    }

    /**
     * @brief EmployeeInfo 요청
    **/
    public static void requestEmployeeInfo(final NetworkListener l) {
        // Fetches organization data. It uses HttpConnector instead of NetworkConnector but sets
        // the same cookie and content-type headers, and decodes the reply like the encrypted
        // calls.
        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String api = Session.getConstants("ema", "organization_organization");

                    StringBuilder sb = new StringBuilder();
                    sb.append(api);
                    // The path is appended to a two-part session constant, giving
                    // <base>/v2-3/organizations.
                    sb.append("/v2-3/organizations");

                    Log.print("requestEmployeeInfo : " + sb.toString());

                    HttpConnector httpConnector = new HttpConnector(sb.toString(), "GET");
                    httpConnector.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                    httpConnector.addHeader("Content-Type", "text/plain");

                    HashMap<String, String> params = new HashMap<String, String>();
                    HttpResponse response = httpConnector.execute(params);

                    int statusCode = response.getStatusLine().getStatusCode();

                    // The status is logged before it is checked, so replies other than 200 still
                    // appear in the log.
                    Log.print("requestEmployeeInfo errorCode : " + statusCode);


                    if (statusCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();

                        // The charset name is the starting value here too. It is replaced only by
                        // a read line or an inflated body.
                        String responseData = EntityUtils.getContentCharSet(entity);

                        Header[] headers = response.getHeaders("Content-Encoding");

                        if (headers.length <= 0) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseData = line;
                            }
                        }
                        else {
                            for (int x = 0; x < headers.length; x++){
                                if (headers[x].getValue().contains("deflate")) {
                                    BufferedInputStream bin = new BufferedInputStream(entity.getContent());
                                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                    byte[] buffer = new byte[1024];
                                    int read;
                                    while ((read = bin.read(buffer)) != -1) {
                                        bout.write(buffer, 0, read);
                                    }

                                    bout.flush();
                                    responseData = decompress(bout.toByteArray());
                                }
                            }
                        }

                        if (responseData != null) {
                            // Manager.getInstance() is called at decrypt time here, while the
                            // other methods take it at the top of run.
                            responseData = SimpleCrypto.decrypt(responseData, Manager.getInstance().cipherOption);
                            Log.print("responseGetOrganizationInfo : " + responseData);
                            l.onReceived(SUCCESS, responseData);
                        } else {
                            l.onReceived(FAIL, null);
                        }
                    } else {
                        l.onReceived(FAIL, null);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    l.onReceived(FAIL, null);
                }
            }
        });
    }

    /**
     * Looks up the groupSeq of the conversation with the buddy whose cn is userKey. An empty
     * userKey or a null l returns at once, and no callback is made. Each call starts a new Thread
     * instead of using Core's pool.
     */
    public static void getGroupSeqByUserKey(final String userKey, final NetworkListener l) {
        if (TextUtils.isEmpty(userKey))
            return;

        if (l == null)
            return;

        // The base URL is read on the caller's thread before the worker starts, and the Runnable
        // captures it as a final value.
        final String serverUrl = Session.getConstants("netmarbles", "talk_url");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Manager manager = Manager.getInstance();

                    // 버디의 cn으로 groupSeq 조회
                    StringBuffer sb = new StringBuffer();
                    sb.append("buddiesCn=");
                    sb.append(userKey);
                    // The plain text buddiesCn=<userKey> goes through SimpleCrypto.encrypt. The
                    // result is appended after "?" as the whole query, with no parameter name of
                    // its own, so for userKey 77 the query is the encrypted form of buddiesCn=77.
                    String params = SimpleCrypto.encrypt(sb.toString(), manager.cipherOption);

                    StringBuilder sb1 = new StringBuilder();
                    sb1.append(serverUrl);
                    sb1.append("/v2-3/groups/out?");
                    sb1.append(params);
                    String url = sb1.toString();


                    NetworkConnector hc = new NetworkConnector(url, "GET");
                    hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                    hc.addHeader("Content-Type","text/plain");

                    // The empty map passed to execute adds nothing, since the parameters are
                    // already in the URL.
                    Map<String, String> httpParams = new HashMap<String, String>();
                    HttpResponse resp = hc.execute(httpParams);
                    // The entity is taken before the status check. It is read only on the 200
                    // branch.
                    HttpEntity entity = resp.getEntity();

                    int resultCode = resp.getStatusLine().getStatusCode();
                    if (resultCode == HttpStatus.SC_OK) {
                        // The body is read whole as UTF-8 without checking Content-Encoding, then
                        // decrypted and parsed as JSON.
                        String responseData = EntityUtils.toString(entity, "utf-8");
                        responseData  = SimpleCrypto.decrypt(responseData, manager.cipherOption);

                        JSONObject jsonObject = new JSONObject(responseData);
                        // A missing groupSeq gives 0, which is still reported as SUCCESS with the
                        // text "0". Callers therefore see "0", not FAIL, when the server omits the
                        // field.
                        long groupSeq = jsonObject.optLong("groupSeq", 0);

                        l.onReceived(Network.SUCCESS, String.valueOf(groupSeq));
                    }
                    else {
                        l.onReceived(Network.FAIL, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    l.onReceived(Network.FAIL, null);
                }
            }
        });

        // start() returns at once. The listener fires later on the new thread.
        thread.start();
    }

    public static void getAllOfficialBuddyList(final NetworkListener l) {
        // The base URL is read on the caller's thread. The path is then joined with plain string
        // concatenation inside the worker.
        final String serverUrl = Session.getConstants("netmarbles", "community_url");
        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Manager manager = Manager.getInstance();

                    NetworkConnector hc = new NetworkConnector(serverUrl + "/v2-3/accounts/official", "GET");
                    hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                    hc.addHeader("Content-Type","text/plain");

                    // The empty string serves twice: as the body passed to execute and as the
                    // default result. A reply with no lines and no deflate header is therefore
                    // decrypted as an empty string.
                    String responseData = "";
                    HttpResponse response = hc.execute(responseData);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        Header[] headers = response.getHeaders("Content-Encoding");

                        // With no Content-Encoding the body is read as text, and only its last
                        // line is kept.
                        if (headers.length <= 0) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseData = line;
                            }
                        } else {
                            for (int x = 0; x < headers.length; x++) {
                                if (headers[x].getValue().contains("deflate")) {
                                    // The entity is fetched again from the response, not from a
                                    // saved variable. It is the same entity object either way.
                                    BufferedInputStream bin = new BufferedInputStream(response.getEntity().getContent());

                                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                    byte[] buffer = new byte[1024];
                                    int read;

                                    while ((read = bin.read(buffer)) != -1) {
                                        bout.write(buffer, 0, read);
                                    }
                                    bout.flush();

                                    responseData = decompress(bout.toByteArray());
                                }
                            }
                        }

                        if (responseData != null) {
                            // The decrypted text goes straight to the listener without a format
                            // check.
                            responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);
                            l.onReceived(Network.SUCCESS, responseData);
                        } else {
                            l.onReceived(Network.FAIL, null);
                        }
                    } else {
                        l.onReceived(Network.FAIL, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    l.onReceived(Network.FAIL, null);
                }
            }
        });
    }

    /**
     * Changes the user's relation to an official account. An empty accountCode calls l with FAIL
     * right away on the caller's thread, before anything is queued. Otherwise the POST runs on the
     * pool.
     */
    public static void setOfficialBuddyState(final String accountCode, final String type, final NetworkListener l) {
        if (TextUtils.isEmpty(accountCode)) {
            l.onReceived(Network.FAIL,null);
        }
        else {
            final String serverUrl = Session.getConstants("netmarbles", "community_url");
            Core.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Manager manager = Manager.getInstance();

                        NetworkConnector hc = new NetworkConnector(serverUrl + "/v2-3/buddies/official", "POST");
                        hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                        hc.addHeader("Content-Type", "text/plain");


                        JSONObject jsonObject = new JSONObject();
                        // type must be decimal integer text. A null or non-numeric value throws
                        // NumberFormatException, which the catch turns into FAIL. For type "1" and
                        // accountCode "A1", the JSON holds type as the number 1 and accountCode as
                        // the text A1.
                        jsonObject.put("type", Integer.parseInt(type));
                        jsonObject.put("accountCode", accountCode);

                        // The encrypted JSON is the whole request body. The URL carries no
                        // parameters.
                        String params = SimpleCrypto.encrypt(jsonObject.toString(), manager.cipherOption);
                        HttpResponse resp = hc.execute(params);
                        HttpEntity entity = resp.getEntity();
                        int resultCode = resp.getStatusLine().getStatusCode();
                        if (resultCode == HttpStatus.SC_OK) {
                            // This reply is read whole as UTF-8, with no deflate handling, before
                            // it is decrypted.
                            String responseData = EntityUtils.toString(entity, "utf-8");
                            responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);

                            l.onReceived(Network.SUCCESS, responseData);
                        } else {
                            l.onReceived(Network.FAIL, null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        l.onReceived(Network.FAIL, null);
                    }
                }
            });
        }
    }

    /**
     * Fetches the latest talk of an official account's group. An empty accountCode gives FAIL at
     * once on the caller's thread.
     */
    public static void getOfficialBuddyLastTalkSeq(final String accountCode, final NetworkListener l) {
        if (TextUtils.isEmpty(accountCode)) {
            l.onReceived(Network.FAIL,null);
        }
        else {
            final String serverUrl = Session.getConstants("netmarbles", "talk_url");
            Core.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Manager manager = Manager.getInstance();

                        StringBuilder sb = new StringBuilder();
                        sb.append(serverUrl);
                        sb.append("/v2-3/groups/official/talks/last?");
                        // encodedParams
                        StringBuilder field = new StringBuilder();
                        field.append("accountCode=");
                        field.append(accountCode);
                        // The encrypted text accountCode=<code> forms the entire query after "?".
                        String encodedParams = SimpleCrypto.encrypt(field.toString(), manager.cipherOption);
                        sb.append(encodedParams);
                        String url = sb.toString();

                        NetworkConnector hc = new NetworkConnector(url, "GET");
                        hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                        hc.addHeader("Content-Type", "text/plain");

                        JSONObject jsonObject = new JSONObject();
                        // An empty JSON object, encrypted, is also passed to execute as the body.
                        // The lookup key travels only in the URL.
                        String params = SimpleCrypto.encrypt(jsonObject.toString(), manager.cipherOption);


                        HttpResponse resp = hc.execute(params);
                        int resultCode = resp.getStatusLine().getStatusCode();
                        if (resultCode == HttpStatus.SC_OK) {
                            // Because it starts empty, a reply that yields no text reaches decrypt
                            // as an empty string.
                            String responseData = "";

                            Header[] headers = resp.getHeaders("Content-Encoding");

                            if (headers.length <= 0) {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    responseData = line;
                                }
                            } else {
                                for (int x = 0; x < headers.length; x++) {
                                    if (headers[x].getValue().contains("deflate")) {
                                        BufferedInputStream bin = new BufferedInputStream(resp.getEntity().getContent());

                                        ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                        byte[] buffer = new byte[1024];
                                        int read;

                                        while ((read = bin.read(buffer)) != -1) {
                                            bout.write(buffer, 0, read);
                                        }
                                        bout.flush();

                                        responseData = decompress(bout.toByteArray());
                                    }
                                }
                            }

                            if (responseData != null) {
                                responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);

                                // Success needs the decrypted JSON to contain a "content" key.
                                // Valid JSON without that key gives FAIL with null, and text that
                                // is not JSON throws into the catch.
                                JSONObject obj = new JSONObject(responseData);
                                if ( true == obj.has("content") ) {
                                    l.onReceived(Network.SUCCESS, responseData);
                                }
                                else
                                    l.onReceived(Network.FAIL, null);

                            } else {
                                l.onReceived(Network.FAIL, null);
                            }
                        } else {
                            l.onReceived(Network.FAIL, null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        l.onReceived(Network.FAIL, null);
                    }
                }
            });
        }
    }

    /**
     * Loads a page of talks from an official account's group. Without openDate, accountCode A1,
     * loadType B and limit 20 give accountCode=A1&loadType=B&limit=20. An openDate D adds
     * &openDate=D after the account code. Either text is then encrypted and appended after "?".
     */
    public static void getOfficialBuddyTalks(final String accountCode, final String openDate, final String loadType,
                                       final int limit, final NetworkListener l) {
        if (TextUtils.isEmpty(accountCode)) {
            l.onReceived(Network.FAIL,null);
        }
        else {
            // The talk base is read on the caller's thread, after the accountCode check.
            final String talkUrl = Session.getConstants("netmarbles", "talk_url");

            Core.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Manager manager = Manager.getInstance();
                        NetworkConnector hc;
                        String url;
                        StringBuffer sb = new StringBuffer();
                        // TextUtils.isEmpty treats both null and "" as no openDate, so either
                        // leaves the field out of the query.
                        if (TextUtils.isEmpty(openDate)) {
                            sb.append(talkUrl);
                            sb.append("/v2-3/groups/official/talks?");
                            // encodedParams
                            StringBuilder field = new StringBuilder();
                            field.append("accountCode=");
                            field.append(accountCode);
                            field.append("&loadType=");
                            field.append(loadType);
                            field.append("&limit=");
                            // limit is appended as decimal text. loadType is appended as given, so
                            // a null loadType becomes the text "null".
                            field.append(limit);
                            String encodedParams = SimpleCrypto.encrypt(field.toString(), manager.cipherOption);
                            sb.append(encodedParams);
                            url = sb.toString();
                        } else {
                            sb.append(talkUrl);
                            sb.append("/v2-3/groups/official/talks?");
                            // encodedParams
                            StringBuilder field = new StringBuilder();
                            field.append("accountCode=");
                            field.append(accountCode);
                            field.append("&openDate=");
                            field.append(openDate);
                            field.append("&loadType=");
                            field.append(loadType);
                            field.append("&limit=");
                            field.append(limit);
                            String encodedParams = SimpleCrypto.encrypt(field.toString(), manager.cipherOption);
                            sb.append(encodedParams);
                            url = sb.toString();
                        }

                        // The connector is built only after one of the two branches has set url.
                        hc = new NetworkConnector(url, "GET");
                        hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                        hc.addHeader("Content-Type", "text/plain");
                        JSONObject jsonObject = new JSONObject();
                        // An encrypted empty JSON object is sent as the body, as in
                        // getOfficialBuddyLastTalkSeq.
                        String params = SimpleCrypto.encrypt(jsonObject.toString(), manager.cipherOption);

                        HttpResponse resp = hc.execute(params);
                        int resultCode = resp.getStatusLine().getStatusCode();

                        if (resultCode == HttpStatus.SC_OK) {
                            String responseData = "";

                            Header[] headers = resp.getHeaders("Content-Encoding");

                            if (headers.length <= 0) {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    responseData = line;
                                }
                            } else {
                                for (int x = 0; x < headers.length; x++) {
                                    if (headers[x].getValue().contains("deflate")) {
                                        BufferedInputStream bin = new BufferedInputStream(resp.getEntity().getContent());

                                        ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                        byte[] buffer = new byte[1024];
                                        int read;

                                        while ((read = bin.read(buffer)) != -1) {
                                            bout.write(buffer, 0, read);
                                        }
                                        bout.flush();

                                        responseData = decompress(bout.toByteArray());
                                    }
                                }
                            }

                            if (responseData != null) {
                                // The decrypted text is returned as is. Unlike
                                // getOfficialBuddyLastTalkSeq, it is not checked for a "content"
                                // key.
                                responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);
                                l.onReceived(Network.SUCCESS, responseData);
                            } else {
                                l.onReceived(Network.FAIL, null);
                            }
                        } else {
                            l.onReceived(Network.FAIL, null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        l.onReceived(Network.FAIL, null);
                    }
                }
            });
        }
    }

    public static void getAllGroupNewTalkNum(final NetworkListener l) {
        // Fetches new-talk counts for all groups. This is the only call here on a /v3 path; every
        // other path uses /v2-3.
        final String talkUrl = Session.getConstants("netmarbles", "talk_url");
        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Manager manager = Manager.getInstance();

                    NetworkConnector hc = new NetworkConnector(talkUrl + "/v3/groups/talks/new-count", "GET");
                    hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                    hc.addHeader("Content-Type","text/plain");

                    String responseData = "";
                    // As in getAllOfficialBuddyList, the empty string is both the body passed to
                    // execute and the default result.
                    HttpResponse response = hc.execute(responseData);

                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        Header[] headers = response.getHeaders("Content-Encoding");

                        // A reply with no Content-Encoding header keeps only its last text line.
                        if (headers.length <= 0) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseData = line;
                            }
                        } else {
                            for (int x = 0; x < headers.length; x++) {
                                if (headers[x].getValue().contains("deflate")) {
                                    BufferedInputStream bin = new BufferedInputStream(response.getEntity().getContent());

                                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                    byte[] buffer = new byte[1024];
                                    int read;

                                    while ((read = bin.read(buffer)) != -1) {
                                        bout.write(buffer, 0, read);
                                    }
                                    bout.flush();

                                    responseData = decompress(bout.toByteArray());
                                }
                            }
                        }

                        if (responseData != null) {
                            // The decrypted counts are passed on as text. Parsing them is left to
                            // the listener.
                            responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);
                            l.onReceived(Network.SUCCESS, responseData);
                        } else {
                            l.onReceived(Network.FAIL, null);
                        }
                    } else {
                        l.onReceived(Network.FAIL, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    l.onReceived(Network.FAIL, null);
                }
            }
        });
    }

    /**
     * Fetches one official account's details. The GET carries an encrypted JSON body with
     * accountCode and type, and type is sent as the text "1", while setOfficialBuddyState sends it
     * as a number.
     */
    public static void getOfficialBuddyInfo(final String accountCode, final NetworkListener l) {
        if (TextUtils.isEmpty(accountCode)) {
            l.onReceived(Network.FAIL,null);
        }
        else {
            // The community base is read on the caller's thread, only when accountCode is
            // non-empty.
            final String serverUrl = Session.getConstants("netmarbles", "community_url");
            Core.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Manager manager = Manager.getInstance();

                        NetworkConnector hc = new NetworkConnector(serverUrl + "/v2-3/buddies/official","GET");
                        hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                        hc.addHeader("Content-Type","text/plain");

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("accountCode", accountCode);
                        jsonObject.put("type", "1");

                        String param = SimpleCrypto.encrypt(jsonObject.toString(), manager.cipherOption);

                        HttpResponse response = hc.execute(param);
                        int resultCode = response.getStatusLine().getStatusCode();
                        if (resultCode == HttpStatus.SC_OK) {
                            HttpEntity entity = response.getEntity();

                            // As in requestGroups, decoding starts from the declared charset name
                            // and is replaced by a read line or an inflated body.
                            String responseData = EntityUtils.getContentCharSet(entity);

                            Header[] headers = response.getHeaders("Content-Encoding");

                            if (headers.length <= 0) {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    responseData = line;
                                }
                            } else {
                                for (int x = 0; x < headers.length; x++) {
                                    if (headers[x].getValue().contains("deflate")) {
                                        BufferedInputStream bin = new BufferedInputStream(response.getEntity().getContent());

                                        ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                        byte[] buffer = new byte[1024];
                                        int read;

                                        while ((read = bin.read(buffer)) != -1) {
                                            bout.write(buffer, 0, read);
                                        }
                                        bout.flush();

                                        responseData = decompress(bout.toByteArray());
                                    }
                                }
                            }

                            if (responseData != null) {
                                // The decrypted text is passed through without parsing.
                                responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);
                                l.onReceived(Network.SUCCESS, responseData);
                            } else {
                                l.onReceived(Network.FAIL, null);
                            }
                        } else {
                            l.onReceived(Network.FAIL, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        l.onReceived(Network.FAIL, null);
                    }
                }
            });
        }
    }

    /**
     * Removes an official account from the user's buddies. The encrypted accountCode is used as
     * the last path segment and is also passed to execute as the body of the DELETE. An empty
     * accountCode gives FAIL at once on the caller's thread.
     */
    public static void deleteOfficialBuddy(final String accountCode, final NetworkListener l) {
        if (TextUtils.isEmpty(accountCode)) {
            l.onReceived(Network.FAIL,null);
        }
        else {
            final String serverUrl = Session.getConstants("netmarbles", "community_url");
            Core.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Manager manager = Manager.getInstance();

                        // The ciphertext is used as is, with no URL escaping, both in the path and
                        // as the body.
                        String param = SimpleCrypto.encrypt(accountCode, manager.cipherOption);

                        NetworkConnector hc = new NetworkConnector(serverUrl + "/v2-3/buddies/official/" + param, "DELETE");
                        hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                        hc.addHeader("Content-Type","text/plain");

                        HttpResponse response = hc.execute(param);

                        int resultCode = response.getStatusLine().getStatusCode();
                        if (resultCode == HttpStatus.SC_OK) {
                            HttpEntity entity = response.getEntity();

                            // The decoding here matches the other official-account calls, starting
                            // from the charset name.
                            String responseData = EntityUtils.getContentCharSet(entity);

                            Header[] headers = response.getHeaders("Content-Encoding");

                            if (headers.length <= 0) {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    responseData = line;
                                }
                            } else {
                                for (int x = 0; x < headers.length; x++) {
                                    if (headers[x].getValue().contains("deflate")) {
                                        BufferedInputStream bin = new BufferedInputStream(response.getEntity().getContent());

                                        ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                        byte[] buffer = new byte[1024];
                                        int read;

                                        while ((read = bin.read(buffer)) != -1) {
                                            bout.write(buffer, 0, read);
                                        }
                                        bout.flush();

                                        responseData = decompress(bout.toByteArray());
                                    }
                                }
                            }

                            // The reply goes through decrypt even for a delete, so a body that
                            // does not decrypt ends in FAIL through the catch.
                            if (responseData != null) {
                                responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);
                                l.onReceived(Network.SUCCESS, responseData);
                            } else {
                                l.onReceived(Network.FAIL, null);
                            }
                        } else {
                            l.onReceived(Network.FAIL, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        l.onReceived(Network.FAIL, null);
                    }
                }
            });
        }
    }

    /**
     * Deletes the official account's group on the talk server. Unlike deleteOfficialBuddy, an
     * empty accountCode returns without calling l, so no callback arrives. l must be non-null,
     * since the worker calls it on every path, including the catch.
     */
    public static void deleteOfficialBuddyTalks(final String accountCode, final NetworkListener l) {
        if (TextUtils.isEmpty(accountCode))
            return;

        // Reads the two-key talk base, not the community base that deleteOfficialBuddy uses.
        final String serverUrl = Session.getConstants("netmarbles", "talk_url");
        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Manager manager = Manager.getInstance();

                    // The encrypted accountCode is both the final path segment under
                    // /v2-3/groups/official/ and the DELETE body.
                    String param = SimpleCrypto.encrypt(accountCode, manager.cipherOption);

                    NetworkConnector hc = new NetworkConnector(serverUrl + "/v2-3/groups/official/" + param, "DELETE");
                    hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                    hc.addHeader("Content-Type","text/plain");

                    HttpResponse response = hc.execute(param);

                    int resultCode = response.getStatusLine().getStatusCode();
                    if (resultCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();

                        String responseData = EntityUtils.getContentCharSet(entity);

                        Header[] headers = response.getHeaders("Content-Encoding");

                        if (headers.length <= 0) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseData = line;
                            }
                        } else {
                            for (int x = 0; x < headers.length; x++) {
                                if (headers[x].getValue().contains("deflate")) {
                                    BufferedInputStream bin = new BufferedInputStream(response.getEntity().getContent());

                                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                    byte[] buffer = new byte[1024];
                                    int read;

                                    while ((read = bin.read(buffer)) != -1) {
                                        bout.write(buffer, 0, read);
                                    }
                                    bout.flush();

                                    responseData = decompress(bout.toByteArray());
                                }
                            }
                        }

                        if (responseData != null) {
                            // A successful reply is decrypted and passed on, with the same
                            // decoding as deleteOfficialBuddy.
                            responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);
                            l.onReceived(Network.SUCCESS, responseData);
                        } else {
                            l.onReceived(Network.FAIL, null);
                        }
                    } else {
                        l.onReceived(Network.FAIL, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    l.onReceived(Network.FAIL, null);
                }
            }
        });
    }

    /**
     * Asks which games buddies play for the given service codes. A null l returns quietly. A null
     * or empty list reports FAIL at once on the caller's thread.
     */
    public static void reqeustPlayGames(final List<String> serviceCodeList, final NetworkListener l) {
        if (l == null)
            return;

        if (serviceCodeList == null) {
            l.onReceived(Network.FAIL, null);
            return;
        }

        if (serviceCodeList.size() == 0) {
            l.onReceived(Network.FAIL, null);
            return;
        }

        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Manager manager = Manager.getInstance();

                    // Unlike most methods here, the base URL is read inside the worker, not on the
                    // caller's thread.
                    String serverUrl = Session.getConstants("netmarbles", "community_url");

                    StringBuffer sb = new StringBuffer();
                    sb.append(serverUrl);
                    sb.append("/v2-3/buddies/v2/play-games?");
                    // params
                    StringBuffer field = new StringBuffer();
                    // Builds one comma-separated field. ["A", "B", "C"] gives serviceCode=A on the
                    // first pass, then ",B" and ",C", ending as serviceCode=A,B,C. A null entry is
                    // appended as the text "null".
                    for (String serviceCode : serviceCodeList) {
                        if (field.length() != 0)
                            field.append(",");
                        // This test runs after the comma test, so the prefix goes in only before
                        // the first code. On every later pass the field is already non-empty, so
                        // only a comma is added.
                        if (field.length() == 0)
                            field.append("serviceCode" + "=");
                        field.append(serviceCode);
                    }
                    // The joined field is encrypted once. The same ciphertext is placed after "?"
                    // and passed to execute as the body.
                    String params = SimpleCrypto.encrypt(field.toString(), manager.cipherOption);
                    sb.append(params);
                    String url = sb.toString();

                    NetworkConnector hc = new NetworkConnector(url, "GET");
                    hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                    hc.addHeader("Content-Type","text/plain");

                    HttpResponse resp = hc.execute(params);
                    HttpEntity entity = resp.getEntity();

                    if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        // The reply is read whole as UTF-8 with no deflate handling, then
                        // decrypted and passed on unparsed.
                        String responseData = EntityUtils.toString(entity, "utf-8");
                        responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);

                        l.onReceived(Network.SUCCESS, responseData);

                    }
                    else {
                        l.onReceived(Network.FAIL, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    l.onReceived(Network.FAIL, null);
                }
            }
        });
    }

    public static void getGroupTalkContentsList(
            final long groupSeq, final long talkSeq, final boolean plusOneFlag,
            final OnGetGroupTalkListCallback l)
    {
        // Loads talks of one group and reports them as a parsed TalkList through
        // OnGetGroupTalkListCallback, with the size of its infos list as the count. Every failure
        // reports FAIL, 0 and null.
        final String serverUrl = Session.getConstants("netmarbles", "talk_url");

        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Manager manager = Manager.getInstance();

                    StringBuilder field = new StringBuilder();
                    field.append("groupSeq=");
                    field.append(groupSeq);
                    field.append("&talkSeq=");
                    // plusOneFlag shifts talkSeq by one. groupSeq 12 and talkSeq 40 with the flag
                    // give groupSeq=12&talkSeq=41&loadType=B&contentTypes=2, and without it
                    // talkSeq=40. The sum is long arithmetic, so Long.MAX_VALUE wraps to
                    // Long.MIN_VALUE.
                    if (true == plusOneFlag) {
                        field.append(talkSeq + 1);
                    }
                    else {
                        field.append(talkSeq);
                    }
                    // loadType and contentTypes are fixed for this call, so callers cannot change
                    // them.
                    field.append("&loadType=B");
                    field.append("&contentTypes=2");

                    String params = SimpleCrypto.encrypt(field.toString(), manager.cipherOption);

                    StringBuilder sb = new StringBuilder();
                    sb.append(serverUrl);
                    sb.append("/v2-3/groups/");
                    // groupSeq appears twice, in the path and inside the encrypted query. For 12
                    // the URL is <base>/v2-3/groups/12/talks?<ciphertext>.
                    sb.append(groupSeq);
                    sb.append("/talks?");
                    sb.append(params);
                    String url = sb.toString();

                    NetworkConnector hc = new NetworkConnector(url, "GET");
                    hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                    hc.addHeader("Content-Type","text/plain");

                    // The GET is sent with an empty body. Every parameter is in the encrypted
                    // query.
                    HttpResponse response = hc.execute("");
                    int resultCode = response.getStatusLine().getStatusCode();
                    if (resultCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();

                        String responseData = EntityUtils.getContentCharSet(entity);

                        Header[] headers = response.getHeaders("Content-Encoding");

                        if (headers.length <= 0) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseData = line;
                            }
                        } else {
                            for (int x = 0; x < headers.length; x++) {
                                if (headers[x].getValue().contains("deflate")) {
                                    BufferedInputStream bin = new BufferedInputStream(response.getEntity().getContent());

                                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                    byte[] buffer = new byte[1024];
                                    int read;

                                    while ((read = bin.read(buffer)) != -1) {
                                        bout.write(buffer, 0, read);
                                    }
                                    bout.flush();

                                    responseData = decompress(bout.toByteArray());
                                }
                            }
                        }

                        if (responseData != null) {
                            responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);

                            // LoadJSON fills data from the decrypted text, and the size of infos
                            // becomes the count. Any exception while parsing or counting lands in
                            // the catch and gives FAIL, 0 and null.
                            TalkList data = new TalkList();
                            data.LoadJSON(responseData);

                            l.onReceive(SUCCESS, data.infos.size(), data);
                        }
                        else {
                            l.onReceive(FAIL, 0, null);
                        }
                    }
                    else {
                        l.onReceive(FAIL, 0, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    l.onReceive(FAIL, 0, null);
                }
            }
        });
    }

    public static void setGroupName(
            final long groupSeq, final String newGroupName,
            final NetworkListener l)
    {
        // Renames a group by PUTting an encrypted JSON body to <base>/v2-3/groups/<groupSeq>.
        // Every failure path, including exceptions, reports FAIL with an empty string, not null.
        final String serverUrl = Session.getConstants("netmarbles", "talk_url");

        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Manager manager = Manager.getInstance();

                    StringBuilder sb = new StringBuilder();
                    sb.append(serverUrl);
                    sb.append("/v2-3/groups/");
                    sb.append(groupSeq);
                    String url = sb.toString();

                    NetworkConnector hc = new NetworkConnector(url, "PUT");
                    hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                    hc.addHeader("Content-Type", "text/plain");

                    JSONObject jsonObject = new JSONObject();
                    // A null newGroupName leaves the key out, because put with a null value
                    // removes the mapping, so the encrypted body is {}.
                    jsonObject.put("groupName", newGroupName);

                    String params = SimpleCrypto.encrypt(jsonObject.toString(), manager.cipherOption);

                    HttpResponse response = hc.execute(params);
                    int resultCode = response.getStatusLine().getStatusCode();
                    if (resultCode == HttpStatus.SC_OK) {
                        String responseData = "";

                        Header[] headers = response.getHeaders("Content-Encoding");

                        if (headers.length <= 0) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseData = line;
                            }
                        } else {
                            for (int x = 0; x < headers.length; x++) {
                                if (headers[x].getValue().contains("deflate")) {
                                    BufferedInputStream bin = new BufferedInputStream(response.getEntity().getContent());

                                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                    byte[] buffer = new byte[1024];
                                    int read;

                                    while ((read = bin.read(buffer)) != -1) {
                                        bout.write(buffer, 0, read);
                                    }
                                    bout.flush();

                                    responseData = decompress(bout.toByteArray());
                                }
                            }
                        }

                        if (responseData != null) {
                            responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);

                            JSONObject jsonObject1 = new JSONObject(responseData);
                            // optString gives "" when result is missing and turns a JSON boolean
                            // true into "true". Both {"result":"true"} and {"result":true}
                            // therefore pass the check below.
                            String result = jsonObject1.optString("result");

                            // The comparison is case-sensitive, so "TRUE" or "True" gives FAIL.
                            if (TextUtils.isEmpty(result) == false && result.equals("true") == true) {
                                l.onReceived(SUCCESS, "");
                            }
                            else {
                                l.onReceived(FAIL, "");
                            }
                        }
                        else {
                            l.onReceived(FAIL, "");
                        }
                    }
                    else {
                        l.onReceived(FAIL, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    l.onReceived(FAIL, "");
                }
            }
        });
    }

    public static void setGroupPushState(
            final long groupSeq, final String pushFlag,
            final NetworkListener l)
    {
        // Sets a group's push flag with the same PUT URL and decoding as setGroupName; only the
        // JSON key differs. Success reports an empty string, but failures report null, unlike
        // setGroupName.
        final String serverUrl = Session.getConstants("netmarbles", "talk_url");

        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Manager manager = Manager.getInstance();

                    StringBuilder sb = new StringBuilder();
                    sb.append(serverUrl);
                    sb.append("/v2-3/groups/");
                    sb.append(groupSeq);
                    String url = sb.toString();

                    NetworkConnector hc = new NetworkConnector(url, "PUT");
                    hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                    hc.addHeader("Content-Type", "text/plain");

                    JSONObject jsonObject = new JSONObject();
                    // pushFlag is stored as text exactly as given. A null value drops the key,
                    // leaving an empty object.
                    jsonObject.put("groupPushFlag", pushFlag);

                    String params = SimpleCrypto.encrypt(jsonObject.toString(), manager.cipherOption);


                    HttpResponse response = hc.execute(params);
                    int resultCode = response.getStatusLine().getStatusCode();
                    if (resultCode == HttpStatus.SC_OK) {
                        String responseData = "";

                        Header[] headers = response.getHeaders("Content-Encoding");

                        if (headers.length <= 0) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseData = line;
                            }
                        } else {
                            for (int x = 0; x < headers.length; x++) {
                                if (headers[x].getValue().contains("deflate")) {
                                    BufferedInputStream bin = new BufferedInputStream(response.getEntity().getContent());

                                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                    byte[] buffer = new byte[1024];
                                    int read;

                                    while ((read = bin.read(buffer)) != -1) {
                                        bout.write(buffer, 0, read);
                                    }
                                    bout.flush();

                                    responseData = decompress(bout.toByteArray());
                                }
                            }
                        }

                        if (responseData != null) {
                            responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);

                            JSONObject jsonObject1 = new JSONObject(responseData);
                            // A "result" of "true", as text or as a boolean, is the only reply
                            // that yields SUCCESS.
                            String result =  jsonObject1.optString("result");

                            if (TextUtils.isEmpty(result) == false && result.equals("true") == true) {
                                l.onReceived(SUCCESS, "");
                            }
                            else {
                                l.onReceived(FAIL, null);
                            }
                        }
                        else {
                            l.onReceived(FAIL, null);
                        }
                    }
                    else {
                        l.onReceived(FAIL, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    l.onReceived(FAIL, null);
                }
            }
        });
    }

    public static void getGroup(
            final long groupSeq,
            final NetworkListener l)
    {
        // Fetches one group's data as decrypted text. It sends only the cookie from
        // EmaCookieManager, with no fallback.
        final String serverUrl = Session.getConstants("netmarbles", "talk_url");

        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Manager manager = Manager.getInstance();

                    StringBuilder sb = new StringBuilder();
                    sb.append(serverUrl);
                    sb.append("/v2-3/groups/");
                    sb.append(groupSeq);
                    String url = sb.toString();

                    NetworkConnector hc = new NetworkConnector(url, "GET");
                    hc.addHeader("Cookie", EmaCookieManager.getAuthCookie());
                    hc.addHeader("Content-Type", "text/plain");

                    // The GET is sent with an empty body. The group is chosen only by the path
                    // segment.
                    HttpResponse response = hc.execute("");
                    int resultCode = response.getStatusLine().getStatusCode();
                    if (resultCode == HttpStatus.SC_OK) {
                        String responseData = "";

                        Header[] headers = response.getHeaders("Content-Encoding");

                        if (headers.length <= 0) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseData = line;
                            }
                        } else {
                            for (int x = 0; x < headers.length; x++) {
                                if (headers[x].getValue().contains("deflate")) {
                                    BufferedInputStream bin = new BufferedInputStream(response.getEntity().getContent());

                                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                    byte[] buffer = new byte[1024];
                                    int read;

                                    while ((read = bin.read(buffer)) != -1) {
                                        bout.write(buffer, 0, read);
                                    }
                                    bout.flush();

                                    responseData = decompress(bout.toByteArray());
                                }
                            }
                        }

                        if (responseData != null) {
                            // The decrypted group data goes to the listener unparsed.
                            responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);

                            l.onReceived(SUCCESS, responseData);
                        }
                        else {
                            l.onReceived(FAIL, null);
                        }
                    }
                    else {
                        l.onReceived(FAIL, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    l.onReceived(FAIL, null);
                }
            }
        });
    }

    // 인증 쿠키가 없으면 저장된 웹소켓 쿠키를 사용한다.
    public static void getGroup(
            final Context context, final long groupSeq,
            final NetworkListener l)
    {
        // The Runnable captures context and keeps it referenced until the request ends. Passing an
        // application context keeps an activity from being held during that time.
        final String serverUrl = Session.getConstants("netmarbles", "talk_url");

        Core.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Manager manager = Manager.getInstance();

                    StringBuilder sb = new StringBuilder();
                    sb.append(serverUrl);
                    sb.append("/v2-3/groups/");
                    sb.append(groupSeq);
                    String url = sb.toString();

                    NetworkConnector hc = new NetworkConnector(url, "GET");
                    String cookie = EmaCookieManager.getAuthCookie();
                    // TextUtils.isEmpty treats a null cookie and an empty one alike, so either
                    // triggers the fallback. The stored value is then used as is, without a second
                    // check.
                    if (TextUtils.isEmpty(cookie)) {
                        cookie = PreferenceManager.loadWebSocketCookie(context);
                    }
                    hc.addHeader("Cookie", cookie);
                    hc.addHeader("Content-Type", "text/plain");

                    HttpResponse response = hc.execute("");
                    int resultCode = response.getStatusLine().getStatusCode();
                    if (resultCode == HttpStatus.SC_OK) {
                        String responseData = "";

                        Header[] headers = response.getHeaders("Content-Encoding");

                        if (headers.length <= 0) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseData = line;
                            }
                        } else {
                            for (int x = 0; x < headers.length; x++) {
                                if (headers[x].getValue().contains("deflate")) {
                                    BufferedInputStream bin = new BufferedInputStream(response.getEntity().getContent());

                                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                    byte[] buffer = new byte[1024];
                                    int read;

                                    while ((read = bin.read(buffer)) != -1) {
                                        bout.write(buffer, 0, read);
                                    }
                                    bout.flush();

                                    responseData = decompress(bout.toByteArray());
                                }
                            }
                        }

                        if (responseData != null) {
                            // Apart from the cookie choice, the decoding and result handling match
                            // the overload without a context.
                            responseData = SimpleCrypto.decrypt(responseData, manager.cipherOption);

                            l.onReceived(SUCCESS, responseData);
                        }
                        else {
                            l.onReceived(FAIL, null);
                        }
                    }
                    else {
                        l.onReceived(FAIL, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    l.onReceived(FAIL, null);
                }
            }
        });
    }
}
