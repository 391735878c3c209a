/*
 * Shows one employee's profile from values that IntentManager parses out of the launching intent,
 * and lets the user message, call, add, hide, block or unblock that person and save their numbers
 * to the device contacts. onCreate copies the intent into fields and calls open(). open() calls
 * friendViewSetting() to bind the views and choose which controls are visible, reads a phone
 * number from the local buddy table, and requests game play history to fill a row of game icons.
 * Clicks go through onClick to confirmation dialogs and Manager requests. Their callbacks write
 * the local DB, post NotificationCenter events and switch view visibility through the after*
 * methods on the UI thread. The flags isFriend, isBlock, isHasPhoneNumber and isSameUser are the
 * shared state that all of these methods read when deciding what to show.
 */
package com.zalvovan.ema.buddy;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.chat.ChatActivity;
import com.zalvovan.ema.chat.ShowImageActivity;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.data.model.GroupJoinBuddy;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.util.system.NetworkStateChecker;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;
import com.zalvovan.ema.util.ui.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zalvovan.m.Session;
import net.zalvovan.m.community.callback.OnAddBlockBuddyCallback;
import net.zalvovan.m.community.callback.OnAddBuddyCallback;
import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.community.callback.OnGetGamePlayHistoryListCallback;
import net.zalvovan.m.community.callback.OnNotificationEventCallback;
import net.zalvovan.m.community.callback.OnRemoveBlockBuddyCallback;
import net.zalvovan.m.community.callback.OnRemoveBuddyCallback;
import net.zalvovan.m.community.callback.OnRemoveGroupCallback;
import net.zalvovan.m.community.data.gamemaster.GamePlayHistory;
import net.zalvovan.m.community.data.gamemaster.GamePlayHistoryList;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

/**
 * 동료정보
 */
