/*
 * Feeds a ListView with four kinds of row: an invite-friends entry, a new-group entry, a section
 * header, and buddy entries for people or groups. getItemViewType maps each BuddyData view type to
 * a bucket from 0 to 3, so the list hands back only a recycled row of the same kind. getView then
 * does one of two things: it inflates a layout and fills a new holder, or it takes the holder from
 * the recycled row's tag and rebinds only the text, images and click listener. Tapping a buddy row
 * opens an official-account chat directly, or asks Manager.addGroup for a one-to-one group and
 * opens ChatActivity with the returned groupSeq. Both chat navigations finish the hosting
 * activity.
 */
package com.zalvovan.ema.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.buddy.AddBuddyActivity;
import com.zalvovan.ema.buddy.newgroup.NewGroupActivity_0_GroupName;
import com.zalvovan.ema.chat.ChatActivity;
import com.zalvovan.ema.chat.OfficialChatActivity;
import com.zalvovan.ema.data.model.BuddyData;
import com.zalvovan.ema.util.ui.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.platform.manager.Manager;

public class MessageBuddyListAdapter extends ArrayAdapter<BuddyData> {
  private LayoutInflater mInflater;
  /**
   * The application context is used for inflation and string lookups; mActivity is kept separately
   * because it is needed to start activities, finish, and call runOnUiThread.
   */
  private Context mContext;
  private Activity mActivity;

  /**
   * Fallback profile images for when an item has no thumbnail: the group icon for group rows, the
   * add-friend drawable otherwise.
   */
  private int mGroupResourceId = R.drawable.nm_groupicon;
  private int mResourceId = R.drawable.nm_add_friend;

  /**
   * Holds the three child views of a buddy row, stored as the row's tag, so a recycled row can be
   * rebound without repeating findViewById.
   */
  public class FriendsViewHolder {
    public CircleImageView profileImage;
    public TextView name;
    public TextView statusMessage;
  }

  /**
   * Shared by both the add-friend and the add-group rows, which use the same title-plus-icon pair
   * of views.
   */
  public class TopViewHolder {
    public TextView title;
    public ImageView iconImage;
  }

  public class HeaderViewHolder {
    public TextView header;
  }

