/*
 * Shows a full-screen splash dialog until notification id 1 arrives, then closes it and, while the
 * stored first-open flag is false, opens IntroduceAppDialog. onCreateDialog registers the observer
 * before building the window. didReceivedNotification unregisters, moves to the main activity's UI
 * thread, waits 150 ms and dismisses. LoginActivity posts id 1 after both success and failure, so
 * either result ends the splash.
 */
package com.zalvovan.ema.main;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.util.system.Log;

public class SplashDialog extends DialogFragment implements NotificationCenter.NotificationCenterDelegate
{
    private RelativeLayout rootView;
    private ImageView splashIamge;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Log.print("SplashDialog : onCreateDialog");

        // Removed only when id 1 arrives; until then the notification centre keeps a reference to
        // this fragment.
        NotificationCenter.getInstance().addObserver(this, 1);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        // Inflated with no parent, so the window size set below, not the layout's root attributes,
        // decides the dialog size.
        rootView = (RelativeLayout) layoutInflater.inflate(R.layout.nm_main_splash, null);
        splashIamge = (ImageView) rootView.findViewById(R.id.nm_splash_image);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#442b1e")));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void didReceivedNotification(int id, Object... args)
    {
        // Reads args[0] before checking the id, so every notification delivered here must carry at
        // least one argument.
        Log.print("SplashDialog : didReceivedNotification > id : " + id + " / args : " + args[0].toString());
        if(1 == id)
        {
            // Unregistering first means a second post cannot schedule a second dismissal.
            NotificationCenter.getInstance().removeObserver(this, 1);

            // When the fragment is no longer attached, nothing is dismissed, and the observer
            // stays removed.
            if(getActivity() != null)
            {
                // The Handler is created inside this runnable, so it binds to the main thread's
                // looper rather than the posting thread's.
                EmaDataManager.getInstance().getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog closes 150 ms after the hop to the main thread, also when the
                        // activity's state is already saved (the app is in the background).
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    dismissAllowingStateLoss();

                                    // If dismissing throws IllegalStateException, the catch below
                                    // also skips the guide.
                                    introduceApp();
                                }
                                catch(IllegalStateException ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }, 150);
                    }
                });
            }
        }
    }

    private void introduceApp()
    {
        boolean isIntroduceApp = PreferenceManager.loadIsAppFirstOpen(EmaDataManager.getInstance().getContext());

        // IntroduceAppDialog writes true once a page has loaded, so the guide appears only until
        // then.
        if(isIntroduceApp == false)
        {
            IntroduceAppDialog introduceAppDialog = new IntroduceAppDialog();
            // Added with no tag and committed allowing state loss, like the dismissal, so it still
            // runs after the activity has saved its state.
            getFragmentManager().beginTransaction().add(introduceAppDialog, null).commitAllowingStateLoss();
        }
    }
}
