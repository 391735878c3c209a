/*
 * Renders the invite list from InviteData items using two row layouts. Items whose view type is 0
 * become section header rows showing getHeader(). Items of type 1 become contact rows with name,
 * phone or address, an optional photo and a checkbox mirroring getIsChecked(). The controller
 * fills and clears the adapter and decides which items are headers. It also reads each item's
 * checked flag back when sending.
 */
package com.zalvovan.ema.buddy.invite;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.util.system.ContactSet;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.glide.Glide;

import java.util.ArrayList;

public class InviteAdapter extends ArrayAdapter<InviteData> {
    private LayoutInflater m_inflater;
    private Context context;

    /**
     * The resource id passed to the base class is 0 because getView inflates its own layouts
     * instead of using ArrayAdapter's default one.
     */
    public InviteAdapter(Context context, ArrayList<InviteData> object)
    {
        super(context, 0, object);
        this.context = context;
        m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The empty click listener takes the touch, so the ListView's item click listener never fires
     * for header rows and they cannot be checked.
     */
    private void addHeaderView(View v, InviteData data)
    {
        // Consume clicks so header rows are not selectable
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        TextView header = (TextView) v.findViewById(R.id.nm_base_header_index);
        header.setText(data.getHeader());
    }

    /**
     * Each call works on a freshly inflated row, so nothing from a previous item needs to be reset
     * here.
     */
    private void addAddressView(View v, InviteData data)
    {
        TextView name = (TextView) v.findViewById(R.id.nm_listview_invite_name);
        name.setText(data.getName());

        TextView phoneNumber = (TextView) v.findViewById(R.id.nm_listview_invite_phonenumber);
        phoneNumber.setText(data.getPhoneNumber());

        // With a null or empty photo id the ImageView keeps whatever the layout defines.
        String photoId = data.getPhotoId();
        if(photoId != null && photoId.length() > 0) {
            ImageView profileImage = (ImageView) v.findViewById(R.id.nm_listview_invite_profileimage);
            // Any id containing "http" is treated as a URL and loaded through Glide; anything else
            // is passed to ContactSet as a device contact photo id, and a null bitmap leaves the
            // image unchanged.
            if(photoId.contains("http")) {
                Glide.loadImage(context,photoId,profileImage);
            } else {
                Bitmap bitmap = ContactSet.getContactPicture(context, photoId);
                if (bitmap != null) {
                    bitmap = Utils.getRoundedCornerBitmap(bitmap);
                    profileImage.setImageBitmap(bitmap);
                }
            }
        }

        // The checkbox only reflects the item's flag; the controller's item click handler flips
        // both the flag and this box.
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.nm_listview_invite_checkbox);
        boolean isChecked = data.getIsChecked();
        checkBox.setChecked(isChecked);

    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view = null;

        InviteData data = getItem(position);

        if(data != null) {
            int viewType = data.getViewType();
            switch (viewType) {
                case 0 :
                    view = m_inflater.inflate(R.layout.nm_listview_base_header, null);
                    addHeaderView(view, data);
                    break;

                case 1 :
                    view = m_inflater.inflate(R.layout.nm_listview_invite, null);
                    addAddressView(view, data);
                    break;


            }
        }

        return view;
    }
}
