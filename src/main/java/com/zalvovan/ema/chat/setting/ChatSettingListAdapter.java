/*
 * ArrayAdapter of BuddyData that draws each chat member as a row of the friends list layout, with
 * the start-talk button hidden. getView reuses rows through a FriendsViewHolder kept in the view's
 * tag. setFriendsData fills the name, status message and thumbnail and sets a click handler. A tap
 * opens the employee info screen when the app is in employee mode and the member has a user name
 * in the employee table. Otherwise it opens a buddy info screen built from the row's data.
 */
package com.zalvovan.ema.chat.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.BuddyData;
import com.zalvovan.ema.util.ui.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatSettingListAdapter extends ArrayAdapter<BuddyData>
{
    /**
     * Used to inflate rows, for database lookups and to start the info screens. The superclass
     * gets only the application context.
     */
    private Activity activity;

    public ChatSettingListAdapter(Activity activity)
    {
        // Resource id 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default views.
        super(activity.getApplicationContext(), 0);

        this.activity = activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final BuddyData friendsData = getItem(position);

        FriendsViewHolder friendsViewHolder;

        if (convertView != null)
        {
            friendsViewHolder = (FriendsViewHolder) convertView.getTag();
        }
        else
        {
            // Inflated with a null parent, which the InflateParams suppression above covers.
            convertView = activity.getLayoutInflater().inflate(R.layout.nm_listview_friends, null);
            Button startTalkButton = (Button) convertView.findViewById(R.id.nm_friends_starttalk);
            startTalkButton.setVisibility(View.GONE);

            friendsViewHolder = new FriendsViewHolder();
            friendsViewHolder.name = (TextView) convertView.findViewById(R.id.nm_friends_info_name);
            friendsViewHolder.statusMessage = (TextView) convertView.findViewById(R.id.nm_friends_statusmessage);
            friendsViewHolder.profileImage = (CircleImageView) convertView.findViewById(R.id.nm_friends_profileimage);

            setFriendsData(convertView,friendsViewHolder,friendsData);

            convertView.setTag(friendsViewHolder);
        }

        // Runs for both reused and new rows, replacing the listener, text and image left over from
        // the row's earlier item.
        setFriendsData(convertView,friendsViewHolder,friendsData);
        return convertView;
    }

    private void setFriendsData(View convertView, FriendsViewHolder friendsViewHolder, final BuddyData friendsData)
    {
        // A new listener is set on each bind and captures this item, so a reused row opens the
        // member it now shows.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EmployeeObj obj = DBHelper.getInstance(activity).getEmployeeByCn(friendsData.getCn());

                // The employee screen needs both employee mode and a non-empty user name. For
                // example, a member without a user name goes to the buddy screen.
                if (EmaDataManager.ApplicationStatus.Employee == EmaDataManager.getInstance().getApplicationStatus() && !TextUtils.isEmpty(obj.getUserName()))
                {
                    IntentManager.showEmployeeInfo(activity, obj, false);
                }
                else
                {
                    // The member's server profile, with the flags of the DB row ("null" when the member is no buddy).
                    Buddy buddy = DBHelper.getInstance(activity).getBuddy(friendsData.getCn());
                    Intent intent = IntentManager.makeBuddyInfoIntent(activity, friendsData.getName(), false, friendsData.getProfileImage(), friendsData.getThumbnailImage(), friendsData.getCn(), String.valueOf(buddy.getIsFriend()), String.valueOf(buddy.getIsBlock()), friendsData.getStatusMessage());
                    activity.startActivity(intent);
                }
            }
        });

        String statusMessage = friendsData.getStatusMessage();

        // A null or empty status hides the field instead of showing blank text.
        if (statusMessage != null && statusMessage.length() > 0)
        {
            friendsViewHolder.statusMessage.setText(statusMessage);
            friendsViewHolder.statusMessage.setVisibility(View.VISIBLE);
        }
        else
        {
            friendsViewHolder.statusMessage.setVisibility(View.GONE);
        }

        String name = friendsData.getName();

        // A null or empty name shows the UNKNOWN string.
        if (name != null && name.length() > 0)
        {
            friendsViewHolder.name.setText(name);
        }
        else
        {
            String unknownName = activity.getApplicationContext().getString(R.string.UNKNOWN);
            friendsViewHolder.name.setText(unknownName);
        }

        String profileImage = friendsData.getThumbnailImage();

        // The row uses the thumbnail, not the full image. Without one, the nm_add_friend drawable
        // is shown.
        if (!TextUtils.isEmpty(profileImage))
        {
            Glide.loadImage(activity, profileImage, friendsViewHolder.profileImage);
        }
        else
        {
            friendsViewHolder.profileImage.setImageResource(R.drawable.nm_add_friend);
        }
    }

    /**
     * Holds the row's three views so rebinding a reused row does not call findViewById again.
     */
    public class FriendsViewHolder
    {
        public CircleImageView profileImage;
        public TextView name;
        public TextView statusMessage;
    }
}
