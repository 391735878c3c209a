/*
 * Handles a link URI that asks to share a message with friends. The query parameters become a
 * message body and a content type, the platform sign-in chain is confirmed, and then a searchable
 * friend picker is shown. getUrlScheme runs before checkSign, so content and contentType are set
 * before any send can start. The picker views exist only after the sign-check result arrives and
 * setUi runs. On invite, the checked friends become one group chat through Manager.addGroup, and
 * the message is written into it with Manager.writeNotificationEvent before the chat opens. In
 * event mode with several friends checked, the user may instead send one chat per friend, and a
 * shared reply counter decides when to show a success dialog.
 */
package com.zalvovan.ema.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.buddy.newgroup.AddBuddyListAdapter;
import com.zalvovan.ema.buddy.newgroup.AddList;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.BuddyData;
import com.zalvovan.ema.service.NetworkService;
import com.zalvovan.ema.util.system.CompareLanguage;
import com.zalvovan.ema.util.system.SoundSearcher;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.community.callback.OnGetBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetUserCallback;
import net.zalvovan.m.community.callback.OnWriteNotificationEventCallback;
import net.zalvovan.m.community.data.buddy.BuddyList;
import net.zalvovan.m.community.data.profile.User;
import net.zalvovan.m.community.data.talk.Talk;
import net.zalvovan.m.logtracking.LogTracking;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.AccessListener;
import net.zalvovan.m.platform.api.listener.InitializeListener;
import net.zalvovan.m.platform.api.listener.SignInListener;
import net.zalvovan.m.platform.api.listener.UserLinkedStateListener;
import net.zalvovan.m.platform.api.model.UserLinkedState;
import net.zalvovan.m.platform.manager.Manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the invite button and the search clear button, which onClick
 * tells apart by view id.
 */
