/*
 * Handles a tap on a push notification. It removes the shown notification, fills an activity
 * intent with the group's sequence number, name and fixed-group flag, and launches that intent
 * through a PendingIntent. When Manager's sign-in state is above 1 the target is ChatActivity,
 * otherwise MainActivity. Group details come from locally stored messages first; if none matches
 * and the user is signed in, the worker thread blocks until a server group request answers, then
 * member profiles are requested and written to the local database. receivedIntent holds the
 * incoming intent so that setChatDataIntent can read its groupSeq extra.
 */
package com.zalvovan.ema.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.ema.chat.ChatActivity;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.GroupProfileObj;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.GroupExtend;
import com.zalvovan.ema.data.model.GroupMember;
import com.zalvovan.ema.data.model.Message;
import com.zalvovan.ema.main.MainActivity;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.MessageUtil;

import java.util.List;

import net.zalvovan.m.community.callback.OnGetGroupProfileListCallback;
import net.zalvovan.m.community.data.talk.TalkGroupProfile;
import net.zalvovan.m.community.data.talk.TalkGroupProfileList;
import net.zalvovan.m.platform.manager.Manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DESC : Push Notification IntentService Class <br/>
 * 로그인 상태이면 Chat Activity Class로, 아니면 Main Activity Class로 Intent 전송 시 사용됩니다.<br/>
 * 로컬 DB에 없는 그룹의 푸쉬메세지 정보 동기화를 위한 서버 통신 시 사용됩니다.<br/>
 */
public class EmaPushReceiver extends IntentService
{
    //**========================================
    //* ■ Private Field ■
    //**========================================
    private Intent receivedIntent = null;
    /**
     * Set true just before the group request is issued and cleared by the network callback
     * whatever the response code; setChatDataIntent polls it to wait for that callback.
     */
    private volatile boolean isWaiting = false;