  /**
   * Resource id 0 is passed to the superclass because getView inflates its own layouts and never
   * relies on ArrayAdapter's default view; the given list backs getItem.
   */
  public MessageBuddyListAdapter(Activity activity, List<BuddyData> object) {
    super(activity.getApplicationContext(), 0, object);
    mActivity = activity;
    mContext = activity.getApplicationContext();
    mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * The empty listener makes the header row clickable but gives it no action.
   */
  private void addHeaderView(View v, final BuddyData friendsListData, final HeaderViewHolder holder) {
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    holder.header = (TextView)v.findViewById(R.id.nm_base_header_index);
    holder.header.setText(friendsListData.getHeader());
    v.setTag(holder);
  }

  /**
   * The holder already carries its TextView from the first bind, so only the text changes here.
   */
  private void addHeaderViewReUse(View v, final BuddyData friendsListData, final HeaderViewHolder holder) {
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    holder.header.setText(friendsListData.getHeader());
  }

  private void addAddFriendView(View v, final BuddyData friendsListData, final TopViewHolder holder) {
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intent = new Intent(mActivity.getApplicationContext(), AddBuddyActivity.class);
        mActivity.startActivity(intent);
      }
    });

    // A fresh bind looks up the child views and stores the holder in the tag; the ReUse variant
    // assumes both fields are already filled.
    holder.iconImage = (ImageView)v.findViewById(R.id.nm_icon);
    holder.iconImage.setImageResource(R.drawable.nm_add_friend_icon);
    holder.title = (TextView)v.findViewById(R.id.nm_view_title);
    holder.title.setText(mContext.getString(R.string.INVITE_FRIENDS));
    v.setTag(holder);

  }

  /**
   * The listener is set again on reuse, mirroring the fresh bind, even though it captures nothing
   * item-specific.
   */
  private void addAddFriendViewReUse(View v, final BuddyData friendsListData, final TopViewHolder holder) {
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intent = new Intent(mActivity.getApplicationContext(), AddBuddyActivity.class);
        mActivity.startActivity(intent);
      }
    });
    holder.iconImage.setImageResource(R.drawable.nm_add_friend_icon);
    holder.title.setText(mContext.getString(R.string.INVITE_FRIENDS));
  }

  private void addAddGroupView(View v, final BuddyData friendsListData, final TopViewHolder holder) {
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intent = new Intent(mActivity.getApplicationContext(), NewGroupActivity_0_GroupName.class);
        mActivity.startActivity(intent);
      }
    });

    holder.iconImage = (ImageView)v.findViewById(R.id.nm_icon);
    holder.iconImage.setImageResource(R.drawable.nm_add_group_icon);
    holder.title = (TextView)v.findViewById(R.id.nm_view_title);
    holder.title.setText(mContext.getString(R.string.NEW_GROUP_CHAT));
    v.setTag(holder);

  }

  private void addAddGroupViewReUse(View v, final BuddyData friendsListData, final TopViewHolder holder) {
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intent = new Intent(mActivity.getApplicationContext(), NewGroupActivity_0_GroupName.class);
        mActivity.startActivity(intent);
      }
    });
    holder.iconImage.setImageResource(R.drawable.nm_add_group_icon);
    holder.title.setText(mContext.getString(R.string.NEW_GROUP_CHAT));
  }

  /**
   * Binds a freshly inflated buddy row and installs a click listener that captures this row's
   * item, so the tap acts on the buddy shown.
   */
  private void addFriendsView(View v, final BuddyData friendsListData, final FriendsViewHolder holder) {
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The official flag is a string; only exactly "Y" takes the official-chat path, and every
        // other value goes through addGroup.
        if(true == friendsListData.getIsOfficial().equals("Y")){
          mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Intent intent = new Intent(mActivity.getApplicationContext(), OfficialChatActivity.class);
              intent.putExtra("name", friendsListData.getName());
              intent.putExtra("accountCode", friendsListData.getCn());
              intent.putExtra("thumbnailImage", friendsListData.getProfileImage());
              mActivity.startActivity(intent);
              mActivity.finish();
            }
          });
        } else {

          // The "N" here matches the fixedGroup extra sent to ChatActivity on success. The
          // callback's thread is not assumed, so activity launches and toasts inside it go through
          // runOnUiThread.
          Manager.addGroup(friendsListData.getCn(), "N", friendsListData.getName(),
              new OnAddGroupCallback() {
                @Override
                public void onReceive(int errorCode, final long groupSeq, String displayName) {
                  // errorCode 0 means success, and groupSeq identifies the group chat to open.
                  if (errorCode == 0) {
                    mActivity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        Intent intent = new Intent(mActivity.getApplicationContext(), ChatActivity.class);
                        intent.putExtra("name", friendsListData.getName());
                        intent.putExtra("fixedGroup", "N");
                        intent.putExtra("groupSeq", groupSeq);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                      }
                    });
                  } else {
                    // On failure displayName carries the reason: "TALK_GROUP_BLOCK_BUDDY" shows
                    // the blocked message, and any other value, null included, shows the generic
                    // service message.
                    if(null != displayName && displayName.equals("TALK_GROUP_BLOCK_BUDDY")){
                      showErrorToast(mActivity.getApplicationContext().getString(R.string.YOU_HAVE_BEEN_BLOCKED));
                    } else {
                      showErrorToast(mActivity.getApplicationContext().getString(R.string.NOT_USE_SERVICE));
                    }
                  }
                }

              });
        }
      }
    });

    holder.profileImage = (CircleImageView)v.findViewById(R.id.nm_friends_profileimage);
    holder.name = (TextView)v.findViewById(R.id.nm_friends_info_name);
    holder.statusMessage = (TextView)v.findViewById(R.id.nm_friends_statusmessage);

    String thumbnail = friendsListData.getThumbnailImage();

    // A non-empty thumbnail URL is loaded through Glide. Otherwise a static image is chosen; for
    // example, a null thumbnail with getIsGroup false gives nm_add_friend.
    if (null != thumbnail && thumbnail.length() != 0) {
      Glide.loadImage(mActivity, thumbnail, holder.profileImage);
    } else {
    	if(friendsListData.getIsGroup())
    		holder.profileImage.setImageResource(mGroupResourceId);
    	else
    		holder.profileImage.setImageResource(mResourceId);
    }

    // Group rows also get the group icon as background. A fresh row has no old background to
    // clear, unlike the reuse path.
    if (true == friendsListData.getIsGroup())
      holder.profileImage.setBackgroundResource(R.drawable.nm_groupicon);

    // A null or empty name shows the UNKNOWN string so the row is never blank.
    if (null != friendsListData.getName() && friendsListData.getName().length() > 0) {
      holder.name.setText(friendsListData.getName());
    } else {
      holder.name.setText(mContext.getResources().getString(R.string.UNKNOWN));
    }

    // An empty status is set to GONE rather than INVISIBLE, so the row collapses instead of
    // keeping a blank line.
    if (null != friendsListData.getStatusMessage() && friendsListData.getStatusMessage().length() > 0) {
      holder.statusMessage.setVisibility(View.VISIBLE);
      holder.statusMessage.setText(friendsListData.getStatusMessage());
    } else {
      holder.statusMessage.setVisibility(View.GONE);
    }

    v.setTag(holder);
  }


  /**
   * Rebinds a recycled buddy row through the holder in its tag. The listener must be replaced
   * because the old one captured the previous item.
   */
  private void addFriendsViewReUse(View v, final BuddyData friendsListData, final FriendsViewHolder holder) {

    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        if(true == friendsListData.getIsOfficial().equals("Y")){
          mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Intent intent = new Intent(mActivity.getApplicationContext(), OfficialChatActivity.class);
              intent.putExtra("name", friendsListData.getName());
              intent.putExtra("accountCode", friendsListData.getCn());
              intent.putExtra("thumbnailImage", friendsListData.getProfileImage());
              mActivity.startActivity(intent);
              mActivity.finish();
            }
          });
        } else {

          Manager.addGroup(friendsListData.getCn(), "N", friendsListData.getName(),
              new OnAddGroupCallback() {
                @Override
                public void onReceive(int errorCode, final long groupSeq, String displayName) {
                  if (errorCode == 0) {
                    mActivity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        Intent intent = new Intent(mActivity.getApplicationContext(), ChatActivity.class);
                        intent.putExtra("name", friendsListData.getName());
                        intent.putExtra("fixedGroup", "N");
                        intent.putExtra("groupSeq", groupSeq);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                      }
                    });
                  } else {
                    if(null != displayName && displayName.equals("TALK_GROUP_BLOCK_BUDDY")){
                      showErrorToast(mActivity.getApplicationContext().getString(R.string.YOU_HAVE_BEEN_BLOCKED));
                    } else {
                      showErrorToast(mActivity.getApplicationContext().getString(R.string.NOT_USE_SERVICE));
                    }
                  }
                }

              });
        }
      }
    });

    String thumbnail = friendsListData.getThumbnailImage();

    if (null != thumbnail && thumbnail.length() != 0) {
      Glide.loadImage(mActivity, thumbnail, holder.profileImage);
    } else {
    	if(friendsListData.getIsGroup())
    		holder.profileImage.setImageResource(mGroupResourceId);
    	else
    		holder.profileImage.setImageResource(mResourceId);
    }

    // The background is cleared to 0 for non-group items because the recycled row may have last
    // shown a group and kept the group background.
    if (true == friendsListData.getIsGroup())
      holder.profileImage.setBackgroundResource(R.drawable.nm_groupicon);
    else
      holder.profileImage.setBackgroundResource(0);

    if (null != friendsListData.getName() && friendsListData.getName().length() > 0) {
      holder.name.setText(friendsListData.getName());
    } else {
      holder.name.setText(mContext.getResources().getString(R.string.UNKNOWN));
    }

    if (null != friendsListData.getStatusMessage() && friendsListData.getStatusMessage().length() > 0) {
      holder.statusMessage.setVisibility(View.VISIBLE);
      holder.statusMessage.setText(friendsListData.getStatusMessage());
    } else {
      holder.statusMessage.setVisibility(View.GONE);
    }
  }

  /**
   * Four buckets: add friend, add group, header, and buddy row.
   */
  @Override
  public int getViewTypeCount() {
    return 4;
  }

  /**
   * Any view type outside 0 to 2, or a null item, falls into bucket 3. For example, view type 5 or
   * -1 returns 3, the same bucket getView's default branch handles.
   */
  @Override
  public int getItemViewType(int position) {
    BuddyData item = getItem(position);
    int type = (item != null) ? item.getViewType() : 3;
    return (type >= 0 && type <= 2) ? type : 3;
  }

  /**
   * The item is fetched first so that both the reuse branch and the inflate branch choose their
   * binding from its view type.
   */
  @Override
  public View getView(int position, View cnvtView, ViewGroup prnt) {
    final BuddyData friendsListData = getItem(position);
    View v = cnvtView;

    if (v != null) {

      // This switch buckets the raw view type exactly as getItemViewType does. Because of that,
      // the tag of the recycled row always holds the holder class that each cast expects.
      int type = friendsListData.getViewType();

      // 0: add friend, 1: add group, 2: header, otherwise: friend row
      switch (type) {

        case 0: {
          TopViewHolder holder = (TopViewHolder)v.getTag();
          addAddFriendViewReUse(v, friendsListData, holder);
          break;
        }

        case 1: {
          TopViewHolder holder = (TopViewHolder)v.getTag();
          addAddGroupViewReUse(v, friendsListData, holder);
          break;
        }

        case 2: {
          HeaderViewHolder holder = (HeaderViewHolder)v.getTag();
          addHeaderViewReUse(v, friendsListData, holder);
          break;
        }

        default: {
          FriendsViewHolder holder = (FriendsViewHolder)v.getTag();
          addFriendsViewReUse(v, friendsListData, holder);
          break;
        }
      }

    } else {
      // New rows are built only when no recycled view is offered; each branch creates its matching
      // holder before binding.
      if (friendsListData != null) {

        int type = friendsListData.getViewType();

        switch (type) {
          case 0: {
            TopViewHolder holder = new TopViewHolder();
            v = mInflater.inflate(R.layout.nm_listview_balloon, null);
            addAddFriendView(v, friendsListData, holder);
            break;
          }

          case 1: {
            TopViewHolder holder = new TopViewHolder();
            v = mInflater.inflate(R.layout.nm_listview_add_friend, null);
            addAddGroupView(v, friendsListData, holder);
            break;
          }

          case 2: {
            HeaderViewHolder holder = new HeaderViewHolder();
            v = mInflater.inflate(R.layout.nm_listview_base_header, null);
            addHeaderView(v, friendsListData, holder);
            break;
          }

          // Every view type other than 0, 1 or 2 is treated as a buddy row, matching bucket 3.
          default: {
            FriendsViewHolder holder = new FriendsViewHolder();
            v = mInflater.inflate(R.layout.nm_listview_balloon, null);
            addFriendsView(v, friendsListData, holder);
            break;
          }
        }

      }

    }

    return v;
  }

  /**
   * Posts to the UI thread so it can be called from the addGroup callback whatever thread that
   * runs on; the toast uses the application context and a short duration.
   */
  private void showErrorToast(final String message) {

    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {

        Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
      }
    });
  }
}
