/*
 * Adapter that builds a view for each row of the buddy list in HideBuddyActivity, showing a
 * picture, a name and a Remove button. A tap on the button is passed back to the activity's
 * removeDeletionBuddy with that row's position.
 */
package com.zalvovan.ema.settings.hide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnomex.ema.R;
import com.zalvovan.ema.data.model.Buddy;
import com.rey.material.widget.Button;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class HideBuddyListAdapter extends ArrayAdapter<Buddy> {
    private Context         context;
    private LayoutInflater  m_inflater;
    private HideBuddyActivity activity;

    public HideBuddyListAdapter(HideBuddyActivity activity, ArrayList<Buddy> arraylist) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default view.
        super(activity.getApplicationContext(),0, arraylist);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.m_inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Buddy deletionData = getItem(position);

        // A new row is inflated on every call and convertView is ignored, so each bind builds
        // fresh views.
        View lineItem = m_inflater.inflate(R.layout.nm_listview_block_friends,null);
        addAddFriendView(lineItem, position, deletionData);

        return lineItem;
    }

    /**
     *  삭제 친구 항목 아이템
     */
    private void addAddFriendView(View view, final int position, Buddy deletionData) {

        CircleImageView iconImage = (CircleImageView) view.findViewById(R.id.nm_friends_profileimage);

        // The profile image is preferred, then the thumbnail; with neither, a placeholder drawable
        // is set as the background.
        if (null != deletionData.getProfileImageUrl() && deletionData.getProfileImageUrl().length() > 0) {
            Glide.with(activity).load(deletionData.getProfileImageUrl()).into(iconImage);
        } else if (null != deletionData.getThumbnailImageUrl() && deletionData.getThumbnailImageUrl().length() > 0) {
            Glide.with(activity).load(deletionData.getThumbnailImageUrl()).into(iconImage);
        } else {
            iconImage.setBackgroundResource(R.drawable.nm_add_friend);
        }

        TextView title = (TextView) view.findViewById(R.id.nm_friends_info_name);
        title.setText(deletionData.getNickName());

        Button addButton = (Button)view.findViewById(R.id.nm_friends_remove_block);
        addButton.setText(activity.getString(R.string.REMOVE));
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // position is captured at bind time; removing a row changes the adapter, which
                // rebinds the remaining rows with their updated positions.
                activity.removeDeletionBuddy(position);
            }
        });

    }

}
