/*
 * Shows the buddy list in a RecyclerView and keeps it in step with NotificationCenter events.
 * onCreateView builds the view, creates a full-list adapter and a search adapter, rebroadcasts
 * scroll hide and show as notifications 81 and 80, and registers for eight ids, which
 * onDestroyView removes again. didReceivedNotification passes added or deleted buddies to
 * EmaDataManager, refreshes the list, and swaps between the two adapters when a search starts or
 * ends. It also patches the thumbnail URL, nickname or introduction of the buddy at index 3.
 * Search results are built by setSearchBuddyList and stored in EmaDataManager before the search
 * adapter is refreshed.
 */
package com.zalvovan.ema.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.main.adapter.BuddyListAdapter;
import com.zalvovan.ema.main.adapter.BuddySearchListAdapter;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.listener.RecyclerScrollListener;

import java.util.ArrayList;
import java.util.List;

public class BuddyFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Adapter for the full buddy list. It is installed in onCreateView and put back when
     * notification 44 ends a search.
     */
    private BuddyListAdapter buddyListAdapter;
    /**
     * Adapter shown while a search is active; notification 43 installs it.
     */
    private BuddySearchListAdapter buddySearchListAdapter;
    /**
     * Kept as a field because the search handlers swap adapters on it long after onCreateView has
     * returned.
     */
    private RecyclerView recyclerView;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public BuddyFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStance) {
        // The layout's root is the RecyclerView itself, so it is returned directly as the
        // fragment's view. attachToRoot is false because the framework adds the view to container
        // itself.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.nm_buddy, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        // Built with the main activity held by EmaDataManager rather than with getActivity().
        buddyListAdapter =
            new BuddyListAdapter(recyclerView.getContext(), EmaDataManager.getInstance().getMainActivity());
        buddySearchListAdapter = new BuddySearchListAdapter();

        recyclerView.setAdapter(buddyListAdapter);
        // Scroll direction changes are rebroadcast with no arguments: onHide posts 81 and onShow
        // posts 80.
        recyclerView.setOnScrollListener(new RecyclerScrollListener() {
            @Override public void onHide() {
                NotificationCenter.getInstance().postNotificationName(81);
            }

            @Override public void onShow() {
                NotificationCenter.getInstance().postNotificationName(80);
            }
        });

        // Runs on every onCreateView and is undone in onDestroyView, so each view lifetime
        // registers exactly once.
        registerNotificationCenter();
        return recyclerView;
    }

    /**
     * These ids must match unregisterNotificationCenter one for one. An id added only here would
     * leave this fragment registered after its view is destroyed.
     */
    private void registerNotificationCenter() {
        NotificationCenter.getInstance().addObserver(this, 41);
        NotificationCenter.getInstance().addObserver(this, 40);
        NotificationCenter.getInstance().addObserver(this, 42);
        NotificationCenter.getInstance().addObserver(this, 43);
        NotificationCenter.getInstance().addObserver(this, 44);
        NotificationCenter.getInstance().addObserver(this, 11);
        NotificationCenter.getInstance().addObserver(this, 10);
        NotificationCenter.getInstance().addObserver(this, 12);
    }

    private void unregisterNotificationCenter() {
        NotificationCenter.getInstance().removeObserver(this, 41);
        NotificationCenter.getInstance().removeObserver(this, 40);
        NotificationCenter.getInstance().removeObserver(this, 42);
        NotificationCenter.getInstance().removeObserver(this, 43);
        NotificationCenter.getInstance().removeObserver(this, 44);
        NotificationCenter.getInstance().removeObserver(this, 11);
        NotificationCenter.getInstance().removeObserver(this, 10);
        NotificationCenter.getInstance().removeObserver(this, 12);
    }

    @Override
    public void onDestroyView() {
        unregisterNotificationCenter();
        super.onDestroyView();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Every branch reads args[0], so each of these ids expects at least one argument. Ids 41
        // and 42 only update EmaDataManager and refresh nothing here; a payload that is not a
        // Buddy is ignored.
        if (41 == id) {
            if (args[0] instanceof Buddy) {
                EmaDataManager.getInstance().addBuddy((Buddy) args[0]);
            }
        } else if (42 == id) {
            if (args[0] instanceof Buddy) {
                EmaDataManager.getInstance().deleteBuddy((Buddy) args[0]);
            }
        } else if (40 == id) {
            // getActivity() is null once the fragment is detached, so the refresh falls back to
            // Utils.runOnUIThread. Either way notifyDataSetChanged runs on the UI thread.
            if (getActivity() == null) {
                Utils.runOnUIThread(new Runnable() {
                    @Override public void run() {
                        buddyListAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        buddyListAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else if (43 == id) {
            // The filtered list is built on the calling thread; only the adapter swap and the
            // refresh are posted to the UI thread.
            setSearchBuddyList(args[0].toString());
            Utils.runOnUIThread(new Runnable() {
                @Override public void run() {
                    recyclerView.setAdapter(buddySearchListAdapter);
                    buddySearchListAdapter.notifyDataSetChanged();
                }
            });
        } else if (44 == id) {
            // The stored search results are cleared before the full-list adapter is restored and
            // redrawn.
            EmaDataManager.getInstance().clearBuddySearchList();
            Utils.runOnUIThread(new Runnable() {
                @Override public void run() {
                    recyclerView.setAdapter(buddyListAdapter);
                    buddyListAdapter.notifyDataSetChanged();
                }
            });
        } else if (10 == id) {
            // Ids 10, 12 and 11 follow one pattern. Each is skipped for Guest status or an empty
            // value, then sets the thumbnail URL, introduction or nickname of the buddy at index 3
            // and redraws only that row. The size check guards get(3): with three buddies the
            // update is dropped instead of throwing.
            if (EmaDataManager.getInstance().getApplicationStatus() != EmaDataManager.ApplicationStatus.Guest) {
                if (args[0] != null && !TextUtils.isEmpty(args[0].toString())) {
                    if (EmaDataManager.getInstance().getBuddyList().size() >= 4) {
                        EmaDataManager.getInstance()
                            .getBuddyList()
                            .get(3)
                            .setThumbnailImageUrl(args[0].toString());

                        Utils.runOnUIThread(new Runnable() {
                            @Override public void run() {
                                if (buddyListAdapter != null) {
                                    buddyListAdapter.notifyItemChanged(3);
                                }
                            }
                        });
                    }
                }
            }
        } else if (12 == id) {
            if (EmaDataManager.getInstance().getApplicationStatus() != EmaDataManager.ApplicationStatus.Guest) {
                if (args[0] != null && !TextUtils.isEmpty(args[0].toString())) {
                    if (EmaDataManager.getInstance().getBuddyList().size() >= 4) {
                        EmaDataManager.getInstance().getBuddyList().get(3).setIntroduce(args[0].toString());

                        Utils.runOnUIThread(new Runnable() {
                            @Override public void run() {
                                if (buddyListAdapter != null) {
                                    buddyListAdapter.notifyItemChanged(3);
                                }
                            }
                        });
                    }
                }
            }
        } else if (11 == id) {
            if (EmaDataManager.getInstance().getApplicationStatus() != EmaDataManager.ApplicationStatus.Guest) {
                if (args[0] != null && !TextUtils.isEmpty(args[0].toString())) {
                    if (EmaDataManager.getInstance().getBuddyList().size() >= 4) {
                        EmaDataManager.getInstance().getBuddyList().get(3).setNickName(args[0].toString());

                        Utils.runOnUIThread(new Runnable() {
                            @Override public void run() {
                                if (buddyListAdapter != null) {
                                    buddyListAdapter.notifyItemChanged(3);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Both branches keep only item kinds 4, 6 and 5. An empty query keeps all of them. Otherwise
     * the nickname must contain the query as a case-sensitive substring: query "ki" matches
     * "Mikio" but not "KIM". The result replaces the stored search list even when it is empty.
     */
    private void setSearchBuddyList(String queryName) {
        final List<Buddy> buddyList = EmaDataManager.getInstance().getBuddyList();
        List<Buddy> searchBuddyList = new ArrayList<>();

        if (TextUtils.isEmpty(queryName)) {
            for (Buddy buddy : buddyList) {
                if (4 == buddy.getItemKind()
                    || 6 == buddy.getItemKind()
                    || 5 == buddy.getItemKind()) {
                    Log.print("buddynickname : " + buddy.getNickName());
                    searchBuddyList.add(buddy);
                }
            }
        } else {
            for (Buddy buddy : buddyList) {
                if (4 == buddy.getItemKind()
                    || 6 == buddy.getItemKind()
                    || 5 == buddy.getItemKind()) {
                    if (true == buddy.getNickName().contains(queryName)) {
                        searchBuddyList.add(buddy);
                    }
                }
            }
        }
        EmaDataManager.getInstance().setBuddySearchList(searchBuddyList);
    }
}
