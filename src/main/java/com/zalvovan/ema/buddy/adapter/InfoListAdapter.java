/*
 * Builds the rows of the friends list from BuddyData view types: 2 is a section header, 0 an
 * invite-friends entry, 1 a new-group entry, and any other type a friend or group info row. Each
 * call inflates a new layout and binds it, with no use of convertView. The Activity is kept to
 * start the add-buddy and new-group screens, and the application context is used for inflating,
 * string lookup and image loading.
 */
package com.zalvovan.ema.buddy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.buddy.AddBuddyActivity;
import com.zalvovan.ema.buddy.newgroup.NewGroupActivity_0_GroupName;
import com.zalvovan.ema.data.model.BuddyData;
import com.zalvovan.ema.util.ui.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class InfoListAdapter extends ArrayAdapter<BuddyData> {

	private Activity activity;

	private LayoutInflater m_inflater;
	private Context context;

	/**
	 * Placeholder images for info rows with no thumbnail, one for groups and one for single
	 * friends.
	 */
	private int groupResourceId = R.drawable.nm_groupicon;
	private int resourceId = R.drawable.nm_add_friend;

	public InfoListAdapter(Activity activity, List<BuddyData> objects) {
		super(activity.getApplicationContext(), 0, objects);

		this.activity = activity;
		this.context = activity.getApplicationContext();

		this.m_inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		BuddyData buddyData = getItem(position);

		if (buddyData != null) {
			int type = buddyData.getViewType();

			switch (type) {
			// A null item skips the switch and getView returns null.
			case 2:
				v = this.m_inflater.inflate(R.layout.nm_listview_base_header, null);
				addHeaderView(v, buddyData);

				break;

			// Types 0 and 1 share the nm_listview_add_friend layout and differ only in icon, title
			// and the screen they open.
			case 0:
				v = this.m_inflater.inflate(R.layout.nm_listview_add_friend, null);
				addAddFriendView(v, buddyData);

				break;

			case 1:
				v = this.m_inflater.inflate(R.layout.nm_listview_add_friend, null);
				addAddGroupView(v, buddyData);

				break;

			default:
				v = this.m_inflater.inflate(R.layout.nm_listview_friends_info, null);
				// Position counts every row, headers included, so only the very first row gets the
				// top background and every later info row starts as center.
				if (position == 0) {
					v.setBackgroundResource(R.drawable.white_top_button_drawable);
				} else {
					v.setBackgroundResource(R.drawable.white_center_button_drawable);
				}

				// This check runs after the top/center choice, so a last item always ends up with
				// the bottom background. Example: a lone info row at position 0 marked last is
				// first set to top, then overwritten to bottom.
				if (buddyData.getIsLastItem()) {
					v.setBackgroundResource(R.drawable.white_bottom_button_drawable);
				}

				addFriendsView(v, buddyData);

				break;
			}
		}

		return v;
	}

	private void addHeaderView(View view, final BuddyData buddyData) {
		// Consumes clicks on the header row
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});

		TextView text = (TextView) view.findViewById(R.id.nm_base_header_index);
		text.setText(buddyData.getHeader());
	}

	private void addAddFriendView(View view, final BuddyData buddyData) {
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, AddBuddyActivity.class);
				activity.startActivity(intent);
			}
		});

		ImageView icon = (ImageView) view.findViewById(R.id.nm_icon);
		icon.setImageResource(R.drawable.nm_add_friend_icon);

		TextView title = (TextView) view.findViewById(R.id.nm_view_title);
		title.setText(context.getApplicationContext().getString(R.string.INVITE_FRIENDS));
	}

	private void addAddGroupView(View view, final BuddyData buddyData) {
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, NewGroupActivity_0_GroupName.class);
				activity.startActivity(intent);
			}
		});

		ImageView icon = (ImageView) view.findViewById(R.id.nm_icon);
		icon.setImageResource(R.drawable.nm_add_group_icon);

		TextView title = (TextView) view.findViewById(R.id.nm_view_title);
		title.setText(context.getApplicationContext().getString(R.string.NEW_GROUP_CHAT));
	}

	private void addFriendsView(View view, BuddyData buddyData) {
		CircleImageView imageView = (CircleImageView) view.findViewById(R.id.nm_friends_profileimage);
		TextView name = (TextView) view.findViewById(R.id.nm_friends_info_name);
		TextView introduce = (TextView) view.findViewById(R.id.nm_friends_statusmessage);

		String imageName = buddyData.getThumbnailImage();
		// A null or empty thumbnail name falls back to the group or friend placeholder. Any other
		// value is handed to Glide.
		if (TextUtils.isEmpty(imageName)) {
			if (buddyData.getIsGroup()) {
				imageView.setImageResource(this.groupResourceId);
			} else {
				imageView.setImageResource(this.resourceId);
			}
		} else {
			Glide.loadImage(context, imageName, imageView);
		}

		// Groups also get the group icon as the image view's background, behind whatever image was
		// set above.
		if (true == buddyData.getIsGroup()) {
			imageView.setBackgroundResource(R.drawable.nm_groupicon);
		}

		name.setText(buddyData.getName());
		// The status text is set even when null or empty, which leaves the line blank.
		introduce.setText(buddyData.getStatusMessage());
	}
}
