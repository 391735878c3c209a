/*
 * Shows a list of games in rows that reuse convertView, with child views cached in a ViewHolder
 * stored as the row's tag. Each bind loads the thumbnail, sets the name, hides the row's button
 * and installs a click that opens the game view. The adapter starts with an empty list, so games
 * arrive through ArrayAdapter's add methods.
 */
package com.zalvovan.ema.buddy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.util.ui.glide.Glide;
import com.rey.material.widget.Button;

import de.hdodenhof.circleimageview.CircleImageView;

import net.zalvovan.m.Session;

public class PlayingGameListAdapter extends ArrayAdapter<Game> {

    private Activity activity;

    public PlayingGameListAdapter(Activity activity) {
        super(activity.getApplicationContext(), 0);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Game zalvovanGameData = getItem(position);
        ViewHolder viewHolder;

        // A recycled view always carries a holder, because every newly inflated view gets one as
        // its tag below.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();

            convertView = activity.getLayoutInflater().inflate(R.layout.nm_listview_block_friends, null);
            viewHolder.imageView = (CircleImageView) convertView.findViewById(R.id.nm_friends_profileimage);
            viewHolder.name = (TextView) convertView.findViewById(R.id.nm_friends_info_name);
            viewHolder.button = (Button) convertView.findViewById(R.id.nm_friends_remove_block);
            convertView.setTag(viewHolder);
        }

        addGameView(convertView, position, zalvovanGameData, viewHolder);

        return convertView;
    }

    private void addGameView(View view, int position, final Game zalvovanGameData, ViewHolder viewHolder) {
        // Image, name and click listener are set on every bind, so a recycled row never keeps the
        // previous game's data or target.
        Glide.loadImage(activity, zalvovanGameData.getThumbnailUrl(), viewHolder.imageView);

        viewHolder.name.setText(zalvovanGameData.getGameName());

        // The inflated row layout includes a button that game rows do not use, so it is hidden on
        // each bind.
        viewHolder.button.setVisibility(View.GONE);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The intent gets the game code and name plus the session constant stored under
                // "ema" / "smart_phone_game_view".
                Intent intent = IntentManager.makeGameIntent(activity, zalvovanGameData.getGameCode(),
                        zalvovanGameData.getGameName(), Session.getConstants("ema", "smart_phone_game_view"));
                activity.startActivity(intent);
            }
        });

    }

    /**
     * Holds one row's image view, name view and button so rebinding avoids repeated findViewById
     * lookups.
     */
    public class ViewHolder {
        public CircleImageView imageView;
        public TextView name;
        public Button button;
    }
}
