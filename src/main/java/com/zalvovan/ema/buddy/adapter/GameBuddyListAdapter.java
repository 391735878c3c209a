/*
 * Turns buddy data into list rows: items with view type 2 become section headers, and every other
 * item becomes a buddy row with a name, an optional status message, a thumbnail, a start-talk
 * button and a row click. getView inflates a new layout on each call and does not use convertView,
 * then passes it to the matching binder. The start-talk button asks Manager.addGroup for a group
 * and opens a chat with the returned group sequence. A row click picks between the employee info
 * screen and the buddy info screen.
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
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.BuddyData;
import com.zalvovan.ema.util.ui.glide.Glide;
import com.rey.material.widget.Button;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.platform.manager.Manager;

public class GameBuddyListAdapter extends ArrayAdapter<BuddyData> {

	private Context context;
	private LayoutInflater m_inflater;

	/**
	 * The application context serves as the adapter's context, the inflater source and the context
	 * that later starts activities.
	 */
	public GameBuddyListAdapter(Activity activity, ArrayList<BuddyData> objects) {
		super(activity.getApplicationContext(), 0, objects);

		this.context = activity.getApplicationContext();

		this.m_inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		BuddyData addFriendsData = getItem(position);

		// A null item leaves v as null, so getView returns null for that position.
		if (addFriendsData != null) {
			int type = addFriendsData.getViewType();

			// Only type 2 is a header; 0, 1 and any other value all get the buddy row layout.
			switch (type) {
			case 2:
				v = this.m_inflater.inflate(R.layout.nm_listview_base_header, null);
				addHeaderView(v, addFriendsData);

				break;

			default:
				v = this.m_inflater.inflate(R.layout.nm_listview_gamebuddy, null);
				addAddFriendsView(v, addFriendsData);

				break;
			}
		}

		return v;
	}

	private void addHeaderView(View view, final BuddyData addFriendsData) {
		// Consumes clicks on the header row
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});

		TextView text = (TextView) view.findViewById(R.id.nm_base_header_index);
		text.setText(addFriendsData.getHeader());
	}

	private void addAddFriendsView(View view, final BuddyData buddyData) {
		TextView name = (TextView) view.findViewById(R.id.nm_listview_addnewmembers_name);
		name.setText(buddyData.getName());

		TextView introduce = (TextView) view.findViewById(R.id.nm_listview_addnewmembers_name_statusmessage);

		// The status view is made visible only for a non-empty message; otherwise it keeps the
		// visibility set in the layout, and a freshly inflated row carries nothing over from
		// earlier rows.
		if (!TextUtils.isEmpty(buddyData.getStatusMessage())) {
			introduce.setVisibility(View.VISIBLE);
			introduce.setText(buddyData.getStatusMessage());
		}

		CircleImageView imageView = (CircleImageView) view.findViewById(R.id.nm_listview_addnewmembers_profileimage);

		// With a null or empty thumbnail no load starts and the layout's own image stays.
		if (buddyData.getThumbnailImage() != null && buddyData.getThumbnailImage().length() > 0) {
			Glide.loadImage(context, buddyData.getThumbnailImage(), imageView);
		}

		Button button = (Button) view.findViewById(R.id.nm_listview_starttalk);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The same "N" flag goes to addGroup and to the chat intent built on success.
				Manager.addGroup(buddyData.getCn(), "N", buddyData.getName(), new OnAddGroupCallback() {

					@Override
					public void onReceive(int returnCode, long groupSeq, String description) {
						// Only return code 0 opens the chat; any other code is dropped, and the
						// description is not used.
						if (returnCode == 0) {
							Intent intent = IntentManager.makeChatIntentFromBuddy(context, groupSeq, buddyData.getName(), "N");
							context.startActivity(intent);
						}
					}
				});
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EmployeeObj employeeObj = DBHelper.getInstance(context).getEmployeeByCn(buddyData.getCn());

				// The employee screen is chosen only when the app is in Employee status and the
				// record for this cn has a non-empty user name. Every other case reads the Buddy
				// record for the same cn and opens the buddy info screen.
				if (EmaDataManager.ApplicationStatus.Employee == EmaDataManager.getInstance().getApplicationStatus() && !TextUtils.isEmpty(employeeObj.getUserName())) {
					IntentManager.showEmployeeInfo(context, employeeObj, false);
				} else {
					Buddy buddy = DBHelper.getInstance(context).getBuddy(buddyData.getCn());

					Intent intent = IntentManager.makeBuddyInfoIntent(context, buddy.getNickName(), false, buddy.getProfileImageUrl(), buddy.getThumbnailImageUrl(), buddy.getCn(), "Y", "N", buddy.getIntroduce());

					context.startActivity(intent);
				}
			}
		});
	}
}
