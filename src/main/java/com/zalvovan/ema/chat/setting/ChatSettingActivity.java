/*
 * Settings screen for one chat group, identified by the groupSeq extra. onCreate reads the extras
 * and wires buttons for renaming (request 5100), shared photos and push on/off. For a non-zero
 * groupSeq it loads members in two steps: getGroupProfiles yields member cns, which are filtered
 * to active members other than the current user, and getProfileListByCNList yields their profiles,
 * which fill the adapter. Callbacks post each UI change with runOnUiThread and check fields that
 * onDestroy nulls. Back and up both return the shown name and pushFlag with result code 0.
 */
package com.zalvovan.ema.chat.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.BuddyData;
import com.zalvovan.ema.data.model.Message;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.util.system.Log;
import com.rey.material.widget.Button;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.callback.OnGetGroupProfileListCallback;
import net.zalvovan.m.community.callback.OnGetProfileListCallback;
import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.community.data.profile.ProfileList;
import net.zalvovan.m.community.data.talk.TalkGroupProfile;
import net.zalvovan.m.community.data.talk.TalkGroupProfileList;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

public class ChatSettingActivity extends AppCompatActivity
{
    private static final String TAG = "ChatSettingActivity";

    private Button editGroupNameButton;
    private Switch editPushSettingButton;
    private Button showSharedImageButton;
    private ListView memberListView;
    /**
     * Together with fixedGroup, decides whether onCreate shows the single-talk layout with the
     * member list hidden, or the group title.
     */
    private boolean isMultiRoom;
    private ChatSettingListAdapter memberListAdapter;
    private ImageView memberImageView;
    private TextView noMemberView;
    private FrameLayout progress;
    private String groupName;
    private String defaultName;
    private long groupSeq;
    /**
     * Last push state known for the group, "Y" or "N", first from the caller's extra and then from
     * confirmed server replies. It is returned to the caller on exit.
     */
    private String pushFlag;
    private TextView groupTalkTitile;
    private TextView singleTalkTitle;
    private TextView memberListViewTitle;
    private Toolbar toolbar;
    private String fixedGroup;
    /**
     * Raised while code itself sets the switch, so onCheckedChanged returns before sending a
     * request. It is raised only around setChecked calls.
     */
    private boolean ignorePushChange;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nm_messages_chat_setting);

        toolbar = (Toolbar)findViewById(R.id.nm_chat_setting_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.CHATROOM_SETTING_TITLE);

        progress = (FrameLayout)findViewById(R.id.nm_member_progress);
        progress.setVisibility(View.VISIBLE);

        memberImageView = (ImageView)findViewById(R.id.nm_member_profile_image);
        singleTalkTitle = (TextView)findViewById(R.id.nm_member_single_group_title);
        groupTalkTitile = (TextView)findViewById(R.id.nm_member_multi_group_title);
        memberListView = (ListView)findViewById(R.id.nm_member_listview);

        // Starts empty. onGetProfileListCallback adds one BuddyData per member once the profiles
        // arrive.
        memberListAdapter = new ChatSettingListAdapter(this);
        memberListView.setAdapter(memberListAdapter);

        noMemberView = (TextView)findViewById(R.id.nm_member_no_member);
        memberListViewTitle = (TextView)findViewById(R.id.nm_member_listview_title);

        editGroupNameButton = (Button)findViewById(R.id.nm_member_edit_groupname_button);

        editGroupNameButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ChatSettingActivity.this, ChatSettingNameActivity.class);
                intent.putExtra("groupSeq", groupSeq);
                intent.putExtra("currentGroupName",groupName);
                intent.putExtra("defaultName", defaultName);
                // 5100 tags this request, and onActivityResult takes the new name back only for
                // this code.
                startActivityForResult(intent, 5100);
            }
        });

        editPushSettingButton = (Switch)findViewById(R.id.nm_member_edit_push_button);

        editPushSettingButton.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(com.rey.material.widget.Switch aSwitch, final boolean isChecked)
            {
                // Skips changes made by code: the initial state set in onCreate and the rollback
                // after a failed request.
                if (true == ignorePushChange)
                {
                    return;
                }

                // This local holds the requested state. The field
                // ChatSettingActivity.this.pushFlag changes only after the server replies with
                // code 0.
                String pushFlag = "";

                if(true == isChecked)
                {
                    pushFlag = "Y";
                }
                else
                {
                    pushFlag = "N";
                }

                // The switch already shows the new state while the request runs, and a failed
                // reply rolls it back.
                Network.setGroupPushState(groupSeq, pushFlag, new Network.NetworkListener()
                {
                    @Override
                    public void onReceived(int code, String data)
                    {
                        // pushFlag 값이 정확하게 넘어왔을 때
                        if (code == 0)
                        {
                            // pushFlag 값은 Y, N
                            if (false == TextUtils.isEmpty(ChatSettingActivity.this.pushFlag) && true == isChecked)
                            {
                                // Both update branches require the field to already hold a
                                // non-empty flag. For example, field "N" with isChecked true
                                // becomes "Y" here.
                                ChatSettingActivity.this.pushFlag = "Y";

                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (null == editPushSettingButton)
                                        {
                                            return;
                                        }

                                        editPushSettingButton.setChecked(true);
                                    }
                                });
                            }
                            else if (false == TextUtils.isEmpty(ChatSettingActivity.this.pushFlag) && isChecked == false)
                            {
                                ChatSettingActivity.this.pushFlag = "N";

                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (null == editPushSettingButton)
                                        {
                                            return;
                                        }

                                        editPushSettingButton.setChecked(false);
                                    }
                                });
                            }
                            else
                            {
                                // Reached when the field flag was empty. The flag is left
                                // unchanged and only the error toast is shown.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(ChatSettingActivity.this, getResources().getString(R.string.NOT_USE_SERVICE), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            // After a reply with code 0, the flag is copied into the stored
                            // Message for this group, posted to observers under notification id
                            // 69, set in the data manager and written back through addMessage.
                            Message message = DBHelper.getInstance(getApplicationContext()).getMessage(groupSeq);

                            message.setGroupPushFlag(ChatSettingActivity.this.pushFlag);

                            NotificationCenter.getInstance().postNotificationName(69, ChatSettingActivity.this.pushFlag);

                            EmaDataManager.getInstance().updateMessageGroupPushFlag(groupSeq, ChatSettingActivity.this.pushFlag);

                            DBHelper.getInstance(getApplicationContext()).addMessage(message);
                        }
                        else
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(ChatSettingActivity.this, getResources().getString(R.string.NOT_USE_SERVICE), Toast.LENGTH_SHORT).show();
                                    if (null == editPushSettingButton)
                                    {
                                        return;
                                    }
                                    // Rolls the switch back to the state before the tap. Raising
                                    // the flag around setChecked keeps the rollback from sending
                                    // another request.
                                    ignorePushChange = true;
                                    editPushSettingButton.setChecked(!isChecked);
                                    ignorePushChange = false;
                                }
                            });
                        }
                    }
                });
            }
        });

        showSharedImageButton = (Button)findViewById(R.id.nm_member_shared_photo_button);

        showSharedImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ChatSettingActivity.this, ChatSharedImageActivity.class);
                intent.putExtra("groupSeq", groupSeq);
                startActivity(intent);
            }
        });

        // A missing groupSeq extra gives 0, which this screen treats as having no group, so it
        // shows the no-member view and makes no member lookup.
        groupSeq = getIntent().getLongExtra("groupSeq", 0);
        groupName = getIntent().getStringExtra("groupName");
        isMultiRoom = getIntent().getBooleanExtra("isMultiRoom",false);
        pushFlag = getIntent().getStringExtra("pushFlag");
        defaultName = getIntent().getStringExtra("defaultName");
        fixedGroup = getIntent().getStringExtra("fixedGroup");

        Log.printIntentData(TAG, getIntent());

        if(groupSeq == 0)
            setUiNotMember();
        else
        {
            // Starts the two-step member load. The group callback later calls
            // getProfileListByCNList.
            Manager.getGroupProfiles(groupSeq, onGetGroupProfileListCallback);
            editGroupNameButton.setText(groupName);
        }

        // A fixed group shows the group title. A non-multi room with fixedGroup "N" hides the
        // member list and shows the single-talk title. Any other case, e.g. a multi room with "N",
        // shows the group title.
        if(true == fixedGroup.equals("Y"))
        {
            groupTalkTitile.setVisibility(View.VISIBLE);
        }
        else if(false == isMultiRoom && true == fixedGroup.equals("N"))
        {
            memberImageView.setVisibility(View.GONE);
            memberListViewTitle.setVisibility(View.GONE);
            memberListView.setVisibility(View.GONE);
            singleTalkTitle.setVisibility(View.VISIBLE);
        }
        else
        {
            groupTalkTitile.setVisibility(View.VISIBLE);
        }

        // The initial state is set with ignorePushChange raised, so opening the screen sends no
        // request. Any flag other than "Y", including null, shows the switch off.
        ignorePushChange = true;
        if ( false == TextUtils.isEmpty(pushFlag) && true == pushFlag.equals("Y"))
        {
            editPushSettingButton.setChecked(true);
        } else
        {
            editPushSettingButton.setChecked(false);
        }
        ignorePushChange = false;

        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(6));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only home is handled here. Other items go to the superclass, whose answer is returned.
        boolean result = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                Intent intent = new Intent();
                // Up behaves like back: the caller gets the button's current text as the name and
                // the last confirmed pushFlag, with result code 0.
                intent.putExtra("modifiedName", editGroupNameButton.getText());
                intent.putExtra("pushFlag", pushFlag);
                setResult(0,intent);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.putExtra("modifiedName", editGroupNameButton.getText());
        intent.putExtra("pushFlag", pushFlag);
        setResult(0,intent);
        finish();
    }

    /**
     * Second step of the member load: each returned Profile becomes a BuddyData row, with phone
     * name and official flag taken from the local buddy row for the same cn.
     */
    OnGetProfileListCallback onGetProfileListCallback = new OnGetProfileListCallback()
    {
        @Override
        public void onReceive(int errorCode, final ProfileList profileList)
        {
            if (errorCode == 0)
            {
                // A missing or empty profile list shows the no-member view instead of the list.
                if (null == profileList.infos || profileList.infos.size() == 0)
                {
                    setUiNotMember();
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // onDestroy nulls the adapter, so a reply arriving after that is
                            // dropped.
                            if (null == memberListAdapter)
                            {
                                return;
                            }

                            for (Profile profile : profileList.infos)
                            {
                                String cn = profile.cn;

                                Buddy buddy = DBHelper.getInstance(getApplicationContext()).getBuddy(cn);

                                // Member rows are not groups, so groupSeq is 0 and isGroup is
                                // false. isFriend and isBlock are always false for these rows.
                                long groupSeq = 0;
                                String profileImage = profile.profileImage;
                                String thumbnailImage = profile.profileThumbnailImage;
                                boolean isGroup = false;
                                String name = profile.nickname;
                                String statusMessage = profile.introduceText;
                                boolean isFriend = false;
                                boolean isBlock = false;
                                String phoneName = buddy.getPhoneName();
                                String isOfficial = buddy.getIsOfficial();

                                BuddyData friendsData = new BuddyData(cn, groupSeq, profileImage, thumbnailImage, isGroup, name, phoneName, statusMessage, isFriend, isBlock, 0, isOfficial);

                                memberListAdapter.add(friendsData);

                            }

                            // The progress frame is hidden only after every row has been added.
                            progress.setVisibility(View.GONE);
                        }
                    });
                }
            }
            else
            {
                showMemberLoadError();
            }
        }
    };

    /**
     * First step of the member load: keeps the cn of each member whose delFlag is "N" and who is
     * not the current user, then requests their profiles.
     */
    OnGetGroupProfileListCallback onGetGroupProfileListCallback = new OnGetGroupProfileListCallback()
    {
        @Override
        public void onReceive(int errorCode, TalkGroupProfileList talkGroupProfileList)
        {
            // On a non-zero errorCode either callback hides the progress and shows an error toast.
            if (errorCode == 0)
            {
                int count = talkGroupProfileList.infos.size();

                if (count > 0)
                {
                    List<String> cnList = new ArrayList<String>();

                    for (TalkGroupProfile group : talkGroupProfileList.infos)
                    {
                        // For example, three entries where one is the current user and one has
                        // delFlag "Y" leave a single cn in cnList.
                        if (group.delFlag.equals("N") && group.cn.equals(Manager.getCn()) == false)
                        {
                            String cn = group.cn;
                            cnList.add(cn);
                        }
                    }

                    // If only the current user or deleted members were listed, no profile request
                    // is made.
                    if (cnList.size() == 0)
                    {
                        setUiNotMember();
                    }
                    else
                    {
                        Manager.getProfileListByCNList(cnList, onGetProfileListCallback);
                    }
                }
                else
                {
                    // A group with no entries only hides the progress frame, and the member list
                    // stays empty.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (null == progress)
                            {
                                return;
                            }

                            progress.setVisibility(View.GONE);
                        }
                    });
                }
            }
            else
            {
                showMemberLoadError();
            }
        }
    };

    private void showMemberLoadError()
    {
        // When progress is null, because onDestroy has run, both the progress change and the toast
        // are skipped.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (null != progress)
                {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(ChatSettingActivity.this, getResources().getString(R.string.NOT_USE_SERVICE), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setUiNotMember()
    {
        // memberImageView serves as the check that onDestroy has not run, before all member views
        // are hidden and noMemberView is shown.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (null == memberImageView)
                {
                    return;
                }

                memberImageView.setVisibility(View.GONE);
                memberListViewTitle.setVisibility(View.GONE);
                memberListView.setVisibility(View.GONE);
                singleTalkTitle.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                noMemberView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result code 4 from a child screen is passed to this screen's caller, and this screen
        // finishes. The name check below still runs.
        if (resultCode == 4)
        {
            setResult(4);
            finish();
        }

        if(5100 == requestCode && null != data)
        {
            String newName = data.getStringExtra("modifiedName");

            // Only a non-empty name replaces the shown one, so an empty result keeps the old name.
            if(!TextUtils.isEmpty(newName))
            {
                editGroupNameButton.setText(newName);
                groupName = newName;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        // The callbacks' null checks test these fields, so network replies that arrive after this
        // point leave the views alone.
        memberListView = null;
        memberListAdapter = null;
        progress = null;
        noMemberView = null;
        memberListViewTitle = null;
        singleTalkTitle = null;
        memberImageView = null;
        editGroupNameButton = null;
        editPushSettingButton = null;
        showSharedImageButton = null;

        super.onDestroy();
    }
}
