/*
 * Shows a profile screen for either one user or a fixed chat group, chosen by the isGroup flag
 * that onCreate parses from the launching intent. For a user it builds the buddy layout, reads the
 * phone number from the local DB, and asynchronously fetches the game play history to add one
 * thumbnail button per history entry that also appears in the app's game list. For a group it
 * builds the group layout, asks the server for the member entries and then for their profiles, and
 * fills a list that shows up to three members until the view-all button adds the rest. Button
 * clicks route through onClick to server calls; their callbacks update the local DB, post
 * notifications and switch button visibility on the UI thread. The fields cn, name, the image
 * URLs, isBlock and isFriend are shared state that every callback reads and that the block, add
 * and hide flows change.
 */
package com.zalvovan.ema.buddy;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.buddy.adapter.InfoListAdapter;
import com.zalvovan.ema.buddy.newgroup.AddNewChatGroupActivity;
import com.zalvovan.ema.chat.ShowImageActivity;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.BuddyData;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.data.model.GroupJoinBuddy;
import com.zalvovan.ema.data.model.GroupMember;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.util.system.NetworkStateChecker;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;
import com.zalvovan.ema.util.ui.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.Session;
import net.zalvovan.m.community.callback.OnAddBlockBuddyCallback;
import net.zalvovan.m.community.callback.OnAddBuddyCallback;
import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.community.callback.OnGetGamePlayHistoryListCallback;
import net.zalvovan.m.community.callback.OnGetGroupProfileListCallback;
import net.zalvovan.m.community.callback.OnGetProfileListCallback;
import net.zalvovan.m.community.callback.OnNotificationEventCallback;
import net.zalvovan.m.community.callback.OnRemoveBlockBuddyCallback;
import net.zalvovan.m.community.callback.OnRemoveBuddyCallback;
import net.zalvovan.m.community.callback.OnRemoveFixedGroupCallback;
import net.zalvovan.m.community.callback.OnRemoveGroupCallback;
import net.zalvovan.m.community.data.gamemaster.GamePlayHistory;
import net.zalvovan.m.community.data.gamemaster.GamePlayHistoryList;
import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.community.data.profile.ProfileList;
import net.zalvovan.m.community.data.talk.TalkGroupProfile;
import net.zalvovan.m.community.data.talk.TalkGroupProfileList;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

/**
 * 프렌드 또는 이미 추가된 그룹의 정보를 보여주는 액티비티
 */
public class InfoActivity extends AppCompatActivity implements View.OnClickListener {

    //멤버 리스트
    private ListView listview;

    //그룹의 멤버수
    private TextView memberNumber;

    /**
     * Bottom action buttons. The group layout assigns only sendMessageButton and
     * invitePeopleButton, so the friend-only fields here stay null on the group screen.
     */
    private LinearLayout callDialButton, sendMessageButton, invitePeopleButton, addFriendButton;
    private LinearLayout gameInfoLayout, playingGameLayout, unBlockLayout, notPlayingGameLayout,sendMessageLayout;
    private LinearLayout playingGame;

    /**
     * Wrappers for the hide and block buttons and for the blocked notice; friendViewSetting
     * assigns all three and the block, unblock and add callbacks toggle them.
     */
    private RelativeLayout hideButtonLayout,blockButtonLayout,blockFriendNotice;
    /**
     * One slot per play history entry, sized to the history length; an entry with no matching game
     * in the game list leaves its slot null.
     */
    private CircleImageView[] playingGameButton;

    /**
     * hideButton, blockButton, unblockButton and playingGameMoreButton come from the friend
     * layout; viewAllMembersButton and leaveGroupButton come from the group layout.
     */
    private Button hideButton, blockButton, unblockButton, viewAllMembersButton, playingGameMoreButton, leaveGroupButton;
    private TextView blockText;

    /**
     * Holds the rows actually shown: it starts empty, addMemberList adds at most the first three
     * members and viewAllMembers adds the rest.
     */
    private InfoListAdapter infoListAdapter;

    //파라미터 값
    private String cn;
    /**
     * Set only when cn is a buddy in the local DB; it forms the tel: URI used by the call button.
     */
    private String phone;
    /**
     * The empty default is replaced in onCreate by the name from the intent, which then serves as
     * toolbar title, dialog text and the chat name.
     */
    private String name = "";
    private String profileImage;
    private String thumbnailImage;
    private String statusMessage;

    //참여할 수 없는 그룹체팅 방인지 아닌지
    private boolean isInGroup = false;

    //블락이 되었는지 안되었는지
    private boolean isBlock;

    /**
     * Read from the "groupSeq" extra, defaulting to 0, only in group mode; invite, leave, group
     * chat and removeGroupcallback all use this value.
     */
    private long groupSeq;

    // 그룹인지 친구인지
    private boolean isGroup;

    /**
     * Starts from the intent and is flipped by addBuddyCallback and hideFriend;
     * afterRemoveBlockBuddy reads it to choose between the add button and the hide and call
     * buttons.
     */
    private boolean isFriend = false;

    // 폰번이 있는지 없는지
    private boolean isHasPhoneNumber = false;

    // 채팅에서 들어왔는지 플레이에서 들어왔는지 확인
    private boolean isChatRoom;

    /**
     * Full member list without the current user, filled once by addMemberList; viewAllMembers
     * reads it from index 3 onward.
     */
    private List<BuddyData> buddyList = new ArrayList<>();

    /**
     * Snapshot of EMALog.lastViewType taken at creation and logged again in onBackPressed.
     */
    private int lastViewType = 0;

    /**
     * One generic message shown for every failed server call on this screen.
     */
    private String errorMessage;


