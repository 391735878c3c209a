/*
 * Lists the buddies whose stored rows are flagged for deletion and lets the user restore them one
 * at a time. onCreate reads them from DBHelper into the adapter's list, or shows the empty layout
 * when there are none. A row's button calls removeDeletionBuddy, which records selectedBuddy and
 * asks for confirmation; on confirm, the stored official flag picks either
 * Network.setOfficialBuddyState or Manager.addBuddy. Each response is replayed on the UI thread
 * with selectedBuddy set to the tapped row, so the success handlers update and save the stored
 * row, post a notification, drop the row from the list and show a result dialog.
 */
package com.zalvovan.ema.settings.hide;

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

import net.zalvovan.m.community.callback.OnAddBuddyCallback;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

public class HideBuddyActivity extends AppCompatActivity {
    private FrameLayout userLayout;
    private FrameLayout noUserLayout;

    private ListView listview;
    private HideBuddyListAdapter deletionListAdapter;
    /**
     * Backing list handed to the adapter; the adapter's add and remove calls change this same
     * list.
     */
    private ArrayList<Buddy> friendDataList;
    /**
     * Row that the dialog and the result handlers act on. removeDeletionBuddy sets it, and
     * runWithSelected replaces it for a moment, so a later tap does not change which row a
     * response updates.
     */
    private Buddy selectedBuddy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_hide_friends);

        Toolbar toolbar = (Toolbar) findViewById(R.id.nm_hide_buddy_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.MANAGE_HIDE_FRIENDS));

        userLayout = (FrameLayout) findViewById(R.id.nm_hidden_friends_layout);
        noUserLayout = (FrameLayout) findViewById(R.id.nm_hidden_friends_no_user_layout);

        listview = (ListView) findViewById(R.id.nm_friends_listview);
        friendDataList = new ArrayList<Buddy>();
        deletionListAdapter = new HideBuddyListAdapter(this, friendDataList);
        listview.setAdapter(deletionListAdapter);

        deletionListAdapter.clear();

        // Rows are read from the database each time the activity is created; an empty result
        // selects the no-user layout instead of the list.
        List<Buddy> buddyObjList = DBHelper.getInstance(getApplicationContext()).getDeletionBuddyList();
        String cn;
        String phoneName;
        String nickName;
        String profileImage;
        String thumbnailImage;

        if (buddyObjList.size() > 0) {
            userLayout.setVisibility(View.VISIBLE);
            noUserLayout.setVisibility(View.GONE);

            for (int i = 0; i < buddyObjList.size(); i++) {
                cn = buddyObjList.get(i).getCn();
                phoneName = buddyObjList.get(i).getPhoneName();
                nickName = buddyObjList.get(i).getNickName();
                profileImage = buddyObjList.get(i).getProfileImageUrl();
                thumbnailImage = buddyObjList.get(i).getThumbnailImageUrl();

                // Each row is a fresh Buddy holding only cn, image URLs, introduce and a display
                // name. A non-empty phone name wins over the nickname; restore saves the stored
                // row, so the nickname is kept.
                Buddy deletionBuddy = new Buddy();
                deletionBuddy.setCn(cn);
                deletionBuddy.setProfileImageUrl(profileImage);
                deletionBuddy.setThumbnailImageUrl(thumbnailImage);
                deletionBuddy.setIntroduce(buddyObjList.get(i).getIntroduce());
                if (null != phoneName && phoneName.length() > 0) {
                    deletionBuddy.setNickName(phoneName);
                } else {
                    deletionBuddy.setNickName(nickName);
                }
                deletionListAdapter.add(deletionBuddy);
            }
        } else {
            userLayout.setVisibility(View.GONE);
            noUserLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's up arrow only closes the screen; other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                result = true;
            } break;

            default: {
                result = super.onOptionsItemSelected(item);
            } break;
        }
        return result;
    }

    private void showAskUnBlock() {
        String title = getString(R.string.ASK_CONTINUE);
        // The prompt shows the display name built in onCreate, which may be the phone name rather
        // than the nickname.
        String content = getString(R.string.UNHIDE_FRIEND, selectedBuddy.getNickName());
        String positive = getString(R.string.CONFIRM);
        String negative = getString(R.string.CANCEL);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a button index of 0 starts the restore; any other index just closes the
                // dialog.
                if (which == 0) {
                    // The row is captured now, so the response acts on this row even if
                    // selectedBuddy changes before it arrives.
                    final Buddy buddy = selectedBuddy;
                    // The route is chosen from the stored row because the list rows built in
                    // onCreate do not carry the official flag.
                    if (true == DBHelper.getInstance(getApplicationContext()).getBuddy(buddy.getCn()).getIsOfficial().equals("Y")) {
                        Network.setOfficialBuddyState(buddy.getCn(), "1", new Network.NetworkListener() {
                            @Override
                            public void onReceived(final int errorCode, final String response) {
                                // The response is handed to runWithSelected, which runs the shared
                                // listener on the UI thread with the captured row selected.
                                runWithSelected(buddy, new Runnable() {
                                    @Override
                                    public void run() {
                                        setOfficialBuddyStateListener.onReceived(errorCode, response);
                                    }
                                });
                            }
                        });
                    } else {
                        List<String> cnList = new ArrayList<String>();
                        cnList.add(buddy.getCn());
                        Manager.addBuddy(cnList, new OnAddBuddyCallback() {
                            @Override
                            public void onReceive(final int resultCode, final long seq) {
                                runWithSelected(buddy, new Runnable() {
                                    @Override
                                    public void run() {
                                        onAddBuddyCallback.onReceive(resultCode, seq);
                                    }
                                });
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

    /**
     * Runs action on the UI thread with selectedBuddy set to buddy, then puts the earlier value
     * back. The handlers' own runOnUiThread calls run at once when already on the UI thread, so
     * afterRemoveBlockBuddy removes this buddy. Example: tap row A and confirm, then tap row B;
     * when A's response arrives, A is updated and removed, and selectedBuddy is B again
     * afterwards.
     */
    private void runWithSelected(final Buddy buddy, final Runnable action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Buddy previous = selectedBuddy;
                selectedBuddy = buddy;
                action.run();
                selectedBuddy = previous;
            }
        });
    }

    /**
     * Result of the official-buddy state request, where errorCode 0 is success. It loads the
     * stored row, marks it a friend that is neither blocked nor deleted, sets official and item
     * kind 5, and copies introduce and images from the list row. It then posts notification 41,
     * saves the row, logs, removes the list row and shows the success dialog. Any other code shows
     * a short error toast.
     */
    private Network.NetworkListener setOfficialBuddyStateListener = new Network.NetworkListener() {
        @Override
        public void onReceived(int errorCode, String response) {
            if(errorCode == 0) {

                Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(selectedBuddy.getCn());
                buddyObj.setCn(selectedBuddy.getCn());
                buddyObj.setIntroduce(selectedBuddy.getIntroduce());
                buddyObj.setIsFriend("Y");
                buddyObj.setIsBlock("N");
                buddyObj.setIsDeletion("N");
                buddyObj.setProfileImageUrl(selectedBuddy.getProfileImageUrl());
                buddyObj.setThumbnailImageUrl(selectedBuddy.getThumbnailImageUrl());
                buddyObj.setIsOfficial("Y");
                buddyObj.setItemKind(5);

                // Notification
                NotificationCenter.getInstance().postNotificationName(41, buddyObj);
                // Add sqlite
                DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);

                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.removeBlockBuddy(2));
                afterRemoveBlockBuddy();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUnBlockSuccess();
                    }
                });

            } else {
                // On failure the row stays in the list, so the user can try the restore again.
                showErrorToast(getString(R.string.NOT_USE_SERVICE));
            }
        }
    };


    /**
     * Result of Manager.addBuddy for a non-official buddy, where resultCode 0 is success. It makes
     * the same update as the official path, except that it sets item kind 4, leaves the official
     * flag untouched, and logs and removes the list row before the stored row is saved.
     */
    private OnAddBuddyCallback onAddBuddyCallback = new OnAddBuddyCallback() {

        @Override
        public void onReceive(int resultCode, long seq) {
            if(resultCode == 0) {

                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.addBuddy(3));
                afterRemoveBlockBuddy();

                //사용자 정보 추가
                Buddy buddyObj = DBHelper.getInstance(getApplicationContext()).getBuddy(selectedBuddy.getCn());
                buddyObj.setCn(selectedBuddy.getCn());
                buddyObj.setIntroduce(selectedBuddy.getIntroduce());
                buddyObj.setIsFriend("Y");
                buddyObj.setIsBlock("N");
                buddyObj.setIsDeletion("N");
                buddyObj.setProfileImageUrl(selectedBuddy.getProfileImageUrl());
                buddyObj.setThumbnailImageUrl(selectedBuddy.getThumbnailImageUrl());
                buddyObj.setItemKind(4);

                // Notification
                NotificationCenter.getInstance().postNotificationName(41, buddyObj);
                // Add sqlite
                DBHelper.getInstance(getApplicationContext()).addBuddy(buddyObj);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showUnBlockSuccess();
                    }
                });

            } else {
                showErrorToast(getString(R.string.NOT_USE_SERVICE));
            }
        }
    };

    /**
     * Single-button dialog that only closes itself; the list has already been updated when it
     * shows.
     */
    private void showUnBlockSuccess() {
        final String title = getString(R.string.UNHIDE_COMPLETED);
        String content = getString(R.string.HIDE_HAS_BEEN_LIFTED);;

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        DialogUtility.showOneButtonAlertDialog(HideBuddyActivity.this, getSupportFragmentManager(), title, content, clickListener);
    }

    /**
     * Removes selectedBuddy from the adapter, and so from friendDataList, and switches to the
     * empty layout once no rows remain. Callers rely on selectedBuddy being the row to remove when
     * the posted runnable runs.
     */
    private void afterRemoveBlockBuddy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deletionListAdapter.remove(selectedBuddy);

                if (deletionListAdapter.getCount() == 0) {
                    userLayout.setVisibility(View.GONE);
                    noUserLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The toast is posted to the UI thread because the result callbacks may run on another thread.
     */
    private void showErrorToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called by the list's Remove button; position indexes the adapter's current rows.
     */
    public void removeDeletionBuddy(int position) {
        selectedBuddy = deletionListAdapter.getItem(position);
        showAskUnBlock();
    }
}
