/*
 * Supplies one row per blocked buddy for the activity's ListView. Each row shows the buddy's image
 * and nickname and an unblock button that passes the row position back to
 * BlockBuddyActivity.removeBlockBuddy. The adapter keeps the activity both for Glide image loading
 * and for that callback.
 */
package com.zalvovan.ema.settings.block;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnomex.ema.R;
import com.zalvovan.ema.data.model.Buddy;
import com.rey.material.widget.Button;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * 직접 관리 > 차단 친구 설정 화면 어댑터
 * 
 */
public class BlockBuddyListAdapter extends ArrayAdapter<Buddy> {
	private LayoutInflater m_inflater;
	private Context context;
	private BlockBuddyActivity activity;

	/**
	 * 생성자
	 *
	 * @param activity
	 * @param object
	 */
	public BlockBuddyListAdapter(BlockBuddyActivity activity, ArrayList<Buddy> object) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(activity.getApplicationContext(), 0, object);
		this.activity = activity;
		this.context = activity.getApplicationContext();
		m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void addAddFriendView(View view, final int position, Buddy buddyData) {
		CircleImageView iconImage = (CircleImageView) view.findViewById(R.id.nm_friends_profileimage);

		// Image order: the profile URL first, then the thumbnail URL, then a built-in drawable.
		// For example, a null profile URL with a non-empty thumbnail loads the thumbnail.
		if (buddyData.getProfileImageUrl() != null && buddyData.getProfileImageUrl().length() > 0) {
			Glide.with(activity).load(buddyData.getProfileImageUrl()).into(iconImage);
		} else {
			if (buddyData.getThumbnailImageUrl() != null && buddyData.getThumbnailImageUrl().length() > 0) {
				Glide.with(activity).load(buddyData.getThumbnailImageUrl()).into(iconImage);
			} else iconImage.setBackgroundResource(R.drawable.nm_add_friend);
		}

		TextView title = (TextView) view.findViewById(R.id.nm_friends_info_name);
		title.setText(buddyData.getNickName());

		Button removeButton = (Button) view.findViewById(R.id.nm_friends_remove_block);
		removeButton.setText(activity.getString(R.string.BLOCK_REMOVED));
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured when the row is bound, and the activity turns it back
				// into a Buddy with getItem.
				activity.removeBlockBuddy(position);
			}
		});
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Buddy buddyData;
		buddyData = this.getItem(position);
		View view;

		// Each call inflates a new row from the layout instead of filling the passed-in view v.
		view = m_inflater.inflate(R.layout.nm_listview_block_friends, null);

		addAddFriendView(view, position, buddyData);
		return view;
	}
}
