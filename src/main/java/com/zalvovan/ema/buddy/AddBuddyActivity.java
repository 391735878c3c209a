/*
 * Screen for finding and adding a friend. The user types a phone number or an ID containing '@',
 * and the first matching profile opens InfoActivity. onCreate wires the buttons to onClick and
 * reads the cached UserLinkedState, which setUserStateUi turns into one of three layouts: guest
 * (search hidden), member with a linked mobile (phone-book button) or member without one
 * (compensation button). search() sends requests through Manager with searchFriendCallback, and
 * the two share isSearchFriend and searchType. The sign-up and compensation buttons call setUser,
 * whose success refreshes the cached linked state and finishes with result 5.
 */
package com.zalvovan.ema.buddy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.buddy.invite.InviteActivity;
import com.zalvovan.ema.buddy.invite.official.InviteOfficialActivity;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.util.system.NetworkStateChecker;
import com.zalvovan.ema.util.system.RecycleUtils;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.callback.OnGetProfileListCallback;
import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.community.data.profile.ProfileList;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.SetUserListener;
import net.zalvovan.m.platform.api.listener.UserLinkedStateListener;
import net.zalvovan.m.platform.api.model.UserLinkedState;
import net.zalvovan.m.platform.manager.Manager;

/**
 * 친구 추가 화면
 */
public class AddBuddyActivity extends AppCompatActivity implements View.OnClickListener {
	//소프트키보드 - 검색 edittext
	private EditText searchEditText;
	//검색 edittext 삭제 버튼
	private Button clearButton;
	
	//검색 버튼
	private Button searchButton;
	//넷마블즈 친구 버튼
	private RelativeLayout contactsButton;
	//넷마블즈 친구 버튼 보상체계
	private RelativeLayout contactsButtonCompensation;
	//공식계정 친구 버튼
	private RelativeLayout officialButton;
	//회원가입 버튼(광고)
	private RelativeLayout signUpButton;
	
	/**검색*/
	private LinearLayout searchLayout;
	
	//검색중인지 체크하는 변수 - 연속클릭 방지
	private boolean isSearchFriend = false;
	//어떤 방식의 검색인지 구분하기 위한 변수 (0: 전화번호 검색, 1: Email 검색)
	private int searchType = 0;
	
