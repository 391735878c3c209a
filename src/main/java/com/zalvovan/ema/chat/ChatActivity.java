/*
 * Shows one chat room and handles sending, loading and member actions for it. onCreate reads the
 * room from the intent and fills the shared talk list held by EmaDataManager from the local
 * database; index 0 is the newest talk, drawn at the bottom by a reversed layout. It then asks the
 * server for the last talk sequence and fetches any gap, while member profiles come from stored
 * group profiles, the stored message row or the server. From onResume to onDestroy,
 * NotificationCenter ids deliver new talks, read sequences, title and push-flag changes, and each
 * handler edits the shared list or state before refreshing the adapter on the UI thread. Outgoing
 * text, emoticons and stickers go through sendMessage to the web socket, while photos pass through
 * camera or gallery, EXIF rotation, the crop screen and an upload before sendMessage sends the
 * returned image address.
 */
package com.zalvovan.ema.chat;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.buddy.newgroup.AddNewChatGroupActivity;
import com.zalvovan.ema.buddy.newgroup.NewGroupActivity_1_AddFriends;
import com.zalvovan.ema.chat.adapter.ChatListAdapter;
import com.zalvovan.ema.chat.setting.ChatSettingActivity;
import com.zalvovan.ema.chat.ui.ChatEditText;
import com.zalvovan.ema.chat.ui.OnChatEditTextBackPressedCallback;
import com.zalvovan.ema.chat.ui.emoticon.EmoticonClickListener;
import com.zalvovan.ema.chat.ui.emoticon.EmoticonLayout;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.db.model.GroupProfileObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.Chat;
import com.zalvovan.ema.data.model.ChatEmoticon;
import com.zalvovan.ema.data.model.ChatMemberProfile;
import com.zalvovan.ema.data.model.DataUploadResult;
import com.zalvovan.ema.data.model.Emoticon;
import com.zalvovan.ema.data.model.EmoticonWithPosition;
import com.zalvovan.ema.data.model.GroupExtend;
import com.zalvovan.ema.data.model.GroupMember;
import com.zalvovan.ema.data.model.Message;
import com.zalvovan.ema.data.model.ResizeBitmap;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.network.websocket.WebSocketManager;
import com.zalvovan.ema.push.MessagesData;
import com.zalvovan.ema.util.system.DataUploader;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.OnFileUploadCallback;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;
import com.zalvovan.ema.util.ui.glide.Glide;
import com.zalvovan.ema.util.ui.listener.EndlessScrollListener;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import net.zalvovan.m.community.callback.OnAddBlockBuddyCallback;
import net.zalvovan.m.community.callback.OnAddBuddyCallback;
import net.zalvovan.m.community.callback.OnGetGroupProfileListCallback;
import net.zalvovan.m.community.callback.OnGetGroupTalkListCallback;
import net.zalvovan.m.community.callback.OnGetLastTalkSeqCallback;
import net.zalvovan.m.community.callback.OnGetProfileCallback;
import net.zalvovan.m.community.callback.OnGetPushActivateCallback;
import net.zalvovan.m.community.callback.OnRemoveBlockBuddyCallback;
import net.zalvovan.m.community.callback.OnRemoveBuddyCallback;
import net.zalvovan.m.community.callback.OnRemoveFixedGroupCallback;
import net.zalvovan.m.community.callback.OnRemoveGroupCallback;
import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.community.data.talk.Activation;
import net.zalvovan.m.community.data.talk.ActivationList;
import net.zalvovan.m.community.data.talk.Talk;
import net.zalvovan.m.community.data.talk.TalkGroupProfile;
import net.zalvovan.m.community.data.talk.TalkGroupProfileList;
import net.zalvovan.m.community.data.talk.TalkGroupReadSeq;
import net.zalvovan.m.community.data.talk.TalkList;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the click listener for every view wired in onCreate and the delegate for
 * the NotificationCenter ids listed in registerNotificationCenter, so onClick dispatches on view
 * id and didReceivedNotification dispatches on event id.
 */
