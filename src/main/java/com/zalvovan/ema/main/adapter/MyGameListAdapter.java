/*
 * Feeds a RecyclerView with one row per installed game, followed by a single recommendation row at
 * the end. The row count and the row types both come from the data manager's installed-game list,
 * which is read again on every call, so the last position is always the recommendation layout.
 * onCreateViewHolder inflates the matching layout and caches its child views in a holder.
 * onBindViewHolder then dispatches on the holder's class: a game row gets launch, support and info
 * actions, and the recommendation row gets up to three suggested games plus "more games" and event
 * buttons.
 */
package com.zalvovan.ema.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.ui.glide.Glide;
import com.zalvovan.ema.web.EventWebViewActivity;

import java.util.List;

import net.zalvovan.m.Session;

public class MyGameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final String TAG = MyGameListAdapter.class.getSimpleName();

    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_GAME = 1;
    private final int VIEW_TYPE_RECOMMENDGAME = 2;

    /**
     * Caches the thumbnail, name and two action buttons of a game row so that binding does not
     * repeat findViewById lookups; view is the row root, which takes the whole-row click.
     */
    public static class GameViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView thumbnailImage;
        public TextView gameName;
        public Button run;
        public Button customerSupport;

        public GameViewHolder(View v) {
            super(v);
            this.view = v;
            thumbnailImage = (ImageView) v.findViewById(R.id.nm_mygame_thunmnail);
            gameName = (TextView) v.findViewById(R.id.nm_mygame_name);
            run = (Button) v.findViewById(R.id.nm_mygame_run);
            customerSupport = (Button) v.findViewById(R.id.nm_mygame_customersupport);
        }
    }

    /**
     * Holds the recommendation row: three fixed slots, each with its own thumbnail and name, plus
     * the more-games and event buttons and the container that collapses when nothing is
     * recommended.
     */
    public static class RecommendGameViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public View[] recommendView = new View[3];
        public ImageView[] recommendThumbnailImage = new ImageView[3];
        public TextView[] recommendGameName = new TextView[3];

        public Button moreGames;
        public LinearLayout recommendLayout;
        public Button event;

        public RecommendGameViewHolder(View v) {
            super(v);
            this.view = v;
            moreGames = (Button) v.findViewById(R.id.nm_mygame_moregames);
            recommendLayout = (LinearLayout) v.findViewById(R.id.nm_mygame_recommend_layout);
            event = (Button) v.findViewById(R.id.nm_mygame_event);

            recommendView[0] = (View) v.findViewById(R.id.nm_mygame_recommend_1);
            recommendView[1] = (View) v.findViewById(R.id.nm_mygame_recommend_2);
            recommendView[2] = (View) v.findViewById(R.id.nm_mygame_recommend_3);

            // Each slot is a copy of the same sub-layout, so the thumbnail and name ids are looked
            // up inside each slot; looking them up on the row root would find the first slot's
            // children all three times.
            for (int i = 0; i < recommendView.length; i++) {
                recommendThumbnailImage[i] = (ImageView) recommendView[i].findViewById(R.id.nm_mygame_recommend_thumnail);
                recommendGameName[i] = (TextView) recommendView[i].findViewById(R.id.nm_mygame_recommend_name);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The recommendation row sits right after the last game. With 3 installed games, positions
        // 0 to 2 are game rows and position 3, which equals the size, is the recommendation row.
        int mItemSize = EmaDataManager.getInstance().getInstalledGameList().size();

        if (mItemSize == position) {
            return VIEW_TYPE_RECOMMENDGAME;
        }

        return VIEW_TYPE_GAME;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        switch (viewType) {
            case VIEW_TYPE_RECOMMENDGAME:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_mygame_recommend, parent, false);
                viewHolder = new RecommendGameViewHolder(v);
                break;
            // Every type other than the recommendation row, including any unexpected value, gets
            // the game-row layout.
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_mygame, parent, false);
                viewHolder = new GameViewHolder(v);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // The extra one is the recommendation row, so an empty installed list still yields one row
        // that shows only recommendations.
        return EmaDataManager.getInstance().getInstalledGameList().size() + 1;
    }

    /**
     * Fills one game row and wires its three click actions. Each listener captures this game and
     * the data manager's context, so a recycled holder is rebound with fresh listeners. Returns
     * early, leaving the row as it was, if the context, holder or game is null.
     */
    private void addGameView(final GameViewHolder viewHolder, int index, final Game game) {

        final Context context = EmaDataManager.getInstance().getContext();

        if ( null == context) {
            Log.e(TAG, "Context is null");
            return;
        }

        if ( null == viewHolder ) {
            Log.e(TAG, "viewHolder is null");
            return;
        }

        if ( null == game ) {
            Log.e(TAG, "game is null");
            return;
        }

        Glide.loadImage(context, game.getThumbnailUrl(), viewHolder.thumbnailImage);
        viewHolder.gameName.setText(game.getGameName());
        viewHolder.run.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 동작시킬 게임 실행 인텐트를 보여줌.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(game.getGooglePackage());
                // The package manager returns null when the package has no launchable activity,
                // for example when it is no longer installed, so the tap is only logged.
                if ( null == intent ) {
                    Log.e(TAG, "intent is null");
                    return;
                }

                context.startActivity(intent);
            }
        });

        viewHolder.customerSupport.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 게임고객센터 인텐트를 보여줌
                String faqurl = Session.getConstants("ema", "marbleone_consult_url");
                // The support address comes from a session constant rather than from the game
                // record; only the game code varies from row to row.
                Intent i = IntentManager.makeCustomerServiceIntent(context, game.getGameCode(), null, faqurl);
                context.startActivity(i);
            }
        });

        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 게임정보 인텐트를 보여줌
                Intent gameInfoIntent = IntentManager.makeGameIntent(context, game.getGameCode(),
                        game.getGameName(), Session.getConstants("smart_phone_game_view"));

                context.startActivity(gameInfoIntent);
            }
        });
    }

    private void bindGameView(GameViewHolder viewHolder, int position) {

        final int viewPosition = position;
        List<Game> gameList = EmaDataManager.getInstance().getInstalledGameList();

        // A null or empty list leaves the holder unbound and only logs.
        if ( null == gameList || 0 == gameList.size() ) {
            Log.e(TAG, "installedGameList is null");
            return;
        }

        Game game;

        // The list is read live, so it can be shorter than the count the view was given; an index
        // past the end is caught and the holder keeps its previous content.
        try {
            game = gameList.get(viewPosition);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }

        addGameView(viewHolder, viewPosition, game);

    }

    private void bindRecommandGameView(RecommendGameViewHolder viewHolder, int position) {

        final Context context = EmaDataManager.getInstance().getContext();

        if ( null == context) {
            Log.e(TAG, "Context is null");
            return;
        }

        List<Game> recommendGameList = EmaDataManager.getInstance().getRecommandGameList();

        Log.e(TAG, "recommendGameList : " + recommendGameList.size());

        // Only the first three recommendations are shown, one per slot; with five in the list,
        // indices 3 and 4 are never read.
        for (int i = 0; i < recommendGameList.size() ; i++) {
            if ( 3 == i ) {
                break;
            }

            Game game = recommendGameList.get(i);

            viewHolder.recommendGameName[i].setText(game.getGameName());

            Glide.loadImage(context, game.getThumbnailUrl(), viewHolder.recommendThumbnailImage[i]);
            viewHolder.recommendView[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent gameInfoIntent = IntentManager.makeGameIntent(context, game.getGameCode(),
                            game.getGameName(), Session.getConstants("smart_phone_game_view"));

                    context.startActivity(gameInfoIntent);
                }
            });

        }

        // Holders are recycled, so anything hidden by an earlier bind is made visible again before
        // the count-based hiding below is applied.
        viewHolder.recommendLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < viewHolder.recommendView.length; i++) {
            viewHolder.recommendView[i].setVisibility(View.VISIBLE);
        }

        // Unused slots become INVISIBLE rather than GONE, so the filled slots keep their places.
        // With 2 recommendations only slot 2 is hidden. With none, the whole container is
        // collapsed, and listeners from an earlier bind stay attached to the hidden slots.
        if ( 0 == recommendGameList.size()) {
            viewHolder.recommendLayout.setVisibility(View.GONE);
        } else if ( 1 == recommendGameList.size()) {
            viewHolder.recommendView[1].setVisibility(View.INVISIBLE);
            viewHolder.recommendView[2].setVisibility(View.INVISIBLE);
        } else if ( 2 == recommendGameList.size()) {
            viewHolder.recommendView[2].setVisibility(View.INVISIBLE);
        }

        viewHolder.moreGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is broadcast through the notification center under id 82 rather than
                // handled here; whichever observer listens for that id decides what happens.
                NotificationCenter.getInstance().postNotificationName(82);
            }
        });

        viewHolder.event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent eventWebViewIntent = new Intent(context, EventWebViewActivity.class);
                // The new-task flag lets startActivity work from the data manager's context even
                // when that context is not an Activity.
                eventWebViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                eventWebViewIntent.putExtra("type", "event_mine");
                context.startActivity(eventWebViewIntent);
            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the holder's class rather than the view type; the position is used only by
        // the game-row binder.
        if ( viewHolder instanceof GameViewHolder ) {
            bindGameView((GameViewHolder) viewHolder, position);
        } else if ( viewHolder instanceof RecommendGameViewHolder ) {
            bindRecommandGameView((RecommendGameViewHolder) viewHolder, position);
        }
    }

}