	/**
	 * Every view must be looked up before setUserStateUi runs at the end, since it changes the
	 * visibility of searchLayout, signUpButton and both contacts buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nm_buddy_addfriends);
		
		//action bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.nm_buddy_addbuddy_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(this.getString(R.string.FIND_FRIENDS_AND_ADD));
		// The up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes the
		// screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		//콘텐츠
		//검색창
		searchEditText = (EditText) findViewById(R.id.nm_friends_addfriends_edittext);
		// Shows the clear button only while the field holds text: typing one character makes it
		// visible, and deleting the last one hides it again.
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 0){
					clearButton.setVisibility(View.GONE);
				}
				else{
					clearButton.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		//검색창 엔터키 이벤트
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// action search check
				boolean isCallSearch = false;
				// Only the keyboard's search action starts a search and is reported as handled;
				// any other action returns false, so the default handling still runs.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					//친구 검색
					search();
					isCallSearch = true;
				}
				return isCallSearch;
			}
		});
		
		//삭제 버튼
		clearButton = (Button) findViewById(R.id.nm_friends_addfirends_clear);
		clearButton.setOnClickListener(this);
		// Starts hidden because the search field is empty; the TextWatcher above takes over once
		// the text changes.
		clearButton.setVisibility(View.GONE);
		
		//검색 버튼
		searchButton = (Button) findViewById(R.id.nm_friends_addfirends_search);
		searchButton.setOnClickListener(this);
		
		//넷마블즈 친구 버튼 - 정상
		contactsButton = (RelativeLayout) findViewById(R.id.nm_friends_addfirends_addphonebookfriends);
		contactsButton.setOnClickListener(this);
		
		//넷마블즈 친구 버튼 - 보상체계
		contactsButtonCompensation = (RelativeLayout)findViewById(R.id.nm_friends_addfirends_addphonebookfriends_compensation);
		contactsButtonCompensation.setOnClickListener(this);
		
		//공식계정 버튼
		officialButton =(RelativeLayout)findViewById(R.id.nm_friends_addfirends_addofficialfriends);
		officialButton.setOnClickListener(this);
		
		//회원가입 버튼
		signUpButton = (RelativeLayout)findViewById(R.id.nm_friends_addfriends_signup_compensation);
		signUpButton.setOnClickListener(this);
		
		searchLayout = (LinearLayout)findViewById(R.id.nm_friends_addfirends_search_layout);
		
		//User State 조회 후 최종 UI 변경
		UserLinkedState userLinkedState = EmaDataManager.getInstance().getUserLinkedState();
		setUserStateUi(userLinkedState);
	}
	
	/**
	 * Picks the layout from the linked state. Null, or neither email nor mobile linked, means
	 * guest mode: search hidden and the compensation button shown. If email or mobile is linked,
	 * search is shown and sign-up hidden, and the mobile flag alone then picks the phone-book
	 * button over the compensation button. For example, email linked without a mobile gives search
	 * plus the compensation button. Guest mode leaves signUpButton at whatever visibility it
	 * already has.
	 */
	private void setUserStateUi(final UserLinkedState userLinkedState){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(userLinkedState==null){
					//데이터가 널일때도 비회원 모드로 처리
					searchLayout.setVisibility(View.GONE);
					contactsButtonCompensation.setVisibility(View.VISIBLE);
					contactsButton.setVisibility(View.GONE);		
				}else{
					if(userLinkedState.IsEmailId() || userLinkedState.IsMobileNumber()){
						//회원 모드
						searchLayout.setVisibility(View.VISIBLE);
						signUpButton.setVisibility(View.GONE);
						if(userLinkedState.IsMobileNumber()){
							//전화번호 연동
							contactsButtonCompensation.setVisibility(View.GONE);
							contactsButton.setVisibility(View.VISIBLE);		
						}else{
							//전화번호 비연동
							contactsButtonCompensation.setVisibility(View.VISIBLE);
							contactsButton.setVisibility(View.GONE);			
						}
					}else{
						//비회원 모드
						searchLayout.setVisibility(View.GONE);
						contactsButtonCompensation.setVisibility(View.VISIBLE);
						contactsButton.setVisibility(View.GONE);					
					}
				}
			}
		});
	}
	
	
	/**
	 * Returns true only for the up arrow, which closes the screen; other items get the superclass
	 * result.
	 */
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

	/**
	 * 친구화면으로 이동
	 * 
	 */
	private void showInfoActivity(final Profile buddyProfile) {

		// Posted to the UI thread so it can be called from searchFriendCallback. A result whose cn
		// equals the signed-in user's own cn is shown as no result instead of opening a profile.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				String cn = buddyProfile.cn;
				if( cn.equals(Manager.getCn()) ) {
					showNoResultDialog();
					return;
				}

				Intent intent = new Intent(AddBuddyActivity.this, InfoActivity.class);

				// A searched profile has no local seq and is never a group, so seq is 0 and
				// isGroup is false.
				intent.putExtra("seq", 0L);
				intent.putExtra("name", buddyProfile.nickname);

				boolean isGroup = false;
				intent.putExtra("isGroup", isGroup);

				String profileImage = buddyProfile.profileImage;
				intent.putExtra("profileImage", profileImage);

				String thumbnailImage = buddyProfile.profileThumbnailImage;
				intent.putExtra("thumbnailImage", thumbnailImage);

				intent.putExtra("cn", cn);

				// 상태메시지
				String statusMessage = buddyProfile.introduceText;
				intent.putExtra("statusMessage", statusMessage);

				// 친구 등록 여부(DB는 매번 확인후 설정)
				DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
				// Both lookups are keyed by the searched cn, so InfoActivity gets the friend and
				// block state held locally at the moment it opens.
				boolean isFriend = dbHelper.isBuddy(cn);
				intent.putExtra("isFriend", isFriend);

				// 차단 여부(DB를 매번 확인후 설정)
				DBHelper dbHelperBlock = DBHelper.getInstance(getApplicationContext());
				boolean isBlock = dbHelperBlock.isBlockBuddy(cn);
				// Both branches store the lookup result, so the isBlock extra is always present,
				// as true or false.
				if (isBlock) {
					intent.putExtra("isBlock", true);
				} else {
					intent.putExtra("isBlock", false);
				}
				startActivity(intent);
				// This screen closes after launching InfoActivity, so going back from the profile
				// skips the search screen.
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int itemId = v.getId();
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		switch (itemId) {
		case R.id.nm_base_header_backpress_button:
			onBackPressed();
			break;
		// Both setUser buttons need the network, and offline they show the disconnect dialog
		// instead; this button passes type 0 and the compensation button passes 1.
		case R.id.nm_friends_addfriends_signup_compensation:
			//회원가입/전화번호 인증으로 이동 또는 비회원일 경우 회원가입으로 이동
			if(isOnline()){
				setUser(0);
			}else{
				showNetworkInfo();
			}
			break;
		// The sync flag is stored per signed-in cn. When it is set, an invite log entry is sent
		// and the invite screen opens directly in SMS mode.
		case R.id.nm_friends_addfirends_addphonebookfriends:
			//전화번호 연락처
            boolean isSync = PreferenceManager.loadIsPhoneBookSync(getApplicationContext(), Manager.getCn());
            if (isSync == true) {
                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.invite(0));
                Intent intent = new Intent(AddBuddyActivity.this, InviteActivity.class);
                intent.putExtra("Type", "SMS");
                startActivity(intent);
            } else {

                String title = AddBuddyActivity.this.getString(R.string.SYNCHRONIZING_FRIEND_LIST);
                String content = AddBuddyActivity.this.getString(R.string.ASK_SYNC_NETMARBLES);
                String positiveText = AddBuddyActivity.this.getString(R.string.CONFIRM);
                String negativeText = AddBuddyActivity.this.getString(R.string.CANCEL);

                // The listener treats which == 0 as confirm: it records the sync flag for this cn
                // and opens the same SMS invite screen. Any other value only dismisses the dialog.
                DialogInterface.OnClickListener pListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            dialog.dismiss();
                            // 전화번호 연동을 했을경우 true, 해제시에는 반드시 false로 해야함
                            PreferenceManager.saveIsPhoneBookSync(getApplicationContext(), Manager.getCn(), true);

                            // 넷마블즈 친구
                            Intent intent = new Intent(AddBuddyActivity.this, InviteActivity.class);
                            intent.putExtra("Type", "SMS");
                            startActivity(intent);
                        } else {
                            dialog.dismiss();
                        }

                    }
                };

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtility.showAlertDialog(getSupportFragmentManager(), title, content, positiveText, negativeText, false, pListener);
                    }
                });
            }
		break;	
		
		case R.id.nm_friends_addfirends_addphonebookfriends_compensation:
			//전화번호 인증/회원가입으로 이동
			if(isOnline()){
				setUser(1);
			}else{
				showNetworkInfo();
			}
			break;
		case R.id.nm_friends_addfirends_addofficialfriends:
			//공식계정
			Intent intent = new Intent(this, InviteOfficialActivity.class);
			startActivity(intent);
			break;

		case R.id.nm_friends_addfirends_search:
			//친구 검색하기
			search();
			break;
		case R.id.nm_friends_addfirends_clear:
			
			//edittext 문자개수 체크 후 삭제 버튼 or 키보드 감추기
            if (searchEditText.getText().length() > 0) {
                // setText(null) fires the TextWatcher, which hides this button again. When the
                // field is already empty, the tap only hides the keyboard.
                searchEditText.setText(null);
            } else {
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 네트워크 알럿입니다.
	 *
	 */
	private void showNetworkInfo(){
		DialogUtility.showDisconnectDialog(this, getSupportFragmentManager(), true);
	}
   
	
	/**
	 * 인터넷 연결여부 확인
	 * 
	 * @return 연결되있으면 true 아니면 false
	 */
	private boolean isOnline(){
		return NetworkStateChecker.isOnline(getApplicationContext());
	}
	
	/*
	 * nm에  setUser요청 
	 */
		 
	protected void setUser(int userType){

        // Outcomes of the linking flow: on success the screen closes with result 5; response 81922
        // shows the ALREADY_USED_FACEBOOK text; 69635 shows nothing; any other failure shows
        // NOT_USE_SERVICE.
        SetUserListener listener = new SetUserListener() {
            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    // Every caller uses startActivity, so nobody reads result 5: the linked state the
                    // search box rests on is refreshed here, as EventWebViewActivity does.
                    MobilePlatform.getUserLinkedState(AddBuddyActivity.this, new UserLinkedStateListener() {
                        @Override
                        public void onCompleted(Result linkedResult, UserLinkedState userLinkedState) {
                            // The cached state is replaced only when the lookup succeeds; on
                            // failure the previous UserLinkedState stays in EmaDataManager.
                            if (linkedResult.isSuccess()) {
                                EmaDataManager.getInstance().setUserLinkedState(userLinkedState);
                            }
                        }
                    });
                    // The linked-state request is asynchronous, and the result is set and the
                    // screen finished without waiting for it.
                    setResult(5);
                    finish();
                } else {
                    if (81922 == result.getResponse()) {
                        //이미 사용중인 페이스북 계정
                        String message = AddBuddyActivity.this.getString(R.string.ALREADY_USED_FACEBOOK);
                        showErrorToast(message);
                    } else if (69635 == result.getResponse()) {
                        //cancel
                    } else {
                        String message = AddBuddyActivity.this.getString(R.string.NOT_USE_SERVICE);
                        showErrorToast(message);
                    }
                }

            }
        };

        // If setUser throws, the exception is caught and the user sees the same NOT_USE_SERVICE
        // toast as for an unknown failure response.
        try {
            MobilePlatform.setUser(this, userType, listener);
        } catch (Exception e) {
            e.printStackTrace();
            String message = getApplicationContext().getString(R.string.NOT_USE_SERVICE);
            showErrorToast(message);
        }


	}

	/**
	 * Posts the toast to the UI thread so it can be called from the SetUserListener as well as
	 * from onClick.
	 */
	private void showErrorToast(final String message){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(AddBuddyActivity.this, message, Toast.LENGTH_SHORT).show();
				
			}
		});
	}

	/**
	 * 검색 결과가 없을 경우 호출되는 팝업입니다.
	 *
	 */
	private void showNoResultDialog(){

		// Called from both the search callback and showInfoActivity, so it posts to the UI thread
		// before showing the dialog.
		AddBuddyActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String title = AddBuddyActivity.this.getString(R.string.NO_RESULTS);
				String content = AddBuddyActivity.this.getString(R.string.SEARCH_ERROR_NO_RESULTS);

				DialogUtility.showNoticeAlertDialog(AddBuddyActivity.this, AddBuddyActivity.this.getSupportFragmentManager(), title, content);
			}
		});

	}

	/**검색 수행*/
	private void search(){
		// The checks run in order. Empty text shows an input error, a search already in flight is
		// ignored, and offline shows the disconnect dialog; only after these is a request sent.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		//검색 이후에는 항상 키보드를 내려준다.
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		
		String searchText = searchEditText.getText().toString();
		
		// Empty input is reported even while a search is in flight, because this check comes
		// before the isSearchFriend test.
		if(searchText.length() == 0){
			String title = AddBuddyActivity.this.getString(R.string.SEARCH_ERROR);
			String content = AddBuddyActivity.this.getString(R.string.SEARCH_ERROR_NO_INPUT);
			
			DialogUtility.showNoticeAlertDialog(AddBuddyActivity.this, AddBuddyActivity.this.getSupportFragmentManager(), title, content);
		}else if (!isSearchFriend){
			if(isOnline()){
				List<String> searchTextList = new ArrayList<String>();
				searchTextList.add(searchText);

				// Any '@' in the text selects the ID lookup and searchType 1. Text without one,
				// such as a string of digits, is sent as a mobile number with searchType 0. The
				// callback later reads searchType for its log entry.
				if(searchText.contains("@")){
					//ID 접근 방식
					searchType = 1;
					Manager.getProfileListByUserIds(searchTextList, searchFriendCallback);
				}else{
					//'@'가 안붙어 있으면 전화번호 방식
					searchType = 0;
					Manager.getProfileListByMobileNumbers(searchTextList, searchFriendCallback);
				}
				// Set after the request is sent and cleared at the start of searchFriendCallback,
				// so repeated search taps are dropped until a reply arrives.
				isSearchFriend = true;
			}else{
				showNetworkInfo();
			}
		}
	}
	
	/**검색 친구 콜백*/
	private OnGetProfileListCallback searchFriendCallback = new OnGetProfileListCallback() {

		// Clears the in-flight flag first, so every outcome allows a new search. Only result 0
		// with at least one profile counts, and only the first profile is used. That profile is
		// shown as no result when its nickname is null, empty or equal to the CUSTOMER_CENTER
		// string.
		@Override
		public void onReceive(int result, ProfileList infos) {
			isSearchFriend = false;
			if(0 == result){
                if (infos.infos.size()>0) {
                    // The search log is sent whenever the list is non-empty, before the nickname
                    // check, so it is also sent when the first profile ends as no result.
                    MobilePlatform.sendGameLog(getApplicationContext(), EMALog.search(searchType));
                    String nm_customer_name = getString(R.string.CUSTOMER_CENTER);
                    if (null != infos.infos.get(0).nickname && infos.infos.get(0).nickname.length() > 0
                        && !infos.infos.get(0).nickname.equals(nm_customer_name)) {
                        showInfoActivity(infos.infos.get(0));
                    } else {
                        showNoResultDialog();
                    }
                }else{
                    showNoResultDialog();
                }
			}
			else{
				//검색 결과 없음
				showNoResultDialog();
			}
		}
		
	};
	
	/**
	 * The view fields are nulled and the whole decor view tree is handed to
	 * RecycleUtils.recursiveRecycle before super.onDestroy runs.
	 */
	@Override
        protected void onDestroy() {

		searchEditText = null;
		clearButton = null;
		searchButton = null;
		contactsButton = null;
		contactsButtonCompensation = null;
		searchLayout = null;
		signUpButton = null;

		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		
		super.onDestroy();
	}

}
