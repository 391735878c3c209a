/*
 * Lets the user rename a group chat and reports the new name back to the screen that opened it.
 * onCreate reads the group sequence number, the current name and an optional default name from the
 * launching intent. It fills the edit field and keeps a live length counter beside it. Tapping
 * complete shows the progress overlay and calls setNewGroupName, which sends the name through
 * Network.setGroupName. On code 0 the callback updates the stored message record and the in-memory
 * manager, posts a notification and finishes with the name as a result extra; any other code hides
 * the overlay and shows a toast.
 */
package com.zalvovan.ema.chat.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.model.Message;
import com.zalvovan.ema.network.Network;

public class ChatSettingNameActivity extends Activity {

    public static final int REQUEST_CODE = 5100;

    private FrameLayout progress = null;

    private TextView titleText = null;
    private TextView completeText = null;
    private EditText groupNameEditText = null;
    private Button backpressButton = null;
    private TextView currentGroupNameLength = null;

    /**
     * Group key sent to the server and used to look up the local message record; it is 0 when the
     * launcher omits the extra.
     */
    private long groupSeq = 0L;
    private String groupName = null;
    private String defaultName = null;
    /**
     * Written by setNewGroupName just before the request and read later in the network callback,
     * so it carries the submitted name across the asynchronous call.
     */
    private String modifiedName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_messages_chat_setting_name);

        titleText = (TextView) findViewById(R.id.nm_base_header_title);
        completeText = (TextView) findViewById(R.id.nm_base_header_close_button);
        currentGroupNameLength = (TextView) findViewById(R.id.nm_member_edit_group_name_title_length);
        progress = (FrameLayout) findViewById(R.id.nm_member_progress);
        backpressButton = (Button) findViewById(R.id.nm_base_header_backpress_button);
        groupNameEditText = (EditText) findViewById(R.id.nm_member_edit_group_name_edit);

        groupSeq = getIntent().getLongExtra("groupSeq", 0L);
        groupName = getIntent().getStringExtra("currentGroupName");
        defaultName = getIntent().getStringExtra("defaultName");

        // The hint prefers defaultName and falls back to the current name; setNewGroupName submits
        // this hint when the field is left blank.
        if(!TextUtils.isEmpty(defaultName))
            groupNameEditText.setHint(defaultName);
        else
            groupNameEditText.setHint(groupName);

        titleText.setText(getString(R.string.CHATROOM_SETTING_GROUP_NAME));
        completeText.setText(getString(R.string.COMPLATE));

        completeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay stays visible until one of the two callback branches hides it.
                progress.setVisibility(View.VISIBLE);
                setNewGroupName();
            }
        });

        backpressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        groupNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the whole field length, not the changed span; typing "abc"
                // shows "3 / 24". The 24 is only displayed text, and this watcher does not limit
                // input.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentGroupNameLength.setText(groupNameEditText.getText().toString().length() + " / 24");
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A null or empty current name leaves the field blank, so the hint shows through.
        if(TextUtils.isEmpty(groupName))
            groupNameEditText.setText("");
        else
            groupNameEditText.setText(groupName);
        // Sets the counter for the initial text directly, so the first display does not depend on
        // the watcher firing.
        currentGroupNameLength.setText(groupNameEditText.getText().toString().length() + " / 24");
    }

    private void setNewGroupName() {
        modifiedName = groupNameEditText.getText().toString();
        // Blank input falls back to the hint; for example, an empty field with defaultName "Team"
        // submits "Team".
        if(TextUtils.isEmpty(modifiedName))
            modifiedName = groupNameEditText.getHint().toString();

        Network.setGroupName(groupSeq, modifiedName, new Network.NetworkListener() {
            @Override
            public void onReceived(int code, String json) {
                // Code 0 is treated as success; any other code goes to the toast branch.
                if(code == 0) {
                    Message messageObj = DBHelper.getInstance(getApplicationContext()).getMessage(groupSeq);
                    messageObj.setGroupName(modifiedName);
                    // Marks the stored record as having a changed group name before it is written
                    // back through addMessage.
                    messageObj.setIsUpdatedGroupNameFlag(true);
                    DBHelper.getInstance(getApplicationContext()).addMessage(messageObj);
                    EmaDataManager.getInstance().updateMessageGroupName(groupSeq, modifiedName);
                    // The new name is the notification payload for whatever listens on this id.
                    NotificationCenter.getInstance().postNotificationName(68, modifiedName);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After onDestroy has run, progress is null, so a late reply returns
                            // here without touching released views.
                            if(progress == null)
                                return;
                            progress.setVisibility(View.GONE);
                            Intent refresh = new Intent();
                            refresh.putExtra("modifiedName", modifiedName);
                            // The new name goes back to the caller under the "modifiedName" extra
                            // with result code 0.
                            setResult(0, refresh);
                            finish();
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(progress == null)
                                return;
                            progress.setVisibility(View.GONE);
                            // On failure the activity stays open with the text intact, so the user
                            // can tap complete again.
                            Toast.makeText(ChatSettingNameActivity.this, getString(R.string.NOT_USE_SERVICE), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Releases the view references; the callbacks rely on progress becoming null here so they
        // can detect a destroyed activity.
        progress = null;
        titleText = null;
        completeText = null;
        groupNameEditText = null;
        backpressButton = null;
        currentGroupNameLength = null;
        backpressButton = null;
        groupNameEditText = null;
        super.onDestroy();
    }
}
