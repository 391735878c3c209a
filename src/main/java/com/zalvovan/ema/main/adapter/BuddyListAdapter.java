/*
 * Builds the rows of a RecyclerView from the buddy list shared through the EmaDataManager
 * singleton. Each Buddy's item kind is used as the view type, which picks a layout and holder
 * class. Binding then dispatches on that holder class to fill the row from the Buddy at the same
 * position, or, for the user's own row, from PreferenceManager. Taps on a row open chat, info,
 * profile, add-buddy or new-group screens, mostly through IntentManager intents. Count, view type
 * and binding all read the shared list again on each call, so the list must not change between
 * them without the adapter being notified.
 */
package com.zalvovan.ema.main.adapter;

import android.app.Activity;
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
import com.zalvovan.ema.buddy.AddBuddyActivity;
import com.zalvovan.ema.buddy.newgroup.NewGroupActivity_0_GroupName;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.settings.profile.EditProfileActivity;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.glide.Glide;
import com.rey.material.widget.Button;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.zalvovan.m.Session;
import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.platform.manager.Manager;

public class BuddyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for preference reads, string lookups and the own-profile launch; bindBuddyView and
     * bindBuddyFixedView shadow it with the context held by EmaDataManager.
     */
    private Context context;
    /**
     * Launches the header screens and the consult intent, and shows the error toast when creating
     * a one-to-one chat fails.
     */
    private Activity activity;

    public BuddyListAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // The Buddy's item kind becomes the view type unchanged; onCreateViewHolder matches only
        // 0, 1, 2, 3 and 6, so kind 5 (official buddies) and any other kind fall through to
        // BuddyViewHolder.
        return EmaDataManager.getInstance().getBuddyList().get(position).getItemKind();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Kind 2 rows only show a title, the list entry's nickname, bound in bindBuddyChosungView.
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nm_listview_buddy_chosung, parent, false);
            viewHolder = new BuddyChosungHolder(v);
        } else if(viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nm_listview_buddy_header_addbuddy, parent, false);
            viewHolder = new BuddyHeaderInviteBuddy(v);
        } else if(viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nm_listview_buddy_header_addgroup, parent, false);
            viewHolder = new BuddyHeaderNewGroup(v);
        } else if(viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_buddy_mine, parent, false);
            viewHolder = new BuddyMineViewHolder(v);
        } else if(viewType == 6) { // 그룹
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_buddy, parent, false);
            viewHolder = new BuddyFixedViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_buddy, parent, false);
            viewHolder = new BuddyViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // - get element from your data set at this position
        // - replace the contents of the view with that element
        if (holder instanceof BuddyViewHolder) {
            // Dispatch is by holder class rather than view type; all six holder classes extend
            // RecyclerView.ViewHolder directly, so at most one instanceof check can match and
            // their order does not matter.
            bindBuddyView((BuddyViewHolder) holder, position);
        } else if(holder instanceof BuddyChosungHolder) {
            bindBuddyChosungView((BuddyChosungHolder) holder, position);
        } else if(holder instanceof BuddyHeaderInviteBuddy) {
            bindBuddyHeaderInviteBuddyView((BuddyHeaderInviteBuddy) holder, position);
        } else if(holder instanceof BuddyHeaderNewGroup) {
            bindBuddyHeaderNewGroupView((BuddyHeaderNewGroup) holder, position);
        } else if(holder instanceof BuddyMineViewHolder) {
            bindBuddyMineView((BuddyMineViewHolder) holder, position);
        } else if(holder instanceof BuddyFixedViewHolder) {
            bindBuddyFixedView((BuddyFixedViewHolder) holder, position);
        }
    }

    /**
     * Content comes from the stored user preferences, not from the list entry at this position;
     * each preference is read once for the check and again for the value.
     */
    private void bindBuddyMineView(BuddyMineViewHolder holder, int position) {
        if (!TextUtils.isEmpty(PreferenceManager.loadUserNickname(context))) {
            holder.nickname.setText(PreferenceManager.loadUserNickname(context));
        } else {
            // A null or empty stored nickname shows the placeholder string instead.
            holder.nickname.setText(context.getString(R.string.EMPTY_NICKNAME));
        }

        if (TextUtils.isEmpty(PreferenceManager.loadUserIntroduce(context))) {
            holder.introduceText.setVisibility(View.GONE);
        } else {
            // A recycled holder may have been set GONE earlier, so visibility is restored before
            // the text is set.
            if (holder.introduceText.getVisibility() != View.VISIBLE) {
                holder.introduceText.setVisibility(View.VISIBLE);
            }
            holder.introduceText.setText(PreferenceManager.loadUserIntroduce(context));
        }

        // Loads only when an image URL is stored; otherwise the image view keeps whatever it
        // currently shows.
        if (!TextUtils.isEmpty(PreferenceManager.loadUserProfileImage(context))) {
            Glide.loadImage(context, PreferenceManager.loadUserProfileImage(context), holder.profileImageView);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditProfileActivity.class);
                context.startActivity(intent);
            }
        });
    }

    private void bindBuddyView(BuddyViewHolder holder, int position) {
        // Uses the context held by the data manager, not the field, for loading images, launching
        // screens and reading strings.
        final Context context = EmaDataManager.getInstance().getContext();
        List<Buddy> buddyList = EmaDataManager.getInstance().getBuddyList();

        // With no context or an empty list the holder is left as recycled, with old text, images
        // and listeners.
        if (context == null || buddyList == null || buddyList.size() == 0) {
            return;
        }

        final Buddy buddy = buddyList.get(position);

        holder.nicknameTextView.setText(buddy.getNickName());

        if (!TextUtils.isEmpty(buddy.getIntroduce())) {
            holder.introduceTextView.setText(buddy.getIntroduce());
            holder.introduceTextView.setVisibility(View.VISIBLE);
        } else {
            holder.introduceTextView.setVisibility(View.GONE);
        }

        // 공식 친구목록 (1:1상담)
        if (5 == buddy.getItemKind()) {
            // Kind 5 marks an official buddy: its button gets the official label and its picture
            // comes from the profile image URL, while other buddies use the thumbnail URL; either
            // falls back to the friend icon when the URL is empty.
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

        holder.startTalkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1:1상담서비스
                if (5 == buddy.getItemKind()) {
                    // The consult URL is read from Session constants at click time and passed to
                    // the customer-service intent with the buddy's cn.
                    final String consultUrl = Session.getConstants("ema", "marbleone_consult_url");
                    Intent intent = IntentManager.makeCustomerServiceIntent(context, buddy.getCn(), null, consultUrl);
                    activity.startActivity(intent);
                } else { // 개인채팅방 생성
                    // Creates, or gets, a chat group for this buddy's cn; the result arrives
                    // asynchronously in onReceive, and "N" is passed here and to the chat intent,
                    // where group rows pass "Y".
                    Manager.addGroup(buddy.getCn(), "N", buddy.getNickName(), new OnAddGroupCallback() {
                        @Override
                        public void onReceive(int errorCode, long groupSeq, String description) {

                            // Error code 0 opens the chat for the returned groupSeq; any other
                            // code shows the NOT_USE_SERVICE toast and opens nothing.
                            if (errorCode == 0) {
                                Intent intent = IntentManager.makeChatIntentFromBuddy(context, groupSeq, buddy.getNickName(), "N");
                                context.startActivity(intent);
                            } else {
                                Utils.showErrorToast(activity, activity.getString(R.string.NOT_USE_SERVICE));
                            }
                        }
                    });
                }
            }
        });

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (5 == buddy.getItemKind()) {
                    // Official buddies open the official info screen with the same fields a
                    // regular buddy info screen gets.
                    Intent intent = IntentManager.makeOfficialBuddyInfoIntent(context, buddy.getNickName(), false,
                            buddy.getProfileImageUrl(), buddy.getThumbnailImageUrl(), buddy.getCn(), buddy.getIsFriend(), buddy.getIsBlock(), buddy.getIntroduce());
                    context.startActivity(intent);
                } else {
                    // The employee record is looked up by the buddy's cn in the local database on
                    // every tap.
                    EmployeeObj employeeObj = DBHelper.getInstance(context).getEmployeeByCn(buddy.getCn());
                    // 임직원 전용 앱으로 운영되는 경우, 임직원 정보팝업 표시
                    if (EmaDataManager.ApplicationStatus.Employee == EmaDataManager.getInstance().getApplicationStatus() && !TextUtils.isEmpty(employeeObj.getUserName())) {
                        // The && short-circuits, so the employee's name is read only when the app
                        // runs with Employee status; a non-empty name opens the employee popup,
                        // anything else falls back to the buddy info screen.
                        IntentManager.showEmployeeInfo(context, employeeObj, false);
                    } else {
                        Intent intent = IntentManager.makeBuddyInfoIntent(context, buddy.getNickName(), false, buddy.getProfileImageUrl(), buddy.getThumbnailImageUrl(), buddy.getCn(), buddy.getIsFriend(), buddy.getIsBlock(), buddy.getIntroduce());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    // 그룹
    private void bindBuddyFixedView(BuddyFixedViewHolder holder, final int position) {
        final Context context = EmaDataManager.getInstance().getContext();
        List<Buddy> buddyList = EmaDataManager.getInstance().getBuddyList();
        // A position past the end of the list returns before anything is bound.
        if (position >= buddyList.size()) {
            return;
        }

        if (context == null || buddyList == null || buddyList.size() == 0) {
            return;
        }

        final Buddy buddy = buddyList.get(position);

        // Group rows pack their data into the nickname as name, member count and group sequence,
        // separated by commas; for example "Dev,5,1234" gives name "Dev", count "5" and sequence
        // 1234. The -1 limit keeps trailing empty fields, so "Dev,," still yields three elements,
        // and the code expects at least three.
        final String[] nicknameElements = buddy.getNickName().split(",", -1);
        // 0번 그룹이름, 1번 그룹인원, 2번 그룹시퀀스
        // 0번 값 없다면 그룹명으로 에러표시
        if(TextUtils.isEmpty(nicknameElements[0])) {
            // An empty name field shows the GROUP_NAME_ERROR string instead.
            holder.nicknameTextView.setText(context.getString(R.string.GROUP_NAME_ERROR));
        } else {
            holder.nicknameTextView.setText(nicknameElements[0]);
        }

        // 그룹아이콘
        Glide.loadImage(context, R.drawable.nm_group_icon, holder.thumbnailImageView);

        // 멤버 수 표시
        holder.memberLayout.setVisibility(View.VISIBLE);

        // 1번 값이 없다면 최소 그룹인원 2명
        if(TextUtils.isEmpty(nicknameElements[1])) {
            // An empty count field shows "2" as the minimum group size.
            holder.memberCountView.setText("2");
        } else {
            holder.memberCountView.setText(nicknameElements[1]);
        }

        holder.startTalkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The third field is parsed as a long group sequence each time the button is
                // clicked, and the chat is opened with "Y".
                Intent intent = IntentManager.makeChatIntentFromBuddy(context, Long.parseLong(nicknameElements[2]), nicknameElements[0], "Y");
                context.startActivity(intent);
            }
        });

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row opens group info with the name, the true flag and the same
                // parsed sequence.
                Intent intent = IntentManager.makeGroupInfoIntent(context, nicknameElements[0], true, Long.parseLong(nicknameElements[2]));
                context.startActivity(intent);
            }
        });

    }

    /**
     * Title rows show the list entry's nickname as their only content.
     */
    private void bindBuddyChosungView(BuddyChosungHolder holder, int position) {
        List<Buddy> buddyList = EmaDataManager.getInstance().getBuddyList();
        Buddy buddy = buddyList.get(position);
        holder.chsungTitle.setText(buddy.getNickName());
    }

    private void bindBuddyHeaderInviteBuddyView(BuddyHeaderInviteBuddy holder, int position) {
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launched from the activity field, not the context field used by the other rows.
                Intent intent = new Intent(activity, AddBuddyActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    private void bindBuddyHeaderNewGroupView(BuddyHeaderNewGroup holder, int position) {
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the first step of group creation, where the group name is chosen.
                Intent intent = new Intent(activity, NewGroupActivity_0_GroupName.class);
                activity.startActivity(intent);
            }
        });
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The same shared list as getItemViewType and the bind methods, so an entry at each
        // position must stay in place between calls.
        return EmaDataManager.getInstance().getBuddyList().size();
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public static class BuddyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public fields filled once from the plain buddy layout, so binding does not repeat
         * findViewById.
         */
        public View view;
        public TextView nicknameTextView;
        public TextView introduceTextView;
        public CircleImageView thumbnailImageView;
        public Button startTalkButton;

        public BuddyViewHolder(View v) {
            super(v);
            view = v;

            nicknameTextView = v.findViewById(R.id.nm_buddy_info_name);
            introduceTextView = v.findViewById(R.id.nm_buddy_statusmessage);
            thumbnailImageView = v.findViewById(R.id.nm_buddy_profileimage);
            startTalkButton = v.findViewById(R.id.nm_buddy_talk_button);
        }
    }

    /**
     * Finds the same ids as BuddyViewHolder in the shared layout, plus the member-count text and
     * its container, which group binding makes visible.
     */
    public static class BuddyFixedViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView nicknameTextView;
        public CircleImageView thumbnailImageView;
        public TextView memberCountView;
        public LinearLayout memberLayout;
        public Button startTalkButton;

        public BuddyFixedViewHolder(View v) {
            super(v);
            view = v;

            nicknameTextView = v.findViewById(R.id.nm_buddy_info_name);
            thumbnailImageView = v.findViewById(R.id.nm_buddy_profileimage);
            memberCountView = v.findViewById(R.id.nm_buddy_info_members_count);
            memberLayout = v.findViewById(R.id.nm_buddy_info_members_layout);
            startTalkButton = v.findViewById(R.id.nm_buddy_talk_button);
        }
    }

    /**
     * The fields are private but are still reachable from the outer adapter, because this is a
     * nested class.
     */
    public static class BuddyMineViewHolder extends RecyclerView.ViewHolder {
        private TextView nickname;
        private TextView introduceText;
        private CircleImageView profileImageView;
        private View view;

        public BuddyMineViewHolder(View v) {
            super(v);
            view = v;

            nickname = v.findViewById(R.id.nm_buddy_info_name);
            introduceText = v.findViewById(R.id.nm_buddy_statusmessage);
            profileImageView = v.findViewById(R.id.nm_buddy_profileimage);
        }
    }

    /**
     * Keeps only the root view, so that a click listener can be set on the whole header.
     */
    public static class BuddyHeaderInviteBuddy extends RecyclerView.ViewHolder {
        private View view;

        public BuddyHeaderInviteBuddy(View v) {
            super(v);
            view = v;
        }
    }

    /**
     * Like the invite header, it keeps only the root view for the row's click listener.
     */
    public static class BuddyHeaderNewGroup extends RecyclerView.ViewHolder {
        private View view;

        public BuddyHeaderNewGroup(View v) {
            super(v);
            view = v;
        }
    }

    /**
     * Holds only the title text; no root view is kept because these rows get no click listener.
     */
    public static class BuddyChosungHolder extends RecyclerView.ViewHolder {
        private TextView chsungTitle;

        public BuddyChosungHolder(View v) {
            super(v);
            chsungTitle = v.findViewById(R.id.nm_buddy_listview_chosung);
        }
    }
}
