/*
 * Presents a sign-in and a sign-up button that hand the work to MobilePlatform, each call with its
 * own result listener. Either listener, on success, posts notification 1 with "Y", stops and
 * restarts NetworkService, then finishes the activity. Sign-in also sets the crash reporter's
 * username and sends a sign-in game log, while sign-up first waits until the user confirms a
 * completion dialog. On failure both post "Y"'s counterpart "N" and keep the screen open. Activity
 * results are forwarded to MobilePlatform.onActivityResult after the framework handles them.
 */
package com.zalvovan.ema.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.service.NetworkService;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;
import com.rey.material.widget.Button;

import net.zalvovan.crash.CrashReporter;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.SignInListener;
import net.zalvovan.m.platform.api.listener.SignUpListener;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener
{
    public static final int REQUEST_CODE = 1000;

    private Toolbar     toolbar;
    private Button      signInButton;
    private Button      signUpButton;

    /**
     * Passed to MobilePlatform.signIn from onClick; s is the string the platform returns with the
     * result, logged in both branches.
     */
    private SignInListener signInListener = new SignInListener() {
        @Override
        public void onSignIn(Result result, String s) {
            if(true == result.isSuccess())
            {
                Log.e("test", "result success : " + s);
                // SplashDialog's observer for id 1 dismisses the splash whichever value is posted;
                // the value only reaches its log line.
                NotificationCenter.getInstance().postNotificationName(1, "Y");

                // The string returned on success becomes the crash reporter's username.
                CrashReporter.setUsername(s);
                MobilePlatform.sendGameLog(getApplicationContext(), EMALog.signIn(1));

                // Stopping first means the following startService creates a fresh service
                // instance; starting a service that is already running would only deliver a new
                // start command to it.
                stopService(new Intent(LoginActivity.this, NetworkService.class));

                Intent startIntent = new Intent(getApplicationContext(), NetworkService.class);
                startService(startIntent);

                // Closes the login screen once sign-in has succeeded; on failure the user stays
                // here to retry.
                finish();
            }
            else
            {
                Log.e("test", "result fail : " + s);
                NotificationCenter.getInstance().postNotificationName(1, "N");
            }
        }
    };

    private SignUpListener signUpListener = new SignUpListener() {
        @Override
        public void onSignUp(Result result, String s) {
            if(true == result.isSuccess())
            {
                Log.e("test", "result success : " + s);

                // Runs only when the user taps the dialog's single button, so the notification,
                // service restart and finish all wait for that tap.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        NotificationCenter.getInstance().postNotificationName(1, "Y");

                        stopService(new Intent(LoginActivity.this, NetworkService.class));

                        Intent startIntent = new Intent(getApplicationContext(), NetworkService.class);
                        startService(startIntent);

                        finish();
                    }
                };

                String title = getString(R.string.SIGN_UP_COMPLETE);
                String message = getString(R.string.SIGN_UP_COMPLETE_NOTICE);
                // Shown through the support fragment manager, with the listener attached to its
                // one button.
                DialogUtility.showOneButtonAlertDialog(LoginActivity.this, getSupportFragmentManager(), title, message, listener);
            }
            else
            {
                Log.e("test", "result fail : " + s);
                // Failure does not restart the service or finish the activity.
                NotificationCenter.getInstance().postNotificationName(1, "N");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Has to come before the findViewById calls below, which return null without this layout.
        setContentView(R.layout.nm_login);
        
        toolbar = (Toolbar)findViewById(R.id.nm_login_toolbar);
        toolbar.setTitle(getString(R.string.LOGIN_TITLE));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        // The back arrow behaves exactly like the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        signInButton = (Button)findViewById(R.id.nm_login_signin_button);
        signInButton.setOnClickListener(this);

        signUpButton = (Button)findViewById(R.id.nm_login_signup_button);
        signUpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons share this listener, so the view id decides which platform flow starts.
        switch (v.getId())
        {
            case R.id.nm_login_signup_button:
                Log.e("test", "nm_login_signup_button touched");
                MobilePlatform.signUp(LoginActivity.this, signUpListener);
                break;

            case R.id.nm_login_signin_button:
                Log.e("test", "nm_login_signin_button touched");
                // The first argument is passed through to the platform unchanged.
                MobilePlatform.signIn("netmarbles", LoginActivity.this, signInListener);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean result = true;
        switch (menuItem.getItemId())
        {
            // The home item finishes directly, without going through onBackPressed.
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed()
    {
        // Only delegates to the default behaviour, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.print("requestCode : " + requestCode + " / resultCode : " + resultCode + " / data : " + data);
        Log.printIntentData(data);

        super.onActivityResult(requestCode, resultCode, data);

        // Called after super so both the framework and the platform receive every result, whatever
        // its request code.
        MobilePlatform.onActivityResult(LoginActivity.this, requestCode, resultCode, data);
    }
}
