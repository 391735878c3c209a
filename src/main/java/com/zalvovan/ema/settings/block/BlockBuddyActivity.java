/*
 * Lists the buddies that the local database marks as blocked and lets the user unblock one,
 * switching between a list layout and an empty-state layout. A tap on a row's button stores that
 * buddy in selectedBuddy and opens a confirm dialog. On confirm, an official account goes through
 * Network.setOfficialBuddyState and any other buddy through Manager.removeBlockBuddy. Each
 * request's wrapper sets unblockingBuddy under a lock on the activity and then calls one shared
 * result handler. On success that handler logs the event, removes the row, rewrites the buddy's
 * database record, posts notification 41 and shows a success dialog; on failure it shows a toast.
 */
package com.zalvovan.ema.settings.block;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.callback.OnRemoveBlockBuddyCallback;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

/**
 * 직접 관리 > 차단 친구 설정 화면 클래스
 * 
 */
public class BlockBuddyActivity extends AppCompatActivity {
	private ListView listview;
	private BlockBuddyListAdapter friendsListAdapter = null;
	/**
	 * Backing list handed to the adapter, so rows added to or removed from the adapter change this
	 * list too.
	 */
	private ArrayList<Buddy> friendDataList = null;
	private Toolbar toolbar;
	private FrameLayout userLayout;
	private FrameLayout noUserLayout;
	
