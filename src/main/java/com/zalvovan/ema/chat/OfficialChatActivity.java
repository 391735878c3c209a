/*
 * Shows the notice thread of one official account as a chat list, merging notices stored in the
 * local database with ones fetched through Network.getOfficialBuddyTalks. On creation, open() sets
 * up the toolbar and list and fills the adapter from stored notices, oldest first. Depending on
 * the unread count held by EmaDataManager and on whether anything is stored, it may also request
 * further talks. Each response is parsed, sorted by openDate, added on the UI thread with a
 * day-separator row (message type 5) before the first row of each new local day, and saved back to
 * the database. The list's update callback runs GetDataTask, which requests talks older than the
 * oldest stored notice and inserts them above the shown rows. Every network callback first checks
 * that the adapter and list still exist, because onDestroy sets both to null.
 */
package com.zalvovan.ema.chat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.chat.adapter.OfficialChatListAdapter;
import com.zalvovan.ema.chat.ui.refreshablegridview.RefreshableListView;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.ChatObj;
import com.zalvovan.ema.data.db.model.OfficialNoticeObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.data.model.OfficialNotice;
import com.zalvovan.ema.data.model.OfficialNoticeData;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.util.system.JodaDateUtil;
import com.zalvovan.ema.util.system.RecycleUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the official-account chat screen; it is its own click listener, so clicks on the
 * last-message banner registered in open() arrive in onClick.
 */