    /**
     * The intent is parsed first because isGroup picks the layout, and every view lookup must
     * follow the matching setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any request is started, so every callback finds the error text already
        // set.
        errorMessage = getString(R.string.NOT_USE_SERVICE);

        IntentManager.BuddyInfoIntentObj intentObj = IntentManager.parseBuddyInfoIntent(getIntent());
        isGroup = intentObj.getIsGroup();
        isBlock = intentObj.getIsBlock();
        cn = intentObj.getCn();
        name = intentObj.getName();
        profileImage = intentObj.getProfileImage();
        thumbnailImage = intentObj.getThumbnaiImage();
        statusMessage = intentObj.getStatusMessage();
        isFriend = intentObj.getIsFriend();
        isChatRoom = intentObj.getIsChatRoom();

        /** 친구를 눌럿을 때와 그룹 채팅리스트를 눌럿을 경우의 뷰세팅 **/
        if (true == isGroup) {
            // Must be read before groupViewSetting, which sends the member request with this
            // groupSeq.
            groupSeq = getIntent().getLongExtra("groupSeq", 0);
            groupViewSetting();
        } else {
            // The layout is set before the DB lookup because setCallDialButtonVisible needs
            // sendMessageLayout and callDialButton to be found already.
            friendViewSetting();
            // Only users stored locally as buddies carry a phone number; for anyone else the call
            // button keeps the state chosen by friendViewSetting.
            boolean isBuddy = DBHelper.getInstance(getApplicationContext()).isBuddy(cn);

            /** 현재 접속한 유저의 친구인경우에만 하단에 전화걸기 버튼 표시 **/
            if (true == isBuddy) {
                Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(cn);
                phone = buddyObj.getPhone();
                // A null or empty number leaves isHasPhoneNumber false, so afterAddBuddy and
                // afterRemoveBlockBuddy never show the call button for this user.
                if (phone != null && phone.length() > 0) {
                    /** 차단한 상태일시 전화번호 버튼은 활성화 시키지 않는다 **/
                    if (!isBlock) {
                        setCallDialButtonVisible();
                    }
                    isHasPhoneNumber = true;
                }
            }
            // The history arrives in a callback, so all view work inside is posted with
            // runOnUiThread; a non-zero errorCode leaves the game area as friendViewSetting set
            // it.
            Manager.getGamePlayHistoryList(cn, new OnGetGamePlayHistoryListCallback() {
                @Override
                public void onReceive(int errorCode, String cn, final GamePlayHistoryList gamePlayHistoryList) {
                    if (errorCode == 0) {
                        final int gamePlayHistoryListSize = gamePlayHistoryList.infos.size();
                        // The array length equals the history size, e.g. 4 entries give 4 slots,
                        // and slot i is filled only if entry i matches a known game.
                        playingGameButton = new CircleImageView[gamePlayHistoryListSize];
                        boolean isPlayingGame = false;
                        for (int i = 0; i < gamePlayHistoryListSize; i++) {
                            // Final copy of the index so the posted Runnable writes into the right
                            // slot after the loop has moved on.
                            final int number = i;
                            final String gameCode = gamePlayHistoryList.infos.get(i).gameCode;
                            // Linear scan of the game list for each history entry; with 3 entries
                            // and 20 games up to 60 comparisons run, and the break stops at the
                            // first match so each entry adds at most one button.
                            for (int j = 0; j < EmaDataManager.getInstance().getGameList().size(); j ++) {
                                final Game zalvovanGameData = EmaDataManager.getInstance().getGameList().get(j);
                                if (zalvovanGameData.getGameCode().equals(gameCode)) {
                                    isPlayingGame = true;
                                    final String thumbnailUrl = zalvovanGameData.getThumbnailUrl();
                                    // A 50dp square button with 5dp left and right margins,
                                    // converted to pixels for the current screen.
                                    final int dp = Utils.getDpToPixel(InfoActivity.this, 50);
                                    final int dpMargin = Utils.getDpToPixel(InfoActivity.this,5);
                                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp, dp);
                                    layoutParams.setMargins(dpMargin, 0, dpMargin, 0);
                                    // Posted because the callback thread may not be the UI thread;
                                    // the Runnable captures number, thumbnailUrl, gameCode and the
                                    // matched game as finals.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            playingGameButton[number] = new CircleImageView(getApplicationContext());
                                            playingGameButton[number].setLayoutParams(layoutParams);
                                            playingGameLayout.addView(playingGameButton[number]);
                                            Glide.loadImage(getApplicationContext(),thumbnailUrl, playingGameButton[number]);
                                            playingGameButton[number].setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    // Tapping a thumbnail opens that game through
                                                    // IntentManager with its code, its name from the
                                                    // game list and a Session constant.
                                                    Intent intent = IntentManager.makeGameIntent(
                                                            getApplicationContext(),
                                                            gameCode,
                                                            zalvovanGameData.getGameName(),
                                                            Session.getConstants("ema", "smart_phone_game_view"));
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                        // When no entry matched a known game, which includes an empty history, the
                        // not-playing placeholder replaces the game strip.
                        if (!isPlayingGame) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notPlayingGameLayout.setVisibility(View.VISIBLE);
                                    playingGame.setVisibility(View.GONE);
                                }
                            });
                        }
                        // The full history is stored in EmaDataManager, including entries that
                        // matched no game and got no button.
                        List<GamePlayHistory> gamePlayHistories = gamePlayHistoryList.infos;
                        EmaDataManager.getInstance().setGamePlayHistory(gamePlayHistories);
                    }
                }
            });
        }

        lastViewType = EMALog.lastViewType;
        // Defaults to 6 and becomes 21 when opened from a chat room; tapMove builds the open log
        // from this value.
        int viewType = 6;

        if(isChatRoom){
            viewType =21;
        }

        MobilePlatform.sendGameLog(getApplicationContext(),	EMALog.tapMove(viewType));
    }

    /*
     * @param   profiles    서버에서 받은 프로필 리스트를 멤버 리스트에 추가한다.
     */
    private void addMemberList(final ProfileList profiles) {
        // The whole body runs on the UI thread because it is reached from a network callback and
        // writes to the adapter, the list view and buddyList.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keyed by cn, so a duplicate profile replaces the earlier map entry while
                // buddyList would hold it twice.
                Map<String, GroupMember> joinBuddyList = new HashMap<>();
                final String myCn = Manager.getCn();
                for (Profile profile : profiles.infos) {
                    final String cn = profile.cn;

                    // 그룹에 나와 친구들만 있으므로 나 자신은 목록에서 제외한다
                    if (!myCn.equals(cn)) {
                        // Member rows always carry seq 0, and a tap on a row passes this value on
                        // as the "seq" extra.
                        final long seq = 0;

                        boolean isGroup = false;
                        String name = profile.nickname;
                        String statusMessage = profile.introduceText;
                        String profileImage = profile.profileImage;
                        String thumbNailImage = profile.profileThumbnailImage;

                        // The local DB supplies the official flag and phone name for each member,
                        // while the server profile supplies nickname, intro text and images.
                        Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(cn);
                        String isOfficial = buddyObj.getIsOfficial();

                        BuddyData buddy = new BuddyData(cn, seq, profileImage, thumbNailImage, isGroup, name, buddyObj.getPhoneName(), statusMessage, false, false, 0, isOfficial);
                        buddyList.add(buddy);
                        joinBuddyList.put(cn, new GroupMember(profile));
                    }
                }
                // Replaces the shared join list with this group's members, the current user
                // excluded.
                EmaDataManager.getInstance().setJoinBuddyList(joinBuddyList);

                /** 자신을 뺀 상태의 멤버 리스트이므로 표시되는 멤버 수에는 나(+1)가 포함되야된다  **/
                int size = buddyList.size();
                // With at most three members every row fits: the view-all button hides, the list
                // is sized to exactly size rows and the last row is flagged; with more, the layout
                // height stays and viewAllMembers flags the last row later.
                if (size <= 3) {
                    viewAllMembersButton.setVisibility(View.GONE);
                    int height = getListViewSize(size);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listview.getLayoutParams();
                    layoutParams.height = height;
                    listview.setLayoutParams(layoutParams);
                    int buddyListSize = buddyList.size();
                    // Guards the empty case where the current user is the only member: size 0
                    // gives a zero height and no row to flag.
                    if (buddyList.size() > 0) {
                        buddyList.get(buddyListSize - 1).setIsLastItem(true);
                    }
                }
                // Adds the first min(size, 3) rows; for 5 members indexes 0 to 2 are shown and 3
                // and 4 wait for viewAllMembers.
                for (int i = 0; i < size; i++) {
                    if (i < 3) {
                        infoListAdapter.add(buddyList.get(i));
                    }
                }
                // Adds one for the current user skipped above, so 4 other members display as 5.
                memberNumber.setText(getString(R.string.MEMBERS, size + 1));
            }
        });
    }

    /*
     * 그룹 클릭시 표시되는 뷰 세팅
     * 그룹 채팅리스트를 눌럿을시 보여지는 화면, 리스트뷰 연동, 멤버 리스트는 서버에서 받아옴
     */
    private void groupViewSetting() {

        // The group layout; every findViewById in this method depends on it being set first.
        setContentView(R.layout.nm_buddy_info_group);

        Toolbar toolbar = (Toolbar) findViewById(R.id.nm_buddy_info_group_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above.
        getSupportActionBar().setTitle(name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView imageViewProfile = (ImageView) findViewById(R.id.nm_friends_info_profile_profileimage);
        // Groups always show the fixed group image and hide the profile frame.
        imageViewProfile.setImageResource(R.drawable.nm_group_image);

        ImageView imageViewProfileFrame = (ImageView) findViewById(R.id.nm_friends_info_profile_frame);
        imageViewProfileFrame.setVisibility(View.GONE);

        TextView profileName = (TextView) findViewById(R.id.nm_friends_info_profile_name);
        profileName.setText(name);

        listview = (ListView) findViewById(R.id.nm_friends_info_group_listview);

        sendMessageButton = (LinearLayout) findViewById(R.id.nm_friends_info_group_sendmessage);
        sendMessageButton.setOnClickListener(this);

        invitePeopleButton = (LinearLayout) findViewById(R.id.nm_friends_info_group_invitepeopletogroup);
        invitePeopleButton.setOnClickListener(this);

        leaveGroupButton = (Button) findViewById(R.id.nm_friends_info_group_leavegroup);
        leaveGroupButton.setOnClickListener(this);

        // 모든 맴버 보기 버튼을 추가시킨다.
        viewAllMembersButton = (Button) findViewById(R.id.nm_show_all_members);
        viewAllMembersButton.setOnClickListener(this);

        List<BuddyData> friendDataList = new ArrayList<>();

        infoListAdapter = new InfoListAdapter(this, friendDataList);
        listview.setAdapter(infoListAdapter);
        // A tapped member opens another InfoActivity; its block and buddy flags come from the
        // local DB at tap time rather than from the row.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BuddyData friendsListData = infoListAdapter.getItem(position);
                Intent intent = new Intent(InfoActivity.this, InfoActivity.class);

                intent.putExtra("cn", friendsListData.getCn());
                intent.putExtra("seq", friendsListData.getSeq());
                intent.putExtra("name", friendsListData.getName());
                intent.putExtra("profileImage", friendsListData.getProfileImage());
                intent.putExtra("thumbnailImage", friendsListData.getThumbnailImage());
                // Member rows are built with isGroup false, so the new screen takes the friend
                // branch of onCreate.
                intent.putExtra("isGroup", friendsListData.getIsGroup());
                boolean isBlockBuddy = DBHelper.getInstance(getApplicationContext()).isBlockBuddy(friendsListData.getCn());
                intent.putExtra("isBlock", isBlockBuddy);
                intent.putExtra("statusMessage", friendsListData.getStatusMessage());

                boolean isBuddy = DBHelper.getInstance(getApplicationContext()).isBuddy(friendsListData.getCn());
                intent.putExtra("isFriend", isBuddy);
                startActivity(intent);
            }
        });

        // Found before the member request is sent because addMemberList writes the member count
        // here.
        memberNumber = (TextView) findViewById(R.id.nm_friends_info_members_data);

        // 해당 그룹내 멤버 리스트를 가져온다.
        Manager.getGroupProfiles(groupSeq, getGroupProfileListCallback);
    }

    /*
     * 친구 클릭시 표시되는 뷰 세팅
     * 친구를 눌럿을시 보여지는 화면, 초상화, 메세지, 상태메세지, 하단 전화번호 - 친구인 사람만, 차단여부에 따른 버튼 표시
     */
    private void friendViewSetting() {

        // The friend layout; the block, add, hide and unblock callbacks later toggle the views
        // looked up here.
        setContentView(R.layout.nm_buddy_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.nm_buddy_info_buddy_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView profileName = (TextView) findViewById(R.id.nm_friends_info_profile_name);
        profileName.setText(name);

        TextView profileDescription = (TextView) findViewById(R.id.nm_friends_info_profile_statusmessage);
        profileDescription.setText(statusMessage);

        blockFriendNotice =(RelativeLayout) findViewById(R.id.nm_blocked_friend_notice);

        sendMessageLayout = (LinearLayout) findViewById(R.id.nm_friends_info_sendmessage_layout);

        sendMessageButton = (LinearLayout) findViewById(R.id.nm_friends_info_sendmessage);
        sendMessageButton.setOnClickListener(this);

        callDialButton = (LinearLayout) findViewById(R.id.nm_friends_info_dialing);
        callDialButton.setOnClickListener(this);

        gameInfoLayout = (LinearLayout) findViewById(R.id.nm_friends_info_game_layout);

        addFriendButton = (LinearLayout) findViewById(R.id.nm_friends_info_addfriend);
        playingGameLayout = (LinearLayout) findViewById(R.id.nm_friends_info_playinggame_layout);
        notPlayingGameLayout = (LinearLayout) findViewById(R.id.nm_friends_not_playinggame);
        playingGame = (LinearLayout)  findViewById(R.id.nm_friends_info_playinggame);

        blockText = (TextView) findViewById(R.id.nm_block_notice_text);
        // The notice text includes the name and becomes visible only in the blocked state.
        blockText.setText(getString(R.string.BLOCKED_FRIEND, name));

        addFriendButton.setOnClickListener(this);

        blockButtonLayout = (RelativeLayout) findViewById(R.id.nm_friends_info_block_layout);
        blockButton = (Button) findViewById(R.id.nm_friends_info_block);
        blockButton.setOnClickListener(this);

        hideButtonLayout = (RelativeLayout) findViewById(R.id.nm_friends_info_hide_layout);
        hideButton = (Button) findViewById(R.id.nm_friends_info_hide);
        hideButton.setOnClickListener(this);

        unBlockLayout = (LinearLayout) findViewById(R.id.nm_friends_info_unblock_layout);
        unblockButton = (Button) findViewById(R.id.nm_friends_info_unblock);
        unblockButton.setOnClickListener(this);

        // BuddyInfo에 들어왔을때 표시될것을 정한다.
        // 친구가 아닌 경우
        if (!isFriend) {
            // For a non-friend: no hide or call button, but message and add buttons are offered.
            hideButtonLayout.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.VISIBLE);
            callDialButton.setVisibility(View.GONE);
            addFriendButton.setVisibility(View.VISIBLE);
        }

        //차단된 펜이였을 경우 버튼을 변경하고 블락 상태이므로 전화번호와 게임목록은 보여주지 않는다.
        if (true == isBlock) {
            // Runs after the non-friend branch, so the blocked state overrides it and leaves only
            // the unblock button and the notice.
            gameInfoLayout.setVisibility(View.GONE);
            callDialButton.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.GONE);
            addFriendButton.setVisibility(View.GONE);
            unBlockLayout.setVisibility(View.VISIBLE);
            blockFriendNotice.setVisibility(View.VISIBLE);
            blockButtonLayout.setVisibility(View.GONE);
            hideButtonLayout.setVisibility(View.GONE);
        }

        // The message row container is always shown here; in the blocked state only the message
        // button inside it is hidden.
        sendMessageLayout.setVisibility(View.VISIBLE);

        final CircleImageView imageViewProfile = (CircleImageView) findViewById(R.id.nm_friends_info_profile_profileimage);
        // The thumbnail is loaded only when non-empty, and a tap opens profileImage, not the
        // thumbnail, in ShowImageActivity; otherwise a placeholder with no click handler is shown.
        if (thumbnailImage != null && thumbnailImage.length() > 0) {
            Glide.loadImage(getApplicationContext(),thumbnailImage, imageViewProfile);
            imageViewProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class);
                    intent.putExtra("url", profileImage);
                    startActivity(intent);
                }
            });
        } else {
            imageViewProfile.setImageResource(R.drawable.nm_add_friend);
        }

        playingGameMoreButton = (Button) findViewById(R.id.nm_friends_info_playinggame_more);
        playingGameMoreButton.setOnClickListener(this);

        // 네트워크 연결에 따른 화면 재설정
        if (!NetworkStateChecker.isOnline(getApplicationContext())) {
            // When offline at creation, the placeholder replaces the game strip at once.
            notPlayingGameLayout.setVisibility(View.VISIBLE);
            playingGame.setVisibility(View.GONE);
        }
    }

    /**
     * @param item
     * @return
     * @desc 액션바의 홈 버튼 처리
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button finishes directly, so the back log sent by onBackPressed is not
        // sent on this path.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Callers check isBlock or isHasPhoneNumber before calling, since this shows the call button
     * without checks of its own.
     */
    private void setCallDialButtonVisible() {
        sendMessageLayout.setVisibility(View.VISIBLE);
        callDialButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Logged after super.onBackPressed with the view type saved when the screen opened.
        MobilePlatform.sendGameLog(getApplicationContext(),	EMALog.tapMove(lastViewType));
    }

    @Override
    public void onClick(View v) {
        // One listener serves both layouts; ids whose views the current layout lacks never reach
        // this switch.
        switch (v.getId()) {
            case R.id.nm_friends_info_sendmessage: {
                sendMessage();
                break;
            }
            case R.id.nm_friends_info_dialing: {
                // ACTION_CALL places the call directly rather than opening the dialer, which on
                // Android needs the CALL_PHONE permission.
                Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(dialIntent);

                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.callToBuddy(1));
                break;
            }
            case R.id.nm_friends_info_addfriend: {
                addFriend();
                break;
            }
            // Unblock and block both go to blockFriend, which picks its dialog from isBlock.
            case R.id.nm_friends_info_unblock: {
                blockFriend();
                break;
            }
            case R.id.nm_friends_info_playinggame_more: {
                // The game list screen receives only the user's cn and name.
                Intent intent = new Intent(this, PlayingGameActivity.class);

                intent.putExtra("cn", cn);

                intent.putExtra("name", name);
                startActivity(intent);
                break;
            }
            case R.id.nm_friends_info_block: {
                blockFriend();
                break;
            }
            case R.id.nm_friends_info_hide: {
                hideFriend();
                break;
            }
            case R.id.nm_friends_info_group_sendmessage: {// 채팅화면으로 넘어가기
                sendMessage();
                break;
            }
            case R.id.nm_friends_info_group_invitepeopletogroup: {
                invitePeopleToGroup();
                break;
            }
            case R.id.nm_show_all_members: {
                viewAllMembers();
                break;
            }
            case R.id.nm_friends_info_group_leavegroup: {
                leaveGroup();
                break;
            }
            default: {
                break;
            }
        }
    }

    //서버에서 받은 그룹 멤버의 cn 리스트로 프로필 리스트를 요청한다.
    private OnGetGroupProfileListCallback getGroupProfileListCallback = new OnGetGroupProfileListCallback() {
        // First of two steps: it collects the cns of entries whose delFlag is "N" and asks for
        // their profiles, which arrive in getProfileListByCnListCallback; a non-zero errorCode
        // shows nothing and an empty entry list shows the generic error.
        @Override
        public void onReceive(int errorCode, TalkGroupProfileList profiles) {
            if (errorCode == 0) {
                final int size = profiles.infos.size();
                if (size > 0) {
                    List<String> cnList = new ArrayList<>();
                    for (TalkGroupProfile profile : profiles.infos) {
                        if (profile.delFlag.equals("N")) {
                            String cn = profile.cn;
                            cnList.add(cn);
                        }
                    }
                    // Sent even when every entry was flagged deleted, in which case the cn list is
                    // empty.
                    Manager.getProfileListByCNList(cnList, getProfileListByCnListCallback);
                } else {
                    Utils.showErrorToast(InfoActivity.this, errorMessage);
                }
            }
        }
    };


    /**
     * Second step: profiles on success go to addMemberList, otherwise the generic error toast is
     * shown.
     */
    private OnGetProfileListCallback getProfileListByCnListCallback = new OnGetProfileListCallback() {
        @Override
        public void onReceive(int errorCode, ProfileList profiles) {
            if (errorCode == 0) {
                addMemberList(profiles);
            } else {
                Utils.showErrorToast(InfoActivity.this, errorMessage);
            }
        }
    };

    //메버 갯수에 맞춰서 리스트뷰 사이즈 조절
    private int getListViewSize(int rowNumber) {
        // Returns a pixel height for rowNumber rows of 60dp each.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int dpi = metrics.densityDpi;
        // Float division keeps fractions before the cast truncates: at 240 dpi a row is 60 * 1.5 =
        // 90 px, at 480 dpi 180 px, so 3 rows give 540 px.
        int itemHeight = (int) (60 * (dpi / 160f)); //60dp 인데 기기 해상도가 다를 경우 dp를 px로 바꿔주는 수식
        return itemHeight * rowNumber;
    }

    //모든맴버 보기 버튼을 눌렀을때
    private void viewAllMembers() {

        // Starts at 3 to skip the rows addMemberList already added, and flags the final member
        // before adding it so the adapter draws it as last.
        for (int i = 3; i < buddyList.size(); i++) {
            if (i == buddyList.size() - 1) {
                buddyList.get(i).setIsLastItem(true);
            }
            infoListAdapter.add(buddyList.get(i));
        }
        viewAllMembersButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listview.getLayoutParams();
        // The extra 10 is in pixels, not dp; 5 members at 320 dpi give 5 * 120 + 10 = 610 px.
        int i = 10;
        int height = getListViewSize(buddyList.size()) + i; //아랫부분 여백으로 10을 더 더함
        layoutParams.height = height;
        listview.setLayoutParams(layoutParams);
    }

    /***
     * 차단 해제후 실행될 메서드, 버튼을 보여주고 안보여주고 하는 일 그리고 로컬 DB의 친구 정보를 차단 해제 상태로 저장한다.
     */
    private void afterRemoveBlockBuddy() {
        // All work, including the DB write, runs on the UI thread; isBlock is reset first so the
        // next block click takes the block branch of blockFriend.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InfoActivity.this.isBlock = false;
                gameInfoLayout.setVisibility(View.VISIBLE);
                sendMessageLayout.setVisibility(View.VISIBLE);
                unBlockLayout.setVisibility(View.GONE);
                blockFriendNotice.setVisibility(View.GONE);
                blockButtonLayout.setVisibility(View.VISIBLE);
                sendMessageButton.setVisibility(View.VISIBLE);
                // A friend gets the hide button and, only when a number is known, the call button;
                // a non-friend gets the add button back.
                if (isFriend) {
                    addFriendButton.setVisibility(View.GONE);
                    if(true==isHasPhoneNumber){
                        setCallDialButtonVisible();
                    }
                    hideButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    addFriendButton.setVisibility(View.VISIBLE);
                }
                // Rewrites the local record as unblocked and not deleted while keeping the current
                // friend flag; cn is uppercased with the default locale as in the other writes
                // here.
                Buddy buddyObj = new Buddy();
                buddyObj.setCn(cn.toUpperCase(Locale.getDefault()));
                buddyObj.setProfileImageUrl(profileImage);
                buddyObj.setThumbnailImageUrl(thumbnailImage);
                buddyObj.setIntroduce(statusMessage);
                buddyObj.setIsFriend(isFriend ? "Y" : "N");
                buddyObj.setIsDeletion("N");
                buddyObj.setIsBlock("N");
                buddyObj.setNickName(name);
                buddyObj.setItemKind(4);
                DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
                // Posts code 41 with the record, the same code addBuddyCallback posts after
                // adding.
                NotificationCenter.getInstance().postNotificationName(41, buddyObj);
            }
        });
    }

    /*
     * 친구 삭제후에 실행될 메서드, 친구추가버튼을 보이고 전화걸기와 숨기기 버튼을 감춘다
     */
    private void afterDeleteFriend() {
        // After hiding, messaging stays available while call and hide give way to the add button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendMessageLayout.setVisibility(View.VISIBLE);
                callDialButton.setVisibility(View.GONE);
                addFriendButton.setVisibility(View.VISIBLE);
                hideButtonLayout.setVisibility(View.GONE);
            }
        });
    }

    /*
     * 친구 추가 후에 실행될 메서드, 버튼을 친구 상태로 바꾸고 완료 다이얼로그를 띄운다
     */
    private void afterAddBuddy() {
        // Switches to the friend state, showing the call button only when a number is known, then
        // shows a completion dialog with the name.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addFriendButton.setVisibility(View.GONE);
                if (true == isHasPhoneNumber) {
                    setCallDialButtonVisible();
                }
                hideButtonLayout.setVisibility(View.VISIBLE);
                sendMessageLayout.setVisibility(View.VISIBLE);

                // The only button just dismisses; the screen state is already updated above.
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                final String title = InfoActivity.this.getApplicationContext().getString(R.string.FRIENDS_ADD_COMPLETE);
                final String content = InfoActivity.this.getApplicationContext().getString(R.string.ADDED_NIM_TO_LIST, name);
                DialogUtility.showOneButtonAlertDialog(InfoActivity.this, InfoActivity.this.getSupportFragmentManager(),
                        title, content, listener);
            }
        });
    }

    /*
      차단 추가후에 실행될 메서드, 차단 상태로 화면을 바꾸고 해당 유저와의 채팅방을 삭제한다
     */
    private void afterAddBlockBuddy() {
        // The view switch is posted, and the room lookup below starts without waiting for it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                isBlock = true;
                sendMessageLayout.setVisibility(View.GONE);
                addFriendButton.setVisibility(View.GONE);
                callDialButton.setVisibility(View.GONE);
                blockFriendNotice.setVisibility(View.VISIBLE);
                gameInfoLayout.setVisibility(View.GONE);
                addFriendButton.setVisibility(View.GONE);
                sendMessageButton.setVisibility(View.GONE);
                unBlockLayout.setVisibility(View.VISIBLE);
                hideButtonLayout.setVisibility(View.GONE);
                blockButtonLayout.setVisibility(View.GONE);
            }
        });
        // Looks up the one-to-one room with this user; on code 0, data must be a decimal number,
        // and a room seq of 0 skips removal.
        Network.getGroupSeqByUserKey(cn, new Network.NetworkListener() {
            @Override
            public void onReceived(int code, String data) {
                if (code == 0) {
                    final long groupSeq = Long.parseLong(data);

                    if (groupSeq != 0) {
                        final OnRemoveGroupCallback onRemoveGroupCallback = new OnRemoveGroupCallback() {
                            @Override
                            public void onReceive(int errorCode, boolean result) {
                                if (errorCode == 0) {
                                    // The leave notification uses an empty callback, so its result
                                    // is ignored.
                                    Manager.goOutNotificationEvent(groupSeq, new OnNotificationEventCallback() {
                                        @Override
                                        public void onReceive(int errorCode) {
                                        }
                                    });
                                    // Room data and messages are deleted from both the local DB
                                    // and the in-memory manager.
                                    DBHelper.getInstance(getApplicationContext()).deleteChatData(groupSeq);
                                    DBHelper.getInstance(getApplicationContext()).deleteMessage(groupSeq);
                                    EmaDataManager.getInstance().deleteMessage(groupSeq);
                                    // The screen closes here only when it was opened from a chat
                                    // room.
                                    if (isChatRoom) {
                                        finish();
                                    }
                                }
                            }
                        };
                        Manager.removeGroup(groupSeq, onRemoveGroupCallback);
                    }
                }
            }
        });
    }

    /*
     * 채팅방으로 넘어가는 것을 구현합니다.
     */
    private void openChatActivity(final long groupSeq) {
        // With isInGroup set, result 3 is returned and the screen closes; otherwise a one-to-one
        // chat opens with "N" and this screen finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isInGroup) {
                    setResult(3);
                    finish();
                } else {
                    Intent intent = IntentManager.makeChatIntentFromBuddy(getApplicationContext(), groupSeq, name, "N");
                    // CLEAR_TOP makes an existing chat activity in the task come to the front,
                    // closing the activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /*
      상대 친구를 숨기는 것을 의미합니다.
     */
    private void hideFriend() {
        // Asks for confirmation first; the server call runs only if the dialog reports button
        // index 0.
        final String title = getString(R.string.ASK_CONTINUE);
        final String content = getString(R.string.DELETE_FRIEND_DESCRIPTION);

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Manager.removeBuddy(cn, new OnRemoveBuddyCallback() {
                        @Override
                        public void onReceive(int errorCode, boolean flag) {
                            if (errorCode == 0) {
                                // Hiding keeps a local row marked as deleted rather than removing
                                // it. isFriend is cleared, so a later unblock offers adding.
                                Buddy buddyObj = new Buddy();
                                buddyObj.setCn(cn.toUpperCase(Locale.getDefault()));
                                buddyObj.setProfileImageUrl(profileImage);
                                buddyObj.setThumbnailImageUrl(thumbnailImage);
                                buddyObj.setIntroduce(statusMessage);
                                buddyObj.setIsDeletion("Y");
                                buddyObj.setNickName(name);
                                buddyObj.setItemKind(4);
                                DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
                                // Posts code 42, the same code the block callback posts.
                                NotificationCenter.getInstance().postNotificationName(42, buddyObj);
                                // Cleared before afterDeleteFriend so a later unblock offers
                                // adding again.
                                isFriend = false;
                                afterDeleteFriend();

                                MobilePlatform.sendGameLog(getApplicationContext(),	EMALog.hideBuddy(1));
                            } else {
                                Utils.showErrorToast(InfoActivity.this, errorMessage);
                            }
                        }
                    });
                }
            }
        };
        DialogUtility.showConfirmAlertDialog(this, getSupportFragmentManager(), title, content, listener);
    }

    /*
     친구추가를 의미합니다.
    */
    private void addFriend() {
        // A one-element list; the result is handled in addBuddyCallback.
        List<String> cnList = new ArrayList<>();
        cnList.add(cn);
        Manager.addBuddy(cnList, addBuddyCallback);
    }

    /*
      해당 친구에 대해서 블럭/블럭해제를 수행합니다.
     */
    private void blockFriend() {
        // Both branches share the title; isBlock decides whether an unblock or a block is
        // confirmed.
        final String title = getString(R.string.ASK_CONTINUE);
        if(true == isBlock ){
            final String content = getString(R.string.UNBLOCK_FRIEND, name);
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        // The outcome arrives in removeBlockBuddyCallback.
                        Manager.removeBlockBuddy(cn, removeBlockBuddyCallback);
                    }
                }
            };
            DialogUtility.showConfirmAlertDialog(this, getSupportFragmentManager(), title, content, listener);
        } else {
            final String content = getString(R.string.BLOCK_DESCRIPTION);
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        List<String> bloackBuddyList = new ArrayList<>();
                        bloackBuddyList.add(cn);
                        // The outcome arrives in addBlockBuddyCallback.
                        Manager.addBlockBuddy(bloackBuddyList, addBlockBuddyCallback);
                    }
                }
            };
            DialogUtility.showConfirmAlertDialog(this, getSupportFragmentManager(), title, content, listener);
        }
    }
    /*
     그룹 멤버 추가를 의미합니다.
     */
    private void invitePeopleToGroup() {
        // Opens the member picker for this fixed group with its name, seq and a fixedGroup flag of
        // "Y".
        Intent intent = new Intent(getApplicationContext(), AddNewChatGroupActivity.class);
        intent.putExtra("groupName", name);
        intent.putExtra("groupSeq", groupSeq);
        intent.putExtra("fixedGroup", "Y");
        startActivity(intent);
    }

    // 결과 코드가 4이면 같은 결과를 전달하고 액티비티를 종료한다
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 4) {
            setResult(4);
            finish();
        }
    }

    /*
      해당 fixedGroup을 탈퇴하는 것을 의미합니다.
     */
    private void leaveGroup() {
        final String title = getString(R.string.ASK_CONTINUE);
        final String content = getString(R.string.QUIT_GROUP_DESCRIPTION);
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Button index 0 leaves the group through removeGroupcallback; any other
                    // button only dismisses.
                    Manager.removeFixedGroup(groupSeq, removeGroupcallback);
                } else {
                    dialog.dismiss();
                }
            }
        };
        DialogUtility.showConfirmAlertDialog(this, getSupportFragmentManager(), title, content, listener);
    }

    /*
     * 해당 유저와 1:1 채팅 또는 그룹 채팅을 수행하는 것을 의미합니다.
     */
    private void sendMessage() {
        // open Buddy chat
        if (!isGroup) {

            GroupJoinBuddy buddy = new GroupJoinBuddy();
            buddy.cn = cn;
            buddy.nickName = name;
            buddy.profileImage = "";
            buddy.delFlag = "N";
            // For a user, the server adds or returns the one-to-one group with "N", and
            // addgroupCallback opens the chat with the returned seq.
            Manager.addGroup(cn, "N", name, addgroupCallback);
        } else {
            // open Fixed Group chat
            if (isInGroup) {
                finish();
            } else {
                // For a group, the chat opens directly with the known groupSeq and "Y", and this
                // screen finishes.
                Intent intent = IntentManager.makeChatIntentFromBuddy(getApplicationContext(), groupSeq, name, "Y");
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Unblocking counts as done only when errorCode is 0 and flag is true; either failure shows
     * the generic error.
     */
    private OnRemoveBlockBuddyCallback removeBlockBuddyCallback = new OnRemoveBlockBuddyCallback() {
        @Override
        public void onReceive(int errorCode, boolean flag) {
            if (errorCode == 0) {
                if (true == flag) {
                    afterRemoveBlockBuddy();
                    MobilePlatform.sendGameLog(getApplicationContext(),	EMALog.removeBlockBuddy(1));
                } else {
                    Utils.showErrorToast(InfoActivity.this, errorMessage);
                }
            } else {
                Utils.showErrorToast(InfoActivity.this, errorMessage);
            }
        }
    };

    /**
     * On success, writes a friend record that is unblocked and not deleted, posts code 41 and sets
     * isFriend before afterAddBuddy updates the views.
     */
    private OnAddBuddyCallback addBuddyCallback = new OnAddBuddyCallback() {

        @Override
        public void onReceive(int errorCode, long buddySeq) {
            if (errorCode == 0) {
                Buddy buddyObj = new Buddy();
                buddyObj.setCn(cn.toUpperCase(Locale.getDefault()));
                buddyObj.setProfileImageUrl(profileImage);
                buddyObj.setThumbnailImageUrl(thumbnailImage);
                buddyObj.setIntroduce(statusMessage);
                buddyObj.setIsFriend("Y");
                buddyObj.setIsDeletion("N");
                buddyObj.setIsBlock("N");
                buddyObj.setNickName(name);
                buddyObj.setItemKind(4);
                DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
                NotificationCenter.getInstance().postNotificationName(41, buddyObj);
                isFriend = true;
                afterAddBuddy();
                MobilePlatform.sendGameLog(getApplicationContext(),	EMALog.addBuddy(1));
            } else {
                Utils.showErrorToast(InfoActivity.this, errorMessage);
            }
        }

    };

    /**
     * On success, writes a blocked, non-official record without setting the friend flag, so
     * afterRemoveBlockBuddy later relies on the current isFriend.
     */
    private OnAddBlockBuddyCallback addBlockBuddyCallback = new OnAddBlockBuddyCallback() {
        @Override
        public void onReceive(int errorCode, long seq) {
            if (errorCode == 0) {

                Buddy buddyObj = new Buddy();
                buddyObj.setCn(cn.toUpperCase(Locale.getDefault()));
                buddyObj.setProfileImageUrl(profileImage);
                buddyObj.setThumbnailImageUrl(thumbnailImage);
                buddyObj.setIntroduce(statusMessage);
                buddyObj.setIsDeletion("N");
                buddyObj.setIsBlock("Y");
                buddyObj.setNickName(name);
                buddyObj.setIsOfficial("N");
                buddyObj.setItemKind(4);
                /**
                 * buddy list 수정
                 */
                NotificationCenter.getInstance().postNotificationName(42, buddyObj);
                DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
                MobilePlatform.sendGameLog(getApplicationContext(),	EMALog.blockBuddy(1));
                afterAddBlockBuddy();

            } else {
                Utils.showErrorToast(InfoActivity.this, errorMessage);
            }
        }

    };

    /**
     * Success opens the chat; the description "TALK_GROUP_BLOCK_BUDDY" gets its own message, and
     * the null check comes before equals.
     */
    private OnAddGroupCallback addgroupCallback = new OnAddGroupCallback() {

        @Override
        public void onReceive(int errorCode, long groupSeq, String description) {
            if (errorCode == 0) {
                openChatActivity(groupSeq);
            } else if (description != null && description.equals("TALK_GROUP_BLOCK_BUDDY")) {
                Utils.showErrorToast(InfoActivity.this,	getString(R.string.YOU_HAVE_BEEN_BLOCKED));
            } else {
                Utils.showErrorToast(InfoActivity.this, errorMessage);
            }
        }

    };

    /**
     * On success with a true result, deletes chat data, the fixed group and messages for groupSeq,
     * then calls onBackPressed on the UI thread so the back log is sent too.
     */
    private OnRemoveFixedGroupCallback removeGroupcallback = new OnRemoveFixedGroupCallback() {

        @Override
        public void onReceive(int errorCode, boolean result) {
            if (errorCode == 0) {
                if (result) {

                    DBHelper.getInstance(getApplicationContext()).deleteChatData(groupSeq);
                    DBHelper.getInstance(getApplicationContext()).deleteFixedGroups(groupSeq);
                    DBHelper.getInstance(getApplicationContext()).deleteMessage(groupSeq);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    });
                } else {
                    Utils.showErrorToast(InfoActivity.this, errorMessage);
                }
            } else {
                Utils.showErrorToast(InfoActivity.this, errorMessage);
            }
        }
    };
}