public class LinkActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Full-screen view added in onCreate and shown until the sign check answers; setContentView
     * then replaces it along with the rest of the content.
     */
    private View loadingView;
    /**
     * Read from the launching intent's "isEvent" extra; it selects the invite flow in onClick and
     * decides whether onBackPressed opens MainActivity.
     */
    private boolean isEvent = false;
    /**
     * Message body built by getUrlScheme and passed unchanged to every writeNotificationEvent
     * call; stays null when the required parameters are missing.
     */
    private String content;
    /**
     * Type code paired with content: "1" for the plain url text, "3" for the JSON built from
     * metadata.
     */
    private String contentType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login layout serves as a loading screen while the asynchronous sign check runs.
        loadingView = getLayoutInflater().inflate(R.layout.nm_login, null);
        addContentView(loadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        isEvent = getIntent().getBooleanExtra("isEvent", false);

        // Must run before checkSign, because the sign-check result builds the picker, after which
        // a send can read content and contentType. A missing-parameter dialog shown here does not
        // stop the sign check that follows.
        getUrlScheme();
        checkSign(signCheckListener);

    }

    private void getUrlScheme() {

        Uri uri = getIntent().getData();

        String appname = uri.getQueryParameter("appname");
        String message = uri.getQueryParameter("message");
        String url = uri.getQueryParameter("url");
        String metadata = uri.getQueryParameter("metadata");

        String linkType = uri.getQueryParameter("linktype");
        String imageUrl = uri.getQueryParameter("imageurl");

        // A share needs appname, message, and at least one of url or metadata. The dialog lists
        // each missing item; for example, appname given but message, url and metadata absent gives
        // "\"message\"\n\"url\" or \"metadata\"\nis required". Confirming calls onBackPressed.
        if (TextUtils.isEmpty(appname) || TextUtils.isEmpty(message) || ((TextUtils.isEmpty(url) && TextUtils.isEmpty(metadata)))) {

            String title = getString(R.string.NOTICE);
            StringBuffer content = new StringBuffer();

            if (TextUtils.isEmpty(appname)) {
                content.append("\"appname\"\n");
            }

            if (TextUtils.isEmpty(message)) {
                content.append("\"message\"\n");
            }

            if (TextUtils.isEmpty(url) && TextUtils.isEmpty(metadata)) {
                content.append("\"url\" or \"metadata\"\n");
            }
            content.append("is required");

            showDialog(title, content.toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    onBackPressed();
                }
            });
        } else {

            // url wins when both url and metadata are given, so metadata is then ignored. Example:
            // appname Game, message Hi and url u produce the three-line text "[Game]\nHi\nu".
            if (!TextUtils.isEmpty(url)) { //일반 링크유도형
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("[");
                stringBuffer.append(appname);
                stringBuffer.append("]");
                stringBuffer.append("\n");
                stringBuffer.append(message);
                stringBuffer.append("\n");
                stringBuffer.append(url);
                content = stringBuffer.toString();
                contentType = "1";

            } else if (!TextUtils.isEmpty(metadata)) { //통합 링크유도형

                JSONObject jsonObject;

                // Any non-empty linktype value selects the event form; the value itself is not
                // used, as linkType is always written as "event".
                if (!TextUtils.isEmpty(linkType)) {     //(이벤트 링크 유도형)
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("gameCode", appname);
                        jsonObject.put("content", message);
                        // org.json's put removes the key when the value is null, so without an
                        // imageurl parameter this object has no imageUrl key.
                        jsonObject.put("imageUrl", imageUrl);
                        jsonObject.put("linkType", "event");
                        jsonObject.put("linkMessage", metadata);
                        content = jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Both metadata forms share type "3"; only the JSON's linkType field tells
                    // them apart.
                    contentType = "3";
                } else {              //(MOVE TO 링크유도형)

                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("gameCode", appname);
                        jsonObject.put("content", message);
                        // Putting null leaves the imageUrl key out entirely, so moveTo bodies
                        // never carry an image.
                        jsonObject.put("imageUrl", null);
                        jsonObject.put("linkType", "moveTo");
                        jsonObject.put("linkMessage", metadata);
                        content = jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    contentType = "3";
                }

            }

        }

    }
    /**
     * Backing list handed to the adapter in setUi; the rows shown are refilled through the adapter
     * by setDefault and searchText.
     */
    private ArrayList<BuddyData> addFriendsDataList;
    private AddBuddyListAdapter addFriendsListAdapter;
    ListView addFriendsListView;

    private EditText searchEditText;
    private Button searchClearButton;
    private Button inviteButton;

    private TextView choosenCount;
    private LinearLayout choosenLayout;
    /**
     * Number of checked friends, kept by addChoosenFriend and deleteCoosenFriends in step with the
     * rows' checked flags; onClick branches on it.
     */
    private int choosenFriend = 0;

    /**
     * Seq of the group from the latest successful addGroup reply; the notification write and the
     * chat intent use it.
     */
    private long groupSeq = 0L;

    /**
     * Every friend that can be picked, filled once after sign-in from the local database or the
     * server, and never cleared. setDefault and searchText both rebuild the shown rows from it,
     * and searchText reuses these same objects, so a row's checked flag carries into search
     * results.
     */
    private List<BuddyData> buddyList = new ArrayList<>();
    //검색을 위해
    private boolean[] CHOSUNG_LIST_BOOLEAN;
    /**
     * Per-search marks for which heading rows already exist: CHOSUNG_LIST_BOOLEAN has 19 slots
     * indexed by getChosungNumber, this one 26 letter slots, and ETC_BOOLEAN covers the single
     * "etc." heading. searchText reallocates them on every non-empty search.
     */
    private boolean[] ALPHABET_LIST_BOOLEAN;
    private boolean ETC_BOOLEAN = false;

    /**
     * Comma-joined names of the picked friends, set just before addGroup and reused as the chat
     * title when the chat opens.
     */
    private String groupName;

    /**
     * Runs from the sign-check callback right after setContentView, since every view looked up
     * here belongs to that layout. It also creates selectedFriendsDataList, which the send methods
     * need.
     */
    private void setUi() {

        //tool bar setting
        Toolbar toolbar = (Toolbar) findViewById(R.id.nm_add_friend_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.CHOOSE_FRIENDS));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        selectedFriendsDataList = new ArrayList<BuddyData>();

        choosenCount = (TextView) findViewById(R.id.nm_friends_newgroup_invite_friendschhoosen);
        choosenLayout = (LinearLayout) findViewById(R.id.nm_friends_newgroup_invite_friendschhoosen_layout);
        choosenLayout.setVisibility(View.GONE);

        inviteButton = (Button) findViewById(R.id.nm_friends_newgroup_addfriend_invite_button);
        inviteButton.setOnClickListener(this);

        addFriendsListView = (ListView) findViewById(R.id.nm_friends_newgroup_addfriend_listview);

        // The search box is a list header view, so it scrolls with the rows and takes position 0
        // in item clicks.
        View searchView = this.getLayoutInflater().inflate(R.layout.nm_listview_search, null);
        searchEditText = (EditText) searchView.findViewById(R.id.nm_listview_edittext);
        searchEditText.clearFocus();
        searchEditText.setHint(getString(R.string.SEARCH_FOR_A_EVERY_ZALVOVAN_USER));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //검색
                setDefault();
                // setDefault first restores the full list; a non-empty query then replaces it
                // through searchText, which clears the adapter again.
                if (s.length() == 0) {
                    searchClearButton.setVisibility(View.GONE);
                } else {
                    searchClearButton.setVisibility(View.VISIBLE);
                    searchText();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Looked up after the watcher is attached; the watcher touches it only on later text
        // changes, by which time this field is set.
        searchClearButton = (Button) searchView.findViewById(R.id.nm_listview_exit_button);
        searchClearButton.setVisibility(View.GONE);
        searchClearButton.setOnClickListener(this);

        addFriendsListView.addHeaderView(searchView);

        addFriendsDataList = new ArrayList<BuddyData>();
        addFriendsListAdapter = new AddBuddyListAdapter(this, addFriendsDataList);
        addFriendsListView.setAdapter(addFriendsListAdapter);

        addFriendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position here also counts the search header row, so the row id is what indexes
                // the adapter.
                int selectedFriendsNo = (int) id;
                CheckBox checkbox = (CheckBox) view.findViewById(R.id.nm_listview_addnewmembers_checkbox);

                BuddyData addFriendsData = addFriendsListAdapter.getItem(selectedFriendsNo);
                // The flag on the data object, not the checkbox view, decides the toggle, since
                // ListView recycles row views; the flag, the checkbox and the counter are updated
                // together.
                boolean isChecked = addFriendsData.isChecked();

                if (isChecked == false) {
                    addFriendsData.setChecked(true);
                    checkbox.setChecked(true);
                    addChoosenFriend();
                } else if (true == isChecked) {
                    addFriendsData.setChecked(false);
                    checkbox.setChecked(false);
                    deleteCoosenFriends();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes directly, without the MainActivity launch that
        // onBackPressed performs.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks the platform sign-in chain as far as Manager's state requires and reports one code: 0
     * on success, -2 when sign-in fails, -3 when initialize or the linked-state query fails. State
     * 0 starts at initialize, state 1 at persistedSignIn, and any other state reports 0 at once.
     * The listeners chain initialize to persistedSignIn, then access, then getUserLinkedState.
     */
    private void checkSign(SignCheckListener signCheckListener) {
        Manager manager = Manager.getInstance();
        int signstate = manager.state;
        final SignCheckListener listener = signCheckListener;

        UserLinkedStateListener userLinkedStateListener = new UserLinkedStateListener() {
            @Override
            public void onCompleted(final Result result, UserLinkedState userLinkedState) {
                if (result.isSuccess()) {
                    // The linked state is stored in EmaDataManager before success is reported.
                    EmaDataManager.getInstance().setUserLinkedState(userLinkedState);
                    listener.onResult(0);

                } else {
                    // failed to get user linked state
                    listener.onResult(-3);
                }
            }
        };

        // The access result is ignored, so even a failed access goes on to the linked-state query.
        AccessListener accessListener = new AccessListener() {
            @Override
            public void onAccess(final Result result, String nickname) {
                // Don't check result
                MobilePlatform.getUserLinkedState(LinkActivity.this, userLinkedStateListener);
            }
        };

        SignInListener signInListener = new SignInListener() {
            @Override
            public void onSignIn(Result result, String userKey) {
                if (result.isSuccess()) {
                    MobilePlatform.access(LinkActivity.this, accessListener);
                } else {
                    // sign in error
                    listener.onResult(-2);
                }
            }
        };

        InitializeListener initializeListener = new InitializeListener() {
            @Override
            public void onInitialized(Result result) {
                if (result.isSuccess()) {
                    MobilePlatform.persistedSignIn(LinkActivity.this, signInListener);
                } else {
                    listener.onResult(-3);
                }
            }
        };

        if(signstate == 0) {
            // An exception thrown by initialize is reported as -3, the same as a failed
            // initialization.
            try {
                MobilePlatform.initialize(this, initializeListener);
            } catch (Exception e) {
                listener.onResult(-3);
                e.printStackTrace();
            }
        } else if(signstate == 1) {
            MobilePlatform.persistedSignIn(this, signInListener);
        }else{
            listener.onResult(0);
        }
    }

    private interface SignCheckListener{
        void onResult(int errorCode);
    }

    /**
     * Receives the sign-check code, possibly off the main thread, and moves to the UI thread. The
     * picker layout and setUi run for every code, so the error dialogs appear over the picker
     * screen.
     */
    SignCheckListener signCheckListener = new SignCheckListener() {
        @Override
        public void onResult(final int result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    setContentView(R.layout.nm_buddy_newgroup_1_addfriends);
                    setUi();

                    if (result == 0) {
                        NotificationCenter.getInstance().postNotificationName(1, "Y");

                        // Stopping first makes NetworkService be created anew rather than only
                        // receiving another start request.
                        stopService(new Intent(LinkActivity.this, NetworkService.class));
                        Intent intent = new Intent(getApplicationContext(), NetworkService.class);
                        startService(intent);

                        // Friends cached in the local database are used when present; the server
                        // is asked only when that list is null or empty.
                        final List<Buddy> buddyObjList = DBHelper.getInstance(getApplicationContext()).getBuddyList();

                        if(buddyObjList != null && buddyObjList.size() > 0){
                            for(Buddy buddyObj : buddyObjList){
                                String cn = buddyObj.getCn();
                                String profileImage = buddyObj.getProfileImageUrl();
                                String thumbnailImage = buddyObj.getThumbnailImageUrl();
                                boolean isGroup = false;
                                String name = buddyObj.getNickName();
                                String statusMessage = buddyObj.getIntroduce();
                                String isOfficial = buddyObj.getIsOfficial();

                                // Only entries whose official flag is "N" are offered for picking.
                                if(isOfficial.equals("N")) {
                                    BuddyData buddyData = new BuddyData(cn, 0L, profileImage, thumbnailImage, isGroup, name, buddyObj.getPhoneName(), statusMessage, false, false, 0, isOfficial);
                                    buddyData.setChecked(false);
                                    buddyList.add(buddyData);
                                }
                            }
                            setDefault();
                        } else {
                            Manager.getBuddyList(new OnGetBuddyListCallback() {
                                @Override
                                public void onReceive(int errorCode, BuddyList buddyList) {

                                    // On a non-zero code the loop is skipped, but setDefault below
                                    // still runs and shows whatever buddyList holds.
                                    if(errorCode==0) {

                                        // get my profile
                                        String type = "cn";
                                        // The profile reply is not used here.
                                        Manager.getUser(type, new OnGetUserCallback() {
                                            @Override
                                            public void onReceive(int errorCode, User user) {
                                            }
                                        });

                                        // The callback parameter buddyList shadows the field,
                                        // hence LinkActivity.this.buddyList below. Server entries
                                        // without a nickname are skipped, and all kept ones are
                                        // marked "N".
                                        for (net.zalvovan.m.community.data.buddy.Buddy buddy : buddyList.infos) { // friend info list
                                            String cn = buddy.profile.cn;
                                            String profileImage = buddy.profile.profileImage;
                                            String thumbnailImage = buddy.profile.profileThumbnailImage;
                                            String name = buddy.profile.nickname;
                                            String statusMessage = buddy.profile.introduceText;

                                            if(name != null && name.length() > 0) {
                                                BuddyData buddyData = new BuddyData(cn, 0L, profileImage, thumbnailImage, false, name, null, statusMessage, false, false, 0, "N");
                                                buddyData.setChecked(false);
                                                LinkActivity.this.buddyList.add(buddyData);
                                            }
                                        }
                                    }

                                    // The server callback may arrive off the UI thread, so the
                                    // list refresh is posted to it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setDefault();
                                        }
                                    });
                                }
                            });
                        }
                    }else if(result == -2){
                        // -2 means sign-in failed; confirming opens LoginActivity with tryLogin
                        // set and closes this screen.
                        DialogUtility.showOneButtonAlertDialog(LinkActivity.this, getSupportFragmentManager(),
                                getString(R.string.NOTICE),
                                "로그인에 실패 했습니다. 로그인 후 이용해 주세요.",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                        intent.putExtra("tryLogin", true);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                    }
                    else if(result == -3){
                        // -3 covers initialize and linked-state failures and leads to the same
                        // LoginActivity start as -2, with a different message.
                        DialogUtility.showOneButtonAlertDialog(LinkActivity.this, getSupportFragmentManager(),
                                getString(R.string.NOTICE),
                                "에러가 발생했습니다. 앱을 재시작 합니다.",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                        intent.putExtra("tryLogin", true);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                    }
                }
            });
        }
    };

    /**
     * Called after a row is checked. The counter never goes below 0, so after the increment it is
     * at least 1 and the count bar becomes visible.
     */
    public void addChoosenFriend() {

        choosenFriend++;
        choosenCount.setText(String.valueOf(choosenFriend));

        if (choosenFriend == 0) {
            choosenLayout.setVisibility(View.GONE);
        } else {
            choosenLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after a row is unchecked; counts of 1 or less become 0, so the counter never turns
     * negative. Example: 2 becomes 1 and the bar stays; 1 becomes 0 and the bar hides.
     */
    public void deleteCoosenFriends() {

        if (1 < choosenFriend) {
            choosenFriend--;
            choosenCount.setText(String.valueOf(choosenFriend));
        } else {
            choosenFriend = 0;
            choosenCount.setText(String.valueOf(choosenFriend));
        }

        if (choosenFriend == 0) {
            choosenLayout.setVisibility(View.GONE);
        } else {
            choosenLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the shown rows from buddyList, keeping names that SoundSearcher.matchString accepts
     * for the query and putting a heading row before the first match of each initial. Headings
     * follow the order of first matches, and later buddies with the same initial come without a
     * new heading. Example: if matches come as Amy, Bob, Alan, all with letter initials, the rows
     * are A's heading, Amy, B's heading, Bob, Alan.
     */
    private void searchText() {
        SoundSearcher mFind = new SoundSearcher();
        String editString = searchEditText.getText().toString();
        addFriendsListAdapter.clear();

        if (editString.length() > 0) {
            // Fresh mark arrays for each search, so each heading is added once per search.
            CHOSUNG_LIST_BOOLEAN = new boolean[19];
            Arrays.fill(CHOSUNG_LIST_BOOLEAN, false);

            ALPHABET_LIST_BOOLEAN = new boolean[26];
            Arrays.fill(ALPHABET_LIST_BOOLEAN, false);

            ETC_BOOLEAN = false;

            for( BuddyData data : buddyList){
                String buddyName = data.getName();
                if (true == mFind.matchString(buddyName, editString)) {
                    char head = 0;
                    if(buddyName.length() > 0) {
                        // Upper-casing puts "amy" and "Amy" under one heading, and Locale.ROOT
                        // keeps the result independent of the device language. An empty name
                        // leaves head as 0.
                        head = buddyName.toUpperCase(Locale.ROOT).charAt(0);
                    }
                    boolean isHangulBoolean = CompareLanguage.isHangul(head);
                    boolean isAlphabet = CompareLanguage.isAlpabet(head);

                    if (true == isHangulBoolean) {
                        int headNumber = CompareLanguage.getChosungNumber(head);
                        boolean chosungBoolean = CHOSUNG_LIST_BOOLEAN[headNumber];
                        if (false == chosungBoolean) {
                            CHOSUNG_LIST_BOOLEAN[headNumber] = true;
                            char chosung = CompareLanguage.CHOSUNG_LIST[headNumber];
                            addFriendsListAdapter.add(new BuddyData(2, "" + chosung));
                        }
                    } else if (false == isHangulBoolean) {
                        if (true == isAlphabet) {
                            // Subtracting 65, the code of 'A', maps an upper-cased letter to
                            // 0..25; for example, 'C' (67) gives 2.
                            int headNumber = (int) head - 65;
                            boolean alphabetBoolean = ALPHABET_LIST_BOOLEAN[headNumber];
                            if (false == alphabetBoolean) {
                                ALPHABET_LIST_BOOLEAN[headNumber] = true;
                                char chosung = CompareLanguage.ALPHABET_LIST[headNumber];
                                addFriendsListAdapter.add(new BuddyData(2, "" + chosung));
                            }
                        } else if (false == isAlphabet && false == ETC_BOOLEAN) {
                            ETC_BOOLEAN = true;
                            addFriendsListAdapter.add(new BuddyData(2, "etc."));
                        }
                    }
                    // The matching buddy follows its heading; heading rows are BuddyData built
                    // with 2 and a label.
                    addFriendsListAdapter.add(data);
                }
            }
        }

    }

    /**
     * Restores the unfiltered list by clearing the adapter and handing it, with buddyList, to
     * AddList.open.
     */
    private void setDefault() {
        addFriendsListAdapter.clear();
        AddList addList = new AddList(addFriendsListAdapter, buddyList);
        addList.open();
    }

    /**
     * Created in setUi and refilled by each send path from the checked rows that have a cn.
     */
    private List<BuddyData> selectedFriendsDataList;

    @Override
    public void onClick(View v) {

        final int id = v.getId();
        switch (id) {

            case R.id.nm_friends_newgroup_addfriend_invite_button:

                // Event mode can share in two ways; the other mode always makes one group of all
                // checked friends.
                if (isEvent) {

                    if (1 > choosenFriend) {   //한 명 이상 선택되었을 때만 초대가 가능하다.
                        showSelectErrorDialog();
                    } else if (1 == choosenFriend) {  //한 명만 선택되었을 때는 바로 공유한다.
                        sendMessage();
                    } else {              //두 명이상 선택되었을 때는 공유하기 방식 다이얼로그 뜨도록.
                        showSelectSendMethodDialog();
                    }
                } else {
                    if (1 <= choosenFriend) {   //한 명 이상 선택되었을 때만 초대가 가능하다.
                        // Clearing the search fires the watcher, which calls setDefault, so the
                        // scan below walks the restored list rather than only the current search
                        // matches.
                        searchEditText.setText(null);

                        selectedFriendsDataList.clear();
                        for (int i = 0; i < addFriendsListAdapter.getCount(); i++) {
                            BuddyData addFriendsData = addFriendsListAdapter.getItem(i);
                            // Rows with an empty cn are skipped even when checked.
                            if (true == addFriendsData.isChecked() && !TextUtils.isEmpty(addFriendsData.getCn())) {
                                selectedFriendsDataList.add(addFriendsData);
                            }
                        }

                        if (selectedFriendsDataList.size() > 0) {
                            // Joins cns and names with commas in the same order. Example: cns c1,
                            // c2 and names Ann, Bo give "c1,c2" and the group name "Ann,Bo".
                            StringBuffer cnStringBuffer = new StringBuffer();
                            StringBuffer groupNameStringBuffer = new StringBuffer();

                            for (BuddyData friendsData : selectedFriendsDataList) {
                                if (cnStringBuffer.length() > 0) {
                                    cnStringBuffer.append(",");
                                }

                                cnStringBuffer.append(friendsData.getCn());

                                if (groupNameStringBuffer.length() > 0) {
                                    groupNameStringBuffer.append(",");
                                }
                                groupNameStringBuffer.append(friendsData.getName());
                            }
                            groupName = groupNameStringBuffer.toString();
                            // The reply arrives in addgroupCallback, which writes content into the
                            // new group.
                            Manager.addGroup(cnStringBuffer.toString(), "N", groupName, addgroupCallback);
                        }

                    } else {
                        showSelectErrorDialog();
                    }
                }
                break;

            case R.id.nm_listview_exit_button:
                // The watcher then hides this button and restores the full list.
                searchEditText.setText(null);
                break;
        }
    }

    /**
     * Handles the single-group reply. Success with a seq other than -1 writes content and then
     * opens the chat; seq -1 or code 5377 shows a toast; any other code shows an error dialog. The
     * chat opens only when the write returns 0.
     */
    private OnAddGroupCallback addgroupCallback = new OnAddGroupCallback() {

        @Override
        public void onReceive(int errorCode, long seq, String roomName) {

            if (0 == errorCode) {

                if (seq != -1) {

                    groupSeq = seq;

                    // content and contentType come from getUrlScheme; the same arguments are used
                    // by the multi-send path.
                    Manager.writeNotificationEvent(groupSeq, LogTracking.getUUID(), "N", content, contentType, new OnWriteNotificationEventCallback() {
                        @Override
                        public void onReceive(int errorCode, Talk talk) {
                            if(errorCode==0) {

                                // groupName is the comma-joined name list from the send that
                                // started this call.
                                Intent intent = IntentManager.makeChatIntentFromBuddy(getApplicationContext(), groupSeq, groupName, "N");
                                startActivity(intent);
                                finish();
                            }
                        }
                    });

                } else {
                    showErrorToast(getResources().getString(R.string.NOT_USE_SERVICE));
                }

            } else if (5377 == errorCode) {
                showErrorToast(getResources().getString(R.string.NOT_USE_SERVICE));

            } else {
                String content = getApplicationContext().getString(R.string.FAIL_GROUP_MEMBER_ADDING);
                showErrorDialog(content);
            }

        }
    };

    /**
     * multiSendCountFlag is the number of addGroup calls made by sendMultiMessage. multiSendCount
     * counts the replies that are finished. Both go back to 0 when the two are equal, and the
     * count again when a new multi-send starts.
     */
    private int multiSendCountFlag = 0;
    private int multiSendCount = 0;
    /**
     * Reply handler for each per-friend addGroup of sendMultiMessage. Only a successful write, seq
     * -1 and code 5377 advance the reply count; other addGroup codes show an error dialog without
     * advancing it.
     */
    private OnAddGroupCallback addgroupMultiCallback = new OnAddGroupCallback() {

        @Override
        public void onReceive(int errorCode, long seq, String roomName) {

            if (0 == errorCode) {

                if (seq != -1) {
                    groupSeq = seq;
                    Manager.writeNotificationEvent(groupSeq, LogTracking.getUUID(), "N", content, contentType, new OnWriteNotificationEventCallback() {
                        @Override
                        public void onReceive(int errorCode, Talk talk) {
                            if(errorCode==0) {
                                advanceMultiSendCount();
                            }
                        }
                    });
                } else {
                    advanceMultiSendCount();
                    showErrorToast(getResources().getString(R.string.NOT_USE_SERVICE));
                }

            } else if (5377 == errorCode) {
                advanceMultiSendCount();
                showErrorToast(getResources().getString(R.string.NOT_USE_SERVICE));

            } else {
                String content = getApplicationContext().getString(R.string.FAIL_GROUP_MEMBER_ADDING);
                showErrorDialog(content);
            }

        }
    };

    /**
     * Counts one finished reply; when it equals the number of requests sent, both counters reset
     * and the success dialog shows. Example: with 3 friends the flag is 3, and the third call
     * shows the dialog.
     */
    private void advanceMultiSendCount() {
        multiSendCount++;
        if(multiSendCountFlag == multiSendCount){
            multiSendCount = 0;
            multiSendCountFlag = 0;
            showMultiShareSuccessDialog();
        }
    }

    /**
     * Wrapped in runOnUiThread, so network callbacks can call it directly.
     */
    private void showErrorDialog(final String content) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String title = getApplicationContext().getString(R.string.GROUP_MEMBER_ADDING_ERROR);

                DialogUtility.showNoticeAlertDialog(LinkActivity.this, getSupportFragmentManager(), title, content);
            }
        });
    }

    /**
     * Offers the two event-mode ways to share when several friends are checked: nm_chat_send_buddy
     * calls sendMessage for one group with all of them, and nm_chat_send_group calls
     * sendMultiMessage for one chat per friend. Each button first dismisses the dialog found by
     * the "methodDialog" tag, the same tag used when showing it below.
     */
    private void showSelectSendMethodDialog() {

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                super.onBuildDone(dialog);
                // The dialog fills the screen width, while its height follows its content.
                dialog.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                com.rey.material.widget.Button buddyButton = (com.rey.material.widget.Button) dialog.findViewById(R.id.nm_chat_send_buddy);
                buddyButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        android.support.v4.app.Fragment prev = getSupportFragmentManager().findFragmentByTag("methodDialog");
                        if (prev != null) {
                            DialogFragment dialogFragment = (DialogFragment) prev;
                            dialogFragment.dismiss();
                        }
                        sendMessage();
                    }

                });

                com.rey.material.widget.Button groupButton = (com.rey.material.widget.Button) dialog.findViewById(R.id.nm_chat_send_group);
                groupButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        android.support.v4.app.Fragment prev = getSupportFragmentManager().findFragmentByTag("methodDialog");
                        if (prev != null) {
                            DialogFragment dialogFragment = (DialogFragment) prev;
                            dialogFragment.dismiss();
                        }
                        sendMultiMessage();
                    }

                });

            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
            }
        };

        builder.title(getString(R.string.EVENT_SHARE_CHAT_METHOD)).contentView(R.layout.nm_dialoglayout_group_select);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), "methodDialog");

    }

    /**
     * Shown once every multi-send reply is counted; confirming closes this screen.
     */
    private void showMultiShareSuccessDialog() {

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                finish();
            }
        };

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String title = getString(R.string.EVENT_SHARE_CHAT_SUCCESS_TITLE);
                String content = getString(R.string.EVENT_SHARE_CHAT_SUCCESS_DESC);

                DialogUtility.showOneButtonAlertDialog(LinkActivity.this, getSupportFragmentManager(), title, content, onClickListener);
            }
        });
    }


    /**
     * Shown when invite is pressed with no friend checked.
     */
    private void showSelectErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String title = getString(R.string.NOTICE);
                String content = getString(R.string.GROUP_MEMBER_ADDING_ERROR_NO_ONE);

                DialogUtility.showNoticeAlertDialog(LinkActivity.this, getSupportFragmentManager(), title, content);
            }
        });
    }

    /**
     * Posted to the UI thread so that network callbacks can show the toast.
     */
    private void showErrorToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Outside event mode, MainActivity is started before the default back handling; in event mode
     * the screen just goes back.
     */
    @Override
    public void onBackPressed() {
        if (!isEvent) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result, whatever its codes, is handled as a back press.
        onBackPressed();
    }

    /**
     * A one-button dialog that cannot be cancelled, so only its confirm button closes it; the
     * button runs the listener with 0 as which before dismissing.
     */
    private void showDialog(String title, String content, final DialogInterface.OnClickListener onClickListener) {

        final android.app.Dialog dialog = new android.app.Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.nm_dialoglayout_onebutton);
        // 0x0000FF00 has a zero alpha byte, so the window background is fully transparent and only
        // the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

        dialog.setCancelable(false);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.dialog_title);
        titleTextView.setText(title);

        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        message.setText(content);

        Button PositiveButton = (Button) dialog.findViewById(R.id.dialog_positivebutton);
        String positiveButtonText = getString(R.string.CONFIRM);
        PositiveButton.setText(positiveButtonText);
        PositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(dialog, 0);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Makes one group of all checked friends by the same steps as the non-event invite path in
     * onClick, with the reply going to addgroupCallback. Clearing the search first restores the
     * full list before the scan.
     */
    private void sendMessage() {

        searchEditText.setText(null);
        selectedFriendsDataList.clear();
        for (int i = 0; i < addFriendsListAdapter.getCount(); i++) {
            BuddyData addFriendsData = addFriendsListAdapter.getItem(i);

            if (true == addFriendsData.isChecked() && !TextUtils.isEmpty(addFriendsData.getCn())) {
                selectedFriendsDataList.add(addFriendsData);
            }
        }

        if (selectedFriendsDataList.size() > 0) {
            StringBuffer cnStringBuffer = new StringBuffer();
            StringBuffer groupNameStringBuffer = new StringBuffer();

            for (BuddyData friendsData : selectedFriendsDataList) {
                if (cnStringBuffer.length() > 0) {
                    cnStringBuffer.append(",");
                }

                cnStringBuffer.append(friendsData.getCn());

                if (groupNameStringBuffer.length() > 0) {
                    groupNameStringBuffer.append(",");
                }
                groupNameStringBuffer.append(friendsData.getName());
            }
            groupName = groupNameStringBuffer.toString();

            Manager.addGroup(cnStringBuffer.toString(), "N", groupName, addgroupCallback);
        }
    }

    /**
     * Sends a separate addGroup for each checked friend, carrying that friend's cn and name alone,
     * with every reply going to addgroupMultiCallback.
     */
    private void sendMultiMessage() {

        searchEditText.setText(null);
        selectedFriendsDataList.clear();
        for (int i = 0; i < addFriendsListAdapter.getCount(); i++) {
            BuddyData addFriendsData = addFriendsListAdapter.getItem(i);

            if (true == addFriendsData.isChecked() && !TextUtils.isEmpty(addFriendsData.getCn())) {
                selectedFriendsDataList.add(addFriendsData);
            }
        }

        if (selectedFriendsDataList.size() > 0) {
            // The expected count is set and the received count reset before any request goes out,
            // so replies are counted against the right total.
            multiSendCountFlag = selectedFriendsDataList.size();
            multiSendCount = 0;

            for (BuddyData friendsData : selectedFriendsDataList) {
                String cn = friendsData.getCn();
                String name = friendsData.getName();

                Manager.addGroup(cn, "N", name, addgroupMultiCallback);
            }

        }
    }


}