    //**========================================
    //* ■ Overriding Method ■
    //**========================================
    public EmaPushReceiver()
    {
        // Names the worker thread; IntentService runs onHandleIntent on it for one intent at a
        // time.
        super("EmaPushReceiver");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Log.print("EmaPushReceiver : onHandleIntent");

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // GCMCustomIntentService posts its notification under this same id and sets this service
        // as the notification's content intent, so this removes the notification that started the
        // service.
        nm.cancel(492010);

        Log.printIntentData("onHandleIntent", intent);

        Manager squareManager = Manager.getInstance();
        int signState = squareManager.state;
        // Must be assigned before setChatDataIntent runs, because that method reads groupSeq from
        // this field and not from its own argument.
        receivedIntent = intent;

        // A state above 1 is treated as signed in; setChatDataIntent checks the same condition
        // before it contacts the server.
        if(signState > 1)
        {
            Intent chatIntent = new Intent(EmaPushReceiver.this.getApplicationContext(), ChatActivity.class);
            chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            chatIntent = setChatDataIntent(chatIntent);
            Log.printIntentData("EmaPushReceiver", chatIntent);
            // Request code 1111 with FLAG_UPDATE_CURRENT reuses any existing matching
            // PendingIntent and replaces its extras with those of chatIntent.
            PendingIntent pendingChatIntent = PendingIntent.getActivity(this.getApplicationContext(), 1111, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            try { pendingChatIntent.send(); }
            catch (PendingIntent.CanceledException e) { e.printStackTrace(); }
        }
        else
        {
            Intent chalkIntent = new Intent(EmaPushReceiver.this.getApplicationContext(), MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP lets an existing MainActivity at the top receive
            // the intent instead of being recreated.
            int flag =  Intent.FLAG_ACTIVITY_CLEAR_TOP
                    |Intent.FLAG_ACTIVITY_SINGLE_TOP;
            chalkIntent.setFlags(flag);
            chalkIntent = setChatDataIntent(chalkIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 1111, chalkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            try { pendingIntent.send(); }
            catch (PendingIntent.CanceledException e) { e.printStackTrace(); }
        }
    }

    //**========================================
    //* ■ Private Method ■
    //**========================================
    private Intent setChatDataIntent(Intent intent)
    {
        // The push carries groupSeq as a string; a missing or non-numeric extra makes parseLong
        // throw NumberFormatException.
        long groupSeq = Long.parseLong(receivedIntent.getStringExtra("groupSeq"));

        List<Message> messageObjList = DBHelper.getInstance(this.getApplicationContext()).getMessages();
        // Only the first stored message of this group is used, because break ends the scan; its
        // name and fixed-group flag are copied into the intent.
        for(Message messageObj : messageObjList)
        {
            if(groupSeq != messageObj.getGroupSeq())
                continue;

            String fixedGroupFlag = messageObj.getFixedGroupFlag();
            intent.putExtra("groupSeq", groupSeq);
            intent.putExtra("name", messageObj.getGroupName());
            intent.putExtra("fixedGroup", fixedGroupFlag);

            break;
        }

        // A missing fixedGroup extra means no stored message matched, so this device knows nothing
        // yet about the group.
        if(!intent.hasExtra("fixedGroup"))
        {
            if (Manager.getInstance().state > 1)
            {
                // Set before the request is issued, so a callback that arrives at once cannot be
                // missed by the wait loop below.
                isWaiting = true;
                Network.getGroup(groupSeq, new Network.NetworkListener()
                {
                    @Override
                    public void onReceived(int code, String data)
                    {
                        Log.print("responseCode : " + code);
                        if (code == 0)
                        {
                            JSONObject jsonObject = null;
                            try { jsonObject = new JSONObject(data); }
                            catch (JSONException e) { e.printStackTrace(); }

                            JSONObject jsonElement = null;
                            // Only the first entry of the groups array is read.
                            try { jsonElement = jsonObject.optJSONArray("groups").getJSONObject(0); }
                            catch (JSONException e) { e.printStackTrace(); }

                            GroupExtend group = new GroupExtend();
                            group.LoadJSON(jsonElement.toString());

                            // MessageUtil turns the group into a Message; its name, its
                            // fixed-group flag and its name-updated flag go into the intent.
                            Message messageObj = MessageUtil.handleMessage(group);

                            intent.putExtra("groupSeq", groupSeq);
                            intent.putExtra("name", messageObj.getGroupName());
                            intent.putExtra("fixedGroup", messageObj.getFixedGroupFlag());
                            intent.putExtra("updatedGroupNameFlag", messageObj.getIsUpdatedGroupNameFlag());

                            // The profile request is not waited for, so the activity can start
                            // before the profiles are stored.
                            getGroupProfiles(groupSeq);
                        }

                        isWaiting = false;
                    }
                });

                // Blocks this worker thread, polling every 100 ms. onHandleIntent runs off the
                // main thread, so the UI is not frozen.
                // 서버 응답이 올 때까지 대기
                while(isWaiting)
                {
                    try { Thread.sleep(100); }
                    catch (InterruptedException e) { e.printStackTrace(); }
                }
            }
            else
            {
                // Not signed in, so no server call is made; only groupSeq is set, and the target
                // activity gets no name or fixedGroup extra.
                if (-1 == groupSeq)
                    intent.putExtra("groupSeq", Long.valueOf(receivedIntent.getStringExtra("groupSeq")));
                else
                    intent.putExtra("groupSeq", groupSeq);
            }
        }

        return intent;
    }

    /**
     * Requests the group's member profiles through Manager and stores each one as a
     * GroupProfileObj keyed by cn and groupSeq.
     */
    private void getGroupProfiles(final long groupSeq)
    {
        OnGetGroupProfileListCallback getGroupProfilesListener = new OnGetGroupProfileListCallback()
        {
            @Override
            public void onReceive(int errorCode, TalkGroupProfileList talkGroupProfilesList)
            {
                // A non-zero error code stores nothing.
                if (errorCode == 0)
                {
                    for (TalkGroupProfile profile : talkGroupProfilesList.infos)
                    {
                        String cn = profile.cn;
                        GroupMember groupMember = new GroupMember(profile);

                        Buddy buddyObj = DBHelper.getInstance(EmaPushReceiver.this.getApplicationContext()).getBuddy(cn);
                        // A member's nickname is replaced by the phone-book name of the matching
                        // Buddy whenever that name is non-empty.
                        if (null != buddyObj.getPhoneName() && buddyObj.getPhoneName().length() > 0)
                            groupMember.nickname = buddyObj.getPhoneName();

                        GroupProfileObj groupProfileObj = new GroupProfileObj();
                        groupProfileObj.setCn(groupMember.cn);
                        groupProfileObj.setGroupSeq(groupSeq);
                        groupProfileObj.setNickname(groupMember.nickname);
                        groupProfileObj.setProfileImage(groupMember.profileImage);
                        groupProfileObj.setThumbnailImage(groupMember.profileThumbnailImage);
                        groupProfileObj.setIntroduceText(groupMember.introduceText);
                        groupProfileObj.setDelFlag(groupMember.delFlag);

                        DBHelper.getInstance(EmaPushReceiver.this.getApplicationContext()).addGroupProfile(groupProfileObj);
                    }
                }
            }
        };

        Manager.getGroupProfiles(groupSeq, getGroupProfilesListener);
    }

}
