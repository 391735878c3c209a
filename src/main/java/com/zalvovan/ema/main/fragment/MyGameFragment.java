/*
 * Shows MyGameListAdapter in a RecyclerView and redraws it whenever notification 30 arrives. Like
 * the other list fragments, it rebroadcasts scroll hide and show as 81 and 80. It registers for
 * its single id in onCreateView and removes it in onDestroyView.
 */
package com.zalvovan.ema.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.main.adapter.MyGameListAdapter;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.listener.RecyclerScrollListener;

public class MyGameFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    private MyGameListAdapter myGameListAdapter;

    public MyGameFragment() {
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStance) {
        // Reuses the nm_game layout that GameFragment also inflates.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.nm_game, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        // The adapter takes no arguments and 30's arguments are never read, so this fragment holds
        // no list data of its own.
        myGameListAdapter = new MyGameListAdapter();
        recyclerView.setAdapter(myGameListAdapter);
        recyclerView.setOnScrollListener(new RecyclerScrollListener() {
            @Override public void onHide() {
                NotificationCenter.getInstance().postNotificationName(81);
            }

            @Override public void onShow() {
                NotificationCenter.getInstance().postNotificationName(80);
            }
        });

        registerNotificationCenter();
        return recyclerView;
    }

    /**
     * Called from onCreateView and paired with unregisterNotificationCenter in onDestroyView.
     */
    public void registerNotificationCenter() {
        NotificationCenter.getInstance().addObserver(this, 30);
    }

    public void unregisterNotificationCenter() {
        NotificationCenter.getInstance().removeObserver(this, 30);
    }

    @Override
    public void onDestroyView() {
        unregisterNotificationCenter();
        super.onDestroyView();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == 30) {

            // Falls back to Utils.runOnUIThread when detached, so the redraw still runs on the UI
            // thread.
            if (getActivity() == null) {
                Utils.runOnUIThread(new Runnable() {
                    @Override public void run() {
                        myGameListAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        myGameListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
