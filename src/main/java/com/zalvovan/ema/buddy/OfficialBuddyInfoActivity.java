/*
 * Shows the profile of an official account passed in through the launching intent, and lets the
 * user message it, open customer service, hide it, block it or unblock it. onCreate copies the
 * intent extras into fields, then friendViewSetting inflates the layout, binds the listeners and
 * picks the visible sections from isBlock, isSameUser, isHasPhoneNumber and isFriend. Every button
 * goes through onClick. Hide, block and unblock first ask for confirmation, then call
 * Network.setOfficialBuddyState with the account code in cn. On success the local Buddy row is
 * rewritten, a NotificationCenter event is posted and an after-method switches the visible
 * sections on the UI thread; on failure a short toast shows the single error string loaded in
 * onCreate.
 */
package com.zalvovan.ema.buddy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.zalvovan.ema.chat.OfficialChatActivity;
import com.zalvovan.ema.chat.ShowImageActivity;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.OfficialNotice;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;
import com.zalvovan.ema.util.ui.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import net.zalvovan.m.Session;
import net.zalvovan.m.platform.api.MobilePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialBuddyInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private Button blockButton;
    private RelativeLayout blockButtonLayout;
    private RelativeLayout blockFriendNotice;
    private TextView blockText;
    /**
     * Account code of the official buddy; it is the key for every network call, both database
     * paths and the chat intent.
     */
    private String cn;
    /**
     * The one text shown by every failure toast; it is loaded in onCreate before any click can
     * need it.
     */
    private String errorMessage;
    private LinearLayout gameInfoLayout;
    private Button hideButton;
    private RelativeLayout hideButtonLayout;
    /**
     * Drives the first layout and which dialog blockFriend opens; afterAddBlockBuddy and
     * afterRemoveBlockBuddy keep it in step with the server, so the next block or unblock click
     * takes the matching branch.
     */
    private boolean isBlock;
    private boolean isFriend;
    private String profileImage;
    private LinearLayout sendMessageButton;
    private LinearLayout sendMessageLayout;
    private String statusMessage;
    private String thumbnailImage;
    private LinearLayout unBlockLayout;
    private Button unblockButton;
    private LinearLayout consultButton;

    private boolean isChanged = false;
    private boolean isSameUser = false;
    private boolean isHasPhoneNumber = false;
    /**
     * Starts empty so the length check in onCreate reads the display name from the intent.
     */
    private String name = "";

    public OfficialBuddyInfoActivity() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.errorMessage = this.getString(R.string.NOT_USE_SERVICE);

        Intent intent = this.getIntent();
        this.isBlock = intent.getBooleanExtra("isBlock", false);
        this.cn = intent.getStringExtra("cn");

        // name is initialised to an empty string, so on a fresh instance this always takes the
        // intent's name extra.
        if (this.name.length() == 0) {
            this.name = intent.getStringExtra("name");
        }

        this.profileImage = intent.getStringExtra("profileImage");
        this.thumbnailImage = intent.getStringExtra("thumbnailImage");
        // The layout and its visibility depend on name, cn, isBlock and the image fields set
        // above, so this call must come after them.
        this.friendViewSetting(intent);
        // The log is sent on every creation, including a recreation of the activity.
        MobilePlatform.sendGameLog(this.getApplicationContext(), EMALog.tapMove(6));
    }

    private void friendViewSetting(Intent intent) {
        // The layout must be set first, because every findViewById below and setSupportActionBar
        // depend on it.
        setContentView(R.layout.nm_buddy_info_profile_official);

        this.statusMessage = intent.getStringExtra("statusMessage");
        this.isFriend = intent.getBooleanExtra("isFriend", false);
        isSameUser = intent.getBooleanExtra("isSameUser", false);
        Toolbar actionBar = (Toolbar)this.findViewById(R.id.nm_official_info_toolbar);
        // Installing the toolbar must come before the getSupportActionBar calls below.
        this.setSupportActionBar(actionBar);

        TextView profileNameView = (TextView)this.findViewById(R.id.nm_friends_info_profile_name);
        profileNameView.setText(name);

        TextView statusMessageView = (TextView)this.findViewById(R.id.nm_friends_info_profile_statusmessage);
        statusMessageView.setText(this.statusMessage);

        this.blockFriendNotice = (RelativeLayout)this.findViewById(R.id.nm_blocked_friend_notice);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(name);
        this.sendMessageLayout = (LinearLayout)this.findViewById(R.id.nm_friends_info_sendmessage_layout);
        this.sendMessageButton = (LinearLayout)this.findViewById(R.id.nm_friends_info_sendmessage);
        this.sendMessageButton.setOnClickListener(this);
        consultButton = (LinearLayout)this.findViewById(R.id.nm_friends_info_consults);
        consultButton.setOnClickListener(this);
        this.gameInfoLayout = (LinearLayout)this.findViewById(R.id.nm_friends_info_game_layout);
        this.blockText = (TextView)this.findViewById(R.id.nm_block_notice_text);
        // The blocked notice is formatted with the name even when it stays hidden, so
        // afterAddBlockBuddy can show it later without setting the text again.
        this.blockText.setText(this.getString(R.string.BLOCKED_FRIEND, name));
        this.blockButtonLayout = (RelativeLayout)this.findViewById(R.id.nm_friends_info_block_layout);
        this.blockButton = (Button)this.findViewById(R.id.nm_friends_info_block);
        this.blockButton.setOnClickListener(this);
        this.hideButtonLayout = (RelativeLayout)this.findViewById(R.id.nm_friends_info_hide_layout);
        this.hideButton = (Button)this.findViewById(R.id.nm_friends_info_hide);
        this.hideButton.setOnClickListener(this);
        this.unBlockLayout = (LinearLayout)this.findViewById(R.id.nm_friends_info_unblock_layout);
        this.unblockButton = (Button)this.findViewById(R.id.nm_friends_info_unblock);
        this.unblockButton.setOnClickListener(this);

        // 차단 친구일 때 처리
        if(true == this.isBlock) {
            // A blocked account shows only the unblock control and the notice; game info, the send
            // button, block and hide are all hidden.
            this.gameInfoLayout.setVisibility(View.GONE);
            this.sendMessageButton.setVisibility(View.GONE);
            this.unBlockLayout.setVisibility(View.VISIBLE);
            this.blockFriendNotice.setVisibility(View.VISIBLE);
            this.blockButtonLayout.setVisibility(View.GONE);
            this.hideButtonLayout.setVisibility(View.GONE);
        }

        // Viewing one's own entry hides the send button; onClick also guards this case by going
        // back instead of opening a chat.
        if (isSameUser) {
            sendMessageButton.setVisibility(View.GONE);
        }

        // The whole send row is hidden only when all three hold: same user, no phone number and
        // already a friend. For example isSameUser true with isFriend false keeps the row visible,
        // but its button stays gone from the check above.
        if (isSameUser == true && isHasPhoneNumber == false && isFriend == true) {
            sendMessageLayout.setVisibility(View.GONE);
        } else {
            sendMessageLayout.setVisibility(View.VISIBLE);
        }

        CircleImageView circleImageView = (CircleImageView)this.findViewById(R.id.nm_friends_info_profile_profileimage);

        // The image falls back in order: full profile image, then thumbnail, then the default
        // add-friend drawable. For example an empty profileImage with a non-empty thumbnailImage
        // loads the thumbnail, and a tap opens ShowImageActivity with that same URL. With no image
        // the view gets no click listener.
        if (TextUtils.isEmpty(this.profileImage) == false) {
            Glide.loadImage(this.getApplicationContext(), this.profileImage, circleImageView);
            circleImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(OfficialBuddyInfoActivity.this.getApplicationContext(), ShowImageActivity.class);
                    intent.putExtra("url", OfficialBuddyInfoActivity.this.profileImage);
                    OfficialBuddyInfoActivity.this.startActivity(intent);
                }
            });
        } else if (TextUtils.isEmpty(this.thumbnailImage) == false) {
            Glide.loadImage(this.getApplicationContext(), this.thumbnailImage, circleImageView);
            circleImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(OfficialBuddyInfoActivity.this.getApplicationContext(), ShowImageActivity.class);
                    intent.putExtra("url", OfficialBuddyInfoActivity.this.thumbnailImage);
                    OfficialBuddyInfoActivity.this.startActivity(intent);
                }
            });
        } else {
            circleImageView.setImageResource(R.drawable.nm_add_friend);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionsItemSelected;

        int id = item.getItemId();

        // The toolbar's up arrow closes the screen the same way back does; other items get the
        // default handling.
        switch (id) {
            case android.R.id.home:
                this.finish();
                onOptionsItemSelected = true;
                break;

            default:
                onOptionsItemSelected = super.onOptionsItemSelected(item);
                break;
        }

        return onOptionsItemSelected;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. The block and unblock buttons both go to blockFriend, which
        // picks its dialog from isBlock rather than from which button was pressed.
        switch (v.getId()) {
            case R.id.nm_friends_info_group_sendmessage: {
                sendMessage();
                break;
            }
            case R.id.nm_friends_info_sendmessage: {
                // On one's own profile the send button acts as back.
                if (isSameUser) {
                    this.onBackPressed();
                    break;
                } else {
                    sendMessage();
                    break;
                }
            }
            case R.id.nm_friends_info_unblock: {
                blockFriend();
                break;
            }
            case R.id.nm_friends_info_hide: {
                this.hideFriend();
                break;
            }
            case R.id.nm_friends_info_block: {
                blockFriend();
                break;
            }
            case R.id.nm_friends_info_consults: {
                // The consult URL is read from the session constants on each click, and the
                // customer-service intent is built around cn.
                String consult_url = Session.getConstants("ema", "marbleone_consult_url");
                Intent intent = IntentManager.makeCustomerServiceIntent(getApplicationContext(), cn, null, consult_url);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Restores the unblocked layout and records the account as a friend again. The work is posted
     * to the UI thread because it is called from the unblock network callback. isBlock is cleared
     * first, so a later click takes the block branch of blockFriend.
     */
    private void afterRemoveBlockBuddy() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                OfficialBuddyInfoActivity.this.isBlock = false;
                OfficialBuddyInfoActivity.this.sendMessageLayout.setVisibility(View.VISIBLE);
                OfficialBuddyInfoActivity.this.unBlockLayout.setVisibility(View.GONE);
                OfficialBuddyInfoActivity.this.blockFriendNotice.setVisibility(View.GONE);
                OfficialBuddyInfoActivity.this.blockButtonLayout.setVisibility(View.VISIBLE);
                OfficialBuddyInfoActivity.this.hideButtonLayout.setVisibility(View.VISIBLE);
                OfficialBuddyInfoActivity.this.sendMessageButton.setVisibility(View.VISIBLE);

                // Re-applies the same-user rules from friendViewSetting, because the lines above
                // made every section visible.
                if (isSameUser) {
                    sendMessageButton.setVisibility(View.GONE);
                }
                if (isSameUser == true && isHasPhoneNumber == false && isFriend == true) {
                    sendMessageLayout.setVisibility(View.GONE);
                }

                // The rewritten row marks the account as a friend, not deleted and not blocked,
                // with item kind 5 as the hide and block paths use.
                Buddy buddyObj = new Buddy();
                // cn is stored as given, as in the hide and block paths: account codes are lower-case.
                buddyObj.setCn(cn);
                buddyObj.setThumbnailImageUrl(thumbnailImage);
                buddyObj.setProfileImageUrl(profileImage);
                buddyObj.setIntroduce(statusMessage);
                buddyObj.setIsFriend("Y");
                buddyObj.setIsDeletion("N");
                buddyObj.setIsBlock("N");
                buddyObj.setNickName(name);
                buddyObj.setIsOfficial("Y");
                buddyObj.setItemKind(5);

                DBHelper.getInstance(OfficialBuddyInfoActivity.this.getApplicationContext()).addBuddy(buddyObj);

                // Posted after addBuddy, so the row is already written when the event with id 41
                // goes out with the same object.
                NotificationCenter.getInstance().postNotificationName(41, buddyObj);
            }
        });
    }

    /**
     * After a hide, messaging stays reachable and only the hide button goes away; the block
     * controls are left as they were.
     */
    private void afterDeleteFriend() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                OfficialBuddyInfoActivity.this.sendMessageLayout.setVisibility(View.VISIBLE);
                OfficialBuddyInfoActivity.this.hideButtonLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Switches the screen into the blocked layout on the UI thread and clears the stored notices
     * for cn.
     */
    private void afterAddBlockBuddy() {

        this.runOnUiThread(new Runnable() {
            public void run() {
                OfficialBuddyInfoActivity.this.isChanged = true;
                OfficialBuddyInfoActivity.this.isBlock = true;
                OfficialBuddyInfoActivity.this.sendMessageLayout.setVisibility(View.GONE);
                OfficialBuddyInfoActivity.this.blockFriendNotice.setVisibility(View.VISIBLE);
                OfficialBuddyInfoActivity.this.sendMessageButton.setVisibility(View.GONE);
                OfficialBuddyInfoActivity.this.unBlockLayout.setVisibility(View.VISIBLE);
                OfficialBuddyInfoActivity.this.hideButtonLayout.setVisibility(View.GONE);
                OfficialBuddyInfoActivity.this.blockButtonLayout.setVisibility(View.GONE);
            }
        });

        // These deletes run on the calling thread right after the UI update is posted, so they can
        // finish before the views change; both are keyed by cn.
        DBHelper.getInstance(this.getApplicationContext()).deleteNotices(this.cn);
        DBHelper.getInstance(this.getApplicationContext()).deleteLastNotice(this.cn);
    }

    /**
     * Asks for confirmation, then sends state "3" for cn. Success needs only resultCode 0; the
     * response body is not parsed. The local row is rewritten as deleted and not blocked, and
     * announced with id 42 before the view update and the log.
     */
    private void hideFriend() {
        String title = this.getString(R.string.ASK_CONTINUE);
        String content = this.getString(R.string.DELETE_FRIEND_DESCRIPTION);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A which of 0 counts as confirmation and any other value just dismisses the
                // dialog; both blockFriend dialogs use the same rule.
                if (which == 0) {
                    Network.setOfficialBuddyState(cn, "3", new Network.NetworkListener() {
                        @Override
                        public void onReceived(int resultCode, String result) {
                            if (resultCode == 0) {
                                isChanged = true;
                                Buddy buddy = new Buddy();
                                buddy.setCn(cn);
                                buddy.setProfileImageUrl(profileImage);
                                buddy.setThumbnailImageUrl(thumbnailImage);
                                buddy.setIntroduce(statusMessage);
                                buddy.setIsDeletion("Y");
                                buddy.setIsBlock("N");
                                buddy.setNickName(name);
                                buddy.setIsOfficial("Y");
                                buddy.setItemKind(5);
                                DBHelper.getInstance(getApplicationContext()).addBuddy(buddy);
                                NotificationCenter.getInstance().postNotificationName(42, buddy);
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

        DialogUtility.showConfirmAlertDialog(this, this.getSupportFragmentManager(), title, content, onClickListener);
    }

    /**
     * One entry point for both directions: isBlock picks unblock, which sends state "1", or block,
     * which sends state "2"; both use the same confirm title.
     */
    private void blockFriend() {
        String title = this.getString(R.string.ASK_CONTINUE);

        if(true == this.isBlock) {
            String content = this.getString(R.string.UNBLOCK_FRIEND, this.name);

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Network.setOfficialBuddyState(cn, "1", new Network.NetworkListener() {
                            @Override
                            public void onReceived(int resultCode, String result) {
                                if (resultCode == 0) {
                                    // Unblock needs two checks: resultCode 0 and a JSON body whose
                                    // result is true. A body that fails to parse leaves
                                    // isCompleted false and ends in the error toast, like a
                                    // network failure; for example {"result":false} shows the
                                    // toast and {"result":true} updates the view.
                                    boolean isCompleted = false;

                                    try {
                                        isCompleted = new JSONObject(result).optBoolean("result");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (true == isCompleted) {
                                        isChanged = true;
                                        afterRemoveBlockBuddy();
                                        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.removeBlockBuddy(1));
                                    } else {
                                        showErrorToast(errorMessage);
                                    }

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
            DialogUtility.showConfirmAlertDialog(this, this.getSupportFragmentManager(), title, content, onClickListener);
        } else {
            String content = this.getString(R.string.BLOCK_DESCRIPTION);

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Network.setOfficialBuddyState(cn, "2", new Network.NetworkListener() {
                            @Override
                            public void onReceived(int resultCode, String result) {
                                // Unlike unblock, block trusts resultCode 0 alone. The row is
                                // rewritten as blocked and not deleted and posted with id 42, then
                                // afterAddBlockBuddy clears the notices for cn.
                                if (resultCode == 0) {
                                    Buddy buddy = new Buddy();
                                    buddy.setCn(cn);
                                    buddy.setProfileImageUrl(profileImage);
                                    buddy.setThumbnailImageUrl(thumbnailImage);
                                    buddy.setIntroduce(OfficialBuddyInfoActivity.this.statusMessage);
                                    buddy.setIsDeletion("N");
                                    buddy.setIsBlock("Y");
                                    buddy.setNickName(OfficialBuddyInfoActivity.this.name);
                                    buddy.setIsOfficial("Y");
                                    buddy.setItemKind(5);
                                    DBHelper.getInstance(getApplicationContext()).addBuddy(buddy);
                                    NotificationCenter.getInstance().postNotificationName(42, buddy);
                                    OfficialBuddyInfoActivity.this.afterAddBlockBuddy();
                                    MobilePlatform.sendGameLog(OfficialBuddyInfoActivity.this.getApplicationContext(), EMALog.blockBuddy(1));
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

            DialogUtility.showConfirmAlertDialog(this, this.getSupportFragmentManager(), title, content, onClickListener);
        }
    }

    /**
     * A child result code of 4 is passed on to this screen's caller and the screen closes; other
     * codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 4) {
            this.setResult(4);
            this.finish();
        }

    }

    /**
     * Fetches the last talk info for cn before opening OfficialChatActivity, then finishes this
     * screen so that back from the chat skips the profile. On a network failure only the toast
     * shows and the screen stays open.
     */
    private void sendMessage() {
        Network.getOfficialBuddyLastTalkSeq(cn, new Network.NetworkListener() {
            @Override
            public void onReceived(int resultCode, String result) {
                if (resultCode == 0) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The notice fields are filled only when the response has a content key;
                    // otherwise the openDate put into the intent comes from an unfilled notice.
                    OfficialNotice notice = new OfficialNotice();
                    if (true == jsonObject.has("content")) {
                        notice.setAccountCode(cn);
                        notice.setContent(jsonObject.optString("content"));
                        notice.setContentType(String.valueOf(jsonObject.optString("contentType")));
                        notice.setOpenDate(jsonObject.optString("openDate"));
                    }

                    if (notice != null) {
                        Intent intent = new Intent(OfficialBuddyInfoActivity.this, OfficialChatActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("accountCode", cn);
                        intent.putExtra("openDate", notice.getOpenDate());
                        // The fallback writes the thumbnail into the profileImage field itself, so
                        // the chat gets the best available image under the thumbnailImage key.
                        if (true == TextUtils.isEmpty(profileImage)) {
                            profileImage = thumbnailImage;
                        }
                        intent.putExtra("thumbnailImage", profileImage);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(OfficialBuddyInfoActivity.this, OfficialChatActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("accountCode", cn);
                        if (true == TextUtils.isEmpty(profileImage)) {
                            profileImage = thumbnailImage;
                        }
                        intent.putExtra("thumbnailImage", profileImage);
                        startActivity(intent);
                    }

                    // The screen finishes whenever resultCode was 0, whether or not the response
                    // had content.
                    OfficialBuddyInfoActivity.this.finish();
                } else {
                    showErrorToast(errorMessage);
                }
            }
        });
    }

    /**
     * Posts to the UI thread because it is called from the network callbacks.
     */
    private void showErrorToast(final String message) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(OfficialBuddyInfoActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
