/*
 * Lets the user pick buddies from the local database and then either create a new group with them
 * or invite them into an existing group. onCreate fills buddyList with non-official buddies. For a
 * fixed group it first asks the server for the group's members and drops anyone who is still an
 * active member. The adapter shows either the full list or a search-filtered list with one header
 * row per initial. Row clicks and the select-all box flip each BuddyData's checked flag and keep
 * choosenFriend and its label in step. The invite button gathers the checked rows and calls
 * Manager.addGroup or Manager.inviteGroup, whose callbacks open ChatActivity, return to the
 * caller, or show an error on the UI thread.
 */
package com.zalvovan.ema.buddy.newgroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.chat.ChatActivity;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.BuddyData;
import com.zalvovan.ema.data.model.GroupJoinBuddy;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.util.system.CompareLanguage;
import com.zalvovan.ema.util.system.SoundSearcher;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.community.callback.OnGetGroupProfileListCallback;
import net.zalvovan.m.community.callback.OnInviteGroupCallback;
import net.zalvovan.m.community.data.talk.TalkGroupProfileList;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

/**
 * Also acts as the click listener for the select-all box, the invite button and the search clear
 * button, all of which onClick tells apart by view id.
 */
public class NewGroupActivity_1_AddFriends extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Request code that goToChatActivity passes to startActivityForResult when it opens the chat
     * screen.
     */
    public static final int REQUEST_CODE = 0x1005;
    private String groupName;
    private Button inviteButton;
    private EditText searchEditText;
    private Toolbar toolbar;
    /**
     * Number of selected buddies shown in choosenCount. Row clicks raise and lower it one at a
     * time, deleteCoosenFriends never lets it go below zero, and allChoosenFriends recounts it
     * from buddyList.
     */
    private int choosenFriend = 0;
    /**
     * Target group; it starts as the intent's value (0 when absent), is replaced by the sequence
     * addGroup returns, and is sent to inviteGroup and ChatActivity.
     */
    private long groupSeq = 0;
    private TextView choosenCount;
    private CheckBox selectAll;
    private LinearLayout choosenLayout;
    /**
     * After onCreate this is "Y" or "N". "Y" makes onCreate exclude current members and makes the
     * invite button call inviteGroup when isInGroup is false.
     */
    private String fixedGroup = "N";
    /**
     * When true, the invite button always invites into groupSeq, and a successful invite goes back
     * to the caller instead of opening a new chat screen.
     */
    private boolean isInGroup = false;
    /**
     * Master list of candidate buddies. setDefault and searchText both refill the adapter from it,
     * and searchText adds these same objects, so checking a filtered row also marks the entry
     * here.
     */
    private List<BuddyData> buddyList = new ArrayList<BuddyData>();
    private android.widget.Button searchClearButton;
    ListView addFriendsListView;
    private AddBuddyListAdapter addFriendsListAdapter;
    private List<BuddyData> selected;
    private ArrayList<BuddyData> addFriendsDataList;
    /**
     * Per-search flags recording which Hangul initials and Latin letters already have a header
     * row; searchText reallocates both arrays on every call, so headers never carry over between
     * queries.
     */
    private boolean[] CHOSUNG_LIST_BOOLEAN;
    private boolean[] ALPHABET_LIST_BOOLEAN;
    /**
     * Same flag for the single shared "etc." header used by names that start with neither Hangul
     * nor a letter.
     */
    private boolean ETC_BOOLEAN = false;
    private boolean isFromChatRoom = false;
    /**
     * View type to log on back navigation; it stays 0 unless the screen was opened from a chat
     * room, and at 0 onBackPressed logs nothing.
     */
    private int lastViewType = 0;

    /**
     * Called by the row click handler when a row becomes checked; after the increment the count is
     * shown and the selection bar made visible.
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
     * Counts down by one but never below zero: 3 becomes 2, 1 becomes 0, and 0 stays 0. The bar is
     * hidden once the count reaches zero.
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
     * Run after select-all is toggled. When the box is checked the bar is forced visible even if
     * the recount is 0; when unchecked it is hidden at zero.
     */
    public void allChoosenFriends() {
        if (true == selectAll.isChecked()) {
            choosenLayout.setVisibility(View.VISIBLE);
            // The count becomes the number of checked buddies in buddyList, including rows the
            // search is currently hiding.
            choosenFriend = countCheckedBuddies();
            choosenCount.setText(String.valueOf(choosenFriend));
        } else if (!selectAll.isChecked()) {
            choosenFriend = countCheckedBuddies();
            choosenCount.setText(String.valueOf(choosenFriend));
            choosenLayout.setVisibility(choosenFriend == 0 ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Counts over buddyList rather than the adapter, so search header rows are never counted even
     * if setSelectAll marked them.
     */
    private int countCheckedBuddies() {
        int count = 0;
        for (BuddyData data : buddyList) {
            if (data.isChecked()) {
                count++;
            }
        }
        return count;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nm_buddy_newgroup_1_addfriends);

        toolbar = (Toolbar) findViewById(R.id.nm_add_friend_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.ADD_NEW_MEMBERS);
        selected = new ArrayList<BuddyData>();
        selectAll = (CheckBox) findViewById(R.id.nm_friends_newgroup_invite_selectall);
        selectAll.setOnClickListener(this);
        choosenCount = (TextView) findViewById(R.id.nm_friends_newgroup_invite_friendschhoosen);
        choosenLayout = (LinearLayout) findViewById(R.id.nm_friends_newgroup_invite_friendschhoosen_layout);
        // Hidden until the first buddy is selected.
        choosenLayout.setVisibility(View.GONE);
        inviteButton = (Button) findViewById(R.id.nm_friends_newgroup_addfriend_invite_button);
        inviteButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            groupName = intent.getStringExtra("groupName");
            groupSeq = intent.getLongExtra("groupSeq", 0);
            isInGroup = intent.getBooleanExtra("isInGroup", false);
            // getStringExtra yields null when the extra is missing; the check below turns null or
            // empty into "N" so the later equals calls on fixedGroup are made on a non-null value.
            fixedGroup = intent.getStringExtra("fixedGroup");
            isFromChatRoom = intent.getBooleanExtra("isFromChatRoom", false);
            // Remembers the view type active before this screen so onBackPressed can log the move
            // back to it.
            if (isFromChatRoom) {
                lastViewType = EMALog.lastViewType;
                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(20));
            }
        }

        if(fixedGroup == null || fixedGroup.length() == 0) {
            fixedGroup = "N";
        }

        addFriendsListView = (ListView) findViewById(R.id.nm_friends_newgroup_addfriend_listview);

        // The search box is inflated on its own and added as a list header, so it scrolls with the
        // rows and shifts every row position by one.
        View searchView = getLayoutInflater().inflate(R.layout.nm_listview_search, null);
        searchEditText = (EditText) searchView.findViewById(R.id.nm_listview_edittext);
        searchEditText.clearFocus();
        searchEditText.setHint(getString(R.string.SEARCH_FOR_A_EVERY_ZALVOVAN_USER));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence string, int start, int before,
                                      int count) {
                // The full list is restored first. searchText then clears it again and rebuilds
                // the filtered view only when text remains.
                setDefault();
                // The whole text length decides: an empty field hides the clear button and keeps
                // the full list, while any remaining text is filtered.
                if (string.length() == 0) {
                    searchClearButton.setVisibility(View.GONE);
                } else {
                    searchClearButton.setVisibility(View.VISIBLE);
                    searchText();
                }
            }
        });
        // The clear button is assigned after the TextWatcher is registered; the watcher only
        // touches it when the text changes, which cannot happen before onCreate finishes.
        searchClearButton = (android.widget.Button) searchView.findViewById(R.id.nm_listview_exit_button);
        searchClearButton.setVisibility(View.GONE);
        searchClearButton.setOnClickListener(this);

        addFriendsListView.addHeaderView(searchView);

        addFriendsDataList = new ArrayList<BuddyData>();
        // The adapter wraps addFriendsDataList; setDefault and searchText refill it rather than
        // replacing the adapter.
        addFriendsListAdapter = new AddBuddyListAdapter(this,addFriendsDataList);
        addFriendsListView.setAdapter(addFriendsListAdapter);

        addFriendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The position argument counts the search header above the rows, so it is not used
                // as the adapter index; the row id is cast to int instead.
                int number = (int) id;

                com.rey.material.widget.CheckBox checkbox = (com.rey.material.widget.CheckBox) view.findViewById(R.id.nm_listview_addnewmembers_checkbox);
                BuddyData addFriendsData = addFriendsListAdapter.getItem(number);

                boolean isChecked = addFriendsData.isChecked();

                // Flips the model flag and the visible checkbox together and moves the counter by
                // one, so a second tap on the same row undoes the first.
                if (!isChecked) {
                    addFriendsData.setChecked(true);
                    checkbox.setChecked(true);
                    addChoosenFriend();
                } else if (true == isChecked) {
                    addFriendsData.setChecked(false);
                    checkbox.setChecked(false);
                    deleteCoosenFriends();
                }

                // Any single-row toggle unticks select-all, because the list may no longer be
                // fully selected.
                if (true == selectAll.isChecked()) {
                    selectAll.setChecked(false);
                }
            }
        });

        // For a fixed group the candidate list is built only after the server returns its member
        // profiles; on a non-zero error the list stays empty.
        if(fixedGroup.equals("Y")) {
            Manager.getGroupProfiles(this.groupSeq, new OnGetGroupProfileListCallback() {
                @Override
                public void onReceive(int error, TalkGroupProfileList groupProfiles) {
                    if(error == 0) {
                        List<Buddy> buddyObjList =  DBHelper.getInstance(getApplicationContext()).getBuddyList();
                        for(int i=0;i<buddyObjList.size();i++) {
                            boolean isAdd = true;

                            // A buddy is dropped when its cn matches a member whose delFlag is
                            // "N". For example, if the group holds cn "c7" with delFlag "N", buddy
                            // c7 is left out; a member with any other flag stays selectable.
                            for(int j=0;j<groupProfiles.infos.size();j++) {
                                if(groupProfiles.infos.get(j).delFlag.equals("N")) {
                                    if(groupProfiles.infos.get(j).cn.equals(buddyObjList.get(i).getCn())) {
                                        isAdd = false;
                                        break;
                                    }
                                }
                            }

                            if( isAdd ) {
                                String cn = buddyObjList.get(i).getCn();
                                String profileImage = buddyObjList.get(i).getProfileImageUrl();
                                String thumbnailImage = buddyObjList.get(i).getThumbnailImageUrl();
                                String isOfficial = null;
                                boolean isGroup = false;
                                String name = buddyObjList.get(i).getNickName();
                                String status = buddyObjList.get(i).getIntroduce();
                                isOfficial  = buddyObjList.get(i).getIsOfficial();
                                // Only buddies whose isOfficial value is exactly "N" become
                                // candidates.
                                if( isOfficial.equals("N") ) {
                                    BuddyData friendsData = new BuddyData(cn, 0, profileImage, thumbnailImage,isGroup, name, buddyObjList.get(i).getPhoneName(),status, false, false,0, isOfficial);
                                    friendsData.setChecked(false);
                                    buddyList.add(friendsData);
                                }
                            }
                        }

                        // The adapter is touched only on the UI thread, whichever thread
                        // delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AddList addList = new AddList(addFriendsListAdapter,buddyList);
                                addList.open();
                            }
                        });
                    }
                }
            });
        } else {
            // Non-fixed case: the buddy list is read synchronously on the main thread, so
            // setDefault can fill the adapter directly.
            List<Buddy> buddyObjList = DBHelper.getInstance(getApplicationContext()).getBuddyList();
            for (Buddy buddyObj : buddyObjList) {
                String cn = buddyObj.getCn();
                String profileImage = buddyObj.getProfileImageUrl();
                String thumbnailImage = buddyObj.getThumbnailImageUrl();
                String isOfficial = null;
                boolean isGroup = false;
                String name = buddyObj.getNickName();
                String status = buddyObj.getIntroduce();
                isOfficial  = buddyObj.getIsOfficial();
                if( isOfficial.equals("N") ) {
                    BuddyData friendsData = new BuddyData(cn, 0, profileImage, thumbnailImage, isGroup, name, buddyObj.getPhoneName(), status, false, false, 0, isOfficial);
                    friendsData.setChecked(false);
                    buddyList.add(friendsData);
                }
            }
            setDefault();
        }
    }

    /**
     * The toolbar's up arrow just closes the screen; other items go to the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Rebuilds the adapter with buddies whose names SoundSearcher matches against the search text.
     * Before the first match for each initial, a type 2 header row is added for that initial.
     */
    private void searchText() {
        SoundSearcher soundSearcher = new SoundSearcher();
        String querystr = searchEditText.getText().toString();
        // When the query is empty the adapter is left cleared, but the TextWatcher only calls this
        // method with non-empty text.
        addFriendsListAdapter.clear();
        if (querystr.length() > 0) {
            ETC_BOOLEAN = false;
            CHOSUNG_LIST_BOOLEAN = new boolean[19];
            Arrays.fill(CHOSUNG_LIST_BOOLEAN, false);
            ALPHABET_LIST_BOOLEAN = new boolean[26];
            Arrays.fill(ALPHABET_LIST_BOOLEAN, false);

            Iterator iter = buddyList.iterator();
            char indexChar;
            while (iter.hasNext()) {
                BuddyData localData = (BuddyData) iter.next();
                String compare = localData.getName();
                if (soundSearcher.matchString(compare, querystr)) {
                    indexChar = 0;
                    if (compare.length() > 0) {
                        // Uppercasing with Locale.ROOT keeps the result independent of the device
                        // language before the letter index is computed.
                        indexChar = compare.toUpperCase(Locale.ROOT).charAt(0);
                    }
                    boolean isHangulBoolean = CompareLanguage.isHangul(indexChar);
                    boolean isalpahetBoolean = CompareLanguage.isAlpabet(indexChar);
                    char chosungChar;
                    if (true == isHangulBoolean) {
                            // A Hangul initial gets its header only the first time it appears in
                            // this search.
                            int chosungNumber = CompareLanguage.getChosungNumber(indexChar);
                            boolean chosungBoolean = CHOSUNG_LIST_BOOLEAN[chosungNumber];
                            if (!chosungBoolean) {
                                CHOSUNG_LIST_BOOLEAN[chosungNumber] = true;
                                chosungChar = CompareLanguage.CHOSUNG_LIST[chosungNumber];
                                /* add the new Data to list*/
                                addFriendsListAdapter.add(new BuddyData(2, "" + chosungChar));
                            }

                    } else if (!isHangulBoolean) {
                            if (true == isalpahetBoolean) {
                                // The letter index is the offset from 'A'. For example, a name
                                // starting with "m" uppercases to 'M', giving 'M' - 'A' = 12, so
                                // flag 12 guards that letter's header.
                                int intChar = indexChar - 'A';
                                boolean alpahbetBoolean = ALPHABET_LIST_BOOLEAN[intChar];
                                if (!alpahbetBoolean) {
                                    ALPHABET_LIST_BOOLEAN[intChar] = true;
                                    chosungChar = CompareLanguage.ALPHABET_LIST[intChar];
                                    addFriendsListAdapter.add(new BuddyData(2, "" + chosungChar));
                                }
                            } else if (!isalpahetBoolean && !ETC_BOOLEAN) {
                                ETC_BOOLEAN = true;
                                addFriendsListAdapter.add(new BuddyData(2, "etc."));
                            }
                    }
                    // The buddy row itself is always added after any header it needed, so each
                    // header sits directly above its first matching buddy.
                    addFriendsListAdapter.add(localData);
                }
            }

        }
    }

    /**
     * Shows the full list. AddList receives the adapter and buddyList and its open call refills
     * the adapter.
     */
    private void setDefault() {
        addFriendsListAdapter.clear();
        AddList addList = new AddList(addFriendsListAdapter,buddyList);
        addList.open();
    }

    /**
     * Used after a new group is created: returns RESULT_OK with the group data to the caller,
     * opens the chat, and closes this screen.
     */
    private void showChatActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(NewGroupActivity_1_AddFriends.this, ChatActivity.class);
                intent.putExtra("groupSeq", groupSeq);
                intent.putExtra("name", groupName);
                intent.putExtra("fixedGroup", fixedGroup);

                setResult(RESULT_OK, intent);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Used after a successful invite; it runs on the UI thread because the invite callback may
     * arrive on another thread.
     */
    private void goToChatActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isQuickView = false;
                // Quick-view means the screen was not opened from inside an existing group, so a
                // chat screen is opened for the group.
                if(false == NewGroupActivity_1_AddFriends.this.isInGroup) {
                    isQuickView = true;
                }

                if(true == isQuickView) {
                    Intent intent = new Intent(NewGroupActivity_1_AddFriends.this, ChatActivity.class);
                    intent.putExtra("name", groupName);
                    intent.putExtra("groupSeq", groupSeq);
                    intent.putExtra("fixedGroup", fixedGroup);

                    setResult(RESULT_OK, intent);
                    startActivityForResult(intent, REQUEST_CODE);

                    finish();
                } else {
                    // Inside an existing group, the caller receives the selection count under
                    // "userNumber" with RESULT_CANCELED, and onBackPressed closes the screen and
                    // logs the return.
                    Intent intent = new Intent();

                    intent.putExtra("userNumber", choosenFriend);
                    setResult(RESULT_CANCELED, intent);
                    onBackPressed();

                }

            }
        });
    }

    /**
     * Turns isFixed into the "Y"/"N" flag before sending the request; member is the comma-joined
     * list of cns built by onClick.
     */
    private void addNewGroup(List<GroupJoinBuddy> joinBuddyList, String member, boolean isFixed, String groupName) {
        if(true == isFixed) {
            fixedGroup = "Y";
        } else {
            fixedGroup = "N";
        }

        Manager.addGroup(member, fixedGroup, groupName, addgroupCallback);
    }
    /**
     * Handles the server's answer to addGroup.
     */
    private OnAddGroupCallback addgroupCallback = new OnAddGroupCallback() {
        @Override
        public void onReceive(int error, long groupSeq,
                              String errMessage) {
            if (error == 0) {
                // A success code with groupSeq -1 is treated like an unavailable service:
                // fixedGroup is reset to "N" and a toast is shown instead of opening the chat.
                if (groupSeq != -1) {
                    NewGroupActivity_1_AddFriends.this.groupSeq = groupSeq;
                    showChatActivity();
                } else {
                    NewGroupActivity_1_AddFriends.this.fixedGroup = "N";
                    showErrorToast(getResources().getString(R.string.NOT_USE_SERVICE));
                }
            } else {
                // Error 5377 gets the NOT_USE_SERVICE toast and every other error gets a dialog.
                // Both reset fixedGroup to "N", so the next press starts from the non-fixed
                // setting.
                if (error == 5377) {
                    showErrorToast(getResources().getString(R.string.NOT_USE_SERVICE));
                    NewGroupActivity_1_AddFriends.this.fixedGroup = "N";
                } else {
                    String errorMessage = getApplicationContext().getString(R.string.FAIL_GROUP_MEMBER_ADDING);

                    showErrorDialog(errorMessage);
                    NewGroupActivity_1_AddFriends.this.fixedGroup = "N";
                }
            }
        }

    };

    /**
     * Invites the selected cns into groupSeq; the answer arrives in inviteGroupCallback.
     */
    private void inviteGroup(List<GroupJoinBuddy> joinBuddyList, List<String> members) {
        Manager.inviteGroup(groupSeq, members, inviteGroupCallback);
    }
    private OnInviteGroupCallback inviteGroupCallback = new OnInviteGroupCallback() {
        @Override
        public void onReceive(int error, boolean result) {
            // A success code with a false result does nothing: no screen change and no message.
            if(error == 0) {
                if (true == result) {
                    goToChatActivity();
                }
            } else {
                // As with addGroup, error 5377 shows a toast and other errors show a dialog.
                // fixedGroup is left unchanged here.
                if (error == 5377) {
                    showErrorToast(getResources().getString(R.string.NOT_USE_SERVICE));
                } else {
                    String errorMessage = getApplicationContext().getString(R.string.FAIL_GROUP_MEMBER_ADDING);
                    showErrorDialog(errorMessage);
                }
            }
        }
    };


    /**
     * Handles the select-all box, the invite button and the search clear button, telling them
     * apart by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.nm_friends_newgroup_invite_selectall:
                setSelectAll();
                break;
            case R.id.nm_friends_newgroup_addfriend_invite_button:
                    // At least one buddy must be selected; otherwise a notice dialog explains that
                    // no one was chosen.
                    if (1 <= choosenFriend) {
                        // Clearing the search fires onTextChanged, which calls setDefault, so the
                        // loop below scans the full list instead of only the filtered rows.
                        searchEditText.setText(null);
                        selected.clear();

                        for (int i = 0; i < addFriendsListAdapter.getCount(); i++) {
                            BuddyData addFriendsData = addFriendsListAdapter.getItem(i);
                            if(true == addFriendsData.isChecked() ) {
                                // Rows whose cn is null are skipped, so only entries with a cn
                                // reach selected.
                                if(addFriendsData.getCn() != null) {
                                    selected.add(addFriendsData);
                                }
                           }
                        }

                        // Both buffers join with commas and no trailing comma. For example,
                        // selected cns "c1" and "c2" named Ann and Bob give members "c1,c2" and a
                        // name of "Ann,Bob".
                        StringBuffer buffer = new StringBuffer();
                        StringBuffer groupNameBuffer = new StringBuffer();
                        boolean isFirst = true;
                        List<GroupJoinBuddy> joinBuddyList = new ArrayList<GroupJoinBuddy>();
                        List<String> buddyCnList = new ArrayList<String>();
                        for (BuddyData friend : selected) {
                            if (true == isFirst) {
                                isFirst = false;
                            } else {
                                buffer.append(",");
                                groupNameBuffer.append(",");
                            }
                            buffer.append(friend.getCn());
                            groupNameBuffer.append(friend.getName());

                            buddyCnList.add(friend.getCn());

                            GroupJoinBuddy buddy = new GroupJoinBuddy();
                            buddy.cn = friend.getCn();
                            buddy.delFlag = "N";
                            buddy.nickName = friend.getName();
                            buddy.profileImage = friend.getProfileImage();
                            joinBuddyList.add(buddy);
                        }

                        String members = buffer.toString();

                        // Outside a group, a fixed group is invited into. Otherwise a new group is
                        // created: with no name it is non-fixed and named after the members, and
                        // with a given name it is fixed. Inside a group, the buddies are always
                        // invited.
                        if (!isInGroup) {
                            if(fixedGroup.equals("Y")) {
                                inviteGroup(joinBuddyList, buddyCnList);
                            }  else {
                                if (this.groupName == null
                                        || this.groupName.length() == 0) {
                                    this.groupName = groupNameBuffer.toString();
                                    addNewGroup(joinBuddyList, members,false, this.groupName);
                                } else {
                                    addNewGroup(joinBuddyList, members,true, this.groupName);
                                }
                            }

                        } else {
                            inviteGroup(joinBuddyList, buddyCnList);
                        }

                    } else {
						showSelectErrorDialog();
                    }
                    break;
                // Emptying the text makes the TextWatcher restore the full list and hide this
                // button.
                case R.id.nm_listview_exit_button:
                    searchEditText.setText(null);
                    break;
        }
    }

    /**
     * Sets every adapter row, header rows included, to the select-all state. It then recounts the
     * selection from buddyList and tells the adapter to redraw its checkboxes.
     */
    public void setSelectAll() {
        boolean isChecked = this.selectAll.isChecked();

        for (int i = 0; i < addFriendsListAdapter.getCount(); i++) {

            BuddyData friendsData = addFriendsListAdapter.getItem(i);
            friendsData.setChecked(isChecked);
        }
        allChoosenFriends();
        addFriendsListAdapter.notifyDataSetChanged();
    }

    /**
     * Posted to the UI thread because the server callbacks call it; the title and body both come
     * from string resources.
     */
    private void showErrorDialog(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = getApplicationContext().getString(R.string.GROUP_MEMBER_ADDING_ERROR);
                String content = getApplicationContext().getString(R.string.FAIL_GROUP_MEMBER_ADDING);
                DialogUtility.showNoticeAlertDialog(NewGroupActivity_1_AddFriends.this,
                        getSupportFragmentManager(), title, content);
            }
        });
    }

    /**
     * Shown when the invite button is pressed with nothing selected.
     */
    private void showSelectErrorDialog() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String title = getApplicationContext().getString(R.string.GROUP_MEMBER_ADDING_ERROR);
                String content = getApplicationContext()
                        .getString(R.string.GROUP_MEMBER_ADDING_ERROR_NO_ONE);
                DialogUtility.showNoticeAlertDialog(NewGroupActivity_1_AddFriends.this,
                        getSupportFragmentManager(), title, content);
            }
        });

    }
    /**
     * Posted to the UI thread so the server callbacks can call it from any thread.
     */
    private void showErrorToast(final String errorMessage) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * After the normal back handling, logs a move back to the view type saved in onCreate when one
     * was recorded.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(lastViewType != 0) {
            MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(lastViewType));
        }
    }

}