public class ChatActivity extends AppCompatActivity implements
        NotificationCenter.NotificationCenterDelegate, View.OnClickListener
{
    private static final String TAG = "ChatActivity";
    /**
     * Request code used when opening the two invite screens; onActivityResult has no case for it,
     * so their results only reach the log lines there.
     */
    public static final int REQUEST_CODE = 4100;

    // Calendar formatter
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * Room-type values stored in chatType; onOptionsItemSelected toggles the single-member info
     * panel for CHAT_TYPE_SINGLE and the group panel otherwise.
     */
    private final int CHAT_TYPE_SINGLE = 4;
    private final int CHAT_TYPE_MULTI = 5;
    /**
     * Starts as single and is set by checkMembers once member profiles are known, so the settings
     * menu shows the single panel until then.
     */
    private int chatType = CHAT_TYPE_SINGLE;
    /**
     * Member profiles keyed by cn, including the user's own cn, rebuilt from scratch by each
     * setGroupProfile call. Read counts, room type, the online check, the settings extras and the
     * new-talk preview all read from it, so a sender missing here gets a default image or is left
     * out of counts.
     */
    private HashMap<String, ChatMemberProfile> chatMemberProfileMap =  new HashMap<String, ChatMemberProfile>();
    /**
     * Reused holder for the outgoing talk; sendMessage calls setData with content type and content
     * before each websocket send, so the values read back belong to the current send.
     */
    private SendTalk saveTalk = new SendTalk();

    /**
     * Set before a profile request in makeNoticeString and cleared by its callback; volatile so
     * the polling loop sees the write made from the callback's thread.
     */
    private volatile boolean isWaiting = false;
    // For ChatAdapter
    private ChatListAdapter chatListAdapter;
    /**
     * Screen density from DisplayMetrics, passed to the adapter and used to pick the three
     * densities whose emoticon panel is made taller.
     */
    private int densityDpi = 0;
    /**
     * Bottom margin in pixels given to the input bar while the emoticon panel is open; set from
     * pixelBottomPadding through Utils.getDpToPixel, then replaced by the enlarged panel height on
     * the densities listed in onCreate.
     */
    private int dpBottomPadding = 0;
    /**
     * The view type recorded in EMALog when this screen opened, logged again as the move target
     * when the final back press leaves the room.
     */
    private int lastViewType;

    // For Toolbar
    private long groupSeq = 0;
    /**
     * The signed-in user's cn from Manager; used as the sender of outgoing talks and to skip the
     * user's own entry in the member map.
     */
    private String userCn = new String();
    /**
     * Set when the other member's phone number is known from the buddy table; the call button
     * dials only when this is true, and setAddFriendUi and setDefaltUi show the call button from
     * it.
     */
    private boolean isPhoneNumber = false;
    private String phoneNumber;

    // For GetTalk, GetTalkList(Paging)
    private boolean isBlock = false;
    /**
     * Whether the other member in a single room is a buddy; checkMembers sets it from the buddy
     * table, the add and hide callbacks change it, and afterRemoveBlockBuddy uses it to choose
     * between the add-friend notice and the default layout.
     */
    private boolean isFriend = false;
    /**
     * Guard so requestGroupProfile reaches the server once per activity. It is never reset, which
     * also ends the cycle where the profile callback calls setGroupProfile and that calls
     * requestGroupProfile again.
     */
    private boolean isRequestProfile = false;
    /**
     * Number of entries in chatMemberProfileMap after the last rebuild, counting the user and
     * members whose del flag is not "N". checkMembers reads it: 1 gives a single room with the
     * input hidden, more than 2 a group room, 0 or 2 a single room.
     */
    private int liveMemberNum = 0;
    /**
     * The room title text; for group rooms checkMembers rebuilds it from the other members'
     * nicknames, and dialogs and notices in single rooms format it as the other member's name.
     */
    private String name = new String();
    private String defaultName = "";
    /**
     * Set once the first-conversation toast has been shown, so scrolling further back does not
     * show it again.
     */
    private boolean onLoadMoreFlag = false;
    private int loadSize = 0;

    // For Keyboard
    private boolean isShowKeyboard = false;
    /**
     * False until showKeyboard first runs; that first call also accepts the keyboard reporting it
     * was already shown, while later calls react only to a fresh show.
     */
    private boolean isFirstKeyboardOpen = false;
    /**
     * True while the emoticon panel is open; back press, list touch and the input field each close
     * it and restore the emoticon button image.
     */
    private boolean isShowEmoticon = false;
    private boolean isShowPlusContent = false;
    /**
     * Base height for the emoticon panel margin, converted by Utils.getDpToPixel into
     * dpBottomPadding in onCreate.
     */
    private float pixelBottomPadding = 220;
    private boolean isAddChatFriend = false;

    // Chat info layout
    private LinearLayout chatInfoSingleLayout, chatInfoMultiLayout;
    private LinearLayout chatInfoSingleCallButton, chatInfoSingleInviteButton;
    private LinearLayout chatInfoSingleBlockButton, chatInfoSingleHideButton;
    private LinearLayout chatInfoSingleUnblockButton, chatInfoSingleAddButton;
    private LinearLayout chatInfoSingleSettingButton, chatInfoMultiInviteButton;
    private LinearLayout chatInfoSettingButton, chatInfoLeaveButton;
    /**
     * chatInfoSingleCn is the other member's cn in a single room, chosen by checkMembers; the add,
     * hide, block and unblock requests all target it, and the two images fill the notice icon and
     * the buddy info intent.
     */
    private String chatInfoSingleCn, chatInfoSingleProfileImage, chatInfoSingleProfileThumbnailImage;

    // for emoticon, sticker
    private String stickerTag = new String();
    /**
     * Address of the last uploaded photo, set by fileUploadCallback. Empty means a text send;
     * checkImageUrl turns empty into the "NULL" marker that sendMessage tests, and sendMessage
     * sets it back to "" after every send.
     */
    private String imageUrl = new String();

    // UI Object
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private android.widget.Button putChatButton, photoButton, sendButton, stickerClearButton;
    private ImageView selectedSticker;
    private RelativeLayout stickerLayout;
    private LinearLayout plusLayout;
    private RelativeLayout lastMessageRelativeLayout, editTextLayout;
    private RelativeLayout noticeLayout;
    private CircleImageView noticeIcon, lastMessageImageView;
    private ImageView activateImage;
    private Button addNewFriend;
    private TextView noticeTitle, lastMessageTextView;
    /**
     * Custom edit field that reports back presses through its callback, letting the first back
     * press close the keyboard instead of the room.
     */
    private ChatEditText editText;
    private EmoticonLayout emoticonLayout;

    // for IntentManager
    private IntentManager.ChatIntentObj chatIntentObj;

    // For Send Photo
    private File tempFile, rotateFile;
    /**
     * Same path as the crop output written by crop, so it is the file deleted after each crop
     * result.
     */
    private File thumbnailFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan", "thumbnail.png");
    /**
     * captureUri points at the picture being processed and is replaced by rotate with the rotated
     * copy; cropUri is where the crop screen writes its result, read back in the crop case of
     * onActivityResult.
     */
    private Uri captureUri, cropUri;
    protected Bitmap cropedBitmap;
    /**
     * crop asks for a square only when this is 4; with 3 the crop screen gets no fixed aspect
     * ratio.
     */
    protected int cropType = 3;

    /**
     * Order matters here: the group sequence is read from the intent before anything keyed by it,
     * views and listeners are bound before the loaders that refresh the adapter, and the web
     * socket is connected before the sync that sends a read receipt through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_chat);

        // Captured before tapMove logs this screen, so the back press can log a move back to the
        // screen the user came from.
        lastViewType = EMALog.lastViewType;
        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(7));

        // In Chat room, delete chat room's Notification from notification bar
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(492010);

        // A missing flag extra counts as 1, the buddy-list form; any other value parses the intent
        // as coming from a message. setAdditionalInfo later fills in room details only for the
        // buddy-list case.
        int intentFlag = getIntent().getIntExtra("flag", 1);

        if (intentFlag == 1)
            chatIntentObj = IntentManager.parseChatIntentFromBuddy(getIntent());
        else
            chatIntentObj = IntentManager.parseChatIntentFromMessage(getIntent());

        Log.printIntentData("EmaPushReceiver/OnChatAcitivty", getIntent());

        // The group sequence keys every database query, server request and notification match in
        // this activity.
        groupSeq = chatIntentObj.getGroupSeq();
        userCn = Manager.getCn();
        name = chatIntentObj.getName();

        // setting calendar format
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // setting data
        EmaDataManager.getInstance().setCurrentGroupSeq(groupSeq);

        Toolbar toolbar = (Toolbar) findViewById(R.id.nm_chat_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(chatIntentObj.getName());

        // Density is read once here; it feeds the adapter and the emoticon panel sizing below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        densityDpi = dm.densityDpi;
        dpBottomPadding = Utils.getDpToPixel(this, pixelBottomPadding);

        recyclerView = (RecyclerView) findViewById(R.id.nm_chat_recycler_view);
        linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        // Reversed so adapter position 0 sits at the bottom; because the shared list keeps the
        // newest talk at index 0, talks inserted at index 0 appear at the bottom and
        // scrollToPosition(0) jumps to the latest.
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // set adapter
        chatListAdapter = new ChatListAdapter(this, getApplicationContext(), chatIntentObj.getGroupSeq(), densityDpi);
        recyclerView.setAdapter(chatListAdapter);
        // A plain click on the list hides the keyboard through the recycler view case in onClick.
        recyclerView.setOnClickListener(this);

        // emoticon button
        putChatButton = (android.widget.Button) findViewById(R.id.nm_messages_chat_emoticon);
        putChatButton.setOnClickListener(this);

        photoButton = (android.widget.Button) findViewById(R.id.nm_messages_chat_plus);
        photoButton.setOnClickListener(this);

        sendButton = (android.widget.Button) findViewById(R.id.nm_messages_chat_send);
        sendButton.setOnClickListener(this);

        stickerClearButton = (android.widget.Button) findViewById(R.id.nm_sticker_clear);
        stickerClearButton.setOnClickListener(this);
        stickerLayout = (RelativeLayout) findViewById(R.id.nm_messages_chat_sticker_view);
        selectedSticker = (ImageView) findViewById(R.id.nm_selected_sticker);

        noticeLayout = (RelativeLayout) findViewById(R.id.nm_chat_notice_layout);
        editTextLayout = (RelativeLayout) findViewById(R.id.nm_messages_chat_bottom_layout);
        plusLayout = (LinearLayout) findViewById(R.id.nm_messages_chat_plus_layout);
        emoticonLayout = (EmoticonLayout) findViewById(R.id.nm_messages_emoticon_layout);
        chatInfoSingleLayout = (LinearLayout) findViewById(R.id.nm_messages_chat_info_single);
        chatInfoMultiLayout = (LinearLayout) findViewById(R.id.nm_messages_chat_info_multi);

        chatInfoSingleCallButton = (LinearLayout) findViewById(R.id.nm_messages_chat_info_single_call);
        chatInfoSingleInviteButton = (LinearLayout) findViewById(R.id.nm_messages_chat_info_single_invite);
        chatInfoSingleBlockButton = (LinearLayout) findViewById(R.id.nm_messages_chat_info_single_block);
        chatInfoSingleHideButton = (LinearLayout) findViewById(R.id.nm_messages_chat_info_single_hide);

        chatInfoSingleUnblockButton = (LinearLayout) findViewById(R.id.nm_messages_chat_info_single_unblock);
        chatInfoSingleAddButton = (LinearLayout) findViewById(R.id.nm_messages_chat_info_single_add);
        chatInfoSingleSettingButton = (LinearLayout) findViewById(R.id.nm_messages_chat_info_single_setting);

        chatInfoMultiInviteButton = (LinearLayout) findViewById(R.id.nm_messages_chat_info_multi_invite);
        chatInfoSettingButton = (LinearLayout) findViewById(R.id.nm_messages_chat_info_settings);
        chatInfoLeaveButton = (LinearLayout) findViewById(R.id.nm_messages_chat_info_multi_leave);

        lastMessageRelativeLayout = (RelativeLayout) findViewById(R.id.nm_messages_chat_lastmessage_view);
        lastMessageRelativeLayout.setOnClickListener(this);

        lastMessageImageView = (CircleImageView) findViewById(R.id.nm_messages_chat_lastmessage_profileimage);
        lastMessageTextView = (TextView) findViewById(R.id.nm_messages_chat_lastmessage_textview);

        activateImage = (ImageView)findViewById(R.id.nm_chat_room_status);

        noticeIcon = (CircleImageView) findViewById(R.id.nm_chat_notice_icon);
        noticeTitle = (TextView) findViewById(R.id.nm_chat_notice_title);
        addNewFriend = (Button) findViewById(R.id.nm_chat_notice_button);
        addNewFriend.setOnClickListener(this);

        chatInfoSingleLayout.setOnClickListener(this);
        chatInfoMultiLayout.setOnClickListener(this);

        chatInfoSingleCallButton.setOnClickListener(this);
        chatInfoSingleInviteButton.setOnClickListener(this);
        chatInfoSingleBlockButton.setOnClickListener(this);
        chatInfoSingleHideButton.setOnClickListener(this);
        chatInfoSingleUnblockButton.setOnClickListener(this);
        chatInfoSingleAddButton.setOnClickListener(this);
        chatInfoSingleSettingButton.setOnClickListener(this);

        chatInfoMultiInviteButton.setOnClickListener(this);
        chatInfoSettingButton.setOnClickListener(this);
        chatInfoLeaveButton.setOnClickListener(this);

        editText = (ChatEditText) findViewById(R.id.nm_messages_chat_edittext);

        // check back press
        editText.setCallback(new OnChatEditTextBackPressedCallback() {
            @Override
            public void onReceive(String receiceMessage) {
                // The edit field reports back presses with this string; with the keyboard open the
                // press only hides it, otherwise it runs the activity's layered back handling.
                if(receiceMessage.equals("backpressedClick")) {
                    if(isShowKeyboard)
                        hideKeyboard(true);
                    else
                        onBackPressed();
                }
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field resets the input bar margin, shows the keyboard and closes the
                // emoticon panel, the same steps as the edit text case in onClick.
                setUiEditTextLayout(0);
                showKeyboard();
                isShowEmoticon = false;
                emoticonLayout.setVisibility(View.GONE);
                putChatButton.setBackgroundResource(R.drawable.nm_messages_chat_emoticon);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button image reflects only whether text is present; a chosen sticker
                // alone does not change it, though sendMessage will still send it.
                if (s.length() == 0)
                    sendButton.setBackgroundResource(R.drawable.chat_send);
                else
                    sendButton.setBackgroundResource(R.drawable.chat_send_pressed);
            }
        });
        editText.requestFocus();

        // enlarge the emoticon panel on these densities
        if(densityDpi == DisplayMetrics.DENSITY_XXHIGH ||
                densityDpi == DisplayMetrics.DENSITY_HIGH ||
                densityDpi == DisplayMetrics.DENSITY_560) {
            // On the three densities checked, the panel gets 60 pixels taller and its new height
            // becomes the input bar margin, so the bar sits right on top of the panel. Example: a
            // 300 pixel panel becomes 360 and dpBottomPadding becomes 360, replacing the converted
            // value.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emoticonLayout.getLayoutParams();
            params.height += 60;
            dpBottomPadding = params.height;
            emoticonLayout.setLayoutParams(params);
        }

        // The panel is initialized after its size is final, with the close listener and the click
        // listener that inserts emoticons or selects stickers.
        emoticonLayout.initialize(
                this,
                closeEmoticonListener,
                emoticonClickListener,
                EmaDataManager.getInstance().getDefaultEmoticonData());

        // On finger lift the list closes the keyboard and any open panel. Returning false leaves
        // the event to the list, so scrolling and item clicks still work.
        recyclerView.setOnTouchListener(new RecyclerView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // hideKeyboard clears isShowKeyboard straight away, so the second
                            // check below fires only if the first did not.
                            if(!isShowEmoticon && isShowKeyboard) {
                                hideKeyboard(true);
                            }

                            if (isShowKeyboard) {
                                hideKeyboard(true);
                            }
                            // Both panels open closes both; otherwise only the open one is closed,
                            // and the input bar margin is reset only when the emoticon panel was
                            // among those open.
                            if (true == isShowEmoticon && true == isShowPlusContent) {
                                setUiEditTextLayout(0);
                                isShowEmoticon = false;
                                emoticonLayout.setVisibility(View.GONE);
                                putChatButton.setBackgroundResource(R.drawable.nm_messages_chat_emoticon);
                                isShowPlusContent = false;
                                plusLayout.setVisibility(View.GONE);
                            } else if (true == isShowEmoticon) {
                                setUiEditTextLayout(0);
                                isShowEmoticon = false;
                                emoticonLayout.setVisibility(View.GONE);
                                putChatButton.setBackgroundResource(R.drawable.nm_messages_chat_emoticon);
                            } else if (true == isShowPlusContent) {
                                isShowPlusContent = false;
                                plusLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                return false;
            }
        });
        recyclerView.setOnScrollListener(new EndlessScrollListener(linearLayoutManager)
        {

            @Override
            public void onLoadMore(int current_page) {
                // The last element of the shared list is the oldest talk loaded so far; an empty
                // list leaves nothing to page from.
                List<Chat> chatList = EmaDataManager.getInstance().getChatList();

                if(chatList.size() == 0)
                    return;

                // The code treats talk sequence 1 as the start of the room. The toast appears only
                // once more than 30 talks are loaded, and onLoadMoreFlag stops it after the first
                // time.
                if (1 == chatList.get(chatList.size() - 1).getTalkSeq() && onLoadMoreFlag == false) {
                    Log.print(TAG, "chat list size : " + chatList.size());
                    if(chatList.size() > 30) {
                        showErrorToast(getString(R.string.THE_FIRST_CONVERSATION));
                        onLoadMoreFlag = true;
                    }
                } else {
                    Log.print("talk Seq : " + chatList.get(chatList.size() - 1).getTalkSeq());
                    // Otherwise load the next 30 older talks, starting just below the oldest one
                    // shown. Example: oldest talk 120 calls getPreviousTalkDataOnLocal(119, 30,
                    // false), which appends talks from 119 downward.
                    int count = 30;
                    getPreviousTalkDataOnLocal(chatList.get(chatList.size() - 1).getTalkSeq() - 1, count, false);
                }
            }

            @Override
            public void onLastPosition() {
                // When the listener reports the last position, the new-message preview bar is
                // hidden if it is showing.
                if(lastMessageRelativeLayout != null && lastMessageRelativeLayout.getVisibility() == View.VISIBLE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lastMessageRelativeLayout.setVisibility(View.GONE);
                        }
                    });

                }
            }
        });

        // Connects before the sync below, which sends a read receipt through WebSocketManager once
        // the last talk sequence arrives.
        WebSocketManager.getInstance().connectWebSocket(getApplicationContext());

        // Profiles are set first so the adapter has member names when the stored talks are shown,
        // then the server sync fills in talks newer than the local ones, and setAdditionalInfo
        // fills room flags for buddy-list entries.
        setGroupProfile();
        setChatListFromLocalDB();
        reqeustLastTalkSeq();
        setAdditionalInfo();
        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.chatStart(groupSeq));

        Utils.checkAndMakeExternalFolder();
    }

    /**
     * Fills push, fixed-group and name fields of chatIntentObj when the room was opened from the
     * buddy list. The stored message row is used when it has content; otherwise the group is
     * fetched from the server. The updated-name flag is stored as "Y" or "N" because checkMembers
     * reads those strings to choose the title.
     */
    private void setAdditionalInfo() {
        Log.print(TAG, "setAdditionalInfo called");

        if(chatIntentObj.getIntentFlag() == 1) {
            Log.print(TAG, "INTENT FROM BUDDY called");

            Message message = DBHelper.getInstance(getApplicationContext()).getMessage(groupSeq);
            // A row with empty content counts as no stored row for this group.
            if(!TextUtils.isEmpty(message.getContent())) {
                Log.print(TAG, "MESSAGE IS NOT NULL : " + message.getGroupName());
                Log.print(TAG, "MESSAGE IS NOT NULL : " + message.getIsUpdatedGroupNameFlag());

                chatIntentObj.setFixedGroupFlag(message.getFixedGroupFlag());
                chatIntentObj.setMemberCNList(message.getJoinCnJSonArrayToString());
                chatIntentObj.setMemberNicknameList(message.getJoinNicknamesJsonArrayToString());
                chatIntentObj.setMemberProfileImageList(message.getJoinThumbnailsJsonArrayToString());
                chatIntentObj.setName(message.getGroupName());
                chatIntentObj.setPushFlag(message.getGroupPushFlag());

                // Only a group whose name was changed shows the stored name as title here;
                // otherwise checkMembers builds the title.
                if(true == message.getIsUpdatedGroupNameFlag()) {
                    chatIntentObj.setUpdatedGroupNameFlag("Y");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getSupportActionBar().setTitle(message.getGroupName());
                        }
                    });
                } else {
                    chatIntentObj.setUpdatedGroupNameFlag("N");
                }
            } else {
                Network.getGroup(groupSeq, new Network.NetworkListener()
                        {
                            @Override
                            public void onReceived(int code, String data)
                            {
                                if (code == 0)
                                {
                                    try
                                    {
                                        // Only the first object of the "groups" array is read,
                                        // loaded into GroupExtend for its flags and name.
                                        JSONObject jsonElement = new JSONObject(data).optJSONArray("groups").getJSONObject(0);
                                        GroupExtend groupExtend = new GroupExtend();
                                        groupExtend.LoadJSON(jsonElement.toString());

                                        chatIntentObj.setFixedGroupFlag(groupExtend.fixedGroupFlag);
                                        chatIntentObj.setName(groupExtend.groupName);
                                        chatIntentObj.setPushFlag(groupExtend.groupPushFlag);

                                        if(true == groupExtend.updatedGroupNameFlag) {
                                            chatIntentObj.setUpdatedGroupNameFlag("Y");
                                            getSupportActionBar().setTitle(groupExtend.groupName);
                                        } else {
                                            chatIntentObj.setUpdatedGroupNameFlag("N");
                                        }

                                    } catch (JSONException e) {
                                        // On a parse failure the room falls back to a non-fixed
                                        // group with push on.
                                        e.printStackTrace();
                                        chatIntentObj.setFixedGroupFlag("N");
                                        chatIntentObj.setPushFlag("Y");
                                    }
                                }
                            }
                        }
                );

            }
        }
    }

    /**
     * Lights the online icon when at least one other current member has push activation info. It
     * asks Manager only for cns other than the user's whose del flag is "N", and shows chat_on if
     * any returned activation has a non-empty cn; nothing here switches the icon back.
     */
    private void setOnlineImage()
    {
        List<String> cnList = new ArrayList<String>();
        Set<String> keys = chatMemberProfileMap.keySet();

        // The map is empty until member profiles are loaded, in which case no request is made.
        if(keys == null || keys.size() == 0)
            return;

        Iterator<String> iterator = keys.iterator();

        while(iterator.hasNext()) {
            String key = iterator.next();
            if(!TextUtils.isEmpty(key)) {
                // 내 프로필은 제외
                if(userCn.equals(key)) {
                    continue;
                }
                // Members with an empty del flag are skipped as well as those not marked "N".
                if(!TextUtils.isEmpty(chatMemberProfileMap.get(key).getDelFlag())) {
                    if (chatMemberProfileMap.get(key).getDelFlag().equals("N")) {
                        cnList.add(key);
                    }
                }
            }
        }

        if(cnList.size() > 0) {
            Manager.getPushActivate(cnList, new OnGetPushActivateCallback()
            {
                @Override
                public void onReceive(int result, ActivationList activationList)
                {
                    if(result == 0) {
                        if (activationList.infos.size() > 0) {
                            boolean isShowOnlineImageView = false;

                            // One non-empty cn in the result is enough to show the icon; null and
                            // empty cns are ignored.
                            for (Activation activation : activationList.infos) {
                                if (activation.cn == null)
                                    continue;
                                if (activation.cn.length() > 0)
                                    isShowOnlineImageView = true;
                            }

                            if(isShowOnlineImageView) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(activateImage != null) {
                                            activateImage.setImageResource(R.drawable.chat_on);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The menu key is consumed so it does nothing in this room; every other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e)
    {
        switch (keycode)
        {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keycode, e);
    }

    /**
     * Each back press closes one layer, in this order: both panels, the emoticon panel, the
     * attachment panel, the keyboard. Only when none is open does it log the return move to
     * lastViewType and leave with a fade.
     */
    @Override
    public void onBackPressed()
    {
        Log.print("onbackpressed : " + isShowKeyboard);
        if (true == isShowEmoticon && true == isShowPlusContent) {
            setUiEditTextLayout(0);
            isShowEmoticon = false;
            emoticonLayout.setVisibility(View.GONE);
            putChatButton.setBackgroundResource(R.drawable.nm_messages_chat_emoticon);
            isShowPlusContent = false;
            plusLayout.setVisibility(View.GONE);

        } else if (true == isShowEmoticon) {
            setUiEditTextLayout(0);
            isShowEmoticon = false;
            emoticonLayout.setVisibility(View.GONE);
            putChatButton.setBackgroundResource(R.drawable.nm_messages_chat_emoticon);
        } else if (true == isShowPlusContent) {
            isShowPlusContent = false;
            plusLayout.setVisibility(View.GONE);
        } else if (true == isShowKeyboard) {
            hideKeyboard(false);
        } else {
            MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(lastViewType));
            super.onBackPressed();
            overridePendingTransition(R.anim.nm_fade_in, R.anim.nm_fade_out);
        }
    }

    /**
     * Sets the input bar's bottom margin in pixels: 0 when no panel is open, dpBottomPadding while
     * the emoticon panel is open so the bar sits above it.
     */
    private void setUiEditTextLayout(int size)
    {
        if (editTextLayout != null)
        {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) editTextLayout.getLayoutParams();
            params.setMargins(0, 0, 0, size);
            editTextLayout.setLayoutParams(params);
        }
    }

    /**
     * Loads this room's stored talks, newest first, into the shared list. Item kinds must be set
     * before the adapter refreshes, because the adapter picks its row layout from them.
     */
    private void setChatListFromLocalDB()
    {
        List<Chat> chatList = DBHelper.getInstance(getApplicationContext()).getReverseChatData(chatIntentObj.getGroupSeq());
        chatList = setItemType(chatList);
        EmaDataManager.getInstance().setChatList(chatList);
        chatListAdapter.notifyDataSetChanged();
    }

    // Setting Chat LayoutType
    private List<Chat> setItemType(List<Chat> chatList)
    {
        // Maps sender and numeric kind to the adapter item kind. Own talks: 4 to 5, -1 and -2 to
        // 1, 3 to 4 or 3 depending on "event" in the description, anything else to 2. Others'
        // talks: 6 to 0, 4 to 9, -1 and -2 to 1, 3 to 8 or 7, anything else to 6. Example: another
        // member's kind "3" whose description contains "event" becomes 8. The kind must parse as
        // an integer or Integer.parseInt throws. This list version sends no logs, so reloads do
        // not log old talks.
        for (Chat chat : chatList) {
            if (chat.getCn().equals(Manager.getCn())) {
                switch (Integer.parseInt(chat.getKind())) {
                    case 4:
                        chat.setItemKind(5);
                        break;
                    case -1:
                    case -2:
                        chat.setItemKind(1);
                        break;
                    case 3:
                        if (chat.getDescription().contains("event")) {
                            chat.setItemKind(4);
                        } else {
                            chat.setItemKind(3);
                        }
                        break;
                    default:
                        chat.setItemKind(2);
                        break;
                }
            } else {
                switch (Integer.parseInt(chat.getKind())) {
                    case 6:
                        chat.setItemKind(0);
                        break;
                    case 4:
                        chat.setItemKind(9);
                        break;
                    case -1:
                    case -2:
                        chat.setItemKind(1);
                        break;
                    case 3:
                        if (chat.getDescription().contains("event")) {
                            chat.setItemKind(8);
                        } else {
                            chat.setItemKind(7);
                        }
                        break;
                    default:
                        chat.setItemKind(6);
                        break;
                }
            }
        }

        return chatList;
    }

    /**
     * Same mapping as the list version for one talk, used for talks arriving by notification. For
     * the user's own talks in the default case it also logs a send event whose code describes the
     * content.
     */
    private Chat setItemType(Chat chat)
    {
        if (chat.getCn().equals(Manager.getCn()))
        {
            switch (Integer.parseInt(chat.getKind()))
            {
                case 4:
                    chat.setItemKind(5);
                    break;
                case -1:
                case -2:
                    chat.setItemKind(1);
                    break;
                case 3:
                    if (chat.getDescription().contains("event")) {
                        chat.setItemKind(4);
                    } else {
                        chat.setItemKind(3);
                    }
                    break;
                default:
                    chat.setItemKind(2);

                    // Kind "2" is logged as code 1; other text is classified by
                    // Utils.stringSpanCheck into emoticon-only 2, sticker-only 3, sticker with
                    // emoticons 6 or 7, emoticons with text 4, sticker with text 5, and plain text
                    // 0.
                    if (!TextUtils.isEmpty(chat.getKind()) && chat.getKind().equals("2")) {
                        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.sendMessage(chat.getTalkSeq(), 1));
                    } else {
                        ChatEmoticon checkType = Utils.stringSpanCheck(getApplicationContext(), chat.getDescription());

                        if (checkType.getIsOnlyEmoticon()) {
                            MobilePlatform.sendGameLog(getApplicationContext(), EMALog.sendMessage(chat.getTalkSeq(), 2));
                        } else if (checkType.getIsOnlySticker()) {
                            MobilePlatform.sendGameLog(getApplicationContext(), EMALog.sendMessage(chat.getTalkSeq(), 3));
                        } else if (checkType.getIsContainSticker() && checkType.getIsContainEmoticon()) {
                            // Sticker plus emoticons logs 6 when the description length equals the
                            // emoticon total, each emoticon counting its name length plus 2
                            // characters. Example: emoticons named smile and cry give 5 + 3 + 2 *
                            // 2 = 12, so a 12-character description logs 6 and anything else logs
                            // 7.
                            int emoticonLength = 0;

                            for (EmoticonWithPosition emoticonWithPosition : checkType.getEmoticonList()) {
                                emoticonLength += emoticonWithPosition.getEmoticonName().length();
                            }

                            emoticonLength += (checkType.getEmoticonList().size() * 2);

                            if (chat.getDescription().length() == emoticonLength) {
                                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.sendMessage(chat.getTalkSeq(), 6));
                            } else {
                                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.sendMessage(chat.getTalkSeq(), 7));
                            }
                        } else if (!checkType.getIsContainSticker() && checkType.getIsContainEmoticon()) {
                            MobilePlatform.sendGameLog(getApplicationContext(), EMALog.sendMessage(chat.getTalkSeq(), 4));
                        } else if (checkType.getIsContainSticker() && !checkType.getIsContainEmoticon()) {
                            MobilePlatform.sendGameLog(getApplicationContext(), EMALog.sendMessage(chat.getTalkSeq(), 5));
                        } else {
                            MobilePlatform.sendGameLog(getApplicationContext(), EMALog.sendMessage(chat.getTalkSeq(), 0));
                        }
                    }
                    break;
            }
        }
        else
        {
            switch (Integer.parseInt(chat.getKind()))
            {
                case 6:
                    chat.setItemKind(0);
                    break;
                case 4:
                    chat.setItemKind(9);
                    break;
                case -1:
                case -2:
                    chat.setItemKind(1);
                    break;
                case 3:
                    if (chat.getDescription().contains("event")) {
                        chat.setItemKind(8);
                    } else {
                        chat.setItemKind(7);
                    }
                    break;
                default:
                    chat.setItemKind(6);
                    break;
            }
        }
        return chat;
    }

    /**
     * Brings the local list up to the server's newest talk. A last sequence of 0 means the room
     * has no talks and nothing is done. With no local talks the newest 30 are fetched; otherwise
     * only the gap above the local talk at index 0 is fetched and put in front. Afterwards a read
     * receipt up to that sequence is sent and the online icon refreshed. The id 91 handler calls
     * this again.
     */
    public void reqeustLastTalkSeq()
    {
        OnGetLastTalkSeqCallback lastTalkSeqCallback = new OnGetLastTalkSeqCallback() {
            @Override
            public void onReceive(int errorCode, long talkSeq) {
                Log.print(TAG, "OnGetLastTalkSeqCallback errorCode : " + errorCode);
                if (errorCode == 0)
                {
                    Log.print(TAG, "OnGetLastTalkSeqCallback : " + talkSeq);

                    if(0 != talkSeq)
                    {
                        List<Chat> localDBChatList = EmaDataManager.getInstance().getChatList();

                        if (localDBChatList == null || localDBChatList.size() == 0)
                        {
                            getPreviousTalkData(talkSeq, 30, true);
                        }
                        else
                        {
                            Chat localLastChat = localDBChatList.get(0);
                            Log.print("local chat : " + localLastChat.getTalkSeq());
                            if(localLastChat.getTalkSeq() < talkSeq) {
                                // Example: newest local talk 95 and server last 100 give a count
                                // of 5, and getPreviousTalkData(100, 5, true) requests 5 talks
                                // below 101 and prepends them.
                                int count = (int)(talkSeq - localLastChat.getTalkSeq());
                                getPreviousTalkData(talkSeq, count, true);
                            }
                        }
                        // The read receipt is sent even when the local list was already up to
                        // date.
                        WebSocketManager.getInstance().requestReadTalk(chatIntentObj.getGroupSeq(), talkSeq);
                        setOnlineImage();
                    }
                }
            }

        };
        Manager.getLastTalkSeq(chatIntentObj.getGroupSeq(), lastTalkSeqCallback);
    }

    /**
     * Fetches every member profile of the group once and stores each in the database, then
     * rebuilds the in-memory map from those stored rows through setGroupProfile.
     */
    public void requestGroupProfile() {
        if (true != isRequestProfile)
        {
            isRequestProfile = true;

            //request Group Profile
            OnGetGroupProfileListCallback getGroupProfilesListener = new OnGetGroupProfileListCallback() {
                @Override
                public void onReceive(int errorCode, TalkGroupProfileList talkGroupProfilesList) {
                    if (errorCode == 0)
                    {
                        Log.print(TAG, "requestGroupProfile called");

                        // The members still in the room, whom the invite screen leaves out.
                        Map<String, GroupMember> joinBuddyList = new HashMap<String, GroupMember>();
                        // Members with del flag "N" go into joinBuddyList, which EmaDataManager
                        // keeps as the current members; every member, current or not, is saved.
                        for(TalkGroupProfile talkGroupProfile: talkGroupProfilesList.infos) {
                            String cn = talkGroupProfile.cn;
                            GroupMember groupMember = new GroupMember(talkGroupProfile);
                            if("N".equals(groupMember.delFlag))
                                joinBuddyList.put(cn, groupMember);

                            // Use the name from the phone book as nickname
                            Buddy buddyObj = DBHelper.getInstance(ChatActivity.this.getApplicationContext()).getBuddy(cn);
                            // A phone-book name for the cn replaces the server nickname in the
                            // stored profile and in everything built from it.
                            if(buddyObj.getPhoneName() != null && buddyObj.getPhoneName().length() > 0)
                                groupMember.nickname = buddyObj.getPhoneName();

                            // In a two-member room the other member's phone number enables the
                            // call button.
                            if(2 == talkGroupProfilesList.infos.size() && !cn.equals(Manager.getCn()))
                            {
                                if(!TextUtils.isEmpty(buddyObj.getPhone()))
                                {
                                    isPhoneNumber = true;
                                    phoneNumber = buddyObj.getPhone();
                                    chatInfoSingleCallButton.setVisibility(View.VISIBLE);
                                }
                            }

                            GroupProfileObj groupProfileObj = new GroupProfileObj();
                            groupProfileObj.setCn(groupMember.cn);
                            groupProfileObj.setGroupSeq(chatIntentObj.getGroupSeq());
                            groupProfileObj.setNickname(groupMember.nickname);
                            groupProfileObj.setProfileImage(groupMember.profileImage);
                            groupProfileObj.setThumbnailImage(groupMember.profileThumbnailImage);
                            groupProfileObj.setIntroduceText(groupMember.introduceText);
                            groupProfileObj.setDelFlag(groupMember.delFlag);

                            DBHelper.getInstance(ChatActivity.this.getApplicationContext()).addGroupProfile(groupProfileObj);
                        }
                        EmaDataManager.getInstance().setJoinBuddyList(joinBuddyList);

                        // Rebuilds the map from the stored rows. Its own call back into
                        // requestGroupProfile does nothing because isRequestProfile is already
                        // set.
                        setGroupProfile();
                    }
                }
            };

            Manager.getGroupProfiles(chatIntentObj.getGroupSeq(), getGroupProfilesListener);
        }
    }

    // set Group profile from GetGroupProfile
    private synchronized void setGroupProfile()
    {
        // Rebuilds the member map and EmaDataManager's member profiles from the best local source,
        // then asks the server through requestGroupProfile. Stored group profiles win; without
        // them the stored message's join lists are used; with neither only the server can fill the
        // map. Synchronized because it runs from onCreate and from the profile callback, and each
        // run clears and refills the shared map.
        EmaDataManager.getInstance().resetChatMemberProfile();
        chatMemberProfileMap.clear();

        // 1. GroupProfile Update check
        //check is chat Group profile updated
        List<GroupProfileObj> groupProfileObj = DBHelper.getInstance(getApplicationContext()).getGroupProfile(chatIntentObj.getGroupSeq());
        // Request required group profile
        if(groupProfileObj.size() == 0) {
            // query message
            Message message = DBHelper.getInstance(getApplicationContext()).getMessage(chatIntentObj.getGroupSeq());
            if(TextUtils.isEmpty(message.getJoinCnJSonArrayToString())) {
                requestGroupProfile();
            } else {
                // The three join lists are comma-separated and matched by position, with "NULL"
                // for a missing value. Example: cns "a,b", nicknames "Ann,NULL" and thumbnails
                // "t1" give a with Ann and t1, and b with no nickname or thumbnail.
                String cns[] = message.getJoinCnJSonArrayToString().split(",");
                String nicknames[] = message.getJoinNicknamesJsonArrayToString().split(",");
                String thumbnails[] = message.getJoinThumbnailsJsonArrayToString().split(",");

                for (int i = 0; i < cns.length; i++)
                {
                    ChatMemberProfile chatMember = new ChatMemberProfile();
                    // Join-list members count as joined until the stored profiles bring their del flags.
                    chatMember.setDelFlag("N");
                    if (i <= cns.length - 1) {
                        if (!cns[i].equals("NULL"))
                            chatMember.setCn(cns[i]);
                    }

                    if (i <= nicknames.length - 1) {
                        if (!nicknames[i].equals("NULL"))
                            chatMember.setNickname(nicknames[i]);
                    }

                    if (i <= thumbnails.length - 1) {
                        if (!thumbnails[i].equals("NULL"))
                            chatMember.setThumbnailImage(thumbnails[i]);
                    }

                    chatMemberProfileMap.put(chatMember.getCn(), chatMember);
                    EmaDataManager.getInstance().addChatMemberProfile(chatMember.getCn(), chatMember);
                }

                // Counted here, but checkMembers is not called on this path; it runs after the
                // server profiles arrive and the map is rebuilt from stored rows.
                liveMemberNum = chatMemberProfileMap.keySet().size();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(chatListAdapter != null)
                            chatListAdapter.notifyDataSetChanged();
                    }
                });
                requestGroupProfile();
            }
        } else {
            // Copies every stored profile field; an adapter refresh is posted once per profile.
            for(GroupProfileObj profileObj : groupProfileObj)
            {
                ChatMemberProfile chatMemberProfile = new ChatMemberProfile();
                chatMemberProfile.setCn(profileObj.getCn());
                chatMemberProfile.setIntroduceText(profileObj.getIntroduceText());
                chatMemberProfile.setDelFlag(profileObj.getDelFlag());
                chatMemberProfile.setNickname(profileObj.getNickname());
                chatMemberProfile.setProfileImage(profileObj.getProfileImage());
                chatMemberProfile.setThumbnailImage(profileObj.getThumbnailImage());

                chatMemberProfileMap.put(profileObj.getCn(), chatMemberProfile);
                EmaDataManager.getInstance().addChatMemberProfile(profileObj.getCn(), chatMemberProfile);

                if(chatListAdapter != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            // liveMemberNum must be updated before checkMembers, which decides the room type from
            // it.
            liveMemberNum = chatMemberProfileMap.keySet().size();

            requestGroupProfile();
            checkMembers();
        }
    }

    /**
     * Loads older talks at or below talkSeq from the database first and falls back to the server.
     * A page of exactly 30 rows is merged as is. No rows sends the whole request to the server. A
     * shorter page is merged and the rest is asked from the server below the oldest row, unless
     * that row is talk 1.
     */
    private void getPreviousTalkDataOnLocal(long talkSeq, int count, boolean newest)
    {
        List<Chat> currentChatList;
        List<Chat> localChatList = DBHelper.getInstance(getApplicationContext()).getReverseChatData(groupSeq, talkSeq+1);

        for (Chat chat : localChatList)
        {
            Log.print("ChatActivity", "localChat TalkSeq : " + chat.getTalkSeq());
        }
        // 지금의 chat list에 local로 받은 chat list를 채워넣는다.
        if(localChatList.size() == 30) {
            currentChatList = EmaDataManager.getInstance().getChatList();

            if(currentChatList.size() != 0) {
                // If the current oldest item has item kind 0 it is removed before the merge.
                if(currentChatList.get(currentChatList.size()-1).getItemKind() == 0) {
                    EmaDataManager.getInstance().getChatList().remove(currentChatList.size() - 1);
                }
            }

            // newest puts the rows in front as newer talks; otherwise they go at the end as older
            // ones.
            if(true == newest) {
                currentChatList.addAll(0, localChatList);
            } else {
                currentChatList.addAll(localChatList);
            }

            // Kinds are set again over the whole list, since rows from the database come without
            // them.
            currentChatList = setItemType(currentChatList);
            loadSize = 30;
            EmaDataManager.getInstance().setChatList(currentChatList);
        } else if(localChatList.size() == 0) {
            Log.print(TAG, "getPreviousTalkData size : 0");
            getPreviousTalkData(talkSeq, count, newest);
        } else {
            Log.print(TAG, "getPreviousTalkData size : not 0 > talkSeq > 1");
            currentChatList = EmaDataManager.getInstance().getChatList();

            if(currentChatList.size() != 0) {
                if(currentChatList.get(currentChatList.size()-1).getItemKind() == 0) {
                    EmaDataManager.getInstance().getChatList().remove(currentChatList.size() - 1);
                }
            }

            if(true == newest) {
                currentChatList.addAll(0, localChatList);
            } else {
                currentChatList.addAll(localChatList);
            }

            currentChatList = setItemType(currentChatList);
            loadSize = 30;
            EmaDataManager.getInstance().setChatList(currentChatList);

            // Example: a request at 119 that finds 12 local rows, 119 down to 108, appends them
            // and asks the server for 30 - 12 = 18 talks with getPreviousTalkData(107, 18, false).
            long oldestLocalSeq = localChatList.get(localChatList.size()-1).getTalkSeq();
            if(oldestLocalSeq != 1) {
                Log.print(TAG, "getPreviousTalkData size : not 0 > talkSeq not 1");
                getPreviousTalkData(oldestLocalSeq - 1, count - localChatList.size(), newest);
            }
        }
    }

    /**
     * Fetches up to count talks older than talkSeq + 1 from the server (direction "B"), saves them
     * to the database and merges them into the shared list the same way as the local path. A
     * talkSeq below 1 is ignored. An empty answer shows the first-conversation toast once.
     */
    private void getPreviousTalkData(long talkSeq, int count, final boolean newest)
    {
        Log.print(TAG, "talkSeq : " + talkSeq + " / count : " + count);
        if (1 <= talkSeq)
        {
            Manager.getGroupTalkList(groupSeq, count, talkSeq + 1, "B",
                    new OnGetGroupTalkListCallback() {
                        @Override
                        public void onReceive(int errorCode, int limit, TalkList talkList) {
                            if (errorCode == 0) {

                                if(talkList.infos.size() == 0) {
                                    if(!onLoadMoreFlag) {
                                        showErrorToast(getString(R.string.THE_FIRST_CONVERSATION));
                                        onLoadMoreFlag = true;
                                    }
                                } else {
                                    // saveChatData converts and stores every talk before the
                                    // merge.
                                    List<Chat> savedChatList = saveChatData(talkList.infos);
                                    List<Chat> currentChatList = EmaDataManager.getInstance().getChatList();

                                    if (currentChatList.size() != 0)
                                    {
                                        if (currentChatList.get(currentChatList.size() - 1).getItemKind() == 0) {
                                            EmaDataManager.getInstance().getChatList().remove(currentChatList.size() - 1);
                                        }
                                    }

                                    if (true == newest) {
                                        currentChatList.addAll(0, savedChatList);
                                    } else {
                                        currentChatList.addAll(savedChatList);
                                    }

                                    currentChatList = setItemType(currentChatList);
                                    loadSize = limit;
                                    EmaDataManager.getInstance().setChatList(currentChatList);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Builds the invite (flag 0) or leave (any other flag) notice for a member. The name comes
     * from the buddy table, then the employee table, then a server profile; for that last case the
     * calling thread is blocked, polling isWaiting every 100 ms until the callback clears it. If
     * the server also fails the name stays empty and the notice is formatted with it.
     */
    private String makeNoticeString(String cn, int flag)
    {
        // Final so the anonymous profile callback can append to it.
        final StringBuilder nick = new StringBuilder();
        Buddy buddy = DBHelper.getInstance(getApplicationContext()).getBuddy(cn);
        if(!TextUtils.isEmpty(buddy.getNickName())) {
            nick.append(buddy.getNickName());
        }

        if(TextUtils.isEmpty(nick.toString())) {
            EmployeeObj employee = DBHelper.getInstance(getApplicationContext()).getEmployeeByCn(cn);
            if(!TextUtils.isEmpty(employee.getUserName())) {
                nick.append(employee.getUserName());
            }
        }

        if(TextUtils.isEmpty(nick.toString())) {
            isWaiting = true;
            Manager.getProfile(cn, new OnGetProfileCallback() {
                @Override
                public void onReceive(int errorCode, Profile profile) {
                    if(errorCode == 0) {
                        nick.append(profile.nickname);
                    }
                    isWaiting = false;
                }
            });

            while(isWaiting) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        String message;
        if(flag == 0) {
            message = getString(R.string.NIM_ADDED_NIM_TO_CHAT, nick.toString());
        } else {
            message = getString(R.string.NIM_LEFT_CHAT, nick.toString());
        }
        return message;
    }

    /**
     * Turns server talks into Chat rows for this group, in input order, storing each in the
     * database as it goes. Invite (-1) and leave (-2) talks get a notice built from the sender's
     * name instead of the raw content. Synchronized because it runs inside server callbacks.
     */
    private synchronized List<Chat> saveChatData(List<Talk> talkList)
    {
        List<Chat> toSaveChatList = new ArrayList<Chat>();
        for (Talk talk : talkList)
        {
            Chat chat = new Chat();
            chat.setCn(talk.senderCn);
            chat.setGroupSeq(chatIntentObj.getGroupSeq());
            chat.setTalkSeq(talk.talkSeq);
            Log.print("ChatActivity", "talk seq : save : " + talk.talkSeq + " / talk content : " + talk.content + " / talk Type : " + talk.contentType);
            chat.setDate(talk.creationDate);
            chat.setDelFlag("N");
            chat.setKind(talk.contentType);

            // 초대, 퇴장 string 처리하는 부분
            if (talk.contentType.equals("-1"))
            {
                String message = makeNoticeString(talk.senderCn, 0);
                chat.setDescription(message);

            }
            else if (talk.contentType.equals("-2"))
            {
                String message = makeNoticeString(talk.senderCn, 1);
                chat.setDescription(message);
            }
            else
            {
                chat.setDescription(talk.content);
            }
            toSaveChatList.add(chat);
            DBHelper.getInstance(getApplicationContext()).addChat(chat);
        }

        return toSaveChatList;
    }

    /**
     * Called from every onResume. The matching removal runs only in onDestroy, so events keep
     * arriving while the activity is paused.
     */
    public void registerNotificationCenter()
    {
        NotificationCenter.getInstance().addObserver(this, 60);
        NotificationCenter.getInstance().addObserver(this, 61);
        NotificationCenter.getInstance().addObserver(this, 62);
        NotificationCenter.getInstance().addObserver(this, 64);
        NotificationCenter.getInstance().addObserver(this, 63);
        NotificationCenter.getInstance().addObserver(this, 65);
        NotificationCenter.getInstance().addObserver(this, 66);
        NotificationCenter.getInstance().addObserver(this, 68);
        NotificationCenter.getInstance().addObserver(this, 67);
        NotificationCenter.getInstance().addObserver(this, 69);
        NotificationCenter.getInstance().addObserver(this, 91);
    }

    public void unregisterNotificationCenter()
    {
        NotificationCenter.getInstance().removeObserver(this, 60);
        NotificationCenter.getInstance().removeObserver(this, 61);
        NotificationCenter.getInstance().removeObserver(this, 62);
        NotificationCenter.getInstance().removeObserver(this, 64);
        NotificationCenter.getInstance().removeObserver(this, 63);
        NotificationCenter.getInstance().removeObserver(this, 65);
        NotificationCenter.getInstance().removeObserver(this, 66);
        NotificationCenter.getInstance().removeObserver(this, 68);
        NotificationCenter.getInstance().removeObserver(this, 67);
        NotificationCenter.getInstance().removeObserver(this, 69);
        NotificationCenter.getInstance().removeObserver(this, 91);
    }

    /**
     * Handles the NotificationCenter ids registered above; what args holds depends on the id.
     */
    @Override
    public void didReceivedNotification(int id, final Object... args)
    {
        Log.print(TAG, "Chat Activity didReceivedNotification : " + id);

        // new chat message
        if (60 == id)
        {
            // For 60, args[0] is the group sequence and args[1] the talk. Talks for other rooms
            // are ignored.
            if(!TextUtils.isEmpty(args[0].toString())) {
                Log.print(TAG, "args[0] : " + args[0].toString() + " / current Group Seq : " + groupSeq);
                if (args[0].toString().equals(String.valueOf(groupSeq)) && args[1] instanceof Chat) {
                    final Chat newChat = (Chat) args[1];
                    // Sets the item kind and logs own sends through the single-talk setItemType.
                    setItemType(newChat);

                    // pending chat handling
                    boolean manageFlag = EmaDataManager.getInstance().managePendingChat(newChat);

                    // When managePendingChat returns false the talk is inserted at index 0 as the
                    // newest; otherwise it is not added here.
                    if (!manageFlag) {
                        EmaDataManager.getInstance().getChatList().add(0, newChat);
                        EmaDataManager.getInstance().setChatList(EmaDataManager.getInstance().getChatList());
                    }

                    // Activity finish condition check
                    if (newChat.getKind().equals("-2") && newChat.getCn().equals(Manager.getCn())) {
                        finish();
                    }

                    // Sends a read receipt up to this talk, even when the room was just closed.
                    WebSocketManager.getInstance().requestReadTalk(groupSeq, newChat.getTalkSeq());

                    // update list and last message view
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatListAdapter.notifyDataSetChanged();

                            // The preview bar appears only when the user is scrolled more than 5
                            // items away from the newest talk. A sender missing from
                            // chatMemberProfileMap gets the default image.
                            if (linearLayoutManager.findFirstVisibleItemPosition() > 5) {
                                ChatMemberProfile senderProfile = chatMemberProfileMap.get(newChat.getCn());
                                String profileThumbnailImage = senderProfile != null ? senderProfile.getThumbnailImage() : null;
                                if (!TextUtils.isEmpty(profileThumbnailImage))
                                    Glide.loadImage(getApplicationContext(), profileThumbnailImage, lastMessageImageView);
                                else
                                    Glide.loadImage(getApplicationContext(), R.drawable.chat_profile_image, lastMessageImageView);

                                // The preview text is built by MessagesData from the talk's
                                // description.
                                MessagesData messagesData = new MessagesData(newChat.getDescription(), getApplicationContext(), true);
                                CharSequence changeContent = messagesData.getLastMessage();
                                lastMessageTextView.setText(changeContent);

                                lastMessageRelativeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }
        // read talk update
        else if(61 == id)
        {
            // For 61, args[0] is the group sequence and args[1] and args[2] are parallel lists of
            // cns and their read sequences as strings. Example: cns [a, b] with ["40", "42"] means
            // a has read up to 40 and b up to 42.
            if(args[0] == null || Long.parseLong(args[0].toString()) != chatIntentObj.getGroupSeq())
                return;

            List<String> cnList = (ArrayList)args[1];
            List<String> seqList = (ArrayList) args[2];

            List<TalkGroupReadSeq> readSeqList = new ArrayList<>();

            for(int i=0; i<cnList.size();i++) {
                TalkGroupReadSeq readSeq = new TalkGroupReadSeq();
                readSeq.cn = cnList.get(i);
                readSeq.talkSeq = Long.valueOf(seqList.get(i));

                readSeqList.add(readSeq);
            }

            if(readSeqList != null && readSeqList.size() > 0) {
                refreshReadCount(readSeqList);
            }

            // clear unread message
            EmaDataManager.getInstance().updateMessageNoReadCount(groupSeq, 0);

            // update UI
            Utils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    chatListAdapter.notifyDataSetChanged();
                }
            });

        }
        else if (62 == id)
        {
            // These five ids are only logged.
            Log.print("CHAT_RECIEVE_NOTICE_MESSAGE");
        }
        else if (64 == id)
        {
            Log.print("CHAT_SUCCESS_SEND_MESSAGE");
        }
        else if (63 == id)
        {
            Log.print("CHAT_FAIL_SEND_MESSAGE");
        }
        else if (65 == id)
        {
            Log.print("CHAT_FILE_UPLOAD_SUCCESS");
        }
        else if (66 == id)
        {
            Log.print("CHAT_FILE_UPLOAD_FAIL");
        }
        // group name updated
        else if (68 == id)
        {
            if(!TextUtils.isEmpty(args[0].toString())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For 68, args[0] is the new group name, shown as the title.
                        getSupportActionBar().setTitle(args[0].toString());
                    }
                });

            }
        }
        // refresh chat list
        else if (67 == id)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatListAdapter.notifyDataSetChanged();
                }
            });
        }
        // push flag changed
        else if (69 == id)
        {
            if(args[0] == null || TextUtils.isEmpty(args[0].toString()))
                return;

            // For 69, args[0] is the new push flag, later passed to the settings screen by
            // showMembers.
            chatIntentObj.setPushFlag(args[0].toString());
        }
        // reconnected: fetch the talks missed meanwhile
        else if (91 == id)
        {
            reqeustLastTalkSeq();
        }
    }

    // refresh read count
    private void refreshReadCount(List<TalkGroupReadSeq> readSeqList) {
        // Recomputes the unread count of every loaded talk. First each member in the map takes its
        // read sequence from readSeqList, or 0 when absent, and absent cns are collected. A talk's
        // count starts at the number of members with del flag "N" minus minusCount, which starts
        // at 1, and each read entry from another user whose sequence reaches the talk's takes one
        // off; talks with sequence 0 skip this.
        List<String> cnList = new ArrayList<>();

        Set<String> keys = chatMemberProfileMap.keySet();

        for(String key : keys) {
            String cn;
            boolean isContain = false;
            for(TalkGroupReadSeq readseq : readSeqList) {
                cn = readseq.cn;
                if(cn.equals(key)) {
                    chatMemberProfileMap.get(key).setLastReadSeq(readseq.talkSeq);
                    isContain = true;
                    break;
                }
            }

            if(!isContain) {
                cnList.add(key);
                chatMemberProfileMap.get(key).setLastReadSeq(0L);
            }
        }

        int doMemberCount = 0;

        // Only members with del flag "N" count toward the total. Join-list members, held until the
        // stored profiles arrive, have "N".
        for(String key : keys) {
            if(chatMemberProfileMap.get(key).getDelFlag().equals("N")) {
                ++doMemberCount;
            }
        }

        int memberCount = doMemberCount;
        int count = 0;
        if(chatListAdapter != null) {
            count = EmaDataManager.getInstance().getChatList().size();
        }

        // Talks are walked from the oldest, at the end of the list, to the newest. Passing an
        // invite talk (-1) whose sender is an absent member raises minusCount by one, so every
        // newer talk has one fewer possible reader; each absent cn counts once because it is
        // removed when matched.
        int minusCount = 1;
        for (int i = 0; i < count; i++)
        {
            Chat data = EmaDataManager.getInstance().getChatList().get(count - i - 1);
            String contentType = data.getKind();
            // Example: members me, a and b with "N", reads me 50 and a 48, b absent. Talk 49 gets
            // 3 - 1 = 2, as a's 48 is below it and the user's own read is skipped; talk 47 gets 2
            // - 1 = 1 because a's 48 reaches it.
            int readCount = memberCount - minusCount;

            for(TalkGroupReadSeq readseq : readSeqList) {
                long seq = readseq.talkSeq;
                if(data.getTalkSeq() != 0 && !readseq.cn.equals(Manager.getCn()) && seq >= data.getTalkSeq()) {
                    readCount--;
                }
            }

            if(true == contentType.equals("-1") && cnList.size() > 0) {
                String cn = data.getCn();
                for(String noCn : cnList) {
                    if(noCn.equals(cn)) {
                        minusCount++;
                        cnList.remove(noCn);
                        break;
                    }
                }
            }

            data.setNoReadCount(readCount);
        }
    }

    /**
     * Home closes the room directly, without the back-press logging or fade. The settings item
     * toggles the info panel for the current room type; showChatInfo and hideChatInfo switch it
     * between VISIBLE and INVISIBLE, so a panel in any other state is left alone.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();

                return true;

            case R.id.chat_settings:
            {
                Log.print("chat_settings touched");
                if (chatType == CHAT_TYPE_SINGLE)
                {
                    if (chatInfoSingleLayout.getVisibility() == View.INVISIBLE)
                    {
                        showChatInfo(item, chatInfoSingleLayout);
                    }
                    else if (chatInfoSingleLayout.getVisibility() == View.VISIBLE)
                    {
                        hideChatInfo(item, chatInfoSingleLayout);
                    }
                }
                else
                {
                    if (chatInfoMultiLayout.getVisibility() == View.INVISIBLE)
                    {
                        showChatInfo(item, chatInfoMultiLayout);
                    }
                    else if (chatInfoMultiLayout.getVisibility() == View.VISIBLE)
                    {
                        hideChatInfo(item, chatInfoMultiLayout);
                    }
                }
            }
            return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nm_chat_setting, menu);
        return true;
    }

    /**
     * Dispatches clicks for the views registered in onCreate by view id.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.nm_sticker_clear:
                clearStickerView();
                break;

            case R.id.nm_messages_chat_send:
                sendMessage();
                break;

            case R.id.nm_messages_chat_emoticon:
                // Opening the panel while the keyboard is up first hides the keyboard. A
                // ResultReceiver made with a null Handler gets its result on the delivering thread
                // rather than the main thread, so after a hidden report it waits 300 ms there and
                // then opens the panel through runOnUiThread.
                if (!isShowEmoticon) {
                    if (isShowKeyboard) {
                        isShowKeyboard = false;
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0, new ResultReceiver(null)
                        {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData)
                            {
                                switch (resultCode)
                                {
                                    case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
                                    case InputMethodManager.RESULT_HIDDEN:
                                        try
                                        {
                                            Thread.sleep(300);
                                        }
                                        catch (InterruptedException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                isShowEmoticon = true;
                                                emoticonLayout.setVisibility(View.VISIBLE);
                                                putChatButton.setBackgroundResource(R.drawable.nm_messages_chat_emoticon_on);
                                                setUiEditTextLayout(dpBottomPadding);
                                            }
                                        });
                                        break;
                                }
                            }
                        });
                    } else {
                        // With no keyboard the panel opens at once and the input bar is raised by
                        // dpBottomPadding.
                        isShowEmoticon = true;

                        emoticonLayout.setVisibility(View.VISIBLE);
                        putChatButton.setBackgroundResource(R.drawable.nm_messages_chat_emoticon_on);
                        setUiEditTextLayout(dpBottomPadding);
                    }
                } else {
                    // Closing the panel returns to typing: the keyboard is requested and the bar
                    // margin reset.
                    isShowEmoticon = false;
                    isShowKeyboard = true;
                    putChatButton.setBackgroundResource(R.drawable.nm_messages_chat_emoticon);
                    emoticonLayout.setVisibility(View.GONE);
                    setUiEditTextLayout(0);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
                break;

            case R.id.nm_messages_chat_plus:
                // Attachments close the keyboard and emoticon panel before the photo source dialog
                // opens.
                setUiEditTextLayout(0);
                hideKeyboard(true);

                if (true == isShowEmoticon)
                {
                    isShowEmoticon = false;
                    emoticonLayout.setVisibility(View.GONE);
                    putChatButton.setBackgroundResource(R.drawable.nm_messages_chat_emoticon);
                }
                showSendPhotoDialog();

                break;

            case R.id.nm_messages_chat_edittext:
                setUiEditTextLayout(0);
                showKeyboard();
                isShowEmoticon = false;
                emoticonLayout.setVisibility(View.GONE);
                putChatButton.setBackgroundResource(R.drawable.nm_messages_chat_emoticon);
                break;

            case R.id.nm_messages_chat_lastmessage_view:
                // Tapping the preview bar hides it and jumps to position 0, the newest talk at the
                // bottom; the scroll is skipped while the list has no children.
                lastMessageRelativeLayout.setVisibility(View.GONE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(linearLayoutManager.getChildCount() != 0)
                            linearLayoutManager.scrollToPosition(0);
                    }
                });

                break;

            case R.id.nm_messages_chat_info_multi_invite:
                hideKeyboard(true);
                invitePeopleToGroup();
                break;

            case R.id.nm_messages_chat_info_settings:
                hideKeyboard(true);
                showMembers();
                break;

            case R.id.nm_messages_chat_info_multi_leave:
                // A fixed group ("Y") is left through removeFixedGroup, any other room through
                // removeGroup; both ask for confirmation first.
                if(!TextUtils.isEmpty(chatIntentObj.getFixedGroupFlag()) && chatIntentObj.getFixedGroupFlag().equals("Y"))
                {
                    hideKeyboard(true);
                    leavefixedGroup();
                }
                else
                {
                    hideKeyboard(true);
                    leaveGroup();
                }
                break;

            case R.id.nm_messages_chat_info_single_call:
                if(isPhoneNumber)
                {
                    MobilePlatform.sendGameLog(getApplicationContext(), EMALog.callToBuddy(0));

                    hideKeyboard(true);
                    // ACTION_CALL dials at once and needs the CALL_PHONE permission at run time;
                    // the button acts only when a phone number was found.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                }

                break;

            case R.id.nm_messages_chat_info_single_invite:
                hideKeyboard(true);
                addChatFriend();
                break;

            case R.id.nm_messages_chat_info_single_block:
                hideKeyboard(true);
                // Blocking closes the keyboard and both panels before the confirmation dialog.
                isShowEmoticon = false;
                plusLayout.setVisibility(View.GONE);
                setUiEditTextLayout(0);
                isShowEmoticon = false;
                emoticonLayout.setVisibility(View.GONE);
                putChatButton.setBackgroundResource(R.drawable.nm_messages_chat_emoticon);
                askBlockBuddy();
                break;

            case R.id.nm_messages_chat_info_single_unblock:
                hideKeyboard(true);
                askRemoveBlockBuddy();
                break;

            case R.id.nm_messages_chat_info_single_hide:
                // Hide and add do nothing while the other member is blocked; the notice button
                // shares the add case, so in the blocked layout set by setBlockUi it has no effect
                // here.
                if (!isBlock) {
                    hideKeyboard(true);
                    askHideBuddy();
                }
                break;

            case R.id.nm_chat_notice_button:
            case R.id.nm_messages_chat_info_single_add:
                if (!isBlock) {
                    hideKeyboard(true);
                    addBuddy();
                }
                break;

            case R.id.nm_messages_chat_info_single_setting:
                hideKeyboard(true);
                showMembers();

                break;

            case R.id.nm_chat_recycler_view:
                hideKeyboard(false);
                break;

            default:
                break;
        }
    }

    // Manager call
    private void afterRemoveBlockBuddy() {
        // Restores the single-room panel after an unblock: the unblock button gives way to block,
        // both info panels collapse, and the notice shows the add-friend form or the default
        // layout depending on isFriend.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatInfoSingleUnblockButton.setVisibility(View.GONE);
                chatInfoSingleBlockButton.setVisibility(View.VISIBLE);
                chatInfoSingleLayout.setVisibility(View.INVISIBLE);
                chatInfoMultiLayout.setVisibility(View.INVISIBLE);
                editText.requestFocus();
            }
        });

        if (!isFriend) {
            setAddFriendUi();
        } else {
            setDefaltUi();
        }
    }

    /**
     * Asks before unblocking; button index 0 sends the request for chatInfoSingleCn, any other
     * index dismisses. The same convention holds for every confirmation in this activity.
     */
    private void askRemoveBlockBuddy()
    {
        String title = getString(R.string.ASK_CONTINUE);
        String content = getString(R.string.UNBLOCK_FRIEND, name);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                    Manager.removeBlockBuddy(chatInfoSingleCn, removeBlockBuddyCallback);
                else
                    dialog.dismiss();
            }
        };

        DialogUtility.showConfirmAlertDialog(this, getSupportFragmentManager(), title, content,
                listener);
    }

    /**
     * After a successful add the panel swaps add for hide, both panels collapse, a completion
     * dialog names the member, and setDefaltUi hides the add-friend notice.
     */
    private void afterAddBuddy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatInfoSingleAddButton.setVisibility(View.GONE);
                chatInfoSingleHideButton.setVisibility(View.VISIBLE);
                chatInfoSingleLayout.setVisibility(View.INVISIBLE);
                chatInfoMultiLayout.setVisibility(View.INVISIBLE);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                final String title = getString(R.string.FRIENDS_ADD_COMPLETE);
                String content = getString(R.string.ADDED_NIM_TO_LIST, name);
                DialogUtility.showOneButtonAlertDialog(ChatActivity.this, getSupportFragmentManager(), title, content, listener);
            }
        });
        setDefaltUi();
    }

    /**
     * Requests adding only the other member of a single room; addBuddyCallback handles the result.
     */
    private void addBuddy()
    {
        List<String> cnList = new ArrayList<String>();
        cnList.add(chatInfoSingleCn);
        Manager.addBuddy(cnList, addBuddyCallback);
    }

    /**
     * Asks before leaving a non-fixed group; confirmation calls removeGroup, whose callback
     * deletes local data and closes the room.
     */
    private void leaveGroup()
    {
        String title = getString(R.string.ASK_CONTINUE);
        String content = getString(R.string.QUIT_GROUP_DESCRIPTION_NOMAL);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                    Manager.removeGroup(groupSeq, removeGroupCallback);
                else
                    dialog.dismiss();
            }
        };

        DialogUtility.showConfirmAlertDialog(this, getSupportFragmentManager(), title, content, listener);
    }

    /**
     * Opens the invite screen with this room's name and sequence; the fixed-group extra is sent as
     * "Y" whatever the room's own flag.
     */
    private void invitePeopleToGroup()
    {
        Intent intent = new Intent(this, AddNewChatGroupActivity.class);
        intent.putExtra("groupName", name);
        intent.putExtra("groupSeq", groupSeq);
        intent.putExtra("isInGroup", true);
        intent.putExtra("fixedGroup", "Y");
        intent.putExtra("isFromChatRoom", true);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * After hiding a buddy the panel swaps hide for add and shows the add-friend notice.
     */
    private void afterHideBuddy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatInfoSingleAddButton.setVisibility(View.VISIBLE);
                chatInfoSingleHideButton.setVisibility(View.GONE);
                chatInfoSingleLayout.setVisibility(View.INVISIBLE);
                chatInfoMultiLayout.setVisibility(View.INVISIBLE);
            }
        });
        setAddFriendUi();
    }

    /**
     * Asks before removing the other member from buddies. On success the member is written with
     * deletion "Y", removed from EmaDataManager's buddies and the layout switched to the
     * add-friend form; failure shows a toast.
     */
    private void askHideBuddy()
    {
        String title = getString(R.string.ASK_CONTINUE);
        String content = getString(R.string.DELETE_FRIEND_DESCRIPTION);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                    Manager.removeBuddy(chatInfoSingleCn, new OnRemoveBuddyCallback() {
                        @Override
                        public void onReceive(int errorCode, boolean result) {
                            if (errorCode == 0)
                            {
                                isFriend = false;
                                Buddy buddyObj = new Buddy();
                                buddyObj.setCn(chatInfoSingleCn);
                                buddyObj.setIsDeletion("Y");
                                DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
                                EmaDataManager.getInstance().deleteBuddy(buddyObj);
                                afterHideBuddy();
                                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.hideBuddy(0));
                            }
                            else
                            {
                                showErrorToast(getString(R.string.NOT_USE_SERVICE));
                            }
                        }
                    });
                else
                    dialog.dismiss();
            }
        };

        DialogUtility.showConfirmAlertDialog(this, getSupportFragmentManager(), title, content, listener);
    }

    /**
     * Opens the settings screen for this room. The room counts as multi when the member map has
     * more than 2 entries, the user included; example: the user plus two others gives 3 entries
     * and true.
     */
    private void showMembers()
    {
        Intent preferencesIntent = new Intent(getApplicationContext(), ChatSettingActivity.class);
        preferencesIntent.putExtra("groupSeq", groupSeq);
        preferencesIntent.putExtra("groupName", getSupportActionBar().getTitle());
        if(2 < chatMemberProfileMap.keySet().size()) {
            preferencesIntent.putExtra("isMultiRoom", true);
        } else{
            preferencesIntent.putExtra("isMultiRoom", false);

        }
        preferencesIntent.putExtra("pushFlag", chatIntentObj.getPushFlag());
        preferencesIntent.putExtra("defaultName", chatIntentObj.getMemberNicknameList());
        preferencesIntent.putExtra("fixedGroup", chatIntentObj.getFixedGroupFlag());
        startActivity(preferencesIntent);
    }

    /**
     * Picks an image from the gallery; the result arrives in onActivityResult under request code
     * 1.
     */
    public void getGalleryPhoto()
    {
        Intent externalIntent = new Intent(Intent.ACTION_PICK);
        externalIntent.setType("image/*");
        startActivityForResult(externalIntent, 1);
    }

    /**
     * Asks the camera to write capture.png in the app's external folder; the file is kept in
     * tempFile so it can be deleted after cropping, and the result arrives under request code 0.
     */
    public void getCameraPhoto()
    {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan", "capture.png");
        captureUri = Uri.fromFile(tempFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(cameraIntent, 0);
    }

    /**
     * Shows a dialog with album and camera buttons. Each button first dismisses the dialog
     * fragment found under the "photoDialog" tag, the tag it is shown with, then starts its
     * picker.
     */
    private void showSendPhotoDialog()
    {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                super.onBuildDone(dialog);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                Button albumButton = (Button) dialog.findViewById(R.id.nm_chat_send_picture);
                albumButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("photoDialog");
                        if (prev != null) {
                            DialogFragment dialogFragment = (DialogFragment) prev;
                            dialogFragment.dismiss();
                        }

                        getGalleryPhoto();
                    }
                });

                Button photoButton = (Button) dialog.findViewById(R.id.nm_chat_send_photo);
                photoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("photoDialog");
                        if (prev != null) {
                            DialogFragment dialogFragment = (DialogFragment) prev;
                            dialogFragment.dismiss();
                        }

                        getCameraPhoto();
                    }
                });
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);

                fragment.dismiss();
            }
        };

        builder.title(getString(R.string.PICTURE_FORWARDING))
                .contentView(R.layout.nm_dialoglayout_chat_photo);
        DialogFragment dialogFragment = DialogFragment.newInstance(builder);
        dialogFragment.show(getSupportFragmentManager(), "photoDialog");
    }

    /**
     * Unblock succeeds only when the error code is 0 and result is true; then the buddy row is
     * marked not blocked and the layout restored.
     */
    private OnRemoveBlockBuddyCallback removeBlockBuddyCallback = new OnRemoveBlockBuddyCallback()
    {
        @Override
        public void onReceive(int errorCode, boolean result)
        {
            if (errorCode == 0)
            {
                if (true == result) {
                    isBlock = false;
                    Buddy buddyObj = new Buddy();
                    buddyObj.setCn(chatInfoSingleCn);
                    buddyObj.setIsBlock("N");

                    DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
                    afterRemoveBlockBuddy();
                    MobilePlatform.sendGameLog(getApplicationContext(), EMALog.removeBlockBuddy(0));
                } else {
                    showErrorToast(getString(R.string.NOT_USE_SERVICE));
                }
            }
            else
            {
                showErrorToast(getString(R.string.NOT_USE_SERVICE));
            }
        }
    };

    /**
     * On success stores the member as a buddy under the room's name, notifies listeners with id 41
     * and shows the completion dialog.
     */
    private OnAddBuddyCallback addBuddyCallback = new OnAddBuddyCallback()
    {
        @Override
        public void onReceive(int errorCode, long buddySeq)
        {
            if (errorCode == 0)
            {
                Buddy buddyObj = new Buddy();
                buddyObj.setCn(chatInfoSingleCn);
                buddyObj.setIsFriend("Y");
                buddyObj.setIsDeletion("N");
                buddyObj.setIsBlock("N");
                buddyObj.setNickName(name);
                buddyObj.setItemKind(4);

                DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
                NotificationCenter.getInstance().postNotificationName(41, buddyObj);
                afterAddBuddy();
                isFriend = true;
                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.addBuddy(0));
            }
            else
            {
                showErrorToast(getString(R.string.NOT_USE_SERVICE));

            }
        }
    };

    /**
     * After leaving a non-fixed group the room's talks and message row are deleted locally and in
     * EmaDataManager before closing.
     */
    private OnRemoveGroupCallback removeGroupCallback = new OnRemoveGroupCallback()
    {
        @Override
        public void onReceive(int errorCode, boolean result)
        {
            if (errorCode == 0)
            {
                DBHelper.getInstance(getApplicationContext()).deleteChatData(groupSeq);
                DBHelper.getInstance(getApplicationContext()).deleteMessage(groupSeq);
                EmaDataManager.getInstance().deleteMessage(groupSeq);
                finish();
            }
            else
            {
                showErrorToast(getString(R.string.NOT_USE_SERVICE));
            }
        }
    };

    /**
     * After a block the buddy row is written with block "Y" and listeners are notified with id 42.
     * When the table has no nickname for the member, the full profile is fetched first so the
     * stored row is complete; either way afterAddBlockBuddy then leaves the room.
     */
    private OnAddBlockBuddyCallback addBlockBuddyCallback = new OnAddBlockBuddyCallback()
    {
        @Override
        public void onReceive(int errorCode, long seq)
        {
            if (errorCode == 0)
            {
                isBlock = true;

                final Buddy buddy = DBHelper.getInstance(getApplicationContext()).getBuddy(chatInfoSingleCn);

                if(TextUtils.isEmpty(buddy.getNickName())) {
                    Manager.getProfile(chatInfoSingleCn, new OnGetProfileCallback() {
                        @Override
                        public void onReceive(int errorCode, Profile profile) {
                            if(errorCode == 0)
                            {
                                Buddy buddyObj = new Buddy();
                                buddyObj.setCn(profile.cn);
                                buddyObj.setNickName(profile.nickname);
                                buddyObj.setIntroduce(profile.introduceText);
                                buddyObj.setProfileImageUrl(profile.profileImage);
                                buddyObj.setThumbnailImageUrl(profile.profileThumbnailImage);
                                buddyObj.setIsBlock("Y");
                                buddyObj.setIsDeletion("N");
                                buddyObj.setIsFriend("N");
                                buddyObj.setIsOfficial("N");

                                DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
                                NotificationCenter.getInstance().postNotificationName(42,
                                        buddyObj);
                                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.blockBuddy(0));
                                afterAddBlockBuddy();
                            }
                            else
                            {
                                showErrorToast(getString(R.string.NOT_USE_SERVICE));
                            }
                        }
                    });

                } else {
                    Buddy buddyObj = new Buddy();
                    buddyObj.setCn(chatInfoSingleCn);
                    buddyObj.setIsDeletion("N");
                    buddyObj.setIsBlock("Y");

                    DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
                    NotificationCenter.getInstance().postNotificationName(42, buddyObj);
                    MobilePlatform.sendGameLog(getApplicationContext(), EMALog.blockBuddy(0));
                    afterAddBlockBuddy();
                }
            }
            else {
                showErrorToast(getString(R.string.NOT_USE_SERVICE));
            }
        }
    };

    /**
     * Callback for leaving a fixed group, used by leavefixedGroup; its name differs from
     * removeGroupCallback only in letter case. Besides talks and the message row it also deletes
     * the fixed-group entry, and it needs result true as well as error code 0.
     */
    private OnRemoveFixedGroupCallback removeGroupcallback = new OnRemoveFixedGroupCallback()
    {
        @Override
        public void onReceive(int errorCode, boolean result)
        {
            if (errorCode == 0)
            {
                if (result) {
                    DBHelper.getInstance(getApplicationContext()).deleteChatData(groupSeq);
                    DBHelper.getInstance(getApplicationContext()).deleteFixedGroups(groupSeq);
                    DBHelper.getInstance(getApplicationContext()).deleteMessage(groupSeq);
                    EmaDataManager.getInstance().deleteMessage(groupSeq);
                    finish();
                } else {
                    showErrorToast(getString(R.string.SERVICE_IS_NOT_CONNECTED));
                }
            }
            else
            {
                showErrorToast(getString(R.string.SERVICE_IS_NOT_CONNECTED));
            }
        }
    };

    /**
     * Blocking also leaves the room: it is removed on the server, and on success its local data is
     * deleted and the activity closed on the UI thread.
     */
    private void afterAddBlockBuddy()
    {
        OnRemoveGroupCallback removeGroupCallback = new OnRemoveGroupCallback() {
            @Override
            public void onReceive(int errorCode, boolean result) {
                Log.print(TAG, "afterAddBlockBuddy : " + errorCode);
                if (errorCode == 0)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DBHelper.getInstance(getApplicationContext()).deleteChatData(groupSeq);
                            DBHelper.getInstance(getApplicationContext()).deleteMessage(groupSeq);
                            EmaDataManager.getInstance().deleteMessage(groupSeq);
                            finish();
                        }
                    });
                }
                else
                {
                    showErrorToast(getString(R.string.NOT_USE_SERVICE));
                }
            }
        };
        Manager.removeGroup(groupSeq, removeGroupCallback);
    }

    /**
     * Sets room type, title and single-room controls from liveMemberNum and the fixed-group flag.
     * Only rooms whose flag is "N" are sized by member count; "Y" or an empty flag makes a group
     * room titled by the intent name when the name was updated, else by name.
     */
    private void checkMembers()
    {
        // With at most one entry, the user alone, the title becomes the unknown label.
        if(!TextUtils.isEmpty(chatIntentObj.getFixedGroupFlag()) &&
                chatIntentObj.getFixedGroupFlag().equals("N") && liveMemberNum <= 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getSupportActionBar().setTitle(getString(R.string.UNKNOWN));
                }
            });
        }

        if(!TextUtils.isEmpty(chatIntentObj.getFixedGroupFlag()) && chatIntentObj.getFixedGroupFlag().equals("N") )
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This work runs on the UI thread, so runOnUiThread inside the layout helpers
                    // it calls runs at once and their changes apply in call order.
                    if (liveMemberNum == 1) {
                        chatType = CHAT_TYPE_SINGLE;
                        noticeLayout.setVisibility(View.GONE);
                        editTextLayout.setVisibility(View.GONE);

                        Log.print("checkMembers : SINGLE / " + liveMemberNum);
                    }
                    else if (2 < liveMemberNum)
                    {
                        chatType = CHAT_TYPE_MULTI;
                        name = "";
                        // The title joins the other members' non-empty nicknames with commas.
                        // HashMap iteration order is unspecified, so others named Ann and Bo may
                        // give "Ann,Bo" or "Bo,Ann".
                        for(String cn : chatMemberProfileMap.keySet()) {
                            ChatMemberProfile cmp = chatMemberProfileMap.get(cn);
                            if(cmp.getNickname() != null && cmp.getNickname().length() > 0 && !cmp.getCn().equals(userCn))
                            {
                                if(name.length() > 0)
                                {
                                    name += ",";
                                }
                                name += cmp.getNickname();
                            }
                        }

                        defaultName = name;
                        // The joined names become the title only when the updated-name flag is
                        // "N"; otherwise the intent name is used.
                        if(!TextUtils.isEmpty(chatIntentObj.getUpdatedGroupNameFlag()) && chatIntentObj.getUpdatedGroupNameFlag().equals("N"))
                        {
                            getSupportActionBar().setTitle(name);
                        } else {
                            getSupportActionBar().setTitle(chatIntentObj.getName());
                        }

                        Log.print("checkMembers : MULTI / " + liveMemberNum);
                    }
                    else
                    {
                        // Single room: the other member is the non-empty key that is not the
                        // user's; with more such keys the last one iterated wins.
                        chatType = CHAT_TYPE_SINGLE;
                        Log.print("checkMembers : SINGLE / " + liveMemberNum);
                        String cn = null;
                        if(chatMemberProfileMap.keySet() != null && chatMemberProfileMap.keySet().size() != 0) {
                            Iterator<String> keys = chatMemberProfileMap.keySet().iterator();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (!TextUtils.isEmpty(key)) {
                                    // 내 프로필은 제외
                                    if (userCn.equals(key)) {
                                        continue;
                                    }
                                    cn = key;
                                }
                            }
                        }

                        chatInfoSingleCn = cn;

                        // An empty name is filled from the phone-book name, then the buddy
                        // nickname, then the intent name.
                        if(true == TextUtils.isEmpty(name)) {
                            Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(chatInfoSingleCn);
                            final String phoneName = buddyObj.getPhoneName();
                            final String nickName = buddyObj.getNickName();

                            if (phoneName != null && phoneName.length() > 0) {
                                name = phoneName;
                            } else if (nickName != null && nickName.length() > 0) {
                                name = nickName;
                            }

                            if (TextUtils.isEmpty(name)) {
                                name = chatIntentObj.getName();
                            }

                            getSupportActionBar().setTitle(name);
                        }

                        if(!TextUtils.isEmpty(chatIntentObj.getUpdatedGroupNameFlag()) && true == chatIntentObj.getUpdatedGroupNameFlag().equals("Y"))
                        {
                            Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(chatInfoSingleCn);

                            String phoneName = buddyObj.getPhoneName();
                            final String nickName = buddyObj.getNickName();

                            if (phoneName != null && phoneName.length() > 0) {
                                defaultName = phoneName;
                            } else if (nickName != null && nickName.length() > 0) {
                                defaultName = nickName;
                            }
                        }
                        // withdrawn user check
                        boolean isWithdrawlUser = false;
                        String SingleCnNickname = "";
                        if(chatMemberProfileMap != null) {
                            SingleCnNickname = chatMemberProfileMap.get(cn).getNickname();
                            chatInfoSingleProfileImage = chatMemberProfileMap.get(cn).getProfileImage();
                            chatInfoSingleProfileThumbnailImage = chatMemberProfileMap.get(cn).getThumbnailImage();
                        }

                        // A member whose nickname is null or empty is treated as withdrawn, and
                        // the buddy controls below are left as they are.
                        if(SingleCnNickname == null) {
                            isWithdrawlUser = true;
                        } else if(SingleCnNickname.length() == 0) {
                            isWithdrawlUser = true;
                        }

                        if (cn != null && isWithdrawlUser == false)
                        {
                            final Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(cn);
                            String isBlockBuddy = buddyObj.getIsBlock();
                            String isBuddy = buddyObj.getIsFriend();

                            // The call button follows whether the buddy row has a phone number,
                            // and isPhoneNumber is set to match.
                            if (buddyObj.getPhone() != null && buddyObj.getPhone().length() > 0)
                            {
                                isPhoneNumber = true;
                                phoneNumber = buddyObj.getPhone();
                                chatInfoSingleCallButton.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                isPhoneNumber = false;
                                chatInfoSingleCallButton.setVisibility(View.GONE);
                            }

                            // A missing friend flag counts as not a friend.
                            if (isBuddy == null || isBuddy.equals("N")) {
                                setAddFriendUi();
                                isFriend = false;
                            } else {
                                setDefaltUi();
                                isFriend = true;
                            }

                            // A blocked member gets the block layout after the friend layout, so
                            // its hidden input and unblock-only buttons replace what was just set.
                            if (isBlockBuddy != null && isBlockBuddy.equals("Y"))
                            {
                                setBlockUi();
                                chatInfoSingleInviteButton.setVisibility(View.GONE);
                                chatInfoSingleUnblockButton.setVisibility(View.VISIBLE);
                                chatInfoSingleBlockButton.setVisibility(View.GONE);
                                chatInfoSingleAddButton.setVisibility(View.GONE);
                                chatInfoSingleHideButton.setVisibility(View.GONE);
                                isBlock = true;
                            }
                            else
                            {
                                chatInfoSingleUnblockButton.setVisibility(View.GONE);
                                chatInfoSingleBlockButton.setVisibility(View.VISIBLE);
                                isBlock = false;

                                if (isBuddy == null || isBuddy.equals("N"))
                                {
                                    chatInfoSingleAddButton.setVisibility(View.VISIBLE);
                                    chatInfoSingleHideButton.setVisibility(View.GONE);
                                }
                                else
                                {
                                    chatInfoSingleAddButton.setVisibility(View.GONE);
                                    chatInfoSingleHideButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatType = CHAT_TYPE_MULTI;

                    if(!TextUtils.isEmpty(chatIntentObj.getUpdatedGroupNameFlag()) && true == chatIntentObj.getUpdatedGroupNameFlag().equals("Y"))
                    {
                        getSupportActionBar().setTitle(chatIntentObj.getName());
                    } else {
                        getSupportActionBar().setTitle(name);
                    }
                }
            });
        }
    }

    /**
     * Block layout: clears any sticker, shows the notice with the unblock question and hides the
     * input bar. Tapping the icon opens the member's info screen with block and friend flags read
     * fresh from the buddy table.
     */
    private void setBlockUi()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearStickerView();
                noticeLayout.setVisibility(View.VISIBLE);
                if(chatInfoSingleProfileThumbnailImage != null &&chatInfoSingleProfileThumbnailImage.length() > 0)
                {
                    Glide.loadImage(ChatActivity.this, chatInfoSingleProfileThumbnailImage, noticeIcon);
                }
                noticeTitle.setText(getString(R.string.ASK_UNBLOCK_NIM, name));
                addNewFriend.setText(getString(R.string.BLOCK_REMOVED));
                editTextLayout.setVisibility(View.GONE);

                noticeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(chatInfoSingleCn);
                        String isBlock = "N";
                        String isBuddy = "N";

                        if (buddyObj.getIsBlock() != null && buddyObj.getIsBlock().equals("Y"))
                            isBlock = "Y";
                        if (buddyObj.getIsFriend() != null && buddyObj.getIsFriend().equals("Y"))
                            isBuddy = "Y";

                        Intent intent = IntentManager.makeBuddyInfoIntent(getApplicationContext(), name, false,
                                chatInfoSingleProfileImage, chatInfoSingleProfileThumbnailImage, chatInfoSingleCn, isBuddy, isBlock, buddyObj.getIntroduce());
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Add-friend layout: keeps the input bar, shows the not-a-friend notice and the invite and add
     * buttons, and opens the member's info screen from the icon as the block layout does.
     */
    private void setAddFriendUi()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editTextLayout.setVisibility(View.VISIBLE);
                noticeLayout.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(chatInfoSingleProfileThumbnailImage))
                {
                    Glide.loadImage(ChatActivity.this, chatInfoSingleProfileThumbnailImage, noticeIcon);
                }

                noticeTitle.setText(getString(R.string.NOT_FRIEND, name));
                addNewFriend.setText(getString(R.string.ADD));
                chatInfoSingleInviteButton.setVisibility(View.VISIBLE);
                chatInfoSingleAddButton.setVisibility(View.VISIBLE);

                if (isPhoneNumber)
                    chatInfoSingleCallButton.setVisibility(View.VISIBLE);

                noticeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(chatInfoSingleCn);
                        String isBlock = "N";
                        String isBuddy = "N";

                        if (buddyObj.getIsBlock() != null && buddyObj.getIsBlock().equals("Y"))
                            isBlock = "Y";
                        if (buddyObj.getIsFriend() != null && buddyObj.getIsFriend().equals("Y"))
                            isBuddy = "Y";

                        Intent intent = IntentManager.makeBuddyInfoIntent(getApplicationContext(), name, false,
                                chatInfoSingleProfileImage, chatInfoSingleProfileThumbnailImage, chatInfoSingleCn, isBuddy, isBlock, buddyObj.getIntroduce());
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Default layout for a buddy: hides the notice, shows the input bar and the invite and hide
     * buttons, and hides add.
     */
    private void setDefaltUi()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noticeLayout.setVisibility(View.GONE);
                editTextLayout.setVisibility(View.VISIBLE);
                chatInfoSingleInviteButton.setVisibility(View.VISIBLE);
                chatInfoSingleHideButton.setVisibility(View.VISIBLE);
                chatInfoSingleAddButton.setVisibility(View.GONE);
                if (isPhoneNumber)
                    chatInfoSingleCallButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Asks before blocking the other member; confirmation sends the block request for
     * chatInfoSingleCn.
     */
    private void askBlockBuddy()
    {
        String title = getString(R.string.ASK_CONTINUE);
        String content = getString(R.string.BLOCK_DESCRIPTION);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                {
                    List<String> bloackBuddyList = new ArrayList<String>();
                    bloackBuddyList.add(chatInfoSingleCn);
                    Manager.addBlockBuddy(bloackBuddyList, addBlockBuddyCallback);
                }
                else
                    dialog.dismiss();
            }
        };

        DialogUtility.showConfirmAlertDialog(this, getSupportFragmentManager(), title, content, listener);
    }

    /**
     * Asks before leaving a fixed group; confirmation calls removeFixedGroup with
     * removeGroupcallback.
     */
    private void leavefixedGroup()
    {
        String title = getString(R.string.ASK_CONTINUE);
        String content = getString(R.string.QUIT_GROUP_DESCRIPTION);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                    Manager.removeFixedGroup(groupSeq, removeGroupcallback);
                else
                    dialog.dismiss();
            }
        };

        DialogUtility.showConfirmAlertDialog(this, getSupportFragmentManager(), title, content, listener);
    }

    /**
     * Opens the friend picker with this room's sequence; the result comes back under REQUEST_CODE.
     */
    private void addChatFriend()
    {
        Intent preferencesIntent = new Intent(this, NewGroupActivity_1_AddFriends.class);
        preferencesIntent.putExtra("isInGroup", true);
        preferencesIntent.putExtra("groupSeq", groupSeq);
        preferencesIntent.putExtra("fixedGroup", "Y");
        preferencesIntent.putExtra("isFromChatRoom", true);
        startActivityForResult(preferencesIntent, REQUEST_CODE);
        isAddChatFriend = true;
    }

    /**
     * Sends what is in the input area as one talk, or several for long text. Leading whitespace is
     * dropped but trailing kept, so "  hi " is sent as "hi ". Nothing is sent unless text, a
     * sticker or an uploaded image address remains. A pending Chat marked as sending goes to index
     * 0 of the shared list before the websocket request.
     */
    @SuppressLint("SimpleDateFormat")
    private void sendMessage()
    {
        String messageAtEditText = editText.getText().toString();
        int firstWord = messageAtEditText.length();

        for(int i=0;i<messageAtEditText.length();i++) {
            if(!Character.isWhitespace(messageAtEditText.charAt(i))) {
                firstWord = i;
                break;
            }
        }

        String noSpaceText = messageAtEditText.substring(firstWord);

        if (noSpaceText.length() > 0 || stickerTag.length() > 0 || imageUrl.length() > 0)
        {
            // getMessage puts the sticker tag in front and clears the sticker; checkImageUrl then
            // turns an empty imageUrl into "NULL".
            String message = getMessage(noSpaceText);
            checkImageUrl();

            // hold the sending chat in the memory list
            Chat mineChat = new Chat();
            mineChat.setGroupSeq(groupSeq);
            mineChat.setCn(userCn);
            mineChat.setIsSending(true);

            // An uploaded image is sent alone with content type "2"; any typed text is cleared
            // below without being sent, and a chosen sticker was already cleared by getMessage.
            if(!imageUrl.equals("NULL")) {
                mineChat.setItemKind(2);
                mineChat.setKind("2");
                mineChat.setDescription(imageUrl);
                // The date uses the UTC formatter set up in onCreate.
                mineChat.setDate(simpleDateFormat.format(new Date()));
                EmaDataManager.getInstance().getChatList().add(0, mineChat);
                EmaDataManager.getInstance().setChatList(EmaDataManager.getInstance().getChatList());

                saveTalk.setData("2",imageUrl);
                WebSocketManager.getInstance().requestSendTalk(userCn, groupSeq, saveTalk.getContent(), saveTalk.getContentType());
            } else {
                saveTalk.setData("1", message);

                // Text longer than 2000 characters goes out in 2000-character pieces, each posted
                // 500 ms after the one before. Example: 4500 characters are sent as 2000,
                // 2000 and 500.
                if(message.length() > 2000) {
                    // Pieces fire at 500 * (i / 2000 + 1) ms, so the three pieces of 4500
                    // characters wait 500, 1000 and 1500 ms. Each piece adds its own pending row
                    // when it fires; mineChat is not added on this path. Text of exactly 2000
                    // characters goes out whole.
                    for(int i=0; i<message.length(); i+= 2000) {
                        int end;
                        if (i + 2000 < message.length())
                            end = i + 2000;
                        else
                            end = message.length();

                        final String piece = message.substring(i, end);
                        // Copied into final locals so each delayed runnable keeps its own piece
                        // and type, whatever later sends do to saveTalk.
                        final String pieceContentType = saveTalk.getContentType();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Chat pieceChat = new Chat();
                                pieceChat.setGroupSeq(groupSeq);
                                pieceChat.setCn(userCn);
                                pieceChat.setIsSending(true);
                                pieceChat.setItemKind(2);
                                pieceChat.setKind("1");
                                pieceChat.setDescription(piece);
                                pieceChat.setDate(simpleDateFormat.format(new Date()));
                                EmaDataManager.getInstance().getChatList().add(0, pieceChat);
                                EmaDataManager.getInstance().setChatList(EmaDataManager.getInstance().getChatList());
                                chatListAdapter.notifyDataSetChanged();

                                WebSocketManager.getInstance().requestSendTalk(userCn, groupSeq, piece, pieceContentType);
                            }
                        }, 500L * (i / 2000 + 1));
                    }

                }
                else
                {
                    mineChat.setItemKind(2);
                    mineChat.setKind("1");
                    mineChat.setDescription(message);
                    mineChat.setDate(simpleDateFormat.format(new Date()));
                    EmaDataManager.getInstance().getChatList().add(0, mineChat);
                    EmaDataManager.getInstance().setChatList(EmaDataManager.getInstance().getChatList());

                    WebSocketManager.getInstance().requestSendTalk(userCn, groupSeq, saveTalk.getContent(), saveTalk.getContentType());
                }
            }

            // Resetting imageUrl to empty is what makes the next send a text send again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatListAdapter.notifyDataSetChanged();
                    editText.setText(null);
                    imageUrl = "";
                }
            });
        }
    }

    /**
     * Turns an empty imageUrl into the "NULL" marker tested by sendMessage and returns the field.
     */
    private String checkImageUrl() {
        if (imageUrl.length() <= 0)
            imageUrl = "NULL";

        return imageUrl;
    }

    /**
     * Joins the selected sticker tag and the text, sticker first, and clears the sticker view.
     * Example: sticker tag T with text "hi" gives "Thi"; with no sticker the text is returned
     * unchanged.
     */
    private String getMessage(String originalText)
    {
        StringBuffer sb = new StringBuffer();

        if (stickerTag.length() > 0)
        {
            sb.append(stickerTag);
            clearStickerView();
        }

        sb.append(originalText);

        String message = sb.toString();

        return message;
    }

    /**
     * Drops the selected sticker so getMessage adds nothing, and hides its preview.
     */
    private void clearStickerView()
    {
        stickerTag = "";
        selectedSticker.setImageDrawable(null);
        stickerLayout.setVisibility(View.GONE);
    }

    /**
     * Marks the keyboard as shown and asks for it. The first call also accepts a report that it
     * was already shown, later calls only a fresh show; on an accepted result the receiver thread
     * waits 300 ms and then resets the input bar margin on the UI thread.
     */
    private void showKeyboard()
    {
        isShowKeyboard = true;

        if (!isFirstKeyboardOpen)
        {
            isFirstKeyboardOpen = true;
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT, new ResultReceiver(null)
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    switch (resultCode)
                    {
                        case InputMethodManager.RESULT_UNCHANGED_SHOWN:
                        case InputMethodManager.RESULT_SHOWN:
                            try
                            {
                                Thread.sleep(300);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    setUiEditTextLayout(0);
                                }
                            });

                            break;
                    }
                }
            });
        }
        else
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT, new ResultReceiver(null)
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    switch (resultCode)
                    {
                        case InputMethodManager.RESULT_SHOWN:
                            try
                            {
                                Thread.sleep(300);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    setUiEditTextLayout(0);
                                }
                            });

                            break;
                    }
                }
            });
        }
    }

    /**
     * Marks the keyboard hidden at once and asks to hide it; only a fresh hide result resets the
     * input bar margin, 300 ms later on the UI thread.
     */
    public void hideKeyboard(boolean isEditTextSizeReset)
    {
        isShowKeyboard = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0, new ResultReceiver(null)
        {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                switch (resultCode)
                {
                    case InputMethodManager.RESULT_HIDDEN:
                        try
                        {
                            Thread.sleep(300);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                setUiEditTextLayout(0);
                            }
                        });


                        break;
                }
            }
        });

    }

    /**
     * Slides an info panel down into view over 150 ms from one panel height above its place. The
     * top margin is reset to 0 first because hideChatInfo parks the panel 1000 pixels up; the menu
     * icon switches when the slide ends.
     */
    private void showChatInfo(final MenuItem item, final LinearLayout linearLayout)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        linearLayout.setLayoutParams(params);

        Animation animation = new TranslateAnimation(0, 0, -linearLayout.getHeight(), 0);
        animation.setDuration(150);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                item.setIcon(R.drawable.ic_expand_more);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        linearLayout.startAnimation(animation);
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the panel up by its height over 150 ms, then parks it 1000 pixels up, makes it
     * INVISIBLE and switches the menu icon; onOptionsItemSelected uses that INVISIBLE state to
     * decide the next toggle.
     */
    private void hideChatInfo(final MenuItem item, final LinearLayout linearLayout)
    {
        Animation animation = new TranslateAnimation(0, 0, 0, -linearLayout.getHeight());
        animation.setDuration(150);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                params.setMargins(0, -1000, 0, 0);
                linearLayout.setLayoutParams(params);

                linearLayout.setVisibility(View.INVISIBLE);
                item.setIcon(R.drawable.ic_expand_less);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        linearLayout.startAnimation(animation);
    }

    /**
     * Handles a tap in the emoticon panel. Tags equal to "null" and entries whose drawable name
     * has no resource, where getIdentifier returns 0, are ignored. The delete entry sends a DEL
     * key press, an emoticon (type 0) is inserted at the cursor, and a sticker (type 1) is shown
     * in the sticker view.
     */
    private EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(final Emoticon emoticon) {
            int type = emoticon.getType();
            String tag = emoticon.getTag();

            if (!tag.equals("null")) {
                int id = getResources().getIdentifier(emoticon.getDrawableName(), "drawable", getApplicationContext().getPackageName());

                if (id != 0) {
                    Drawable drawable = getResources().getDrawable(id);

                    if (tag.equals("emoticon_delete")) {
                        // Instrumentation.sendKeySync cannot be called from the main thread, so
                        // the key press is sent from a new thread and reaches the focused field as
                        // a backspace.
                        Thread deleteThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Instrumentation instrumentation = new Instrumentation();
                                instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                            }
                        });

                        deleteThread.start();
                    } else {
                        // emoticon: inserted into the text
                        if (type == 0) {
                            int currentSelectPosition = editText.getSelectionEnd();
                            SpannableString spannableString = new SpannableString(tag);
                            // The image is sized to the text size plus 10 pixels; with a 40 pixel
                            // text size it is drawn 50 by 50. The span covers the tag text, so the
                            // message carries the tag while the field shows the image.
                            int imageSizeWidth = (int) editText.getTextSize() + 10;
                            int imageSizeHeight = (int) editText.getTextSize() + 10;
                            drawable.setBounds(0, 0, imageSizeWidth, imageSizeHeight);
                            ImageSpan imageSpan = new ImageSpan(drawable);
                            spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // The insertion is skipped unless the result stays under 2000
                            // characters; example: 1995 characters plus a 6-character tag gives
                            // 2001, so nothing is inserted.
                            if (!(editText.length() + spannableString.length() < 2000))
                            {
                                return;
                            }

                            if (currentSelectPosition == editText.length()) {
                                editText.append(spannableString);
                            } else {
                                editText.getText().insert(currentSelectPosition, spannableString);
                            }
                        // sticker: shown in the sticker view
                        } else if (type == 1) {
                            // The same limit applies to stickers, counted with the tag length; a
                            // new sticker replaces the previous one.
                            if (!(editText.length() + emoticon.getTag().length() < 2000))
                            {
                                return;
                            }
                            stickerLayout.setVisibility(View.VISIBLE);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            selectedSticker.setImageDrawable(drawable);
                            stickerTag = tag;
                        }
                    }
                }
            }
        }
    };

    /**
     * Hides the emoticon panel and restores the button image when its close control is tapped.
     */
    private View.OnClickListener closeEmoticonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            emoticonLayout.setVisibility(View.GONE);
            putChatButton.setBackgroundResource(R.drawable.nm_messages_chat_emoticon);
        }
    };

    /**
     * Registers for events and marks this room current in EmaDataManager while it is in front;
     * onPause and onDestroy set the current group back to 0.
     */
    @Override
    protected void onResume()
    {
        registerNotificationCenter();
        EmaDataManager.getInstance().setCurrentGroupSeq(groupSeq);
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        EmaDataManager.getInstance().setCurrentGroupSeq(0);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        unregisterNotificationCenter();
        EmaDataManager.getInstance().setCurrentGroupSeq(0);
        super.onDestroy();
    }

    /**
     * Posts the toast through runOnUiThread so server callbacks can call this from any thread.
     */
    private void showErrorToast(final String message)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Toast.makeText(ChatActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles three request codes: 0 camera, 1 gallery and 2 crop. Camera and gallery results go
     * to crop, and a crop result is decoded and uploaded, with temporary files deleted afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.print(TAG, "requestCode: " + requestCode  + " resultCode: " + resultCode);
        Log.printIntentData(TAG, intent);

        switch (requestCode) {
            case 0: {
                // When the camera returns an intent with extras, its data URI is used; without one
                // the newest picture in MediaStore, and failing that capture.png, is taken. The
                // picture is turned by its EXIF angle before cropping.
                if (intent != null && intent.getExtras() != null) {
                    cropedBitmap = null;

                    captureUri = intent.getData();
                    if (captureUri != null) {
                        rotate(captureUri.getPath(), getDegree(captureUri.getPath()));
                    } else {
                        File fileFromURI = getRecentPictrue();
                        if (fileFromURI != null)
                            captureUri = Uri.fromFile(fileFromURI);

                        if (captureUri == null) {
                            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan/", "capture.png");
                            captureUri = Uri.fromFile(file);
                        }

                        rotate(captureUri.getPath(), getDegree(captureUri.getPath()));
                    }
                    crop(0);
                    break;
                }

                // Otherwise any result except a cancel uses the stored captureUri, normally set by
                // getCameraPhoto, or capture.png if it is null, then rotates and crops it.
                if (resultCode != RESULT_CANCELED) {
                    cropedBitmap = null;

                    if(captureUri == null) {
                        tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan/", "capture.png");
                        captureUri = Uri.fromFile(tempFile);
                    }

                    if (captureUri == null) {
                        File fileFromURI = getRecentPictrue();
                        captureUri = Uri.fromFile(fileFromURI);
                    }

                    rotate(captureUri.getPath(), getDegree(captureUri.getPath()));

                    crop(0);
                }

                break;
            }

            case 1: {
                cropedBitmap = null;

                // A gallery result is cropped only when an intent came back.
                if (intent != null) {
                    captureUri = intent.getData();
                    crop(1);
                }

                break;
            }

            case 2: {
                if (resultCode == RESULT_OK) {
                    try {
                        // The crop screen writes to the same thumbnail.png path set in crop,
                        // rebuilt here if cropUri is null.
                        if(cropUri == null) {
                            cropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan", "thumbnail.png"));
                        }

                        cropedBitmap = BitmapFactory.decodeFile(cropUri.getPath());

                        if(cropedBitmap != null) {
                            int width = cropedBitmap.getWidth(); //이미지의 넓이
                            int height = cropedBitmap.getHeight(); //이미지의 높이
                            float scaleWidth = 1;
                            float scaleHeight = 1;

                            if (width > height) {
                                if (width > 240) {
                                    scaleWidth = 240;
                                    scaleHeight = (height * scaleWidth / width);
                                }
                            } else if (width < height) {
                                if (height > 240) {
                                    scaleHeight = 240;
                                    scaleWidth = (width * scaleHeight / height);
                                }
                            } else {
                                if (width > 240) {
                                    scaleWidth = 240;
                                    scaleHeight = (height * scaleWidth / width);
                                }
                            }
                                // The decoded bitmap is uploaded; fileUploadCallback then sends
                                // its address through sendMessage.
                                DataUploader.fileUpload(cropedBitmap, "", fileUploadCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorToast(getString(R.string.NOT_USE_SERVICE));
                    }
                }

                // Temporary photos are deleted after any crop result, cancel included. An
                // exception while decoding or uploading shows the error toast first.
                try {

                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                    if (rotateFile != null && rotateFile.exists()) {
                        rotateFile.delete();
                    }

                    if (thumbnailFile != null && thumbnailFile.exists()) {
                        thumbnailFile.delete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
        }
    }

    /**
     * Returns the file of the most recently taken image in MediaStore, read from the DATA column,
     * the second entry of the projection, or null when there are no images.
     */
    private File getRecentPictrue() {
        String[] projection = new String[]{
                android.provider.MediaStore.Images.ImageColumns._ID,
                android.provider.MediaStore.Images.ImageColumns.DATA,
                android.provider.MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                android.provider.MediaStore.Images.ImageColumns.DATE_TAKEN,
                android.provider.MediaStore.Images.ImageColumns.MIME_TYPE};

        final Cursor cursor = getContentResolver()
                .query(
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        android.provider.MediaStore.Images.ImageColumns.DATE_TAKEN
                                + " DESC");

        File file = null;

        if (cursor.moveToFirst()) {
            String imageLocation = cursor.getString(1);
            file = new File(imageLocation);
        }
        cursor.close();

        return file;
    }

    /**
     * Reads the picture's EXIF orientation as degrees; a file that cannot be read, or any other
     * exception, gives 0 so no rotation happens.
     */
    private int getDegree(String uri) {
        ExifInterface exif;
        int degree = 0;

        try {
            exif = new ExifInterface(uri);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degree = exifOrientationToDegrees(exifOrientation);
        } catch (Exception e) {

        }

        return degree;
    }

    /**
     * Only the three pure rotations map to an angle; normal, flipped and transposed orientations
     * give 0.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * True only when Build.MANUFACTURER, lowercased, equals one fixed name; crop then asks the
     * crop screen to return the data as well.
     */
    @SuppressLint("DefaultLocale")
    private boolean checkModel() {
        String manufacturerName = Build.MANUFACTURER;

        if (true == manufacturerName.toLowerCase().equals("motorola")) {
            return true;
        }

        return false;
    }

    /**
     * Starts the crop screen for captureUri with an output size equal to the image size divided by
     * the scale from ResizeBitmap, a scale of 0 being read as 1. Type 0 (camera) always reads
     * sizes as a file; type 1 (gallery) does so only for file URIs and otherwise reads through the
     * content URI. The result is written to thumbnail.png and arrives under request code 2.
     */
    public void crop(int type) {
        String crop = "com.android.camera.action.CROP";
        int widthScale;
        int heightScale;
        int dividNumber;

        Map<String, String> bitmapSize = null;
        if (type == 1) {
            if(captureUri.toString().contains("file://")) {
                // A file URI is rebuilt from its path so ResizeBitmap reads it as a file.
                Uri uri = Uri.fromFile(new File(captureUri.toString().replace("file://", "")));

                ResizeBitmap resizeBitmap = new ResizeBitmap(this, uri);
                bitmapSize = resizeBitmap.getWidthAndHeightAndScaleFromUriInJustDecodeBoundsFile();
            } else {
                ResizeBitmap resizeBitmap = new ResizeBitmap(this, captureUri);
                bitmapSize = resizeBitmap.getWidthAndHeightAndScaleFromUriInJustDecodeBounds();
            }
        }
        else if (type == 0) {
            ResizeBitmap resizeBitmap = new ResizeBitmap(this, captureUri);
            bitmapSize = resizeBitmap.getWidthAndHeightAndScaleFromUriInJustDecodeBoundsFile();
        }

        // Example: a 3000 by 2000 image with scale 4 gives an output of 750 by 500.
        widthScale = Integer.valueOf(bitmapSize.get("widthScale"));
        heightScale = Integer.valueOf(bitmapSize.get("heightScale"));
        dividNumber = Integer.valueOf(bitmapSize.get("scale"));

        if (dividNumber == 0) {
            dividNumber = 1;
        }

        Intent intent = new Intent(crop);
        intent.setDataAndType(captureUri, "image/*");
        intent.putExtra("outputX", (widthScale / dividNumber));
        intent.putExtra("outputY", (heightScale / dividNumber));

        // square crop
        if (cropType == 4) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            if (widthScale > heightScale) {
                intent.putExtra("outputX", (heightScale / dividNumber));
                intent.putExtra("outputY", (heightScale / dividNumber));
            } else {
                intent.putExtra("outputX", (widthScale / dividNumber));
                intent.putExtra("outputY", (widthScale / dividNumber));
            }
        }

        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        cropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan", "thumbnail.png"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        boolean checkModelFlag = checkModel();
        if (true == checkModelFlag) {
            intent.putExtra("return-data", true);
        }
        startActivityForResult(intent, 2);
    }


    /**
     * Rewrites the picture at uri turned by degree. It decodes with inSampleSize 4, a quarter of
     * the width and height, rotates about the centre and saves the result as rotate.png, pointing
     * captureUri and rotateFile at it. Example: a 4000 by 3000 photo at 90 degrees is decoded at
     * 1000 by 750 and saved at 750 by 1000. With 0 degrees or a failed decode it returns early and
     * captureUri keeps the original file.
     */
    private void rotate(String uri, int degree) {
        Bitmap originalPicture;
        Matrix m;
        Bitmap converted;
        BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
        resizeOptions.inSampleSize = 4;

        originalPicture = BitmapFactory.decodeFile(uri, resizeOptions);

        if (degree == 0 || originalPicture == null) {
            return;
        }

        m = new Matrix();
        m.setRotate(degree, (float) originalPicture.getWidth() / 2, (float) originalPicture.getHeight() / 2);

        try {
            converted = Bitmap.createBitmap(originalPicture, 0, 0,
                    originalPicture.getWidth(), originalPicture.getHeight(), m, true);

            // createBitmap may return the same bitmap; the original is recycled only when a new
            // one was made.
            if (originalPicture != converted) {
                originalPicture.recycle();
                originalPicture = converted;
            }
        } catch (Exception e) {
        }

        try {
            rotateFile = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/everyZalvovan/", "rotate.png");
            rotateFile.createNewFile();
            OutputStream fout = new FileOutputStream(rotateFile);
            // PNG is lossless, so the quality value 80 has no effect on the output.
            originalPicture.compress(Bitmap.CompressFormat.PNG, 80, fout);
            originalPicture.recycle();
            fout.close();
            captureUri = Uri.fromFile(rotateFile);
        } catch (Exception e) {
        }
    }

    /**
     * On result 0 with data, stores the upload's address in imageUrl and calls sendMessage on the
     * UI thread, which sends it as an image talk. Null data shows the error toast; a non-zero
     * result with data does nothing.
     */
    private OnFileUploadCallback fileUploadCallback = new OnFileUploadCallback() {
        @Override
        public void onFileUpload(int result, DataUploadResult data) {
            if(data != null) {
                if (result == 0) {
                    imageUrl = data.toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage();
                        }
                    });
                }
            }
            else {
                showErrorToast(getString(R.string.NOT_USE_SERVICE));
            }
        }
    };
}
