/*
 * Screen that shows the contact invite list; it inflates the layout, then hands all view setup,
 * back presses and resume handling to one InviteController bound to this activity.
 */
package com.zalvovan.ema.buddy.invite;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralnomex.ema.R;

public class InviteActivity extends AppCompatActivity {
    InviteController inviteController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_friends_invite);

        inviteController = new InviteController(this);
        inviteController.open();
    }

    @Override
    public void onBackPressed() {
        inviteController.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Selections are cleared before the base resume work runs.
        inviteController.onResume();
        super.onResume();
    }
}
