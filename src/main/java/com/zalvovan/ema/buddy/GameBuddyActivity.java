/*
 * Lists the buddies playing one game. onCreate takes gameCode and a comma-separated cn list from
 * the intent and matches each cn, ignoring case, against the buddy list in DBHelper. Each match
 * adds a BuddyData row to the adapter. When a child screen returns with request 4096 and result 3,
 * the played-game list for gameCode is fetched again through Manager, and the list and title are
 * rebuilt on the UI thread.
 */
package com.zalvovan.ema.buddy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.buddy.adapter.GameBuddyListAdapter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.BuddyData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zalvovan.m.community.callback.OnGetBuddyPlayedGameCallback;
import net.zalvovan.m.community.data.buddy.BuddyPlayedGameList;
import net.zalvovan.m.platform.manager.Manager;

public class GameBuddyActivity extends AppCompatActivity {

	/**
	 * 친구(user) List, Adapter + buddydata 
	 */
	private ListView listview;
	private GameBuddyListAdapter friendsListAdapter;
	private ArrayList<BuddyData> friendDataList;
	
	private String gameCode;
	private String playingGameCnList;
	
	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nm_buddy_game);
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.nm_buddy_game_toolbar);
		setSupportActionBar(toolbar);
		
		gameCode = getIntent().getStringExtra("gameCode");

		playingGameCnList = getIntent().getStringExtra("playingGameCnList");
		
		String[] cList = playingGameCnList.split(",");
		
		// The title count is the number of entries in the extra, not the number matched: for
		// "A,B,C" it shows 3 even if only two of those cns are buddies in the database.
		getSupportActionBar().setTitle(getResources().getString(R.string.PLAYING_FRIENDS, cList.length));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listview = (ListView) findViewById(R.id.nm_friends_listview);
		
		friendDataList = new ArrayList<BuddyData>();

		friendsListAdapter = new GameBuddyListAdapter(this, friendDataList);
		listview.setAdapter(friendsListAdapter);
				
		List<Buddy> tmp2 = DBHelper.getInstance(getApplicationContext()).getBuddyList();
		
		// For each cn, the inner loop stops at the first buddy whose cn equals it ignoring case,
		// and a cn with no matching buddy is skipped. The stored cn is upper-cased with the
		// default locale.
		for(int i=0; i < cList.length; i++){
			for(int j=0; j < tmp2.size(); j++){
				if(cList[i].toUpperCase(Locale.getDefault()).equals(tmp2.get(j).getCn().toUpperCase(Locale.getDefault()))){

					String profileImage = 	tmp2.get(j).getProfileImageUrl();
					String thumbnailImage = tmp2.get(j).getThumbnailImageUrl();
					boolean isGroup = false;
					String name = tmp2.get(j).getNickName();
					String statusMessage = tmp2.get(j).getIntroduce();
					String isOfficial = tmp2.get(j).getIsOfficial();

					// Rows built here carry seq 0, isGroup false, both boolean flags false and 0
					// for the int argument; only the buddy's own fields come from the database.
					BuddyData lData = new BuddyData(cList[i].toUpperCase(Locale.getDefault()), 0L, profileImage, thumbnailImage, isGroup, name,tmp2.get(j).getPhoneName(), statusMessage, false, false,0,isOfficial);

					friendsListAdapter.add(lData);
					break;
				}
			}
		}
        
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isProcessing = false;
		switch(item.getItemId()){
		case android.R.id.home:
			isProcessing = true;
			finish();
			break;
		default:
			isProcessing = super.onOptionsItemSelected(item);
			break;
		}
		return isProcessing;
	}

	//친구 정보 화면 결과 처리 - 게임 친구 목록 갱신
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other request or result code goes straight to super without a refresh.
		if(requestCode == 4096
				&& resultCode == 3){
			Manager.getBuddyPlayedGames( gameCode,  new OnGetBuddyPlayedGameCallback() {
				
				@Override
				public void onReceive(int result, BuddyPlayedGameList infos) {
					// A non-zero result leaves the current list and title unchanged.
					if(result == 0){
						final List<String> cns = new ArrayList<String>();
						List<Buddy>tmp2 = DBHelper.getInstance(getApplicationContext()).getBuddyList();
						
						for(int i=0; i < infos.infos.size(); i++){
							for(final Buddy j : tmp2){
								// Unlike onCreate, a played-game cn is kept only if its buddy also
								// has a non-empty nickname, and each entry in the reply adds at
								// most one cn.
								if(infos.infos.get(i).cn.toUpperCase(Locale.getDefault()).equals(j.getCn().toUpperCase(Locale.getDefault())) 
										&& j.getNickName().length() > 0){
									cns.add(infos.infos.get(i).cn);
									break;
								}
							}
						}
						
						// The adapter and title are changed on the UI thread because this code
						// runs inside the Manager callback.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								
								// The list is cleared and rebuilt from cns, and every kept cn
								// matched a buddy, so the title count here equals the number of
								// rows added.
								friendsListAdapter.clear();
								getSupportActionBar().setTitle(getResources().getString(R.string.PLAYING_FRIENDS, cns.size()));
								
								for(int i=0; i < cns.size(); i++){
									for(int j=0; j < tmp2.size(); j++){
										if(cns.get(i).toUpperCase(Locale.getDefault()).equals(tmp2.get(j).getCn().toUpperCase(Locale.getDefault()))){

											String profileImage = 	tmp2.get(j).getProfileImageUrl();
											String thumbnailImage = tmp2.get(j).getThumbnailImageUrl();
											boolean isGroup = false;
											String name = tmp2.get(j).getNickName();
											String statusMessage = tmp2.get(j).getIntroduce();
											String isOfficial = tmp2.get(j).getIsOfficial();

											BuddyData lData = new BuddyData(cns.get(i).toUpperCase(Locale.getDefault()), 0L, profileImage, thumbnailImage, isGroup, name,tmp2.get(j).getPhoneName(), statusMessage, false, false,0,isOfficial);

											friendsListAdapter.add(lData);
											break;
										}
									}
								}
								friendsListAdapter.notifyDataSetChanged();
							}
							
						});	
					}
				}
			});
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
