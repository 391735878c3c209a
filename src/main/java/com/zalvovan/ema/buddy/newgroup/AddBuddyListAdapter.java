/*
 * Draws each BuddyData item as either a section-header row or a row with name, round avatar and
 * check box. getView reads the item's view type, inflates the matching layout and hands the new
 * view to one of two private binders. Every call inflates a fresh row instead of reusing
 * convertView.
 */
package com.zalvovan.ema.buddy.newgroup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.model.BuddyData;
import com.zalvovan.ema.util.ui.glide.Glide;
import com.rey.material.widget.CheckBox;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AddBuddyListAdapter extends ArrayAdapter<BuddyData> {
    private Context context;
    private LayoutInflater m_inflater;

    public AddBuddyListAdapter(Activity activity, ArrayList<BuddyData> objects) {
        super(activity.getApplicationContext(), 0, objects);

        // The application context, not the activity, backs both the inflater and Glide image
        // loading.
        context = activity.getApplicationContext();
        m_inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    private void addHeaderView(View view, BuddyData addFriendsData) {
        // The empty listener makes the header row clickable, so a tap on it is consumed by the row
        // itself instead of reaching the list's item click handling.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        TextView name = (TextView) view.findViewById(R.id.nm_base_header_index);
        name.setText(addFriendsData.getHeader());
    }

    private void addAddFriendsView(View view, BuddyData addFriendsData) {
        TextView name = (TextView) view.findViewById(R.id.nm_listview_addnewmembers_name);
        name.setText(addFriendsData.getName());

        CircleImageView profileImage = (CircleImageView) view.findViewById(R.id.nm_listview_addnewmembers_profileimage);
        // A null or empty thumbnail skips loading; since the row was just inflated, the layout's
        // default image shows, not one left over from another item.
        if (addFriendsData.getThumbnailImage() != null && addFriendsData.getThumbnailImage().length() > 0) {
            Glide.loadImage(context, addFriendsData.getThumbnailImage(), profileImage);
        }

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.nm_listview_addnewmembers_checkbox);

        // The check box only mirrors the stored flag; nothing in this adapter writes a toggle back
        // to BuddyData.
        boolean isChecked = addFriendsData.isChecked();
        checkBox.setChecked(isChecked);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        BuddyData addFriendsData = getItem(position);

        if (addFriendsData != null) {
            int type = addFriendsData.getViewType();

            // Type 2 marks the header entries that AddList inserts; any other type is drawn as a
            // buddy row.
            switch (type) {
                case 2 : // header row
                    view = m_inflater.inflate(R.layout.nm_listview_base_header, null);
                    addHeaderView(view, addFriendsData);
                    break;

                default:
                    view = m_inflater.inflate(R.layout.nm_listview_addnewmembers, null);
                    addAddFriendsView(view, addFriendsData);
                    break;
            }
        }
        return view;
    }
}
