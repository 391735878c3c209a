/*
 * Collects a group name, strips its leading whitespace and, if anything is left, starts
 * NewGroupActivity_1_AddFriends with it under request code 4101. The IME Done action, the
 * group_done menu item and the confirm button each repeat the same trim-and-launch steps. Two
 * TextWatchers run on every edit: one cuts the text to at most 48 UTF-8 bytes and the other shows
 * or hides the clear button. A RESULT_OK reply to 4101 finishes this screen.
 */
package com.zalvovan.ema.buddy.newgroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;

import java.io.UnsupportedEncodingException;

/**
 * @brief 그룹명 설정하는 페이지
 *
 */
public class NewGroupActivity_0_GroupName extends AppCompatActivity implements View.OnClickListener {

	private Button groupNameClearButton;
	private EditText groupNameEditText;
	private LinearLayout mainLinearLayout;
	private Button confirmButton;
	private Toolbar toolbar;

	/**
	 * onCreate Method
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nm_buddy_newgroup_0_groupname);

        // Toolbar 설정
        toolbar = (Toolbar) findViewById(R.id.nm_newgroup_0_groupname_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.NEW_GROUP);



		mainLinearLayout= (LinearLayout)findViewById(R.id.nm_firiends_newgroup_linearlayout);

		groupNameEditText= (EditText)findViewById(R.id.nm_friends_newgroup_groupname_edittext);

		groupNameClearButton=(Button)findViewById(R.id.nm_friends_newgroup_groupname_clear);
		// Hidden until the field holds text.
		groupNameClearButton.setVisibility(View.GONE);

		confirmButton=(Button)findViewById(R.id.nm_freinds_newgroup_groupname_nextpress_button);

		// Starts hidden.
		confirmButton.setVisibility(View.GONE);

		// 그룹명을 UTF-8 기준 48바이트 이내로 자른다.
		TextWatcher inputLengthFilter = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				byte[] byteText = null;
				try {
					byteText = groupNameEditText.getText().toString().getBytes("UTF-8");

					// The cap is allowLength + 10 = 48 bytes. Hangul syllables take 3 bytes in
					// UTF-8, so 16 fit and typing a 17th (51 bytes) trims back to 16.
					int allowLength = 38;

					// Cheap check on the whole text before scanning prefixes.
					if(byteText.length > (allowLength + 10)){
						// The loop keeps the longest prefix that fits in 48 bytes. It stops at the
						// first character whose addition would go past the limit.
						for (int i = 0; i < groupNameEditText.getText().length(); i++) {
							String temp = groupNameEditText.getText().subSequence(0, i).toString();
							byte[] tempByte = groupNameEditText.getText().subSequence(0, i + 1).toString().getBytes("UTF-8");

							if (tempByte.length > (allowLength+10)) {
								// setText fires this watcher again, but the shortened text is
								// within the limit, so the second pass stops at the length check.
								groupNameEditText.setText(temp);
								// Puts the cursor at the end of the kept text.
								groupNameEditText.setSelection(i);
								break;
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		};

		groupNameEditText.addTextChangedListener(inputLengthFilter);

		// Shows the clear button only while the field is non-empty.
		groupNameEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					// 입력 값이 0이면 초기화 버튼을 gone상태로 만든다. 나머지는 모두 show 상태로 만든다.
					if(s.length()==0){
						groupNameClearButton.setVisibility(View.GONE);
					} else{
						groupNameClearButton.setVisibility(View.VISIBLE);

					}
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});

		groupNameEditText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the default long-press handling does
				// not run.
				return true;
			}
		});

		groupNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionid, KeyEvent event) {
				if(actionid==EditorInfo.IME_ACTION_DONE){

					String name=groupNameEditText.getText().toString();

					// inx starts at the length so an all-whitespace entry trims to an empty
					// string. Only leading whitespace is removed: "  Team " becomes "Team ".
					int inx=name.length();
					for(int i=0;i<name.length();i++){
						if(!Character.isWhitespace(name.charAt(i))){
							inx=i;
							break;
						}
					}

					name=name.substring(inx);
					if(name.length()>0){
						Intent intent= new Intent(getApplicationContext(),NewGroupActivity_1_AddFriends.class);

						// 1. 그룹 이름을 받아와야 한다.
						intent.putExtra("groupName", name);


						// Request code 4101 is matched in onActivityResult.
						startActivityForResult(intent,4101);
					} else{
						showInputErrorDialog();
					}

					// Returning true consumes Done. Other actions return false and keep their
					// default handling.
					return true;
				}

				return false;
			}
		});

		groupNameClearButton.setOnClickListener(this);

		mainLinearLayout.setOnClickListener(this);


		confirmButton.setOnClickListener(this);
	}


	/*
		Toolbar Home Button Back
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				result = true;
			}
			break;

			// The done item from nm_group_done runs the same trim-and-launch steps as the IME Done
			// action.
			case R.id.group_done: {

				String name=groupNameEditText.getText().toString();

				int inx=name.length();
				for(int i=0;i<name.length();i++){
					if(!Character.isWhitespace(name.charAt(i))){
						inx=i;
						break;
					}
				}

				name=name.substring(inx);
				if(name.length()>0){
					Intent intent= new Intent(getApplicationContext(),NewGroupActivity_1_AddFriends.class);

					// 1. 그룹 이름을 받아와야 한다.
					intent.putExtra("groupName", name);


					startActivityForResult(intent,4101);

				} else{

					showInputErrorDialog();
				}

				result = true;
			}
			break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU: {
				// The hardware menu key is consumed and does nothing.
				result = true;
			}
			break;
			default:
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.nm_group_done, menu);

		// The toolbar shows the nm_group_done menu.
		return true;
	}


	@Override
	public void onClick(View v) {

		int id=v.getId();
		InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		switch(id){
			case R.id.nm_firiends_newgroup_linearlayout:
				// LinearLayout을 눌렀을 경우
				imm.hideSoftInputFromWindow(groupNameEditText.getWindowToken(), 0);
				break;

			case R.id.nm_friends_newgroup_groupname_clear:
				// Clearing the text makes the second watcher hide the clear button.
				groupNameEditText.setText(null);
				break;

			case R.id.nm_freinds_newgroup_groupname_nextpress_button:

				String name=groupNameEditText.getText().toString();

				int inx=name.length();
				for(int i=0;i<name.length();i++){
					if(!Character.isWhitespace(name.charAt(i))){
						inx=i;
						break;
					}
				}

				name=name.substring(inx);
				if(name.length()>0){
					Intent intent= new Intent(getApplicationContext(),NewGroupActivity_1_AddFriends.class);

					// 1. 그룹 이름을 받아와야 한다.
					intent.putExtra("groupName", name);


					startActivityForResult(intent,4101);

				} else{

					showInputErrorDialog();
				}
				break;
			default:
				break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    // Closes only on RESULT_OK for 4101. Any other result leaves the user here to edit the
	    // name.
	    if(requestCode==4101 && resultCode == RESULT_OK) {
		finish();
	    }
	}


	/**
	 * Posts the empty-name notice to the UI thread using resource strings.
	 */
	private void showInputErrorDialog(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String title = getApplicationContext().getString(R.string.GROUP_NAME_ERROR);
				String content = getApplicationContext().getString(R.string.INPUT_GROUP_NAME_AGAIN);
				DialogUtility.showNoticeAlertDialog(NewGroupActivity_0_GroupName.this,
						getSupportFragmentManager(), title, content);
			}
		});
	}

}