	/**
	 * Buddy chosen from the list and awaiting the user's answer; a later tap overwrites it.
	 */
	private Buddy selectedBuddy;
	/**
	 * Buddy whose unblock response is being handled; it is written only inside a block
	 * synchronized on this activity.
	 */
	private Buddy unblockingBuddy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nm_block_friends);

		userLayout = (FrameLayout)findViewById(R.id.nm_block_friends_layout);
		noUserLayout = (FrameLayout)findViewById(R.id.nm_block_friends_no_user_layout);

		toolbar = (Toolbar)findViewById(R.id.nm_block_buddy_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.MANAGE_BLOCKED_FRIENDS);

		listview = (ListView) findViewById(R.id.nm_friends_listview);
		friendDataList = new ArrayList<>();
		friendsListAdapter = new BlockBuddyListAdapter(BlockBuddyActivity.this, friendDataList);
		listview.setAdapter(friendsListAdapter);

		friendsListAdapter.clear();

		// Blocked buddies are read straight from the local database each time the screen is
		// created.
		List<Buddy> buddyObjList = DBHelper.getInstance(getApplicationContext()).getBlockBuddyList();

		if (buddyObjList.size() > 0) {
			userLayout.setVisibility(View.VISIBLE);
			noUserLayout.setVisibility(View.GONE);

			for(int i = 0; i < buddyObjList.size(); i++) {
				// Each row gets a fresh Buddy holding only cn, a display name, the image URLs and
				// the introduction, and the post-unblock code copies its values from these fields.
				Buddy blockBuddy = new Buddy();
				blockBuddy.setCn(buddyObjList.get(i).getCn());

				String phoneName = buddyObjList.get(i).getPhoneName();
				String nickName = buddyObjList.get(i).getNickName();

				// The phone name is preferred when it is non-null and non-empty; for example,
				// phoneName "" with nickName "Kim" shows "Kim".
				if(phoneName != null && phoneName.length() > 0) {
					blockBuddy.setNickName(phoneName);
				} else {
					blockBuddy.setNickName(nickName);
				}

				blockBuddy.setProfileImageUrl(buddyObjList.get(i).getProfileImageUrl());
				blockBuddy.setThumbnailImageUrl(buddyObjList.get(i).getThumbnailImageUrl());
				blockBuddy.setIntroduce(buddyObjList.get(i).getIntroduce());
				friendsListAdapter.add(blockBuddy);
			}
		} else {
			// 차단된 유저가 없음.
			userLayout.setVisibility(View.GONE);
			noUserLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			// The toolbar's up arrow closes this screen.
			case android.R.id.home:
				finish();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	private void showAskUnBlock() {
		String title = getString(R.string.ASK_CONTINUE);
		String content = getString(R.string.UNBLOCK_FRIEND, selectedBuddy.getNickName());

		String positive = getString(R.string.CONFIRM);
		String negative = getString(R.string.CANCEL);

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// An id of 0 is taken as the confirm choice; any other id only dismisses the
				// dialog.
				if (id == 0) {
					// Fixes the buddy for this request, so a later tap that changes selectedBuddy
					// cannot redirect this request's response.
					final Buddy buddy = selectedBuddy;

					// 선차단(M) > 공식계정(DB)
					// Each request gets its own listener, which points unblockingBuddy at its own
					// buddy just before the shared listener reads it.
					if(true == DBHelper.getInstance(getApplicationContext()).getBuddy(selectedBuddy.getCn()).getIsOfficial().equals("Y")) {
						// The database record's isOfficial value decides the path: "Y" sends state
						// "1" through Network, and anything else goes through Manager.
						Network.setOfficialBuddyState(selectedBuddy.getCn(), "1", new Network.NetworkListener() {
							@Override
							public void onReceived(int result, String message) {
								synchronized (BlockBuddyActivity.this) {
									unblockingBuddy = buddy;
									setOfficialBuddyStateListener.onReceived(result, message);
								}
							}
						});
					} else {
						Manager.removeBlockBuddy(selectedBuddy.getCn(), new OnRemoveBlockBuddyCallback() {
							@Override
							public void onReceive(int result, boolean resultState) {
								synchronized (BlockBuddyActivity.this) {
									unblockingBuddy = buddy;
									removeBlockBuddyCallback.onReceive(result, resultState);
								}
							}
						});
					}

					// The dialog closes as soon as the request is sent, without waiting for the
					// response.
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		};

		DialogUtility.showAlertDialog(getSupportFragmentManager(), title, content, positive, negative, true, clickListener);
	}

	private void showUnBlockSuccess() {
		String title = getString(R.string.UNBLOCK_COMPLETE);
		String content = getString(R.string.BLOCK_HAS_BEEN_LIFTED);

		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		};

		DialogUtility.showOneButtonAlertDialog(BlockBuddyActivity.this, getSupportFragmentManager(), title, content, positiveListener);
	}

	// 공식계정 차단 해제 응답 핸들러
	private Network.NetworkListener setOfficialBuddyStateListener = new Network.NetworkListener() {
		@Override
		public void onReceived(int result, String message) {

			if(result == 0) {
				MobilePlatform.sendGameLog(BlockBuddyActivity.this.getApplicationContext(), EMALog.removeBlockBuddy(2));

				// Must be called here, while the caller still holds the lock, because it reads
				// unblockingBuddy immediately.
				afterRemoveOfficialBlockBuddy();

				BlockBuddyActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showUnBlockSuccess();
					}
				});
			} else {

				// Any non-zero result counts as a failure.
				BlockBuddyActivity.this.showErrorToast(getString(R.string.NOT_USE_SERVICE));
			}
		}
	};

	/**
	 * Shared result handler for ordinary blocked buddies; apart from calling
	 * afterRemoveBlockBuddy, it works the same way as the official handler.
	 */
	private OnRemoveBlockBuddyCallback removeBlockBuddyCallback = new OnRemoveBlockBuddyCallback() {
		@Override
		public void onReceive(int result, boolean resultState) {

			if (result == 0) {
				MobilePlatform.sendGameLog(BlockBuddyActivity.this.getApplicationContext(), EMALog.removeBlockBuddy(2));

				afterRemoveBlockBuddy();

				BlockBuddyActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showUnBlockSuccess();
					}
				});
			} else {

				BlockBuddyActivity.this.showErrorToast(getString(R.string.NOT_USE_SERVICE));
			}
		}
	};
	
	private void afterRemoveBlockBuddy() {
		// Reads the field now, under the caller's lock, because the Runnable runs later, when
		// unblockingBuddy may already point to another buddy.
		final Buddy selectedBuddy = unblockingBuddy;
		BlockBuddyActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The adapter is null after onDestroy, so a late response skips the list update
				// but still updates the database.
				if (friendsListAdapter != null) {
					// This is the same instance that getItem returned, so the removal finds its
					// row.
					friendsListAdapter.remove(selectedBuddy);

					// Once the last row is gone, the empty-state layout replaces the list.
					if(friendsListAdapter.getCount() == 0) {
						userLayout.setVisibility(View.GONE);
						noUserLayout.setVisibility(View.VISIBLE);
					}
				}
						
				// DB에서 is_block을 N으로 처리한다.
				Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(selectedBuddy.getCn());
				buddyObj.setCn(selectedBuddy.getCn());
				buddyObj.setIsDeletion("N");
				buddyObj.setIsBlock("N");
				buddyObj.setProfileImageUrl(selectedBuddy.getProfileImageUrl());
				buddyObj.setThumbnailImageUrl(selectedBuddy.getThumbnailImageUrl());
				buddyObj.setIntroduce(selectedBuddy.getIntroduce());
				buddyObj.setItemKind(4);
				
				NotificationCenter.getInstance().postNotificationName(41, buddyObj);
				DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
			}
		});
	}
	
	// 공식계정 차단 해제 후 갱신 (위와 동일)
	private void afterRemoveOfficialBlockBuddy() {
		// Same steps as afterRemoveBlockBuddy, except that it also sets isFriend and isOfficial to
		// "Y" and uses item kind 5.
		final Buddy selectedBuddy = unblockingBuddy;
		BlockBuddyActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (friendsListAdapter != null) {
					friendsListAdapter.remove(selectedBuddy);

					if(friendsListAdapter.getCount() == 0) {
						userLayout.setVisibility(View.GONE);
						noUserLayout.setVisibility(View.VISIBLE);
					}
				}
						
				// DB에서 is_block을 N으로 처리한다.
				Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(selectedBuddy.getCn());
				buddyObj.setCn(selectedBuddy.getCn());
				buddyObj.setIsDeletion("N");
				buddyObj.setIsBlock("N");
				buddyObj.setIsFriend("Y");
				buddyObj.setProfileImageUrl(selectedBuddy.getProfileImageUrl());
				buddyObj.setThumbnailImageUrl(selectedBuddy.getThumbnailImageUrl());
				buddyObj.setIntroduce(selectedBuddy.getIntroduce());
				// 공식계정 친구 해제 - 추가 키값
				buddyObj.setIsOfficial("Y");
				buddyObj.setItemKind(5);

				NotificationCenter.getInstance().postNotificationName(41, buddyObj);
				DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);
			}
		});
	}

	/**
	 * 차단 친구 제거
	 * 
	 * @param position
	 */
	public void removeBlockBuddy(int position) {
		// This is kept for the dialog, which reads it when the user confirms.
		selectedBuddy = friendsListAdapter.getItem(position);
		// The unblock request is sent only after the dialog is confirmed.
		showAskUnBlock();
	}

	private void showErrorToast(final String message) {
		// Posted to the UI thread because the result handlers that call this can run on other
		// threads.
		BlockBuddyActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BlockBuddyActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dropping these references makes any late unblock response skip the list update.
		listview = null;
		friendsListAdapter = null;
		friendDataList = null;
		userLayout = null;
		noUserLayout = null;
		selectedBuddy = null;

		super.onDestroy();
	}
}