public class OfficialChatActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Display name taken from the intent; open() replaces it with the game name from the database
     * when the extra is missing or empty, and it becomes the toolbar title.
     */
    private String name;
    /**
     * Key for every database lookup, unread-count call and network request on this screen; set
     * once from the intent before open() runs.
     */
    private String accountCode;
    /**
     * Thumbnail URL from the intent, handed to the adapter when it is built.
     */
    private String thumbnailImage;
    private RefreshableListView listview;
    private FrameLayout frameLayout;
    /**
     * Produces text such as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" with T and Z as quoted literals, not
     * zone fields; it only gives real UTC because onCreate sets its zone. It is used wherever the
     * current time must serve as the anchor of a request.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private RelativeLayout lastMessageRelativeLayout;
    private ImageView onlineImageView;
    private OfficialChatListAdapter noticesListAdapter;
    /**
     * Latest scroll state reported by the list's scroll listener; it changes only when a different
     * state arrives.
     */
    private int listviewScrollState = 0;
    /**
     * Kept current by onScroll and read by onScrollStateChanged to decide whether the last-message
     * banner should be hidden.
     */
    private boolean isLastItemVisible = false;
    private List<ChatObj> previousChatData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before open() looks up the toolbar, list and banner by id, or
        // those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_chat_official);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        // The zone has to be set before open() runs, because open() may format the current time
        // with this formatter as a request anchor.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The three extras are read before open(), which uses all of them; a missing name extra is
        // handled there by a database lookup.
        name = getIntent().getStringExtra("name");
        accountCode = getIntent().getStringExtra("accountCode");
        thumbnailImage = getIntent().getStringExtra("thumbnailImage");
        // All view setup, local loading and the first network requests happen in open().
        open();
    }

    /**
     * Sets up the toolbar, list listeners and adapter, then loads notices. The case is chosen by
     * two checks: whether the stored unread count is above zero, and whether the database holds
     * any notice for this account. With unread talks, it shows stored rows and asks for the newer
     * ones, or, with nothing stored, asks for recent ones. With none unread, it shows stored rows
     * only, or fetches the 30 latest when nothing is stored. Rows from the database are added
     * right away; rows from the network arrive later in callbacks.
     */
    public void open() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.nm_chat_official_toolbar);
        setSupportActionBar(toolbar);
        // Enables the home arrow, whose press onOptionsItemSelected turns into finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When no name came in the intent, the title falls back to the game name stored under the
        // same account code.
        if(true == TextUtils.isEmpty(name))
        {
            Game game = DBHelper.getInstance(getApplicationContext()).getGame(accountCode);
            name = game.getGameName();
        }
        // The title is set only after the fallback, so it always shows the resolved name.
        getSupportActionBar().setTitle(name);

        frameLayout = (FrameLayout) findViewById(R.id.nm_messages_chat_framelayout);
        lastMessageRelativeLayout = (RelativeLayout) findViewById(R.id.nm_messages_chat_lastmessage_view);
        // The banner routes to onClick, where a tap hides it and jumps to the bottom of the list.
        lastMessageRelativeLayout.setOnClickListener(this);

        listview = (RefreshableListView) findViewById(R.id.nm_messages_chat_listview);
        // Tracks whether the bottom of the list is on screen, so the last-message banner can be
        // hidden once the user has scrolled down to the newest rows.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if( listviewScrollState != scrollState ) {
                    listviewScrollState = scrollState;
                }
                // The banner is hidden whenever the scroll state changes while the last row is
                // visible, whichever state the list entered.
                if( isLastItemVisible == true ) {
                    lastMessageRelativeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last item is visible when the first visible position plus the visible count
                // reaches the total; for example 10 + 5 >= 15 gives true. An empty list (total 0)
                // always gives false.
                isLastItemVisible =  totalItemCount > 0 && ((firstVisibleItem + visibleItemCount) >= totalItemCount);
            }
        });
        // Only updateUI does work; it starts a new GetDataTask each time the list asks for an
        // update, which loads older talks above the current rows.
        listview.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
            @Override
            public void onUpdateStart() {}
            @Override
            public void updateBackground() {}
            @Override
            public void updateUI() {
                // A new task object is needed on each call, since an AsyncTask instance can be
                // executed only once.
                new GetDataTask().execute();
            }
        });


        // The adapter starts from an empty list; every row, stored or fetched, is added afterwards
        // through the adapter.
        ArrayList<OfficialNoticeData> noticesDataList = new ArrayList<OfficialNoticeData>();

        noticesListAdapter = new OfficialChatListAdapter(noticesDataList, this, accountCode, name, thumbnailImage);
        // The adapter must be attached before rows are added, so later add and insert calls show
        // up in the list.
        listview.setAdapter(noticesListAdapter);

                    // The loops below walk this list from its last element to its first and treat
                    // element i+1 as the row shown just above element i, so the stored order
                    // decides the display order.
                    List<OfficialNoticeObj> noticeObjList = DBHelper.getInstance(getApplicationContext()).getNotices(accountCode, "desc");
                    // The unread count is read and then cleared at once, so reopening the screen
                    // does not fetch the same talks again; talkNum keeps the count for the
                    // request.
                    int talkNum = EmaDataManager.getInstance().getOfficialNoReadCount(accountCode);
                    EmaDataManager.getInstance().setOfficialNoReadCount(accountCode, 0);

                    // With unread talks, the branch picks a request by whether stored notices
                    // exist: an "A" request anchored on the newest type-3 notice, or a chained
                    // pair ending in a "B" request from the current time.
                    if (talkNum > 0) {
                        // Stays empty unless the loop meets a stored row of message type 3, and is
                        // sent as the request anchor as it stands.
                        String lastOfficialNoticeOpenDate = "";
                        if (noticeObjList.size() > 0) {
                            // Adds stored rows to the adapter, from the list's last element to its
                            // first, each preceded by a separator when it opens a new day.
                            for (int i = noticeObjList.size() - 1; i >= 0; i--) {
                                int messageType = noticeObjList.get(i).getMessageType();
                                String contentType = noticeObjList.get(i).getContentType();
                                String content = noticeObjList.get(i).getContent();
                                String startDate = noticeObjList.get(i).getOpenDate();


                                // The first row added always gets a separator. Here the
                                // separator's text argument is the raw openDate, while rows from
                                // the network use JodaDateUtil.getDateChat for that argument.
                                if (i == noticeObjList.size() - 1) {
                                    OfficialNoticeData noticesData = new OfficialNoticeData(5
                                            , "6"
                                            , startDate
                                            , startDate
                                    );
                                    noticesListAdapter.add(noticesData);
                                } else {
                                    // The day check converts both openDates to local yyyyMMdd
                                    // strings and compares them as integers, so a later day gives
                                    // a larger number. Equal numbers mean the same day and no
                                    // separator is added; a smaller number adds none either.
                                    String previousDate = noticeObjList.get(i + 1).getOpenDate();
                                    String previousDateSplit = JodaDateUtil.getLocalTime(previousDate, "yyyyMMdd");
                                    // parseInt throws NumberFormatException if getLocalTime
                                    // returns something other than digits; nothing here catches
                                    // it.
                                    if (Integer.parseInt(JodaDateUtil.getLocalTime(noticeObjList.get(i).getOpenDate(), "yyyyMMdd")) > Integer.parseInt(previousDateSplit)) {
                                        OfficialNoticeData noticesData = new OfficialNoticeData(5
                                                , "6"
                                                , startDate
                                                , startDate
                                        );
                                        noticesListAdapter.add(noticesData);
                                    }
                                }
                                // The stored row keeps its own message type, while rows from the
                                // network use the other constructor, which takes thumbnail, name
                                // and activity.
                                OfficialNoticeData noticeData = new OfficialNoticeData(messageType
                                        , contentType
                                        , content
                                        , startDate
                                );
                                noticesListAdapter.add(noticeData);
                                // Since rows are visited in display order, the value left at the
                                // end is the openDate of the last type-3 row shown.
                                if (messageType == 3) {
                                    lastOfficialNoticeOpenDate = startDate;
                                }
                            }

                            // Requests the talks that arrived after the anchor date, passing "A"
                            // and the unread count taken above; the anchor is an empty string when
                            // no type-3 row was found.
                            Network.getOfficialBuddyTalks(accountCode, lastOfficialNoticeOpenDate, "A", talkNum, new Network.NetworkListener() {
                                @Override
                                public void onReceived(int code, String data) {
                                    // Only result code 0 is handled; any other code, and any data
                                    // with it, is dropped with no message in this branch.
                                    if (code == 0) {
                                        try {
                                            JSONObject noticesJsonObject = new JSONObject(data);
                                            // getJSONArray throws JSONException if "officialTalks"
                                            // is missing or not an array, ending the whole
                                            // response. The opt getters give defaults for missing
                                            // keys instead: an empty string for text and 0 for the
                                            // int.
                                            JSONArray noticesJsonArray = noticesJsonObject.getJSONArray("officialTalks");
                                            final List<OfficialNotice> noticesList = new ArrayList<OfficialNotice>();

                                            for (int i = 0; i < noticesJsonArray.length(); i++) {
                                                JSONObject noicesJsonObject = noticesJsonArray.getJSONObject(i);
                                                String content = noicesJsonObject.optString("content");
                                                // contentType arrives as a number and is stored as
                                                // its decimal text, so a missing key becomes "0".
                                                String contentType = String.valueOf(noicesJsonObject.optInt("contentType"));
                                                String startDate = noicesJsonObject.optString("openDate");

                                                OfficialNotice notices = new OfficialNotice(accountCode, content, contentType, startDate);
                                                noticesList.add(notices);
                                            }

                                            // Orders by openDate text. The order matches time only
                                            // when every openDate has the same fixed-width layout,
                                            // as text from simpleDateFormat does.
                                            Comparator<OfficialNotice> compareMessages = new Comparator<OfficialNotice>() {
                                                @Override
                                                public int compare(OfficialNotice m1, OfficialNotice m2) {
                                                    return (m1.getOpenDate()).compareTo(m2.getOpenDate());
                                                }
                                            };
                                            if (noticesList.size() > 0) {
                                                // After sorting, the oldest talk comes first, so
                                                // appending in list order keeps the adapter
                                                // ascending and the separator check can look at the
                                                // last row.
                                                Collections.sort(noticesList, compareMessages);
                                            }

                                            // The response may arrive on any thread, so adapter
                                            // changes, database writes and scrolling are moved to
                                            // the UI thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The activity may have been destroyed while the
                                                    // request was running; onDestroy sets both fields to
                                                    // null, and this check then drops the response.
                                                    if (noticesListAdapter == null || listview == null) {
                                                        return;
                                                    }
                                                    for (int i = 0; i < noticesList.size(); i++) {
                                                        String content = noticesList.get(i).getContent();
                                                        String contentType = noticesList.get(i).getContentType();
                                                        String openDate = noticesList.get(i).getOpenDate();
                                                        String buddyName = null;
                                                        String buddyThumbnail;

                                                        // The buddy is fetched again for every talk, though
                                                        // the account code never changes; its thumbnail URL
                                                        // goes on each row.
                                                        Buddy buddy = DBHelper.getInstance(getApplicationContext()).getBuddy(accountCode);
                                                        buddyThumbnail = buddy.getThumbnailImageUrl();

                                                        // The separator check compares with whatever row is
                                                        // last in the adapter, stored or fetched, so a talk
                                                        // on the same local day as the previous row gets no
                                                        // new separator.
                                                        if (noticesListAdapter.getCount() > 0) {
                                                            String previousDate = noticesListAdapter.getItem(noticesListAdapter.getCount() - 1).getStartDate();
                                                            String previousDateSplit = JodaDateUtil.getLocalTime(previousDate, "yyyyMMdd");
                                                            String currentDateSplit = JodaDateUtil.getLocalTime(openDate, "yyyyMMdd");
                                                            // Example: a previous row on local day 20 and a talk
                                                            // on day 21 give the larger integer, so a separator
                                                            // is appended before the talk; both on day 21 give
                                                            // equal numbers and no separator.
                                                            if (Integer.parseInt(currentDateSplit) > Integer.parseInt(previousDateSplit)) {

                                                                OfficialNoticeData noticesData = new OfficialNoticeData(5
                                                                        , "6"
                                                                        , JodaDateUtil.getDateChat(openDate, getApplicationContext())
                                                                        , openDate
                                                                );
                                                                noticesListAdapter.add(noticesData);
                                                            }
                                                        } else {
                                                            // With an empty adapter, the first fetched talk
                                                            // always starts with a separator.
                                                            OfficialNoticeData noticesData = new OfficialNoticeData(5
                                                                    , "6"
                                                                    , JodaDateUtil.getDateChat(openDate, getApplicationContext())
                                                                    , openDate
                                                            );
                                                            noticesListAdapter.add(noticesData);
                                                        }

                                                        // buddyName is always null for these rows, so the
                                                        // adapter only gets the thumbnail, type, content and
                                                        // date.
                                                        OfficialNoticeData noticesData = new OfficialNoticeData(buddyThumbnail
                                                                , buddyName
                                                                , contentType
                                                                , content
                                                                , openDate
                                                                , OfficialChatActivity.this);
                                                        noticesListAdapter.add(noticesData);
                                                        // Each fetched talk is also written to the database,
                                                        // so it shows up among the stored rows next time
                                                        // open() runs.
                                                        OfficialNoticeObj noticesObj = new OfficialNoticeObj();
                                                        noticesObj.setAccountCode(accountCode);
                                                        noticesObj.setContent(content);
                                                        noticesObj.setContentType(contentType);
                                                        noticesObj.setOpenDate(openDate);
                                                        DBHelper.getInstance(getApplicationContext()).addNotice(noticesObj);
                                                        // Scrolls to the end after each appended talk, so
                                                        // the newest row stays in view while the loop runs.
                                                        if (noticesListAdapter.getCount() > 0) {
                                                            listview.setSelection(noticesListAdapter.getCount());
                                                        }
                                                    }
                                                    // The unread count is cleared a second time once the
                                                    // new talks are shown.
                                                    EmaDataManager.getInstance().setOfficialNoReadCount(accountCode, 0);
                                                }
                                            });
                                        } catch (JSONException e) {
                                            // A malformed response is only logged; the list keeps
                                            // what it had and no toast is shown in this branch.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            // No stored rows were walked, so lastOfficialNoticeOpenDate is still
                            // empty here and the anchor becomes the current UTC time from
                            // simpleDateFormat.
                            StringBuilder currentDate = new StringBuilder();
                            if (true == TextUtils.isEmpty(lastOfficialNoticeOpenDate)) {
                                currentDate.append(simpleDateFormat.format(new Date()));
                            } else {
                                currentDate.append(lastOfficialNoticeOpenDate);
                            }
                            // The first request passes the empty anchor, "A" and the unread count.
                            // Its code and data are never read; it only serves to start the second
                            // request once it answers.
                            Network.getOfficialBuddyTalks(accountCode, lastOfficialNoticeOpenDate, "A", talkNum, new Network.NetworkListener() {
                                @Override
                                public void onReceived(int code, String data) {
                                    // Asks for up to 30 talks with "B" anchored on the time text
                                    // built above; only this response fills the list.
                                    Network.getOfficialBuddyTalks(accountCode, currentDate.toString(), "B", 30, new Network.NetworkListener() {
                                        @Override
                                        public void onReceived(int code, String data) {
                                            // Any code other than 0 leaves the list empty with no
                                            // message.
                                            if (code == 0) {
                                                try {
                                                    JSONObject noticesJsonObject = new JSONObject(data);
                                                    // A missing "officialTalks" array throws
                                                    // JSONException, which the catch below only logs.
                                                    JSONArray noticesJsonArray = noticesJsonObject.getJSONArray("officialTalks");
                                                    final List<OfficialNotice> noticesList = new ArrayList<OfficialNotice>();
                                                    for (int i = 0; i < noticesJsonArray.length(); i++) {
                                                        JSONObject noicesJsonObject = noticesJsonArray.getJSONObject(i);
                                                        String content = noicesJsonObject.optString("content");
                                                        // Missing contentType keys become "0" through
                                                        // optInt's default.
                                                        String contentType = String.valueOf(noicesJsonObject.optInt("contentType"));
                                                        String startDate = noicesJsonObject.optString("openDate");

                                                        OfficialNotice notices = new OfficialNotice(accountCode, content, contentType, startDate);
                                                        noticesList.add(notices);
                                                    }

                                                    // Sorting by openDate text puts the oldest first, so
                                                    // appending keeps the rows ascending.
                                                    Comparator<OfficialNotice> compareMessages = new Comparator<OfficialNotice>() {
                                                        @Override
                                                        public int compare(OfficialNotice m1, OfficialNotice m2) {
                                                            return (m1.getOpenDate()).compareTo(m2.getOpenDate());
                                                        }
                                                    };
                                                    if (noticesList.size() > 0) {
                                                        Collections.sort(noticesList, compareMessages);
                                                    }

                                                    // Adapter and database work is moved to the UI
                                                    // thread, whichever thread the listener runs on.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The screen may be gone by the time this runs; the
                                                            // null checks stop work on a destroyed activity.
                                                            if (noticesListAdapter == null || listview == null) {
                                                                return;
                                                            }
                                                            for (int i = 0; i < noticesList.size(); i++) {
                                                                String content = noticesList.get(i).getContent();
                                                                String contentType = noticesList.get(i).getContentType();
                                                                String openDate = noticesList.get(i).getOpenDate();
                                                                String buddyName = null;
                                                                String buddyThumbnail;

                                                                // Each talk looks up the buddy again for its
                                                                // thumbnail.
                                                                Buddy buddy = DBHelper.getInstance(getApplicationContext()).getBuddy(accountCode);
                                                                buddyThumbnail = buddy.getThumbnailImageUrl();

                                                                // The adapter is empty at the start of this branch,
                                                                // so the first talk takes the else path and gets a
                                                                // separator, and later talks get one only when their
                                                                // local day number is larger.
                                                                if (noticesListAdapter.getCount() > 0) {
                                                                    String previousDate = noticesListAdapter.getItem(noticesListAdapter.getCount() - 1).getStartDate();
                                                                    String previousDateSplit = JodaDateUtil.getLocalTime(previousDate, "yyyyMMdd");
                                                                    String currentDateSplit = JodaDateUtil.getLocalTime(openDate, "yyyyMMdd");
                                                                    if(Integer.parseInt(currentDateSplit) > Integer.parseInt(previousDateSplit)) {
                                                                        OfficialNoticeData noticesData = new OfficialNoticeData(5
                                                                                , "6"
                                                                                , JodaDateUtil.getDateChat(openDate, getApplicationContext())
                                                                                , openDate
                                                                        );
                                                                        noticesListAdapter.add(noticesData);
                                                                    }
                                                                } else {
                                                                    OfficialNoticeData noticesData = new OfficialNoticeData(5
                                                                            , "6"
                                                                            , JodaDateUtil.getDateChat(openDate, getApplicationContext())
                                                                            , openDate
                                                                    );
                                                                    noticesListAdapter.add(noticesData);
                                                                }

                                                                // Row built with a null buddy name, the buddy
                                                                // thumbnail and this activity.
                                                                OfficialNoticeData noticesData = new OfficialNoticeData(buddyThumbnail
                                                                        , buddyName
                                                                        , contentType
                                                                        , content
                                                                        , openDate
                                                                        , OfficialChatActivity.this);
                                                                noticesListAdapter.add(noticesData);
                                                                // The talk is stored locally, so later visits take
                                                                // the stored-notices path instead of fetching again.
                                                                OfficialNoticeObj noticesObj = new OfficialNoticeObj();
                                                                noticesObj.setAccountCode(accountCode);
                                                                noticesObj.setContent(content);
                                                                noticesObj.setContentType(contentType);
                                                                noticesObj.setOpenDate(openDate);
                                                                DBHelper.getInstance(getApplicationContext()).addNotice(noticesObj);
                                                                // Keeps the bottom of the list in view after each
                                                                // appended row.
                                                                if (noticesListAdapter.getCount() > 0) {
                                                                    listview.setSelection(noticesListAdapter.getCount());
                                                                }
                                                            }
                                                        }
                                                    });
                                                } catch (JSONException e) {
                                                    // A parse error is logged only; the list stays as it
                                                    // was.
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        // Stays null in this branch, since the loop below never sets it; it exists
                        // only for the anchor choice when nothing is stored.
                        String lastOfficialNoticeOpenDate = null;
                        if (noticeObjList.size() > 0) {
                            // With no unread talks and stored notices present, only the database
                            // is used and no request is made. Rows are added with the same
                            // separator rule as the unread branch.
                            for (int i = noticeObjList.size() - 1; i >= 0; i--) {
                                int messageType = noticeObjList.get(i).getMessageType();
                                String contentType = noticeObjList.get(i).getContentType();
                                String content = noticeObjList.get(i).getContent();
                                String startDate = noticeObjList.get(i).getOpenDate();


                                // The first stored row always gets a separator whose text argument
                                // is the raw openDate.
                                if (i == noticeObjList.size() - 1) {
                                    OfficialNoticeData noticesData = new OfficialNoticeData(5
                                            , "6"
                                            , startDate
                                            , startDate
                                    );
                                    noticesListAdapter.add(noticesData);
                                } else {
                                    String previousDate = noticeObjList.get(i + 1).getOpenDate();
                                    String previousDateSplit = JodaDateUtil.getLocalTime(previousDate, "yyyyMMdd");
                                    // Separator only when this row's local yyyyMMdd integer is
                                    // larger than the one for element i+1, the row shown just
                                    // above it.
                                    if (Integer.parseInt(JodaDateUtil.getLocalTime(noticeObjList.get(i).getOpenDate(), "yyyyMMdd")) > Integer.parseInt(previousDateSplit)) {
                                        OfficialNoticeData noticesData = new OfficialNoticeData(5
                                                , "6"
                                                , startDate
                                                , startDate
                                        );
                                        noticesListAdapter.add(noticesData);
                                    }
                                }
                                // Every stored row is added, whatever its message type; only the
                                // separator depends on the date.
                                OfficialNoticeData noticeData = new OfficialNoticeData(messageType
                                        , contentType
                                        , content
                                        , startDate
                                );
                                noticesListAdapter.add(noticeData);
                            }
                        } else {
                            // Nothing is stored for this account, so the screen fetches instead.
                            StringBuilder currentDate = new StringBuilder();
                            // lastOfficialNoticeOpenDate is null here, and TextUtils.isEmpty
                            // treats null as empty, so the anchor is always the current UTC time.
                            if (true == TextUtils.isEmpty(lastOfficialNoticeOpenDate)) {
                                currentDate.append(simpleDateFormat.format(new Date()));
                            } else {
                                currentDate.append(lastOfficialNoticeOpenDate);
                            }
                            // Requests up to 30 talks with "B" anchored at the current time, to
                            // fill an empty screen.
                            Network.getOfficialBuddyTalks(accountCode, currentDate.toString(), "B", 30, new Network.NetworkListener() {
                                @Override
                                public void onReceived(int code, String data) {
                                    // Only code 0 fills the list; on any other code the screen
                                    // stays empty with no message.
                                    if (code == 0) {
                                        try {
                                            JSONObject noticesJsonObject = new JSONObject(data);
                                            // A missing array throws and is caught below, where it
                                            // is only logged.
                                            JSONArray noticesJsonArray = noticesJsonObject.getJSONArray("officialTalks");
                                            final List<OfficialNotice> noticesList = new ArrayList<OfficialNotice>();
                                            for (int i = 0; i < noticesJsonArray.length(); i++) {
                                                JSONObject noicesJsonObject = noticesJsonArray.getJSONObject(i);
                                                String content = noicesJsonObject.optString("content");
                                                // Numeric contentType is turned into text; missing
                                                // keys give "0".
                                                String contentType = String.valueOf(noicesJsonObject.optInt("contentType"));
                                                String startDate = noicesJsonObject.optString("openDate");

                                                OfficialNotice notices = new OfficialNotice(accountCode, content, contentType, startDate);
                                                noticesList.add(notices);
                                            }

                                            // Text order of openDate, oldest first, when all dates
                                            // share one layout.
                                            Comparator<OfficialNotice> compareMessages = new Comparator<OfficialNotice>() {
                                                @Override
                                                public int compare(OfficialNotice m1, OfficialNotice m2) {
                                                    return (m1.getOpenDate()).compareTo(m2.getOpenDate());
                                                }
                                            };
                                            if (noticesList.size() > 0) {
                                                Collections.sort(noticesList, compareMessages);
                                            }

                                            // Adapter updates run on the UI thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Drops the response if onDestroy has already
                                                    // cleared the adapter or list.
                                                    if (noticesListAdapter == null || listview == null) {
                                                        return;
                                                    }
                                                    for (int i = 0; i < noticesList.size(); i++) {
                                                        String content = noticesList.get(i).getContent();
                                                        String contentType = noticesList.get(i).getContentType();
                                                        String openDate = noticesList.get(i).getOpenDate();
                                                        String buddyName = null;
                                                        String buddyThumbnail;

                                                        // Buddy looked up per talk for its thumbnail URL.
                                                        Buddy buddy = DBHelper.getInstance(getApplicationContext()).getBuddy(accountCode);
                                                        buddyThumbnail = buddy.getThumbnailImageUrl();

                                                        // With nothing stored, the adapter starts empty, so
                                                        // the first talk gets a separator and each later
                                                        // local day gets another.
                                                        if (noticesListAdapter.getCount() > 0) {
                                                            String previousDate = noticesListAdapter.getItem(noticesListAdapter.getCount() - 1).getStartDate();
                                                            String previousDateSplit = JodaDateUtil.getLocalTime(previousDate, "yyyyMMdd");
                                                            String currentDateSplit = JodaDateUtil.getLocalTime(openDate, "yyyyMMdd");
                                                            if (Integer.parseInt(currentDateSplit) > Integer.parseInt(previousDateSplit)) {
                                                                OfficialNoticeData noticesData = new OfficialNoticeData(5
                                                                        , "6"
                                                                        , JodaDateUtil.getDateChat(openDate, getApplicationContext())
                                                                        , openDate
                                                                );
                                                                noticesListAdapter.add(noticesData);
                                                            }
                                                        } else {
                                                            OfficialNoticeData noticesData = new OfficialNoticeData(5
                                                                    , "6"
                                                                    , JodaDateUtil.getDateChat(openDate, getApplicationContext())
                                                                    , openDate
                                                            );
                                                            noticesListAdapter.add(noticesData);
                                                        }

                                                        // Fetched row with a null name and the buddy's
                                                        // thumbnail.
                                                        OfficialNoticeData noticesData = new OfficialNoticeData(buddyThumbnail
                                                                , buddyName
                                                                , contentType
                                                                , content
                                                                , openDate
                                                                , OfficialChatActivity.this);
                                                        noticesListAdapter.add(noticesData);
                                                        // Saving each talk means the next open() finds
                                                        // stored notices and skips this fetch when nothing
                                                        // is unread.
                                                        OfficialNoticeObj noticesObj = new OfficialNoticeObj();
                                                        noticesObj.setAccountCode(accountCode);
                                                        noticesObj.setContent(content);
                                                        noticesObj.setContentType(contentType);
                                                        noticesObj.setOpenDate(openDate);
                                                        DBHelper.getInstance(getApplicationContext()).addNotice(noticesObj);
                                                        // Keeps the newest row in view as rows are appended.
                                                        if (noticesListAdapter.getCount() > 0) {
                                                            listview.setSelection(noticesListAdapter.getCount());
                                                        }
                                                    }
                                                }
                                            });
                                        } catch (JSONException e) {
                                            // Parse errors are logged only in this branch.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }

        // Runs right after the synchronous part of open(), so it scrolls only past stored rows;
        // rows from requests still pending scroll themselves when they arrive.
        if (noticesListAdapter.getCount() > 0) {
            listview.setSelection(noticesListAdapter.getCount());
        }

    }

    /**
     * Lets other code read the account code this screen was opened with.
     */
    public String getAccountCode() {
        return this.accountCode;
    }

    /**
     * The home arrow enabled in open() closes the screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Handles the back button id and the last-message banner; other ids are ignored.
     */
    public void onClick(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.nm_base_header_backpress_button:
                // Goes through onBackPressed, so the caller gets RESULT_CANCELED just as with the
                // system back key.
                onBackPressed();
                break;
            case R.id.nm_messages_chat_lastmessage_view:
                // Hides the banner and jumps near the end; with one row or none, no jump happens.
                lastMessageRelativeLayout.setVisibility(View.GONE);
                if(noticesListAdapter != null) {
                    if (noticesListAdapter.getCount() > 1) {
                        // The target is the last index, getCount() - 1; for example with 12 rows
                        // the list selects position 11.
                        listview.setSelection(noticesListAdapter.getCount() - 1);
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so the caller sees
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Shows a short toast from any thread; GetDataTask calls it from network callbacks, so it
     * posts to the UI thread first.
     */
    private void showErrorToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OfficialChatActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Recycles the whole view tree before the list and adapter are released.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());

        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
        if (noticesListAdapter != null) {
            // The adapter is destroyed and cleared, then set to null; pending network callbacks
            // check this null and drop their responses.
            noticesListAdapter.destroy();
            noticesListAdapter.clear();
            noticesListAdapter = null;
        }

        // The list field is only released here; nothing in this class fills it.
        if (previousChatData != null) { previousChatData = null; }

        if (listview != null) {
            // Detaches the adapter and every listener, including the update task, so the list no
            // longer holds this activity through them; the field is then nulled for the callback
            // guards.
            listview.setAdapter(null);
            listview.setOnScrollListener(null);
            listview.setOnTouchListener(null);
            listview.setOnUpdateTask(null);
            listview = null;
        }
        // After this the formatter is gone, so nothing may format dates once the activity is
        // destroyed.
        simpleDateFormat = null;
        lastMessageRelativeLayout = null;
        onlineImageView = null; name = null; previousChatData = null;
        // super.onDestroy() is called last, after all local cleanup.
        super.onDestroy();
    }

    /**
     * Loads talks older than the oldest stored notice for the list's update callback.
     * doInBackground runs on a worker thread and only starts a request; the rows are inserted
     * later in the listener on the UI thread, and nothing is passed to onPostExecute.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... objects) {

            // The oldest openDate from this query is used as the anchor. The query's
            // parameters are passed as they stand.
            List<OfficialNoticeObj> noticeList = DBHelper.getInstance(getApplicationContext()).getSpecificNotice(accountCode, "", true);

            // With stored notices, older talks are fetched before the oldest one; with none, the
            // latest talks before now are fetched instead.
            if (noticeList.size() > 0) {
                // Finds the smallest openDate by text comparison. For example, openDates in the
                // order B, A, C leave A, as long as all dates share one layout.
                String localFirstOpenDate = noticeList.get(0).getOpenDate();
                for (OfficialNoticeObj notice : noticeList) {
                    if (notice.getOpenDate().compareTo(localFirstOpenDate) < 0) {
                        localFirstOpenDate = notice.getOpenDate();
                    }
                }
                // Requests up to 30 talks with "B" anchored at the oldest stored openDate.
                Network.getOfficialBuddyTalks(accountCode, localFirstOpenDate, "B", 30, new Network.NetworkListener() {
                    @Override
                    public void onReceived(int code, String data) {
                        // Any code other than 0 goes to the else branch below, which shows the
                        // error toast.
                        if (code == 0) {
                            try {
                                JSONObject noticesJsonObject = new JSONObject(data);
                                // A missing array throws JSONException, which the catch turns into
                                // the error toast.
                                JSONArray noticesJsonArray = noticesJsonObject.getJSONArray("officialTalks");
                                final List<OfficialNotice> noticesList = new ArrayList<OfficialNotice>();
                                for (int i = 0; i < noticesJsonArray.length(); i++) {
                                    JSONObject noicesJsonObject = noticesJsonArray.getJSONObject(i);
                                    String content = noicesJsonObject.optString("content");
                                    // contentType becomes its decimal text; a missing key gives
                                    // "0".
                                    String contentType = String.valueOf(noicesJsonObject.optInt("contentType"));
                                    String startDate = noicesJsonObject.optString("openDate");

                                    OfficialNotice notices = new OfficialNotice(accountCode, content, contentType, startDate);
                                    noticesList.add(notices);
                                }

                                // Text order of openDate puts the oldest first, which the
                                // insertion below relies on to keep the rows ascending.
                                Comparator<OfficialNotice> compareMessages = new Comparator<OfficialNotice>() {
                                    @Override
                                    public int compare(OfficialNotice m1, OfficialNotice m2) {
                                        return (m1.getOpenDate()).compareTo(m2.getOpenDate());
                                    }
                                };

                                if (noticesList.size() > 0) {
                                    Collections.sort(noticesList, compareMessages);
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drops the response if onDestroy has cleared the adapter
                                        // or list during the request.
                                        if (noticesListAdapter == null || listview == null) {
                                            return;
                                        }
                                        // The older rows go above the shown ones, in ascending
                                        // order: insertAt is where the next row goes.
                                        int insertAt = 0;
                                        // Example: the list shows [separator day 2, talk day 2]
                                        // and older talks arrive for day 1, day 1, day 2. That
                                        // inserts a separator for day 1 at 0, talk at 1, talk at
                                        // 2, then a separator for day 2 at 3 and the talk at 4, so
                                        // insertAt ends at 5.
                                        for (int i = 0; i < noticesList.size(); i++) {
                                            String content = noticesList.get(i).getContent();
                                            String contentType = noticesList.get(i).getContentType();
                                            String openDate = noticesList.get(i).getOpenDate();
                                            String buddyName = null;
                                            String buddyThumbnail;

                                            // Buddy fetched per talk for its thumbnail URL.
                                            Buddy buddy = DBHelper.getInstance(getApplicationContext()).getBuddy(accountCode);
                                            buddyThumbnail = buddy.getThumbnailImageUrl();

                                            // The separator check compares against the row
                                            // inserted just above; the first row gets one.
                                            if (insertAt > 0) {
                                                // Compares with the row at insertAt - 1, the last
                                                // one inserted, not with the old rows below it.
                                                String previousDate = noticesListAdapter.getItem(insertAt - 1).getStartDate();
                                                String previousDateSplit = JodaDateUtil.getLocalTime(previousDate, "yyyyMMdd");
                                                String currentDateSplit = JodaDateUtil.getLocalTime(openDate, "yyyyMMdd");
                                                if (Integer.parseInt(currentDateSplit) > Integer.parseInt(previousDateSplit)) {
                                                    OfficialNoticeData noticesData = new OfficialNoticeData(5
                                                            , "6"
                                                            , JodaDateUtil.getDateChat(openDate, getApplicationContext())
                                                            , openDate
                                                    );
                                                    // The post-increment puts the separator at the
                                                    // current slot, and the next row goes just after it.
                                                    noticesListAdapter.insert(noticesData, insertAt++);
                                                }
                                            } else {
                                                OfficialNoticeData noticesData = new OfficialNoticeData(5
                                                        , "6"
                                                        , JodaDateUtil.getDateChat(openDate, getApplicationContext())
                                                        , openDate
                                                );
                                                // The first inserted talk always starts with a
                                                // separator at position 0.
                                                noticesListAdapter.insert(noticesData, insertAt++);
                                            }

                                            OfficialNoticeData noticesData = new OfficialNoticeData(buddyThumbnail
                                                    , buddyName
                                                    , contentType
                                                    , content
                                                    , openDate
                                                    , OfficialChatActivity.this);
                                            // The talk goes right after its separator, or after
                                            // the previous inserted talk when both fall on one
                                            // day.
                                            noticesListAdapter.insert(noticesData, insertAt++);
                                            OfficialNoticeObj noticesObj = new OfficialNoticeObj();
                                            noticesObj.setAccountCode(accountCode);
                                            noticesObj.setContent(content);
                                            noticesObj.setContentType(contentType);
                                            noticesObj.setOpenDate(openDate);
                                            // Older talks are saved too, so the next refresh
                                            // anchors on an even older openDate.
                                            DBHelper.getInstance(getApplicationContext()).addNotice(noticesObj);
                                            if (noticesListAdapter.getCount() > 0) {
                                                // Selecting insertAt keeps the first of the old rows
                                                // in view while new rows are added above it.
                                                listview.setSelection(insertAt);
                                            }
                                        }
                                        // The shown rows start with their own date row, dropped
                                        // when the older rows end on the same day.
                                        if (insertAt > 0 && insertAt < noticesListAdapter.getCount()) {
                                            // In the example above, position 5 holds the old
                                            // separator for day 2, and position 4 holds a day-2
                                            // talk, so that separator is removed.
                                            OfficialNoticeData next = noticesListAdapter.getItem(insertAt);
                                            // Only a type-5 row on the same local day is dropped;
                                            // a real talk at that position, or a separator for
                                            // another day, stays.
                                            if (next.getMessageType() == 5 && JodaDateUtil.getLocalTime(next.getStartDate(), "yyyyMMdd")
                                                    .equals(JodaDateUtil.getLocalTime(noticesListAdapter.getItem(insertAt - 1).getStartDate(), "yyyyMMdd"))) {
                                                // Removing by object takes out the separator row
                                                // held at position insertAt.
                                                noticesListAdapter.remove(next);
                                            }
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                // A malformed response is logged and then reported to the user
                                // with the same toast as a failed request.
                                e.printStackTrace();
                                showErrorToast(getString(R.string.THE_FIRST_CONVERSATION));
                            }
                        } else {
                            // Any non-zero code shows the same error toast; the list is left as it
                            // was.
                            showErrorToast(getString(R.string.THE_FIRST_CONVERSATION));
                        }
                    }
                });
            } else {
                // No stored notices, so the current UTC time from simpleDateFormat is the anchor.
                String nowDate = simpleDateFormat.format(new Date());
                // Requests up to 30 talks before now with "B" and appends them like the fetches in
                // open().
                Network.getOfficialBuddyTalks(accountCode, nowDate, "B", 30, new Network.NetworkListener() {
                    @Override
                    public void onReceived(int code, String data) {
                        // Non-zero codes go to the toast in the else branch.
                        if (code == 0) {
                            try {
                                JSONObject noticesJsonObject = new JSONObject(data);
                                // A missing array throws JSONException and ends in the error
                                // toast.
                                JSONArray noticesJsonArray = noticesJsonObject.getJSONArray("officialTalks");
                                final List<OfficialNotice> noticesList = new ArrayList<OfficialNotice>();
                                for (int i = 0; i < noticesJsonArray.length(); i++) {
                                    JSONObject noicesJsonObject = noticesJsonArray.getJSONObject(i);
                                    String content = noicesJsonObject.optString("content");
                                    String contentType = String.valueOf(noicesJsonObject.optInt("contentType"));
                                    String startDate = noicesJsonObject.optString("openDate");

                                    OfficialNotice notices = new OfficialNotice(accountCode, content, contentType, startDate);
                                    noticesList.add(notices);
                                }

                                // Oldest-first text order by openDate, so appended rows stay
                                // ascending.
                                Comparator<OfficialNotice> compareMessages = new Comparator<OfficialNotice>() {
                                    @Override
                                    public int compare(OfficialNotice m1, OfficialNotice m2) {
                                        return (m1.getOpenDate()).compareTo(m2.getOpenDate());
                                    }
                                };

                                if (noticesList.size() > 0) {
                                    Collections.sort(noticesList, compareMessages);
                                }

                                // Adapter changes are moved to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stops if the activity was destroyed while the request
                                        // was pending.
                                        if (noticesListAdapter == null || listview == null) {
                                            return;
                                        }
                                        for (int i = 0; i < noticesList.size(); i++) {
                                            String content = noticesList.get(i).getContent();
                                            String contentType = noticesList.get(i).getContentType();
                                            String openDate = noticesList.get(i).getOpenDate();
                                            String buddyName = null;
                                            String buddyThumbnail;

                                            Buddy buddy = DBHelper.getInstance(getApplicationContext()).getBuddy(accountCode);
                                            buddyThumbnail = buddy.getThumbnailImageUrl();

                                            // Appends at the end, comparing with the last row in
                                            // the adapter; unlike the branch above, nothing is
                                            // inserted at the top.
                                            if (noticesListAdapter.getCount() > 0) {
                                                String previousDate = noticesListAdapter.getItem(noticesListAdapter.getCount() - 1).getStartDate();
                                                String previousDateSplit = JodaDateUtil.getLocalTime(previousDate, "yyyyMMdd");
                                                String currentDateSplit = JodaDateUtil.getLocalTime(openDate, "yyyyMMdd");
                                                if (Integer.parseInt(currentDateSplit) > Integer.parseInt(previousDateSplit)) {
                                                    OfficialNoticeData noticesData = new OfficialNoticeData(5
                                                            , "6"
                                                            , JodaDateUtil.getDateChat(openDate, getApplicationContext())
                                                            , openDate
                                                    );
                                                    noticesListAdapter.add(noticesData);
                                                }
                                            } else {
                                                OfficialNoticeData noticesData = new OfficialNoticeData(5
                                                        , "6"
                                                        , JodaDateUtil.getDateChat(openDate, getApplicationContext())
                                                        , openDate
                                                );
                                                noticesListAdapter.add(noticesData);
                                            }

                                            // Row with the buddy's thumbnail, a null name and this
                                            // activity.
                                            OfficialNoticeData noticesData = new OfficialNoticeData(buddyThumbnail
                                                    , buddyName
                                                    , contentType
                                                    , content
                                                    , openDate
                                                    , OfficialChatActivity.this
                                            );
                                            noticesListAdapter.add(noticesData);
                                            OfficialNoticeObj noticesObj = new OfficialNoticeObj();
                                            noticesObj.setAccountCode(accountCode);
                                            noticesObj.setContent(content);
                                            noticesObj.setContentType(contentType);
                                            noticesObj.setOpenDate(openDate);
                                            // Stored so that the next refresh has a local oldest
                                            // date and takes the insert-above branch.
                                            DBHelper.getInstance(getApplicationContext()).addNotice(noticesObj);
                                            if (noticesListAdapter.getCount() > 0) {
                                                // Scrolls to the end after each appended row.
                                                listview.setSelection(noticesListAdapter.getCount());
                                            }
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showErrorToast(getString(R.string.THE_FIRST_CONVERSATION));
                            }
                        } else {
                            // A failed request shows the error toast from the listener, through
                            // the UI-thread post in showErrorToast.
                            showErrorToast(getString(R.string.THE_FIRST_CONVERSATION));
                        }
                    }
                });
            }
            // The task returns as soon as the request has been started; the results arrive later
            // through the listener, not through onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Does nothing beyond the base call; all list updates happen in the network listeners.
            super.onPostExecute(result);
        }

    }
}