public class EmployeeInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Playing net marble games button group.
     */
    private CircleImageView[] playingGameButton;
    /**
     * The Employee info intent obj.
     */
    IntentManager.EmployeeInfoIntentObj employeeInfoIntentObj;
    private boolean isChanged = false;
    private boolean isSameUser = false;
    /**
     * Set in open() when the local buddy record has a non-empty phone number. afterAddBuddy and
     * afterRemoveBlockBuddy read it later to decide whether the dial button may appear.
     */
    private boolean isHasPhoneNumber = false;
    /**
     * Set when the save-contact button is tapped. onResume, which runs when the user comes back
     * from the contacts editor, then rechecks the device contacts once and clears this flag again.
     */
    private boolean isCalledSaveContacts = false;
    /**
     * Starts from the intent value in friendViewSetting. The add callback sets it to true and the
     * hide callback sets it to false, and every visibility method reads it.
     */
    private boolean isFriend;
    /**
     * Copied from the intent in onCreate. blockFriend uses it to choose between the block and
     * unblock dialogs, and afterAddBlockBuddy and afterRemoveBlockBuddy flip it.
     */
    private boolean isBlock;
    /**
     * Holds the department name from the intent. It is shown as the status line only when
     * checkCompanyName passes, and it is stored as the introduce text of every Buddy this screen
     * writes.
     */
    private String statusMessage;
    private String companyName;
    private String officePhoneNumber;
    private String cellPhoneNumber;
    private String email;
    /**
     * Phone number from the local buddy record, used by the dial button. It stays null when cn is
     * not a stored buddy.
     */
    private String phone;
    private String cn;
    /**
     * Starts as an empty string, but onCreate overwrites it with the intent value before any view
     * or request uses it.
     */
    private String name = "";
    private String profileImage;
    private String thumbnailImage;
    /**
     * Generic error text loaded in onCreate. Every failing server callback shows it unless a more
     * specific case applies.
     */
    private String errorMessage;
    private LinearLayout notActivatedTextLayout;
    private LinearLayout playingGame;
    private LinearLayout playingGameLayout;
    private LinearLayout callDialButton;
    private LinearLayout notPlayingGameLayout;
    private LinearLayout sendMessageLayout;
    private LinearLayout sendMessageButton;
    private LinearLayout gameInfoLayout;
    private LinearLayout addFriendButton;
    private LinearLayout unBlockLayout;
    private RelativeLayout hideButtonLayout;
    private RelativeLayout blockButtonLayout;
    private RelativeLayout blockFriendNotice;
    private TextView deptDescText;
    private TextView emailText;
    private Button callCellPhoneButton;
    private Button callOfficePhoneButton;
    private TextView saveContactsButton;
    /**
     * Copied from EMALog.lastViewType in onCreate before this screen sends its own tapMove log, so
     * that onBackPressed can log the move back to that earlier view type.
     */
    private int lastViewType = 0;

    private View lastDivider;

    private Button playingGameMoreButton;
    private Button blockButton;
    private Button hideButton;
    private Button unblockButton;
    private TextView blockText;
    private Button backPress;

    /**
     * Handles the result of removeBlockBuddy, which is sent from the unblock dialog. It needs
     * errorCode 0 and isSuccess true together before it restores the unblocked layout and sends
     * the log. Any other combination only shows the generic error.
     */
    private OnRemoveBlockBuddyCallback removeBlockBuddyCallback = new OnRemoveBlockBuddyCallback() {
        @Override
        public void onReceive(int errorCode, boolean isSuccess) {
            if (errorCode == 0) {
                if (true == isSuccess) {
                    isChanged = true;
                    afterRemoveBlockBuddy();
                    MobilePlatform.sendGameLog(EmployeeInfoActivity.this.getApplicationContext(), EMALog.removeBlockBuddy(1));
                } else {
                    showErrorToast(errorMessage);
                }
            } else {
                showErrorToast(errorMessage);
            }
        }
    };
    /**
     * Handles the result of addBuddy. On errorCode 0 it builds a Buddy marked as friend, not
     * deleted and not blocked, posts it as notification 41 and stores it locally. It sets isFriend
     * before calling afterAddBuddy, whose posted view update reads that flag.
     */
    private OnAddBuddyCallback addBuddyCallback = new OnAddBuddyCallback() {
        @Override
        public void onReceive(int errorCode, long buddySeq) {
            if (errorCode == 0) {
                isChanged = true;
                Buddy buddyObj = new Buddy();
                // Every Buddy built in this class upper-cases cn with the default locale before it
                // is stored or posted.
                buddyObj.setCn(cn.toUpperCase(Locale.getDefault()));
                buddyObj.setProfileImageUrl(profileImage);
                buddyObj.setThumbnailImageUrl(thumbnailImage);
                buddyObj.setIntroduce(statusMessage);
                buddyObj.setIsFriend("Y");
                buddyObj.setIsDeletion("N");
                buddyObj.setIsBlock("N");
                buddyObj.setNickName(name);
                buddyObj.setItemKind(4);


                // The notification goes out before the DB write, and listeners receive the same
                // Buddy object that is then stored.
                NotificationCenter.getInstance().postNotificationName(41, buddyObj);
                DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
                isFriend = true;
                afterAddBuddy();
                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.addBuddy(1));
            } else {
                showErrorToast(errorMessage);
            }
        }
    };
    /**
     * Handles the result of addBlockBuddy. On success it stores a Buddy with block set to Y and
     * official set to N and posts notification 42. afterAddBlockBuddy then switches the view and
     * also looks up and removes the chat group for cn.
     */
    private OnAddBlockBuddyCallback addBlockBuddyCallback = new OnAddBlockBuddyCallback() {
        @Override
        public void onReceive(int errorCode, long buddySeq) {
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

                DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
                NotificationCenter.getInstance().postNotificationName(42, buddyObj);

                afterAddBlockBuddy();
                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.blockBuddy(1));
            } else {
                showErrorToast(errorMessage);
            }

        }
    };
    /**
     * Handles the result of addGroup, which sendMessage requests. Success opens the chat for the
     * returned groupSeq. A failure whose description is TALK_GROUP_BLOCK_BUDDY shows the blocked
     * message, and any other failure shows the generic error.
     */
    private OnAddGroupCallback addgroupCallback = new OnAddGroupCallback() {
        @Override
        public void onReceive(int errorCode, long groupSeq, String description) {
            if (errorCode == 0) {
                openChatActivity(groupSeq);
            } else {
                if (description != null && description.equals("TALK_GROUP_BLOCK_BUDDY")) {
                    showErrorToast(getString(R.string.YOU_HAVE_BEEN_BLOCKED));
                } else {
                    showErrorToast(errorMessage);
                }
            }
        }
    };

    /**
     * The order matters here: the intent must be parsed and cn, name and the image fields filled
     * before open(), because friendViewSetting and the history request both read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_organization_info);
        employeeInfoIntentObj = IntentManager.parseEmployeeInfoIntent(getIntent());
        final boolean isChatRoom = employeeInfoIntentObj.getIsChatRoom();

        Toolbar toolbar = (Toolbar) findViewById(R.id.nm_organization_info_toolbar);
        setSupportActionBar(toolbar);

        errorMessage = getString(R.string.NOT_USE_SERVICE);
        if (true == employeeInfoIntentObj.getIsBlock()) {
            isBlock = true;
        } else {
            isBlock = false;
        }


        cn = employeeInfoIntentObj.getCn();
        name = employeeInfoIntentObj.getName();
        profileImage = employeeInfoIntentObj.getProfileImage();
        thumbnailImage = employeeInfoIntentObj.getThumbnaiImage();


        // getSupportActionBar returns the toolbar installed just above, so it must run after
        // setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(name);

        // open() binds the views and starts the asynchronous history request before this screen's
        // view log is sent.
        open();
        lastViewType = EMALog.lastViewType;
        // Example: when the screen is opened from a chat room, isChatRoom is true and the log is
        // tapMove(21). Otherwise it is tapMove(6).
        int viewType = 6;
        if (isChatRoom == true ) {
            viewType = 21;
        }
        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(viewType));
    }

    /**
     * The toolbar up arrow closes the screen with finish(). Unlike the back key, it does not go
     * through onBackPressed, so no tapMove log is sent for it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * 부서정보 관련 처리.
     *
     * @param companyName 회사 이름
     * @return boolean 넷마블게임즈 소속이거나 같은 회사라면 true, 아니면 false.
     */

    private boolean checkCompanyName(String companyName) {
        // Returns false for a null or empty companyName without reading the database. Otherwise it
        // is true when the current user's employee record has ZalvovanGames "Y", or when that
        // record's company name equals companyName.
        boolean returnValue = false;
        if (!TextUtils.isEmpty(companyName)) {
            // Both checks below dereference the returned record, so a record for Manager.getCn()
            // must exist in the local employee table whenever companyName is non-empty.
            EmployeeObj employeeObj = DBHelper.getInstance(getApplicationContext()).getEmployeeByCn(Manager.getCn());
            if (!TextUtils.isEmpty(employeeObj.getZalvovanGames()) && employeeObj.getZalvovanGames().equals("Y")){
                returnValue = true;
            } else if (employeeObj.getCompanyName().equals(companyName)) {
                returnValue = true;
            }
        }
        return returnValue;
    }
    /**
     * Reads the remaining intent values, binds every view field and sets the first visibility
     * state. The visibility blocks near the end run in order and later ones override earlier ones.
     * The self-or-empty-cn block therefore wins over the blocked block, which in turn wins over
     * the non-friend block.
     */
    private void friendViewSetting() {
        isFriend = employeeInfoIntentObj.getIsFriend();
        statusMessage = employeeInfoIntentObj.getDeptName();
        companyName = employeeInfoIntentObj.getCompanyName();

        officePhoneNumber = employeeInfoIntentObj.getOfficePhone();
        cellPhoneNumber = employeeInfoIntentObj.getCellPhone();
        email = employeeInfoIntentObj.getEmail();

        TextView nameTextView = (TextView) findViewById(R.id.nm_friends_info_profile_name);
        nameTextView.setText(name);

        TextView statusMessageView = (TextView) findViewById(R.id.nm_friends_info_profile_statusmessage);
        // The department is shown only when checkCompanyName passes. Otherwise the status line is
        // blank and the description below shows a dash in place of the department.
        if (true == checkCompanyName(companyName)) {
            statusMessageView.setText(statusMessage);
        } else {
            statusMessageView.setText("");
        }

        blockFriendNotice = (RelativeLayout) findViewById(R.id.nm_blocked_friend_notice);
        deptDescText = (TextView) findViewById(R.id.nm_employee_info_organization_textview);
        notActivatedTextLayout = (LinearLayout) findViewById(R.id.nm_organization_not_activate_text_layout);

        // Example: with companyName Acme and department Dev, the text is "Acme / Dev" when the
        // check passes and "Acme /  - " when it fails. A null companyName fails the check and is
        // appended as the text "null".
        StringBuilder deptDescStringBuilder = new StringBuilder();
        deptDescStringBuilder.append(companyName);
        deptDescStringBuilder.append(" / ");

        if (true == checkCompanyName(companyName)) {
            deptDescStringBuilder.append(statusMessage);
        } else {
            deptDescStringBuilder.append(" - ");
        }
        deptDescText.setText(deptDescStringBuilder.toString());
        emailText = (TextView) findViewById(R.id.nm_employee_info_email_textview);
        emailText.setText(email);
        callCellPhoneButton = (Button) findViewById(R.id.nm_employee_call_cellphone_button);
        callCellPhoneButton.setText(cellPhoneNumber);
        callCellPhoneButton.setOnClickListener(this);
        callOfficePhoneButton = (Button) findViewById(R.id.nm_employee_call_office_button);
        callOfficePhoneButton.setText(officePhoneNumber);
        callOfficePhoneButton.setOnClickListener(this);
        saveContactsButton = (TextView) findViewById(R.id.nm_employee_save_contact);
        saveContactsButton.setOnClickListener(this);
        // Hides the save-contact button when the cell number already matches a stored device
        // contact. getIsSavedNumber returns false for an empty number, so in that case the button
        // stays visible.
        if (true == getIsSavedNumber(cellPhoneNumber)) {
            saveContactsButton.setVisibility(View.GONE);
        }
        sendMessageLayout = (LinearLayout) findViewById(R.id.nm_friends_info_sendmessage_layout);
        sendMessageButton = (LinearLayout) findViewById(R.id.nm_friends_info_sendmessage);
        sendMessageButton.setOnClickListener(this);
        callDialButton = (LinearLayout) findViewById(R.id.nm_friends_info_dialing);
        callDialButton.setOnClickListener(this);
        gameInfoLayout = (LinearLayout) findViewById(R.id.nm_friends_info_game_layout);
        addFriendButton = (LinearLayout) findViewById(R.id.nm_friends_info_addfriend);
        playingGameLayout = (LinearLayout) findViewById(R.id.nm_friends_info_playinggame_layout);
        notPlayingGameLayout = (LinearLayout) findViewById(R.id.nm_friends_not_playinggame);
        playingGame = (LinearLayout) findViewById(R.id.nm_friends_info_playinggame);
        blockText = (TextView) findViewById(R.id.nm_block_notice_text);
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


        lastDivider = findViewById(R.id.nm_last_divider);

        // A non-friend gets the add-friend and message buttons but no dial or hide controls. For a
        // friend, these views keep their layout defaults.
        if (false == isFriend) {
            hideButtonLayout.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.VISIBLE);
            callDialButton.setVisibility(View.GONE);
            addFriendButton.setVisibility(View.VISIBLE);
        }

        // For a blocked person only the block notice and the unblock button remain. Game info,
        // messaging, add, block and hide are all hidden, which overrides the non-friend settings
        // above.
        if (true == isBlock) {
            gameInfoLayout.setVisibility(View.GONE);
            callDialButton.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.GONE);

            addFriendButton.setVisibility(View.GONE);
            unBlockLayout.setVisibility(View.VISIBLE);
            blockFriendNotice.setVisibility(View.VISIBLE);
            blockButtonLayout.setVisibility(View.GONE);
            hideButtonLayout.setVisibility(View.GONE);

        }
        // 자기 자신일 때 예외
        if (true == cn.equals(Manager.getCn()) || true == TextUtils.isEmpty(cn)) {
            // cn must not be null when the condition above runs, because equals is called on it
            // before the emptiness test. An empty cn also enters this branch.
            addFriendButton.setVisibility(View.GONE);
            unBlockLayout.setVisibility(View.GONE);
            blockFriendNotice.setVisibility(View.GONE);
            blockButtonLayout.setVisibility(View.GONE);
            hideButtonLayout.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.GONE);
            saveContactsButton.setVisibility(View.GONE);
            callOfficePhoneButton.setEnabled(false);
            callCellPhoneButton.setEnabled(false);
            lastDivider.setVisibility(View.GONE);

            // An empty cn re-enables both call buttons and contact saving, and swaps the game row
            // for the not-activated notice. Only the match with Manager.getCn() keeps the phone
            // buttons disabled.
            if (true == TextUtils.isEmpty(cn)) {
                playingGame.setVisibility(View.GONE);
                notActivatedTextLayout.setVisibility(View.VISIBLE);
                saveContactsButton.setVisibility(View.VISIBLE);
                callOfficePhoneButton.setEnabled(true);
                callCellPhoneButton.setEnabled(true);

            }
        }
        // When isSameUser is set, the message button is hidden. The whole message row is hidden
        // only if, in addition, there is no phone number and the person is a friend.
        if (true == isSameUser) {
            sendMessageButton.setVisibility(View.GONE);
        }
        // In every other case the row is forced visible, even after the blocked branch. The
        // blocked branch hides only the buttons inside the row, not the row itself.
        if (true == isSameUser && false == isHasPhoneNumber && true == isFriend) {
            sendMessageLayout.setVisibility(View.GONE);
        } else {
            sendMessageLayout.setVisibility(View.VISIBLE);
        }

        CircleImageView profileImageView = (CircleImageView) findViewById(R.id.nm_friends_info_profile_profileimage);

        // The profile image is preferred and the thumbnail is the fallback. Each click handler
        // opens ShowImageActivity with whichever URL was loaded. With neither image, a placeholder
        // drawable is set and no click handler is attached.
        if (!TextUtils.isEmpty(profileImage)) {
            Glide.loadImage(getApplicationContext(), profileImage, profileImageView);
            profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class);
                    intent.putExtra("url", profileImage);
                    startActivity(intent);

                }
            });
        } else if (!TextUtils.isEmpty(thumbnailImage)) {
            Glide.loadImage(getApplicationContext(), thumbnailImage, profileImageView);
            profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class);
                    intent.putExtra("url", thumbnailImage);
                    startActivity(intent);

                }
            });
        } else {
            profileImageView.setImageResource(R.drawable.nm_add_friend);
        }
        playingGameMoreButton = (Button) findViewById(R.id.nm_friends_info_playinggame_more);
        playingGameMoreButton.setOnClickListener(this);
        // When the device is offline at setup, the not-playing notice replaces the game row
        // straight away. The history callback in open() never makes playingGame visible again.
        if (false == NetworkStateChecker.isOnline(getApplicationContext())) {
            notPlayingGameLayout.setVisibility(View.VISIBLE);
            playingGame.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the message row together with the dial button. Callers check isBlock or
     * isHasPhoneNumber before calling it.
     */
    private void setCallDialButtonVisible() {
        sendMessageLayout.setVisibility(View.VISIBLE);
        callDialButton.setVisibility(View.VISIBLE);
    }

    /**
     * friendViewSetting must run first, because the rest of this method and the history callback
     * use the view fields it binds.
     */
    private void open() {
        friendViewSetting();
        // For a stored buddy with a non-empty phone, dialing is enabled unless the person is
        // blocked. isHasPhoneNumber is recorded either way, so unblocking can show the dial button
        // later.
        boolean isBuddy = DBHelper.getInstance(getApplicationContext()).isBuddy(cn);
        if (true == isBuddy) {
            Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(cn);

            phone = buddyObj.getPhone();
            if (null != phone && phone.length() > 0) {
                if (false == isBlock) {
                    setCallDialButtonVisible();
                }
                isHasPhoneNumber = true;

            }
        }

        // Inside this callback every view change is posted through runOnUiThread. Matching the
        // history against the game list happens directly on whichever thread delivers the
        // callback.
        Manager.getGamePlayHistoryList(cn, new OnGetGamePlayHistoryListCallback() {
            @Override
            public void onReceive(int errorCode, String id, GamePlayHistoryList infos) {
                if (errorCode == 0) {
                    // The array is sized to the number of history entries. A slot is filled only
                    // when its game code matches an entry in EmaDataManager's game list, so slots
                    // for unmatched codes stay null.
                    int size = infos.infos.size();


                    playingGameButton = new CircleImageView[size];

                    boolean isPlayingGame = false;

                    // Example: history codes A, B and C, with only A and C in the game list,
                    // create icons in slots 0 and 2, leave slot 1 null and set isPlayingGame to
                    // true.
                    for (int i = 0; i < size; i++) {
                        // number and gameCode are copied into final locals so that the posted
                        // Runnable and the click handler capture this iteration's values.
                        final int number = i;
                        final String gameCode = infos.infos.get(i).gameCode;

                        for (int j = 0; j < EmaDataManager.getInstance().getGameList().size(); j++) {
                            final Game zalvovanGameData = EmaDataManager.getInstance().getGameList().get(j);
                            if (zalvovanGameData.getGameCode().equals(gameCode) == true) {
                                isPlayingGame = true;
                                final String thumbnailUrl = zalvovanGameData.getThumbnailUrl();
                                // Each icon is 50 dp square with 5 dp margins on the left and
                                // right, converted to pixels for the layout params.
                                final int dp = Utils.getDpToPixel(EmployeeInfoActivity.this, 50);
                                final int dp5 = Utils.getDpToPixel(EmployeeInfoActivity.this, 5);
                                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp, dp);
                                layoutParams.setMargins(dp5, 0, dp5, 0);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        playingGameButton[number] = new CircleImageView(getApplicationContext());
                                        playingGameButton[number].setLayoutParams(layoutParams);
                                        playingGameLayout.addView(playingGameButton[number]);

                                        Glide.loadImage(getApplicationContext(), thumbnailUrl, playingGameButton[number]);


                                        playingGameButton[number].setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = IntentManager.makeGameIntent(getApplicationContext(), gameCode, zalvovanGameData.getGameName(), Session.getConstants("ema", "smart_phone_game_view"));
                                                startActivity(intent);

                                            }
                                        });
                                    }
                                });
                                // Stops at the first game-list match, so one history entry adds at
                                // most one icon.
                                break;
                            }
                        }
                    }

                    // If no history entry matched, the not-playing notice replaces the game row. A
                    // non-zero errorCode skips this whole block and leaves the layout as
                    // friendViewSetting set it.
                    if (false == isPlayingGame) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notPlayingGameLayout.setVisibility(View.VISIBLE);
                                playingGame.setVisibility(View.GONE);
                            }
                        });
                    }
                    // The full history list, unmatched entries included, is handed to
                    // EmaDataManager.
                    List<GamePlayHistory> gamePlayHistories = infos.infos;
                    EmaDataManager.getInstance().setGamePlayHistory(gamePlayHistories);
                }
            }
        });
    }

    /**
     * Logs the move back with the view type saved in onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(lastViewType));
    }

    /**
     * The block and unblock buttons both call blockFriend, which chooses its dialog from isBlock
     * rather than from the clicked view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nm_base_header_backpress_button:
                onBackPressed();
                break;
            case R.id.nm_friends_info_sendmessage:
                if (true == isSameUser) {
                    onBackPressed();
                } else {
                    sendMessage();
                }

                break;
            case R.id.nm_friends_info_dialing:
                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.callToBuddy(1));
                // phone comes from the buddy record loaded in open(), and the dial button is only
                // made visible when that value is non-empty. ACTION_CALL places the call directly,
                // which Android allows only with the CALL_PHONE permission.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                break;
            case R.id.nm_friends_info_addfriend:
                addFriend();
                break;
            case R.id.nm_friends_info_unblock:
                blockFriend();
                break;
            case R.id.nm_friends_info_playinggame_more:
                Intent intent = new Intent(this, PlayingGameActivity.class);
                intent.putExtra("cn", cn);
                intent.putExtra("name", name);

                startActivity(intent);
                break;
            case R.id.nm_friends_info_block:
                blockFriend();
                break;
            case R.id.nm_friends_info_hide:
                hideFriend();
                break;
            case R.id.nm_employee_call_office_button:
                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMoveWithoutRemainTime(22));
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + officePhoneNumber)));
                break;
            case R.id.nm_employee_call_cellphone_button:
                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMoveWithoutRemainTime(23));
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cellPhoneNumber)));
                break;
            case R.id.nm_employee_save_contact:
                // The flag is set before the editor launches, so that onResume rechecks the
                // contacts when the user returns.
                isCalledSaveContacts = true;
                saveContact();
                break;
            default:
                break;
        }
    }




    /**
     * Opens the system contact-insert screen prefilled with the cell number as a mobile phone, the
     * office number as a work phone, and the name. Nothing is stored until the user confirms in
     * that screen.
     */
    private void saveContact() {

        Intent saveContactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
        saveContactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        saveContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE); // 모바일 타입
        saveContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, cellPhoneNumber);

        saveContactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        saveContactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, officePhoneNumber);

        saveContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);

        startActivity(saveContactIntent);
    }

    /**
     * Scans every phone row in the device contacts. It returns true on the first row whose TYPE
     * parses to 2 and whose number, with spaces removed, equals compareNumber exactly. Example: a
     * stored "010 1234 5678" becomes "01012345678" and matches that compareNumber.
     */
    private boolean getIsSavedNumber(String compareNumber) {
        boolean isSaved = false;
        // An empty or null number returns false before any query runs.
        if (true == TextUtils.isEmpty(compareNumber)) {
            return false;
        }
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID};


        // managedQuery ties the cursor to this activity's lifecycle, which is why it is not closed
        // here.
        Cursor contactCursor = managedQuery(uri, projection, null, null, null);
        if (true == contactCursor.moveToFirst()) {
            do {
                int type_column = contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                String typeString = contactCursor.getString(type_column);
                // TYPE is read as a string and then parsed, so a non-numeric value would throw
                // NumberFormatException out of this method.
                int type = Integer.parseInt(typeString);
                if (type == 2) {
                    int number_column = contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = contactCursor.getString(number_column);
                    if (true == number.contains(" ")) {
                        number = number.replaceAll(" ", "");
                    }
                    if (true == number.equals(compareNumber)) {
                        isSaved = true;
                        break;
                    }
                }
            }
            while (contactCursor.moveToNext());
        }
        return isSaved;
    }

    /**
     * Restores the unblocked layout on the UI thread. A friend gets the hide control and, when a
     * phone number is known, the dial button; a non-friend gets the add button. It then stores a
     * Buddy with block set to N and posts notification 41, the same event the add path uses.
     */
    private void afterRemoveBlockBuddy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isBlock = false;
                gameInfoLayout.setVisibility(View.VISIBLE);
                sendMessageLayout.setVisibility(View.VISIBLE);
                unBlockLayout.setVisibility(View.GONE);
                blockFriendNotice.setVisibility(View.GONE);
                blockButtonLayout.setVisibility(View.VISIBLE);
                sendMessageButton.setVisibility(View.VISIBLE);
                if (true == isFriend) {
                    addFriendButton.setVisibility(View.GONE);
                    if (true == isHasPhoneNumber) {
                        setCallDialButtonVisible();
                    }
                    hideButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    addFriendButton.setVisibility(View.VISIBLE);
                }
                if (true == isSameUser) {
                    sendMessageButton.setVisibility(View.GONE);
                }
                if (true == isSameUser && false == isHasPhoneNumber && true == isFriend) {
                    sendMessageLayout.setVisibility(View.GONE);
                }

                Buddy buddyObj = new Buddy();
                buddyObj.setCn(cn.toUpperCase(Locale.getDefault()));
                buddyObj.setProfileImageUrl(profileImage);
                buddyObj.setThumbnailImageUrl(thumbnailImage);
                buddyObj.setIntroduce(statusMessage);
                buddyObj.setIsDeletion("N");
                buddyObj.setIsBlock("N");
                buddyObj.setNickName(name);
                buddyObj.setItemKind(4);

                DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
                NotificationCenter.getInstance().postNotificationName(41, buddyObj);
            }
        });
    }

    /**
     * Returns the view to the non-friend state after hiding: the add button and message row are
     * shown, and the dial and hide controls are hidden.
     */
    private void afterDeleteFriend() {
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

    /**
     * Switches to the friend layout and then shows a one-button confirmation dialog naming the
     * person. The dialog listener only dismisses the dialog.
     */
    private void afterAddBuddy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addFriendButton.setVisibility(View.GONE);
                if (true == isHasPhoneNumber) {
                    setCallDialButtonVisible();
                }
                hideButtonLayout.setVisibility(View.VISIBLE);

                if (true == isSameUser && false == isHasPhoneNumber && true == isFriend) {
                    sendMessageLayout.setVisibility(View.GONE);
                } else {
                    sendMessageLayout.setVisibility(View.VISIBLE);
                }
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                };

                String title = getApplicationContext().getString(R.string.FRIENDS_ADD_COMPLETE);
                String content = getApplicationContext().getApplicationContext().getString(R.string.ADDED_NIM_TO_LIST, name);

                DialogUtility.showOneButtonAlertDialog(EmployeeInfoActivity.this, getSupportFragmentManager(), title, content, listener);


            }
        });
    }
    /**
     * First posts the blocked layout to the UI thread, then asks the server for the group sequence
     * tied to cn. If that sequence is non-zero, removeGroup runs. On success,
     * goOutNotificationEvent is sent for the group and its chat data and messages are deleted
     * locally.
     */
    private void afterAddBlockBuddy() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isChanged = true;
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
        final Network.NetworkListener networkListener = new Network.NetworkListener() {
            @Override
            public void onReceived(int errorCode, String param) {
                if (errorCode == 0) {

                    // param is parsed as a long, so a non-numeric param would throw inside this
                    // listener. A groupSeq of 0 skips the removal.
                    final long groupSeq = Long.parseLong(param);

                    if (0 != groupSeq) {
                        OnRemoveGroupCallback onRemoveGroupCallback = new OnRemoveGroupCallback() {
                            @Override
                            public void onReceive(int errorCode, boolean isSuccess) {
                                if (errorCode == 0) {
                                    // The result of goOutNotificationEvent is ignored. The local
                                    // deletes run right after the request is sent, without waiting
                                    // for that result.
                                    OnNotificationEventCallback callBack = new OnNotificationEventCallback() {
                                        @Override
                                        public void onReceive(int errorCode) {

                                        }
                                    };
                                    Manager.goOutNotificationEvent(groupSeq, callBack);
                                    DBHelper.getInstance(getApplicationContext()).deleteChatData(groupSeq);
                                    DBHelper.getInstance(getApplicationContext()).deleteMessage(groupSeq);
                                }

                            }
                        };
                        Manager.removeGroup(groupSeq, onRemoveGroupCallback);
                    }

                }
            }
        };
        // The lookup starts after the UI change has been posted, so the blocked layout appears
        // whatever happens to the group removal.
        Network.getGroupSeqByUserKey(cn, networkListener);
    }

    /**
     * Starts ChatActivity with FLAG_ACTIVITY_CLEAR_TOP and the group extras, sets a result code,
     * then finishes this screen. All of this runs on the UI thread because addGroup's callback is
     * what calls it.
     */
    private void openChatActivity(final long groupSeq) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(EmployeeInfoActivity.this, ChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("fixedGroup", "N");
                intent.putExtra("groupSeq", groupSeq);
                intent.putExtra("name", name);

                startActivity(intent);
                // isSameUser chooses the result code passed back to the starting activity: 3 when
                // set, 4 otherwise.
                if (false == isSameUser) {
                    setResult(4);
                } else {
                    setResult(3);
                }
                EmployeeInfoActivity.this.finish();
            }
        });

    }

    /**
     * Requests a group with cn through Manager.addGroup, and addgroupCallback opens the chat on
     * success.
     */
    private void sendMessage() {

        GroupJoinBuddy buddy = new GroupJoinBuddy();
        buddy.cn = cn;
        buddy.nickName = name;
        buddy.profileImage = "";
        buddy.delFlag = "N";


        Manager.addGroup(cn, "N", name, addgroupCallback);
    }

    /**
     * Asks for confirmation, treating which == 0 as the confirming button that sends removeBuddy.
     * On success the Buddy is stored with deletion set to Y, notification 42 is posted, isFriend
     * is cleared, and the view returns to the non-friend state.
     */
    private void hideFriend() {
        String title = getString(R.string.ASK_CONTINUE);
        String content = getString(R.string.DELETE_FRIEND_DESCRIPTION);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Manager.removeBuddy(cn, new OnRemoveBuddyCallback() {
                        @Override
                        public void onReceive(int errorCode, boolean isSuccess) {
                            if (errorCode == 0) {
                                isChanged = true;
                                Buddy buddyObj = new Buddy();
                                buddyObj.setCn(cn.toUpperCase(Locale.getDefault()));
                                buddyObj.setProfileImageUrl(profileImage);
                                buddyObj.setThumbnailImageUrl(thumbnailImage);
                                buddyObj.setIntroduce(statusMessage);
                                buddyObj.setIsDeletion("Y");
                                buddyObj.setNickName(name);
                                buddyObj.setItemKind(4);

                                DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
                                NotificationCenter.getInstance().postNotificationName(42, buddyObj);
                                // 친구관계 끊어짐을 알린다.
                                isFriend = false;
                                afterDeleteFriend();
                                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.hideBuddy(1));
                            } else {
                                showErrorToast(errorMessage);
                            }
                        }
                    });
                } else {
                    dialog.dismiss();
                }
            }
        };
        DialogUtility.showConfirmAlertDialog(EmployeeInfoActivity.this, getSupportFragmentManager(), title, content, listener);


    }

    /**
     * Sends a one-element list with this cn, and addBuddyCallback handles the result.
     */
    private void addFriend() {
        List<String> cnList = new ArrayList<>();
        cnList.add(cn);
        Manager.addBuddy(cnList, addBuddyCallback);

    }

    /**
     * isBlock chooses the dialog. When it is true, confirming sends removeBlockBuddy; otherwise
     * confirming sends addBlockBuddy with a one-element list. In both dialogs which == 0 confirms
     * and any other value only dismisses.
     */
    private void blockFriend() {
        String title = getString(R.string.ASK_CONTINUE);
        DialogInterface.OnClickListener listener;
        if (true == isBlock) {
            String content = getString(R.string.UNBLOCK_FRIEND, name);
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Manager.removeBlockBuddy(cn, removeBlockBuddyCallback);
                    } else {

                        dialog.dismiss();
                    }
                }
            };
            DialogUtility.showConfirmAlertDialog(EmployeeInfoActivity.this, getSupportFragmentManager(), title, content, listener);
        } else {
            String content = getString(R.string.BLOCK_DESCRIPTION);
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {

                        List<String> bloackBuddyList = new ArrayList<>();
                        bloackBuddyList.add(cn);
                        Manager.addBlockBuddy(bloackBuddyList, addBlockBuddyCallback);
                    } else {
                        dialog.dismiss();
                    }
                }
            };


            DialogUtility.showConfirmAlertDialog(EmployeeInfoActivity.this, getSupportFragmentManager(), title, content, listener);
        }
    }

    /**
     * The contacts editor is started with startActivity rather than for a result, so whether the
     * contact was saved is checked in onResume, not here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Posts the toast to the UI thread, so the server callbacks above can call it directly from
     * any thread.
     */
    private void showErrorToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Acts only after a save-contact launch. It rechecks whether the cell number is now in the
     * contacts, hides or shows the button to match, and clears the flag in both branches so later
     * resumes skip the contacts query.
     */
    @Override
    protected void onResume() {
        if (true == isCalledSaveContacts) {
            boolean isSaved = getIsSavedNumber(cellPhoneNumber);
            if (true == isSaved) {
                if (null != saveContactsButton) {
                    saveContactsButton.setVisibility(View.GONE);
                }
                isCalledSaveContacts = false;
            } else {
                if (null != saveContactsButton) {
                    saveContactsButton.setVisibility(View.VISIBLE);
                }
                isCalledSaveContacts = false;
            }
        }
        super.onResume();
    }

}
