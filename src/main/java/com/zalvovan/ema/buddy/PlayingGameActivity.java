/*
 * Lists the games from the user's play history that also appear in the full game list, and puts a
 * name from the intent together with the number of matched games in the title. onCreate builds the
 * adapter, fills it by matching game codes, then sets the title; onDestroy detaches the adapter
 * and clears the references.
 */
package com.zalvovan.ema.buddy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.buddy.adapter.PlayingGameListAdapter;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.model.Game;

import java.util.Iterator;
import java.util.List;

import net.zalvovan.m.community.data.gamemaster.GamePlayHistory;

public class PlayingGameActivity extends AppCompatActivity {

    private ListView gameListView;
    /**
     * Counts the games added to the adapter; it feeds the title, so it must be complete before
     * setTitle.
     */
    private int gameCount;
    private String name;

    public PlayingGameActivity() {
        this.gameCount = 0;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.nm_buddy_game);
        Toolbar actionBar = (Toolbar)this.findViewById(R.id.nm_buddy_game_toolbar);
        this.setSupportActionBar(actionBar);
        this.gameListView = (ListView)this.findViewById(R.id.nm_friends_listview);
        this.name = this.getIntent().getStringExtra("name");

        PlayingGameListAdapter adapter = new PlayingGameListAdapter(this);
        this.gameListView.setAdapter(adapter);

        List<GamePlayHistory> playingGames = EmaDataManager.getInstance().getGamePlayHistory();

        // Each history entry scans the whole game list and adds every game whose code equals it. A
        // code that appears twice in the history adds and counts its game twice; for example
        // history [A, A] with one game A gives a count of 2.
        for(int i = 0; i < playingGames.size(); ++i) {
            String gameCode = playingGames.get(i).gameCode;
            List<Game> gameList = EmaDataManager.getInstance().getGameList();
            Iterator<Game> iterator = gameList.iterator();

            while(iterator.hasNext()) {
                Game game = iterator.next();
                if(game.getGameCode().equals(gameCode)) {
                    adapter.add(game);
                    ++this.gameCount;
                }
            }
        }

        // The title is set after the loop so the count is final.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(this.getString(R.string.FRIENDS_GAME, new Object[]{this.name, Integer.valueOf(this.gameCount)}));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionsItemSelected = false;

        switch (item.getItemId()) {
            case android.R.id.home: {
                this.finish();
                onOptionsItemSelected = true;
                break;
            }
            default:
                onOptionsItemSelected = super.onOptionsItemSelected(item);
                break;
        }

        return onOptionsItemSelected;
    }

    protected void onDestroy() {
        // Detaching the adapter and clearing the fields before super.onDestroy drops the list's
        // references together with the activity.
        this.gameListView.setAdapter(null);
        this.gameListView = null;
        this.name = null;

        super.onDestroy();
    }
}
