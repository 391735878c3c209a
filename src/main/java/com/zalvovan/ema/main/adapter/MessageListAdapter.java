/*
 * Fills the Message tab's RecyclerView from the shared message list in EmaDataManager, which every
 * callback reads afresh. getItemViewType takes each entry's item kind, onCreateViewHolder turns
 * that kind into a header or a room holder, and onBindViewHolder fills the holder from the entry
 * at that position. Tapping a room row opens either the official chat or the room chat. A long
 * press opens a confirmation dialog and, on confirm, calls the server through Manager.
 * afterLeaveGroup then runs on the UI thread, deletes the room's local data and posts notification
 * 53 with the Message.
 */
package com.zalvovan.ema.main.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Message;
import com.zalvovan.ema.push.MessagesData;
import com.zalvovan.ema.util.system.JodaDateUtil;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;
import com.zalvovan.ema.util.ui.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.zalvovan.m.community.callback.OnRemoveFixedGroupCallback;
import net.zalvovan.m.community.callback.OnRemoveGroupCallback;
import net.zalvovan.m.platform.manager.Manager;

/**
 * Rows of the Message tab. Like BuddyListAdapter, every callback reads the list from
 * EmaDataManager, so a change to that list must be followed by a notify call. Index 0 of a set
 * list is the header row (item kind 0); rooms and official notices are item kind 1.
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** groupPushFlag of the rows that ParseManager.convertOfficialNoticeToMessage makes. */
    private static final String OFFICIAL_NOTICE_FLAG = "notices";

    /**
     * Used for strings, image loading, intents, the database helper and runOnUiThread, so it must
     * stay valid for as long as rows can be bound or dialogs answered.
     */
    private Activity activity;
    private FragmentManager fragmentManager;

    /**
     * The fragment manager is the main screen's, for the dialog that confirms leaving a room.
     */
    public MessageListAdapter(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's item kind is the view type, so a header entry must sit at the index it is
        // meant to show at.
        return EmaDataManager.getInstance().getMessageList().get(position).getItemKind();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Only kind 0 gets the header layout; kind 1 and any other value get the room row layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_base_header, parent, false);
            viewHolder = new MessageHeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_message, parent, false);
            viewHolder = new MessageViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class rather than by position, so each holder is bound the way
        // onCreateViewHolder built it.
        if (holder instanceof MessageViewHolder) {
            bindMessageView((MessageViewHolder) holder, position);
        } else if (holder instanceof MessageHeaderViewHolder) {
            ((MessageHeaderViewHolder) holder).title.setText(activity.getString(R.string.TAB_CHATS));
        }
    }

    private void bindMessageView(MessageViewHolder holder, int position) {
        // The Message object is final, so the click listeners capture this entry itself rather
        // than the position. A holder that is not rebound after the list changes keeps acting on
        // the old entry.
        final Message message = EmaDataManager.getInstance().getMessageList().get(position);

        // A null or empty room name shows the GROUP_NAME_ERROR text instead of a blank.
        if (TextUtils.isEmpty(message.getGroupName())) {
            holder.nameTextView.setText(activity.getString(R.string.GROUP_NAME_ERROR));
        } else {
            holder.nameTextView.setText(message.getGroupName());
        }

        // Photos and files read as labels, emoticon tags as same-size images, as in the chat
        // preview bar.
        if (TextUtils.isEmpty(message.getContent())) {
            // The empty string is set explicitly so a recycled holder does not keep the previous
            // row's preview.
            holder.contentTextView.setText("");
        } else {
            holder.contentTextView.setText(new MessagesData(message.getContent(), activity, true).getLastMessage());
        }

        if (TextUtils.isEmpty(message.getCreationDate())) {
            // Cleared for the same reason as the preview: a recycled holder would otherwise show
            // the last row's date.
            holder.dateTextView.setText("");
        } else {
            holder.dateTextView.setText(JodaDateUtil.getDate(message.getCreationDate(), activity));
        }

        // Recycled holders keep the last binding's state, so the badge is set both ways.
        if (message.getNoReadCount() > 0) {
            // For example, a count of 3 shows "3". A count of 0 or a negative count hides the
            // badge.
            holder.noReadCountTextView.setText(String.valueOf(message.getNoReadCount()));
            holder.noReadCountTextView.setVisibility(View.VISIBLE);
        } else {
            holder.noReadCountTextView.setVisibility(View.GONE);
        }

        // The buddy image wins when set. Otherwise a joinCount of 3 or more gets the group icon,
        // and 2 or fewer gets the friend icon.
        if (!TextUtils.isEmpty(message.getBuddyProfileImage())) {
            Glide.loadImage(activity, message.getBuddyProfileImage(), holder.profileImageView);
        } else if (message.getJoinCount() > 2) {
            Glide.loadImage(activity, R.drawable.nm_group_icon, holder.profileImageView);
        } else {
            Glide.loadImage(activity, R.drawable.nm_friend_icon, holder.profileImageView);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The constant is on the left, so a null groupPushFlag compares false and the row
                // opens as an ordinary room.
                if (OFFICIAL_NOTICE_FLAG.equals(message.getGroupPushFlag())) {
                    // Official notice rows carry the account code as senderCn.
                    intent = IntentManager.makeOfficialChatIntent(activity, message.getGroupName(),
                        message.getSenderCn(), message.getBuddyProfileImage());
                } else {
                    // ChatActivity compares the name flag with "Y"/"N", as the messages table
                    // stores it.
                    intent = IntentManager.makeChatIntentFromMessage(activity, message.getGroupSeq(),
                        message.getTalkSeq(), message.getGroupName(), message.getFixedGroupFlag(),
                        message.getNoReadCount(), message.getJoinCount(), message.getGroupPushFlag(),
                        message.getIsUpdatedGroupNameFlag() ? "Y" : "N");
                }
                // Both branches end here, so the intent is always started from the adapter's
                // activity.
                activity.startActivity(intent);
            }
        });

        // A long press on a room (not an official notice) asks to leave it.
        holder.view.setOnLongClickListener(OFFICIAL_NOTICE_FLAG.equals(message.getGroupPushFlag()) ? null
            : new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the row's click listener does not
                    // also open the chat.
                    leaveGroup(message);
                    return true;
                }
            });
    }

    /**
     * Leaves the room as ChatActivity's Leave does: on the server (removeFixedGroup for a fixed
     * group), then its local talks and row; 53 takes the row off the list.
     */
    private void leaveGroup(final Message message) {
        // The "Y" literal is on the left, so a null fixed flag counts as not fixed and the plain
        // removeGroup path is taken.
        final boolean fixed = "Y".equals(message.getFixedGroupFlag());
        // The dialog text differs between a fixed group and an ordinary room, matching the call
        // that follows.
        String content = activity.getString(fixed ? R.string.QUIT_GROUP_DESCRIPTION : R.string.QUIT_GROUP_DESCRIPTION_NOMAL);
        DialogUtility.showConfirmAlertDialog(activity, fragmentManager, activity.getString(R.string.ASK_CONTINUE), content,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any button other than the positive one only dismisses the dialog. No server
                    // call is made and nothing local changes.
                    if (which != DialogUtility.DIALOG_POSITIVE_INDEX) {
                        dialog.dismiss();
                    } else if (fixed) {
                        // For a fixed group, success needs both errorCode 0 and result true.
                        Manager.removeFixedGroup(message.getGroupSeq(), new OnRemoveFixedGroupCallback() {
                            @Override
                            public void onReceive(int errorCode, boolean result) {
                                afterLeaveGroup(message, errorCode == 0 && result);
                            }
                        });
                    } else {
                        // For an ordinary room, errorCode 0 alone counts as success; the result
                        // flag is ignored.
                        Manager.removeGroup(message.getGroupSeq(), new OnRemoveGroupCallback() {
                            @Override
                            public void onReceive(int errorCode, boolean result) {
                                afterLeaveGroup(message, errorCode == 0);
                            }
                        });
                    }
                }
            });
    }

    private void afterLeaveGroup(final Message message, final boolean left) {
        // The work is moved onto the UI thread whatever thread the Manager callback arrives on, so
        // the toast and the notification always run there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On failure, only the toast is shown. The local talks, the fixed-group entry and
                // the row stay in place.
                if (!left) {
                    Toast.makeText(activity, R.string.NOT_USE_SERVICE, Toast.LENGTH_SHORT).show();
                    return;
                }
                // All three deletes use groupSeq and finish before the notification is posted, so
                // the row is removed only after its local data is gone.
                DBHelper.getInstance(activity).deleteChatData(message.getGroupSeq());
                DBHelper.getInstance(activity).deleteFixedGroups(message.getGroupSeq());
                DBHelper.getInstance(activity).deleteMessage(message.getGroupSeq());
                // The notification carries the Message object itself, so the listener receives the
                // same instance that was bound to the row.
                NotificationCenter.getInstance().postNotificationName(53, message);
            }
        });
    }

    @Override
    public int getItemCount() {
        // setMessageList(null) stores null, which shows as an empty list.
        List<Message> messageList = EmaDataManager.getInstance().getMessageList();
        return messageList == null ? 0 : messageList.size();
    }

    /**
     * view is the row root that bindMessageView attaches the click and long-click listeners to.
     * The other fields are looked up once here, not on every bind.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public CircleImageView profileImageView;
        public TextView nameTextView;
        public TextView contentTextView;
        public TextView dateTextView;
        public TextView noReadCountTextView;

        public MessageViewHolder(View v) {
            super(v);
            view = v;

            profileImageView = v.findViewById(R.id.nm_message_profileimage);
            nameTextView = v.findViewById(R.id.nm_message_name);
            contentTextView = v.findViewById(R.id.nm_message_content);
            dateTextView = v.findViewById(R.id.nm_message_date);
            noReadCountTextView = v.findViewById(R.id.nm_message_noread_count);
        }
    }

    public static class MessageHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public MessageHeaderViewHolder(View v) {
            super(v);
            // The header title text is set on every bind from the TAB_CHATS string.
            title = v.findViewById(R.id.nm_base_header_index);
        }
    }
}
