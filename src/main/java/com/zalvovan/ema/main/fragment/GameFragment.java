/*
 * Shows the game list in a RecyclerView and keeps it in step with NotificationCenter events.
 * onCreateView builds the view with a full-list adapter and a search adapter, rebroadcasts scroll
 * hide and show as 81 and 80, and registers six ids, which onDestroyView removes.
 * didReceivedNotification sets a game's installed flag by package name, refreshes the list on 20
 * and 21, and swaps between search results and the full list on 24 and 25. Every branch works on
 * the lists held by EmaDataManager, not on data kept in the fragment.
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
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.main.adapter.GameListAdapter;
import com.zalvovan.ema.main.adapter.GameSearchListAdapter;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.listener.RecyclerScrollListener;

import java.util.ArrayList;
import java.util.List;

public class GameFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Held as a field so the search handlers can swap adapters after onCreateView.
     */
    private RecyclerView recyclerView;
    private GameListAdapter gameListAdapter;
    private GameSearchListAdapter gameSearchListAdapter;

    /**
     * A public no-argument constructor lets the framework re-create the fragment.
     */
    public GameFragment() {
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStance) {
        Log.print("GameFragment onCreateView");

        // Inflates nm_game, the same layout MyGameFragment uses.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.nm_game, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        gameListAdapter =
            new GameListAdapter(recyclerView.getContext(), EmaDataManager.getInstance().getMainActivity());
        gameSearchListAdapter = new GameSearchListAdapter();

        recyclerView.setAdapter(gameListAdapter);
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

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Ids 22 and 23 both carry a package name in args[0]. They differ only in the flag passed
        // to updateGameInstallState: false for 22, true for 23.
        if (22 == id) {
            if (!TextUtils.isEmpty(args[0].toString())) {
                updateGameInstallState(args[0].toString(), false);
            }
        } else if (23 == id) {
            if (!TextUtils.isEmpty(args[0].toString())) {
                updateGameInstallState(args[0].toString(), true);
            }
        } else if (20 == id) {
            updateGameList();
        } else if (21 == id) {
            Log.print("GAME_LIST_DID_UPDATED CALLED");
            updateGameList();
        } else if (24 == id) {
            Log.print("GAME_SEARCH : " + args[0].toString());
            // Builds and stores the filtered list first, so the search adapter has results to show
            // when it is refreshed.
            setSearchGameList(args[0].toString());
            recyclerView.setAdapter(gameSearchListAdapter);

            Utils.runOnUIThread(new Runnable() {
                @Override public void run() {
                    gameSearchListAdapter.notifyDataSetChanged();
                }
            });
        } else if (25 == id) {
            // Stored results are cleared before the full list comes back.
            EmaDataManager.getInstance().clearGameSearchList();
            recyclerView.setAdapter(gameListAdapter);

            Utils.runOnUIThread(new Runnable() {
                @Override public void run() {
                    gameListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * An empty query keeps only games of item kind 2. A non-empty query ignores item kind and
     * keeps every game whose non-empty name contains the query, case-sensitively. For example,
     * with query "Run" a kind-3 game named "Runner" is kept, but with an empty query the same game
     * would be dropped.
     */
    private void setSearchGameList(String queryName) {
        List<Game> gameList = EmaDataManager.getInstance().getGameList();
        List<Game> searchGameList = new ArrayList<Game>();

        if (TextUtils.isEmpty(queryName)) {
            for (Game game : gameList) {
                if (2 == game.getItemKind()) {
                    searchGameList.add(game);
                }
            }
        } else {
            for (Game game : gameList) {
                if (!TextUtils.isEmpty(game.getGameName())) {
                    if (true == game.getGameName().contains(queryName)) {
                        searchGameList.add(game);
                    }
                }
            }
        }
        EmaDataManager.getInstance().setGameSearchList(searchGameList);
    }

    /**
     * Stops at the first game whose Google package equals the given name and stores the flag on
     * it. Only then is the list written back and redrawn; a package not in the list changes
     * nothing. The redraw is skipped when the fragment is detached, unlike in updateGameList.
     */
    public void updateGameInstallState(String pacakageName, boolean isRemoved) {
        if (!TextUtils.isEmpty(pacakageName)) {
            boolean isZalvovanGamePackage = false;
            List<Game> gameList = EmaDataManager.getInstance().getGameList();
            for (Game game : gameList) {
                if (game.getGooglePackage().equals(pacakageName)) {
                    game.setIsInstalled(isRemoved);
                    isZalvovanGamePackage = true;
                    break;
                }
            }

            if (true == isZalvovanGamePackage) {
                // The same list object, already changed in place, is written back through
                // setGameList.
                EmaDataManager.getInstance().setGameList(gameList);

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            gameListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Redraws on the UI thread: through the activity when attached, otherwise through
     * Utils.runOnUIThread.
     */
    private void updateGameList() {
        if (getActivity() == null) {
            Utils.runOnUIThread(new Runnable() {
                @Override public void run() {
                    gameListAdapter.notifyDataSetChanged();
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    gameListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        Log.print("GameFragment onDestroyView");
        unregisterNotificationCenter();
        super.onDestroyView();
    }

    /**
     * These ids must match unregisterNotificationCenter id for id.
     */
    private void registerNotificationCenter() {
        NotificationCenter.getInstance().addObserver(this, 22);
        NotificationCenter.getInstance().addObserver(this, 23);
        NotificationCenter.getInstance().addObserver(this, 20);
        NotificationCenter.getInstance().addObserver(this, 21);
        NotificationCenter.getInstance().addObserver(this, 24);
        NotificationCenter.getInstance().addObserver(this, 25);
    }

    private void unregisterNotificationCenter() {
        NotificationCenter.getInstance().removeObserver(this, 22);
        NotificationCenter.getInstance().removeObserver(this, 23);
        NotificationCenter.getInstance().removeObserver(this, 20);
        NotificationCenter.getInstance().removeObserver(this, 21);
        NotificationCenter.getInstance().removeObserver(this, 24);
        NotificationCenter.getInstance().removeObserver(this, 25);
    }
}
