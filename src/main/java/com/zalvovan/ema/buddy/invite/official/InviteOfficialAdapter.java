/*
 * Renders the official-account list rows and handles the add button. getView inflates a header or
 * account row from each item's view type. Account rows show nickname, note and image, and hide the
 * add button when the account code is already in the local buddy, deletion or block lists.
 * Pressing add sends a state request whose own listener sets officialData and selectedButton under
 * the adapter's lock and calls the shared setOfficialBuddyListener. On success that listener
 * stores the new buddy and hides the button; otherwise it shows an error toast.
 */
package com.zalvovan.ema.buddy.invite.official;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.glide.Glide;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.platform.api.MobilePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteOfficialAdapter extends ArrayAdapter<InviteOfficialData> {

	private LayoutInflater m_inflater = null;
	private Context context;
	private Activity activity;

	/**
	 * Set just before setOfficialBuddyListener runs, under the adapter lock; read only by that
	 * listener.
	 */
	private InviteOfficialData officialData;
	private Button selectedButton;

	public InviteOfficialAdapter(Activity activity, Context context, ArrayList<InviteOfficialData> object) {
		super(context, 0, object);
		this.context = context;
		this.activity = activity;
		m_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void addHeaderView(View v, final InviteOfficialData inviteData) {
		// Setting a listener makes the header clickable; its empty body means taps on headers do
		// nothing.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		TextView header = (TextView) v.findViewById(R.id.nm_base_header_index);
		header.setText(inviteData.getHeader());
	}

	private void addAddressView(View v, final InviteOfficialData inviteData) {
		TextView name = (TextView) v.findViewById(R.id.nm_listview_invite_official_name);
		name.setText(inviteData.getNickName());

		TextView description = (TextView) v.findViewById(R.id.nm_listview_invite_official_description);
		description.setText(inviteData.getIntroduceNote());

		ImageView profileImage = (ImageView) v.findViewById(R.id.nm_listview_invite_official_profileimage);
		String image = inviteData.getThumbnailImageUrl();
		// A non-empty value containing "http" is loaded with Glide.loadImage; anything else,
		// including null or empty, shows the bundled icon with rounded corners.
		if (null != image && image.length() > 0) {
			if (true == image.contains("http")) {
				Glide.loadImage(activity, image, profileImage);

			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nm_officailicon);
				if (null != bitmap) {
					bitmap = Utils.getRoundedCornerBitmap(bitmap);
					profileImage.setImageBitmap(bitmap);
				}
			}

		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nm_officailicon);
			if (null != bitmap) {
				bitmap = Utils.getRoundedCornerBitmap(bitmap);
				profileImage.setImageBitmap(bitmap);
			}
		}

		final Button addButton = (Button) v.findViewById(R.id.nm_listview_invite_official_addbutton);

		// The button is hidden if the account code matches the cn of any buddy in the friend,
		// deletion or block lists, and stays visible otherwise.
		List<Buddy> buddyObjList = DBHelper.getInstance(context).getBuddyList();
		List<Buddy> deletionBuddyObjList = DBHelper.getInstance(context).getDeletionBuddyList();
		List<Buddy> blockBuddyObjList = DBHelper.getInstance(context).getBlockBuddyList();
		String accountCode = inviteData.getAccountCode();

		for (int i = 0; i < buddyObjList.size(); i++) {
			if (0 != buddyObjList.size()) {
				if (true == accountCode.equals(buddyObjList.get(i).getCn())) {
					addButton.setVisibility(Button.GONE);
				}
			}
		}

		for (int i = 0; i < deletionBuddyObjList.size(); i++) {
			if (true == accountCode.equals(deletionBuddyObjList.get(i).getCn())) {
				addButton.setVisibility(Button.GONE);
			}
		}

		for (int i = 0; i < blockBuddyObjList.size(); i++) {
			if (true == accountCode.equals(blockBuddyObjList.get(i).getCn())) {
				addButton.setVisibility(Button.GONE);
			}
		}

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each request gets its own listener, which points these fields at its own row just
				// before the shared response listener reads them.
				Network.setOfficialBuddyState(inviteData.getAccountCode(), "1", new Network.NetworkListener() {
					@Override
					public void onReceived(int nResultCode, String strResult) {
						// Locking the adapter keeps another response from replacing the fields
						// between these assignments and the shared listener's reads.
						synchronized (InviteOfficialAdapter.this) {
							officialData = inviteData;
							selectedButton = addButton;
							setOfficialBuddyListener.onReceived(nResultCode, strResult);
						}
					}
				});
			}
		});
	}

	/**
	 * Inflates a new row on each call without reusing the passed view; a null item or an unknown
	 * view type yields null.
	 */
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = null;
		InviteOfficialData inviteData = getItem(position);

		if (null != inviteData) {
			int type = inviteData.getViewType();

			switch (type) {
				case InviteOfficialData.VIEW_HEADER:
					view = m_inflater.inflate(R.layout.nm_listview_base_header, null);
					addHeaderView(view, inviteData);
					break;
				case InviteOfficialData.VIEW_ADDRESS:
					view = m_inflater.inflate(R.layout.nm_listview_invite_official, null);
					addAddressView(view, inviteData);
					break;
			}
		}

		return view;
	}

	private Network.NetworkListener setOfficialBuddyListener = new Network.NetworkListener() {
		@Override
		public void onReceived(int nResultCode, String strResult) {
			// Success needs result code 0 and a "result" value of true. optBoolean gives false
			// when the key is missing, so a missing key, a false value, a parse error or a
			// non-zero code all show the same error toast.
			if (0 == nResultCode) {
				try {
					JSONObject responseObj = new JSONObject(strResult);
					boolean result = responseObj.optBoolean("result");

					if (true == result) {
						// The stored buddy is marked friend, not deleted, not blocked and
						// official.
						Buddy buddyObj = new Buddy();
						buddyObj.setCn(officialData.getAccountCode());
						buddyObj.setProfileImageUrl(officialData.getProfileImage());
						buddyObj.setThumbnailImageUrl(officialData.getThumbnailImageUrl());
						buddyObj.setIntroduce(officialData.getIntroduceNote());
						buddyObj.setIsFriend("Y");
						buddyObj.setIsDeletion("N");
						buddyObj.setIsBlock("N");
						buddyObj.setNickName(officialData.getNickName());
						buddyObj.setIsOfficial("Y");
						DBHelper.getInstance(context).addBuddy(buddyObj);

						MobilePlatform.sendGameLog(context, EMALog.addBuddy(1));

						// The button is copied to a final local before posting, so the UI runnable
						// hides this response's button even if selectedButton changes afterward.
						final Button button = selectedButton;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								button.setVisibility(Button.GONE);
							}
						});

					} else {
						Utils.showErrorToast(activity, context.getString(R.string.NOT_USE_SERVICE));
					}

				} catch (JSONException e) {
					Utils.showErrorToast(activity, context.getString(R.string.NOT_USE_SERVICE));
				}

			} else {
				Utils.showErrorToast(activity, context.getString(R.string.NOT_USE_SERVICE));
			}
		}
	};
}
