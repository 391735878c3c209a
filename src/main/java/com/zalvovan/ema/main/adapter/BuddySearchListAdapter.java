/*
 * Shows the shared buddy search results from the EmaDataManager singleton as a RecyclerView list.
 * Each row's view type is the buddy's item kind: kind 6 becomes a group row and every other kind
 * becomes a single-buddy row. Both kinds are inflated from the same layout. Every binding call
 * reads the shared list again by position, so that list must match what getItemCount last
 * reported. Taps open chat or info screens through IntentManager, or first create a group through
 * Manager.addGroup and open the chat only if that call succeeds.
 */
package com.zalvovan.ema.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.ui.glide.Glide;
import com.rey.material.widget.Button;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.platform.manager.Manager;

public class BuddySearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type value that is compared directly with Buddy.getItemKind(), so any buddy whose item
     * kind is 6 is drawn by BuddyFixedViewHolder.
     */
    static final int BUDDY_FIXED_LAYOUT = 6;

    /**
     * Holds the views of a single-buddy row, looked up once when the holder is created so
     * rebinding does not search the view tree again.
     */
    public static class BuddyViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView nicknameTextView;
        public TextView introduceTextView;
        public CircleImageView thumbnailImageView;
        public Button startTalkButton;

        public BuddyViewHolder(View v) {
            super(v);

            view = v;
            nicknameTextView = (TextView) v.findViewById(R.id.nm_buddy_info_name);
            introduceTextView = (TextView) v.findViewById(R.id.nm_buddy_statusmessage);
            thumbnailImageView = (CircleImageView) v.findViewById(R.id.nm_buddy_profileimage);
            startTalkButton = (Button) v.findViewById(R.id.nm_buddy_talk_button);
        }
    }

    /**
     * Holds the views of a group row: the same views as a buddy row, minus the introduce text,
     * plus the member count and its container.
     */
    public static class BuddyFixedViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView nicknameTextView;
        public CircleImageView thumbnailImageView;
        public LinearLayout memberLayout;
        public TextView memberCountView;
        public Button startTalkButton;

        public BuddyFixedViewHolder(View v) {
            super(v);

            view = v;
            nicknameTextView = (TextView) v.findViewById(R.id.nm_buddy_info_name);
            thumbnailImageView = (CircleImageView) v.findViewById(R.id.nm_buddy_profileimage);
            memberCountView = (TextView) v.findViewById(R.id.nm_buddy_info_members_count);
            memberLayout = (LinearLayout) v.findViewById(R.id.nm_buddy_info_members_layout);
            startTalkButton = (Button) v.findViewById(R.id.nm_buddy_talk_button);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Looks the buddy up in the shared list at call time, so the position must still be in
        // range for that list.
        Buddy buddy = EmaDataManager.getInstance().getBuddySearchList().get(position);
        int itemKind = buddy.getItemKind();

        return itemKind;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;

        // Both branches inflate the same layout. Only the holder class differs, and
        // onBindViewHolder uses that class to pick the bind method.
        if (viewType == BUDDY_FIXED_LAYOUT) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_buddy, parent, false);
            vh = new BuddyFixedViewHolder(v);

        } else {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_buddy, parent, false);
            vh = new BuddyViewHolder(v);

        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only the two holder classes from onCreateViewHolder reach this method, so one of these
        // branches always runs.
        if (holder instanceof BuddyViewHolder) {

            BuddyViewHolder buddyViewHolder = (BuddyViewHolder) holder;

            bindBuddyView(buddyViewHolder, position);

        } else if (holder instanceof BuddyFixedViewHolder) {

            BuddyFixedViewHolder buddyFixedViewHolder = (BuddyFixedViewHolder) holder;

            bindBuddyFixedView(buddyFixedViewHolder, position);
        }

    }

    @Override
    public int getItemCount() {
        return EmaDataManager.getInstance().getBuddySearchList().size();
    }


    private void bindBuddyView(final BuddyViewHolder holder, final int position) {

        final Context context = EmaDataManager.getInstance().getContext();

        List<Buddy> buddyList = EmaDataManager.getInstance().getBuddySearchList();

        // If there is no context or the list is null or empty, the holder is left untouched and
        // keeps whatever an earlier binding put into its views.
        if (context == null || buddyList == null || buddyList.size() == 0) {

        } else {

            final Buddy buddy = buddyList.get(position);

            Log.print("buddy : " + buddy.getIntroduce());

            holder.nicknameTextView.setText(buddy.getNickName());

            // An introduce text that is null or empty hides the line with GONE so the row
            // collapses. The text is also cleared so a recycled holder cannot show an earlier
            // buddy's introduce.
            if (!TextUtils.isEmpty(buddy.getIntroduce())) {
                holder.introduceTextView.setText(buddy.getIntroduce());
                holder.introduceTextView.setVisibility(View.VISIBLE);
            } else {
                holder.introduceTextView.setText("");
                holder.introduceTextView.setVisibility(View.GONE);
            }

            // Item kind 5 gets the official-friend button label and loads the profile image URL.
            // Other kinds load the thumbnail URL. Both fall back to nm_friend_icon when their URL
            // is empty.
            if (5 == buddy.getItemKind()) {

                holder.startTalkButton.setText(context.getString(R.string.OFFICIAL_FRIEND_LIST_BUTTON));

                if (TextUtils.isEmpty(buddy.getProfileImageUrl())) {
                    Glide.loadImage(context, R.drawable.nm_friend_icon, holder.thumbnailImageView);
                } else {
                    Glide.loadImage(context, buddy.getProfileImageUrl(), holder.thumbnailImageView);
                }

            } else {

                if (TextUtils.isEmpty(buddy.getThumbnailImageUrl())) {
                    Glide.loadImage(context, R.drawable.nm_friend_icon, holder.thumbnailImageView);
                } else {
                    Glide.loadImage(context, buddy.getThumbnailImageUrl(), holder.thumbnailImageView);
                }

            }

            // The buddy is captured as a final local, so a click acts on the buddy bound here, not
            // on whatever now sits at this position.
            holder.startTalkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Kind 5 opens the official chat directly. Other kinds must first obtain a
                    // group sequence from Manager.addGroup.
                    if (5 == buddy.getItemKind()) {

                        Intent intent = IntentManager.makeOfficialChatIntent(context, buddy.getNickName(), buddy.getCn(), buddy.getProfileImageUrl());
                        context.startActivity(intent);

                    } else {

                        Manager.addGroup(buddy.getCn(), "N", buddy.getNickName(), new OnAddGroupCallback() {
                            @Override
                            public void onReceive(int errorCode, long groupSeq, String description) {

                                Log.print("addGroup errorCode : " + errorCode + " / groupSeq : " + groupSeq + " / description : " + description);

                                // The chat opens only when errorCode is 0. Any other code is only
                                // logged, so the tap gives no visible result.
                                if (0 == errorCode) {
                                    Intent intent = IntentManager.makeChatIntentFromBuddy(context, groupSeq, buddy.getNickName(), "N");
                                    context.startActivity(intent);
                                }
                            }
                        });
                    }
                }
            });

            // A row tap opens an info screen. Kind 5 goes to the official buddy info. For other
            // kinds the employee record is looked up by cn to choose between the employee screen
            // and the generic buddy screen.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (5 == buddy.getItemKind()) {

                        Intent intent = IntentManager.makeOfficialBuddyInfoIntent(context, buddy.getNickName(), false, buddy.getProfileImageUrl(),
                                                                                    buddy.getThumbnailImageUrl(), buddy.getCn(), buddy.getIsFriend(), buddy.getIsBlock(), buddy.getIntroduce());
                        context.startActivity(intent);

                    } else {

                        EmployeeObj employeeObj = DBHelper.getInstance(context).getEmployeeByCn(buddy.getCn());

                        // Because of && short-circuiting, employeeObj.getUserName() is only
                        // evaluated when the application status is Employee.
                        if (EmaDataManager.ApplicationStatus.Employee == EmaDataManager.getInstance().getApplicationStatus() &&
                                !TextUtils.isEmpty(employeeObj.getUserName())) {

                            IntentManager.showEmployeeInfo(context, employeeObj, false);

                        } else {

                            Intent intent = IntentManager.makeBuddyInfoIntent(context, buddy.getNickName(), false, buddy.getProfileImageUrl(),
                                                                                        buddy.getThumbnailImageUrl(), buddy.getCn(), buddy.getIsFriend(), buddy.getIsBlock(), buddy.getIntroduce());
                            context.startActivity(intent);
                        }

                    }
                }
            });
        }

    }


    /**
     * Binds a group row. All of its data comes from the comma-separated nickname, and its icon is
     * always the group icon.
     */
    private void bindBuddyFixedView(BuddyFixedViewHolder holder, final int position) {

        final Context context = EmaDataManager.getInstance().getContext();

        List<Buddy> buddyList = EmaDataManager.getInstance().getBuddySearchList();

        if (context == null || buddyList == null || buddyList.size() == 0) {

        } else {

            final Buddy buddy = buddyList.get(position);

            // nickname holds "name,memberCount,groupSeq"
            final String[] nicknameElements = buddy.getNickName().split(",", -1);

            // The split limit of -1 keeps empty trailing fields. For example, "Dev,,1234" gives
            // ["Dev", "", "1234"], so index 1 exists and is empty. An empty first field shows the
            // GROUP_NAME_ERROR string instead of a blank name.
            if (TextUtils.isEmpty(nicknameElements[0])) {
                holder.nicknameTextView.setText(context.getString(R.string.GROUP_NAME_ERROR));
            } else {
                holder.nicknameTextView.setText(nicknameElements[0]);
            }

            Glide.loadImage(context, R.drawable.nm_group_icon, holder.thumbnailImageView);
            // The member container is made visible on every bind of a group row.
            holder.memberLayout.setVisibility(View.VISIBLE);

            // An empty member count field is displayed as "2". For example, "Dev,,1234" shows 2
            // members.
            if (TextUtils.isEmpty(nicknameElements[1])) {
                holder.memberCountView.setText("2");
            } else {
                holder.memberCountView.setText(nicknameElements[1]);
            }


            holder.startTalkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The whole comma-joined nickname, not just the name field, is sent to
                    // addGroup and later passed to the chat intent.
                    Manager.addGroup(buddy.getCn(), "N", buddy.getNickName(), new OnAddGroupCallback() {
                        @Override
                        public void onReceive(int errorCode, long groupSeq, String description) {

                            Log.print("addGroup errorCode : " + errorCode + " / groupSeq : " + groupSeq + " / description : " + description);

                            // As in buddy rows, the chat is opened only for errorCode 0. Failures
                            // are only logged.
                            if (0 == errorCode) {
                                Intent intent = IntentManager.makeChatIntentFromBuddy(context, groupSeq, buddy.getNickName(), "N");
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            });

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The group sequence is parsed from the third field only when the row is
                    // tapped. "Dev,5,1234" opens group 1234 with the title "Dev". The tap needs at
                    // least three fields: fewer causes an ArrayIndexOutOfBoundsException, and a
                    // non-numeric third field makes Long.parseLong throw NumberFormatException.
                    Intent intent = IntentManager.makeGroupInfoIntent(context, nicknameElements[0], true, Long.parseLong(nicknameElements[2]));
                    context.startActivity(intent);

                }
            });

        }
    }

}
