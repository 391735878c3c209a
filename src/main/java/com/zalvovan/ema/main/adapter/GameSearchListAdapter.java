/*
 * Shows search results from EmaDataManager's game search list as plain game rows in a
 * RecyclerView. Every position uses the same view type and layout and is bound by position into
 * the list, which getItemCount also reads on each call. Each row shows a thumbnail, name and
 * description, hides the badge, offers a run button for installed games and opens the game screen
 * when tapped.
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
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.util.ui.glide.Glide;

import java.util.List;

import net.zalvovan.m.Session;

public class GameSearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public int getItemViewType(int position) {
        // With a single view type every holder is created as a GameViewHolder, which is what makes
        // the cast in onBindViewHolder hold.
        return 0;
    }

    // Create ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nm_listview_game, parent, false);

        GameViewHolder gameViewHolder = new GameViewHolder(view);

        return gameViewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGameView((GameViewHolder) holder, position);
    }

    /**
     * An empty or null list, or a position past its end, returns without binding and leaves the
     * recycled row's old content in place.
     */
    private void bindGameView(GameViewHolder viewHolder, int position) {
        List<Game> searchGameList = EmaDataManager.getInstance().getGameSearchList();

        if (null == searchGameList || 0 == searchGameList.size()) {
            return;
        }

        Game game;
        try {
            game = searchGameList.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }

        setZalvovanGameData(viewHolder, position, game);
    }

    private void setZalvovanGameData(GameViewHolder viewHolder, int position, final Game game) {
        final Context context = EmaDataManager.getInstance().getContext();

        // Search rows show the game's own description and never the recent-player line, and the
        // badge is hidden on every bind.
        Glide.loadImage(context, game.getThumbnailUrl(), viewHolder.thumbnailImage);
        viewHolder.gameName.setText(game.getGameName());
        viewHolder.description.setText(game.getDescription());
        viewHolder.icon.setVisibility(View.GONE);
        if (game.isInstalled()) {
            viewHolder.run.setVisibility(View.VISIBLE);

            viewHolder.run.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null launch intent, as for a package without a launcher activity, is
                    // ignored without logging.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(game.getGooglePackage());
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }
            });

        } else {
            // INVISIBLE keeps the button's space, so installed and uninstalled rows line up.
            viewHolder.run.setVisibility(View.INVISIBLE);
        }

        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = IntentManager.makeGameIntent(context,
                        game.getGameCode(),
                        game.getGameName(),
                        Session.getConstants("smart_phone_game_view"));

                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live search list, which must not be null here and must match the size the
        // adapter was last notified of.
        return EmaDataManager.getInstance().getGameSearchList().size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class GameViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView thumbnailImage;
        public TextView gameName;
        public ImageView icon;
        public TextView description;
        public Button run;
        public TextView headerTitle;

        public GameViewHolder(View view) {
            super(view);
            this.view = view;
            thumbnailImage = view.findViewById(R.id.nm_game_thunmnail);
            gameName = view.findViewById(R.id.nm_game_name);
            icon = view.findViewById(R.id.nm_game_icon);
            description = view.findViewById(R.id.nm_game_description);
            run = view.findViewById(R.id.nm_game_run);
            headerTitle = view.findViewById(R.id.nm_game_header_title);
        }
    }

}
