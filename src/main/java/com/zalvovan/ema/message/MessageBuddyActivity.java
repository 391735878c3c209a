/*
 * Shows a screen for choosing friends from the locally stored buddy list. On creation it loads
 * every buddy from the database and turns each into an unchecked BuddyData. It then lets AddList
 * sort them and add them to the list adapter with index header rows. The home button and any
 * result code of 0 close the screen.
 */
package com.zalvovan.ema.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.BuddyData;

import java.util.ArrayList;
import java.util.List;

public class MessageBuddyActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ListView listview;
    private ArrayList<BuddyData> friendDataList;
    private MessageBuddyListAdapter messageFriendsListAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.nm_message_add_friend);

        this.toolbar = (Toolbar) this.findViewById(R.id.nm_add_friend_toolbar);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.CHOOSE_FRIENDS);

        this.listview = (ListView) this.findViewById(R.id.nm_friends_listview);
        this.listview.setVisibility(View.VISIBLE);

        final View view = this.findViewById(R.id.nm_friends_no_user_layout);
        view.setVisibility(View.GONE);

        friendDataList = new ArrayList<BuddyData>();
        messageFriendsListAdapter = new MessageBuddyListAdapter(this, friendDataList);

        this.listview.setAdapter(this.messageFriendsListAdapter);
        // The adapter is cleared and the type-1 row is added first, so that row always comes
        // before the sorted entries and headers.
        this.messageFriendsListAdapter.clear();

        this.messageFriendsListAdapter.add(new BuddyData(1, null));


        final List<BuddyData> dataList = new ArrayList<BuddyData>();

        List<Buddy> buddyObjList = DBHelper.getInstance(getApplicationContext()).getBuddyList();

        for (Buddy buddyObj : buddyObjList) {
            String cn =  buddyObj.getCn();
            String profileImage = buddyObj.getProfileImageUrl();
            String thumbnailImage = buddyObj.getThumbnailImageUrl();
            String isOfficial = buddyObj.getIsOfficial();
            String name = buddyObj.getNickName();
            String statusMessage = buddyObj.getIntroduce();

            // The nickname is the display name that AddList sorts and groups by. The phone name is
            // passed separately.
            final BuddyData data = new BuddyData(cn, 0L, profileImage, thumbnailImage, false, name, buddyObj.getPhoneName(), statusMessage, false, false, 0, isOfficial);

            data.setChecked(false);
            dataList.add(data);
        }

        // AddList copies and sorts dataList in its constructor. open() then adds each header row
        // followed by its entries.
        final AddList load = new AddList(this.messageFriendsListAdapter, dataList);
        load.open();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        // Detaches and clears the adapter before dropping the references.
        this.listview.setAdapter(null);
        this.messageFriendsListAdapter.clear();
        this.messageFriendsListAdapter = null;
        this.friendDataList = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 0 is Activity.RESULT_CANCELED, so a cancelled child activity also closes this one.
        if(resultCode == 0) {
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
