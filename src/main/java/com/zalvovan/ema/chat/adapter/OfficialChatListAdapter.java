/*
 * Binds a list of official notice records to chat-style list rows, each built by hand rather than
 * by ArrayAdapter's default inflation. getView picks a builder from each record's message type,
 * and for official rows also from its content type, giving date, notice, link, official message,
 * own message or default rows. getItemViewType applies the same split, so a recycled view always
 * carries the holder tag its builder casts to. Link rows parse JSON content and look the game up
 * in the local database to offer a launch button, store buttons or neither. Every row is
 * registered weakly so destroy can recycle them, and destroy must come last because it nulls the
 * activity, inflater and registry that every builder uses.
 */
package com.zalvovan.ema.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.DataUploadResult;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.data.model.OfficialNoticeData;
import com.zalvovan.ema.util.system.JodaDateUtil;
import com.zalvovan.ema.util.system.RecycleUtils;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.zalvovan.m.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialChatListAdapter extends ArrayAdapter<OfficialNoticeData> {

    /**
     * Used by every make method to inflate rows; null after destroy.
     */
    private LayoutInflater m_inflater;
    /**
     * Weak handles to every row returned from getView, so destroy can recycle their views without
     * this set keeping them alive. WeakReference keeps identity equality, so a recycled view adds
     * a new entry each time it is bound again.
     */
    private Set<WeakReference<View>> weakReferenceSet = new HashSet<WeakReference<View>>();
    private AppCompatActivity activity;
    /**
     * Taken from the constructor's alias. It is passed as the account for customer service links
     * and used as the game code when default rows look up a game.
     */
    private String accountCode;
    /**
     * Read once at construction. Density tiers at or below HIGH cap text width in ems, and tiers
     * at or above XXHIGH set message text to 14sp.
     */
    private int densityDpi;

    /**
     * Opponent name and profile image shown on official message and link rows; an empty name falls
     * back to the UNKNOWN string.
     */
    private String name;
    private String thumbnailImage;
    /**
     * The data list becomes the adapter's backing list; alias, opponentName and profileImage fill
     * accountCode, name and thumbnailImage.
     */
    public OfficialChatListAdapter(ArrayList<OfficialNoticeData> data, final AppCompatActivity activity, String alias, String opponentName, String profileImage) {
        // Resource id 0 is passed because getView never asks ArrayAdapter to inflate a row.
        super(activity, 0, data);
        this.activity = activity;
        this.m_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Fills DisplayMetrics from the default display to get the density bucket used when sizing
        // message text.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.densityDpi;

        this.accountCode = alias;
        this.name = opponentName;
        this.thumbnailImage = profileImage;
    }

    /**
     * Releases the activity and inflater, then recycles each registered view. No getView or click
     * handler may run after this, since they dereference the fields nulled here.
     */
    public void destroy() {
        m_inflater = null;
        this.activity = null;

        Iterator<WeakReference<View>> it = weakReferenceSet.iterator();
        while(it.hasNext()) {
            WeakReference<View> reference = it.next();
            // A reference whose view was already collected yields null, and that value is passed
            // on as is.
            RecycleUtils.recursiveRecycle(reference.get());
        }
        weakReferenceSet.clear();
        // The set is nulled, so later registrations in any make method would fail; this makes
        // destroy a one-time final call.
        weakReferenceSet = null;
    }

    /**
     * Shows a dialog with the copy layout for a long-pressed text message. Its copy button puts
     * the full message text on the clipboard and dismisses the dialog.
     */
    private void showContent(final String message) {
        SimpleDialog.Builder builder;
        builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

            @Override
            protected void onBuildDone(Dialog dialog) {
                super.onBuildDone(dialog);

                // Stretches the dialog to full width; the height wraps the copy layout.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Button copy = (Button) dialog.findViewById(R.id.nm_chat_copy_content);
                copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The fragment is found by the same "copyDialog" tag that show uses below,
                        // so the two strings must stay equal or the dialog will not close after
                        // copying.
                        FragmentManager fm = OfficialChatListAdapter.this.activity.getSupportFragmentManager();
                        Fragment prev = fm.findFragmentByTag("copyDialog");
                        if(prev != null)
                        {
                            DialogFragment df = (DialogFragment)prev;
                            df.dismiss();
                        }
                        ClipboardManager clipboard = (ClipboardManager) OfficialChatListAdapter.this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Uses the android.text ClipboardManager, whose setText stores plain text.
                        clipboard.setText(message);
                    }
                });
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                fragment.dismiss();
            }
        };
        builder.title(activity.getString(R.string.SELECTION))
                .contentView(R.layout.nm_dialoglayout_copy);

        // The builder is wrapped in a DialogFragment and shown under the "copyDialog" tag, which
        // is what the copy button looks up.
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(activity.getSupportFragmentManager(), "copyDialog");
    }

    /**
     * Fills a link row from the JSON in the record's content. It sets the image, coupon button,
     * message text and either a launch button or store buttons for the referenced game. For
     * example, {"content":"Hi","coupon":"ABC"} hides the image, shows a coupon button reading ABC,
     * hides the run button and both download rows, leaves the message width alone and sets the
     * text to Hi.
     */
    private void setViewOtherLink(OfficialNoticeData chatData, final OtherViewHolderLink otherViewHolder) {
        String jsonData = chatData.getContent();
        String gameCode = null, imageUrl = null, content = null, coupon = null;
        // Every key is optional and a missing key leaves its variable null. Malformed JSON throws
        // before any key is read, so all four stay null and the game section below hides the run
        // and store controls.
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if(jsonObject.has("gameCode")) {
                gameCode = jsonObject.getString("gameCode");
            }
            if(jsonObject.has("imageUrl")) {
                imageUrl = jsonObject.getString("imageUrl");
            }
            if(jsonObject.has("content")) {
                content = jsonObject.getString("content");
            }
            if(jsonObject.has("coupon")) {
                coupon = jsonObject.getString("coupon");
            }
            // An empty or missing image URL removes the image view from layout instead of leaving
            // an empty gap.
            if(imageUrl != null && imageUrl.length() > 0) {
                Glide.with(this.activity)
                        .load(imageUrl)
                        .into(otherViewHolder.image);
            }
            else {
                otherViewHolder.image.setVisibility(View.GONE);
            }

            // couponButton exists only when the holder was built for the coupon layout.
            // makeOfficialNoticeLinkView chooses that layout by reading the same coupon key from
            // the same content, so a non-empty coupon here always has its buttons.
            if(TextUtils.isEmpty(coupon)) {
                if(otherViewHolder.couponButton != null)
                    otherViewHolder.couponButton.setVisibility(View.GONE);
                if(otherViewHolder.couponCopyButton != null)
                    otherViewHolder.couponCopyButton.setVisibility(View.GONE);
            }
            else {
                otherViewHolder.couponButton.setVisibility(View.VISIBLE);
                otherViewHolder.couponButton.setText(coupon);
            }

            // Without a game code there is nothing to launch or install, so the run button and
            // both store rows are hidden.
            if(TextUtils.isEmpty(gameCode)) {
                otherViewHolder.runGameButton.setVisibility(View.GONE);
                otherViewHolder.upperDownloadLayout.setVisibility(View.GONE);
                otherViewHolder.lowerDownloadLayout.setVisibility(View.GONE);
            }

            // With neither game buttons nor a coupon, the message no longer has to match their
            // width, so its width is switched to wrap its text. The ActionBar constant is the same
            // WRAP_CONTENT value ViewGroup defines.
            if(TextUtils.isEmpty(gameCode) && TextUtils.isEmpty(coupon)) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)otherViewHolder.message.getLayoutParams();
                params.width = android.app.ActionBar.LayoutParams.WRAP_CONTENT;
            }

            otherViewHolder.message.setText(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // gameCode is declared outside the try, so a value read before a JSON failure still
        // reaches this section.
        if(gameCode != null && gameCode.length() > 0) {
            // The game record comes from the local database by code; an unknown code yields null
            // and the else branch below hides all game controls.
            Game gameData = DBHelper.getInstance(getContext()).getGame(gameCode);

            if(gameData != null) {
                // 실행 가능한 구글 패키지를 가지고 있는지 확인
                googleFlag = isInstalledPackage(gameData.getGooglePackage());
                // googleFlag was just set from whether the game's Google package is installed.
                // When it is, only the run button stays, and its click goes through startApp,
                // which repeats the lookup and install check.
                if (googleFlag == true) {
                    otherViewHolder.upperDownloadLayout.setVisibility(View.GONE);
                    otherViewHolder.lowerDownloadLayout.setVisibility(View.GONE);

                    otherViewHolder.runGameButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startApp(gameData.getGameCode());
                        }
                    });
                } else {
                    otherViewHolder.runGameButton.setVisibility(View.GONE);
                    // Locale.toString() gives strings like "en_US" or "ko_KR". contains("en")
                    // matches any locale string with those two letters anywhere in it. A game
                    // with no install URL goes to the branch below, which hides the store rows.
                    String local = Locale.getDefault().toString();

                    // With an install URL in a matching locale, the first store button is
                    // relabelled with GOOGLE_PLAY_GAMES and opens that URL; the second button and
                    // the lower row are hidden.
                    if( local.contains("en") && !TextUtils.isEmpty(gameData.getGoogleInstallUrl())) {
                        String googlePlayGames = activity.getString(R.string.GOOGLE_PLAY_GAMES);
                        otherViewHolder.firstStoreButton.setText(googlePlayGames);
                        otherViewHolder.firstStoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(gameData.getGoogleInstallUrl()));
                                activity.startActivity(inet);
                            }
                        });

                        otherViewHolder.secondStoreButton.setVisibility(View.GONE);
                        otherViewHolder.lowerDownloadLayout.setVisibility(View.GONE);

                        // Setting the weight to 2 and removing the right margin widens the lone
                        // button into the space the hidden second button left.
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)otherViewHolder.firstStoreButton.getLayoutParams();
                        linearLayoutParams.weight = 2;
                        linearLayoutParams.rightMargin = 0;
                        otherViewHolder.firstStoreButton.setLayoutParams(linearLayoutParams);
                    } else {
                        // The two lists run in parallel: markets.get(i) is the label for the
                        // button that opens urls.get(i).
                        List<String> urls = new ArrayList<>();
                        List<String> markets = new ArrayList<>();

                        String google = gameData.getGoogleInstallUrl();

                        if (google != null && google.length() > 0) {
                            urls.add(google);
                            String url = activity.getString(R.string.OFFICIAL_FRIEND_MESSAGE_RUNGAME_GOOGLE);
                            markets.add(url);
                        }

                        // One URL: a single wide first button labelled
                        // OFFICIAL_FRIEND_MESSAGE_RUNGAME_GOOGLE opens the install URL, and the
                        // second button and lower row are hidden.
                        if (urls.size() == 1) {
                            otherViewHolder.secondStoreButton.setVisibility(View.GONE);
                            otherViewHolder.lowerDownloadLayout.setVisibility(View.GONE);

                            final String market = markets.get(0);
                            final String url = urls.get(0);

                            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)otherViewHolder.firstStoreButton.getLayoutParams();
                            linearLayoutParams.weight = 2;
                            linearLayoutParams.rightMargin = 0;
                            otherViewHolder.firstStoreButton.setLayoutParams(linearLayoutParams);

                            otherViewHolder.firstStoreButton.setText(market);
                            otherViewHolder.firstStoreButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    activity.startActivity(inet);
                                }
                            });
                        } else if (urls.size() == 2) {
                            otherViewHolder.lowerDownloadLayout.setVisibility(View.GONE);

                            {
                                final String market = markets.get(0);
                                final String url = urls.get(0);
                                otherViewHolder.firstStoreButton.setText(market);
                                otherViewHolder.firstStoreButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        activity.startActivity(inet);
                                    }
                                });
                            }

                            {
                                final String market = markets.get(1);
                                final String url = urls.get(1);
                                otherViewHolder.secondStoreButton.setText(market);
                                otherViewHolder.secondStoreButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        activity.startActivity(inet);
                                    }
                                });
                            }
                        } else if (urls.size() == 3) {
                            {
                                final String market = markets.get(0);
                                final String url = urls.get(0);
                                otherViewHolder.firstStoreButton.setText(market);
                                otherViewHolder.firstStoreButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        activity.startActivity(inet);
                                    }
                                });
                            }

                            {
                                final String market = markets.get(1);
                                final String url = urls.get(1);
                                otherViewHolder.secondStoreButton.setText(market);
                                otherViewHolder.secondStoreButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        activity.startActivity(inet);
                                    }
                                });
                            }

                            {
                                final String market = markets.get(2);
                                final String url = urls.get(2);
                                otherViewHolder.thirdStoreButton.setText(market);
                                otherViewHolder.thirdStoreButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        activity.startActivity(inet);
                                    }
                                });
                            }
                        } else if (urls.size() == 4) {
                            {
                                final String market = markets.get(0);
                                final String url = urls.get(0);
                                otherViewHolder.firstStoreButton.setText(market);
                                otherViewHolder.firstStoreButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        activity.startActivity(inet);
                                    }
                                });
                            }

                            {
                                final String market = markets.get(1);
                                final String url = urls.get(1);
                                otherViewHolder.secondStoreButton.setText(market);
                                otherViewHolder.secondStoreButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        activity.startActivity(inet);
                                    }
                                });
                            }

                            {
                                final String market = markets.get(2);
                                final String url = urls.get(2);
                                otherViewHolder.thirdStoreButton.setText(market);
                                otherViewHolder.thirdStoreButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        activity.startActivity(inet);
                                    }
                                });
                            }

                            {
                                final String market = markets.get(3);
                                final String url = urls.get(3);
                                otherViewHolder.fourthStoreButton.setText(market);
                                otherViewHolder.fourthStoreButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        activity.startActivity(inet);
                                    }
                                });
                            }
                        } else {
                            // No install URL: with nothing to install or launch, both store rows
                            // are hidden.
                            otherViewHolder.upperDownloadLayout.setVisibility(View.GONE);
                            otherViewHolder.lowerDownloadLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Game code present but not in the database: all game controls are hidden.
                otherViewHolder.runGameButton.setVisibility(View.GONE);
                otherViewHolder.upperDownloadLayout.setVisibility(View.GONE);
                otherViewHolder.lowerDownloadLayout.setVisibility(View.GONE);
            }
        }
        else {
            otherViewHolder.runGameButton.setVisibility(View.GONE);
            otherViewHolder.upperDownloadLayout.setVisibility(View.GONE);
            otherViewHolder.lowerDownloadLayout.setVisibility(View.GONE);
        }

        // Both branches end by showing the record's start time, formatted by JodaDateUtil.getTime,
        // and by clearing and hiding the count label.
        String convertedDate = JodaDateUtil.getTime(chatData.getStartDate(), activity.getApplicationContext());

        otherViewHolder.bubbleDate.setText(convertedDate);
        otherViewHolder.bubbleCount.setText(null);
        otherViewHolder.bubbleCount.setVisibility(View.GONE);
    }

    /**
     * Binds an official or default row by content type: "1" for text and "2" for image. The
     * contentType must be non-null, since equals is called on it. Balloon, sticker and date
     * visibility are set only for these two types.
     */
    private void setViewOther(final OfficialNoticeData chatData, OtherViewHolder otherViewHolder) {
        boolean isBalloonShow = true;

        String contentType = chatData.getContentType();

        if(contentType.equals("1")) {
            otherViewHolder.balloon.setBackgroundResource(R.drawable.nm_messages_chat_other);

            // The literal string "NULL" in content marks a record with no body. For text it hides
            // the message; for images it hides both the image and the balloon.
            if("NULL".equals(chatData.getContent())) {
                otherViewHolder.message.setVisibility(View.GONE);
            }
            else {
                otherViewHolder.image.setVisibility(View.GONE);
                otherViewHolder.message.setVisibility(View.VISIBLE);
                otherViewHolder.message.setText(chatData.getContent());

                // Long-pressing the text opens the copy dialog. Returning false leaves the long
                // click unconsumed, so other long-click handling on the row still runs.
                otherViewHolder.message.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        showContent(chatData.getContent().toString());
                        return false;
                    }
                });
            }

        } else if(contentType.equals("2")) {
            // Image messages clear the balloon background so the picture is shown without the chat
            // bubble frame.
            otherViewHolder.balloon.setBackgroundDrawable(null);

            if(true == chatData.getContent().equals("NULL")) {
                isBalloonShow = false;
                otherViewHolder.image.setVisibility(View.GONE);
            }
            else {
                otherViewHolder.message.setVisibility(View.GONE);
                otherViewHolder.image.setVisibility(View.VISIBLE);
                // Content is handed to DataUploadResult, and its thumbnail URL is what Glide loads
                // into the image view.
                DataUploadResult chatResult = new DataUploadResult(chatData.getContent());
                chatResult.getUrl();
                otherViewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                Glide.with(this.activity).load(chatResult.getThumbnailUrl()).into(otherViewHolder.image);
            }
        }

        // When the balloon is shown the date goes in the bubble date row, and when it is hidden
        // (image content "NULL") it goes in the sticker date row. Either way the count label is
        // emptied and hidden.
        if(contentType.equals("1") || contentType.equals("2")) {
            if(!isBalloonShow) {
                otherViewHolder.balloon.setVisibility(View.GONE);
            }
            else {
                otherViewHolder.balloon.setVisibility(View.VISIBLE);
            }
            // A sticker, if the record has one, is shown in the emoticon view next to the balloon;
            // otherwise that view is removed from layout.
            if(true == chatData.hasSticker()) {
                otherViewHolder.emoticon.setVisibility(View.VISIBLE);
                otherViewHolder.emoticon.setImageDrawable(chatData.getStickerDrawable());
            }
            else {
                otherViewHolder.emoticon.setVisibility(View.GONE);
            }

            if(true == isBalloonShow) {
                otherViewHolder.bubbleDateLayout.setVisibility(View.VISIBLE);
                otherViewHolder.stickerDateLayout.setVisibility(View.GONE);
                otherViewHolder.bubbleDate.setVisibility(View.VISIBLE);
                otherViewHolder.bubbleCount.setVisibility(View.VISIBLE);
                String convertedDate = JodaDateUtil.getTime(chatData.getStartDate(), activity.getApplicationContext());

                otherViewHolder.bubbleDate.setText(convertedDate);
                otherViewHolder.bubbleCount.setText(null);
                otherViewHolder.bubbleCount.setVisibility(View.GONE);

            } else {
                otherViewHolder.bubbleDateLayout.setVisibility(View.GONE);
                otherViewHolder.stickerDateLayout.setVisibility(View.VISIBLE);
                otherViewHolder.stickerDate.setVisibility(View.VISIBLE);
                otherViewHolder.stickerCount.setVisibility(View.VISIBLE);
                String convertedDate = JodaDateUtil.getTime(chatData.getStartDate(), activity.getApplicationContext());

                otherViewHolder.stickerDate.setText(convertedDate);
                otherViewHolder.stickerCount.setText(null);
                otherViewHolder.stickerCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds an own-message row by finding its views by id on each call; the MineViewHolder fields
     * are not read. Only content type "1" sets the message text. The progress bar and count are
     * always hidden, and the date comes from JodaDateUtil.getTime.
     */
    private void setViewMine(View convertView, final OfficialNoticeData chatData) {
        RelativeLayout balloon = (RelativeLayout)convertView.findViewById(R.id.nm_messages_chat_bubble_layout);
        boolean isBalloonShow = true;

        TextView message = (TextView) convertView.findViewById(R.id.nm_messages_chat_message);
        // On each bind at HIGH density or below this sets max ems to 13, replacing the 11 that
        // makeMineMessageView set when it inflated the row.
        if(densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            message.setMaxEms(MAX_EMS_FOR_MINE);
        }
        if(chatData.getContentType().equals("1")) {
            message.setText(chatData.getContent());
        }
        if(!isBalloonShow) {
            balloon.setVisibility(View.GONE);
        }

        ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.nm_messages_chat_bubble_layout_progressbar);
        TextView date = (TextView)convertView.findViewById(R.id.nm_messages_chat_bubble_layout_date);
        TextView count = (TextView)convertView.findViewById(R.id.nm_messages_chat_bubble_layout_count);

        progressBar.setVisibility(View.GONE);
        count.setVisibility(View.GONE);

        String convertedDate = JodaDateUtil.getTime(chatData.getStartDate(), activity.getApplicationContext());

        date.setText(convertedDate);
    }

    //날짜
    private View makeDateView(final OfficialNoticeData data, View convertView) {
        // Date separator row with the record's start date formatted by JodaDateUtil.getDateChat. A
        // passed-in view is reused through its tag.
        DateViewHolder holder = null;
        // The tag cast holds because getItemViewType gives date records their own view type, so a
        // recycled view here was inflated by this method.
        if(convertView != null) {
            holder = (DateViewHolder) convertView.getTag();
        } else {
            convertView = m_inflater.inflate(R.layout.nm_listview_chat_date, null);
            holder = new DateViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.nm_messages_chat_notice_text);
            convertView.setTag(holder);
        }

        String convertedDate = JodaDateUtil.getDateChat(data.getStartDate(),activity);
        holder.text.setText(convertedDate);

        // Each bind registers the view for destroy, whether it was new or reused.
        weakReferenceSet.add(new WeakReference<View>(convertView));

        return convertView;
    }

    //그룹에 들어왔습니다. 그룹에서 나갔습니다.
    private View makeNoticeView(final OfficialNoticeData data, View convertView) {
        // Notice row showing the content text over a background chosen by content type.
        NoticeViewHolder holder = null;
        if(convertView != null) {
            holder = (NoticeViewHolder) convertView.getTag();
        } else {
            convertView = m_inflater.inflate(R.layout.nm_listview_chat_notice, null);
            holder = new NoticeViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.nm_messages_chat_notice_text);
            convertView.setTag(holder);
        }

        // Content type "-1" selects the added-group background; any other value selects the
        // left-group one.
        if(true == data.getContentType().equals("-1")){
            holder.text.setBackgroundResource(R.drawable.nm_added_group);
        } else {
            holder.text.setBackgroundResource(R.drawable.nm_left_group);
        }

        holder.text.setText(data.getContent());
        weakReferenceSet.add(new WeakReference<View>(convertView));

        return convertView;
    }

    //link형식으로 온다
    private View makeOfficialNoticeLinkView(final OfficialNoticeData data, View convertView) {
        // Link row builder. It always inflates a new view and never reads convertView, because the
        // layout depends on whether the JSON content carries a coupon.
        String jsonData = data.getContent();
        String coupon = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if(jsonObject.has("coupon")) {
                coupon = jsonObject.getString("coupon");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // isCoupon is true when the coupon is empty or missing, so false selects the coupon layout
        // and makes the holder look up the coupon buttons.
        boolean isCoupon = TextUtils.isEmpty(coupon);
        View view;
        if(isCoupon == false) {
            view = m_inflater.inflate(R.layout.nm_listview_chat_other_link_official_coupon, null);
        }
        else {
            view = m_inflater.inflate(R.layout.nm_listview_chat_other_link_official, null);
        }

        final OtherViewHolderLink otherViewHolder = new OtherViewHolderLink(view, isCoupon);

        // Sizing is applied to the new view before binding; link rows are inflated on every bind,
        // so this runs each time.
        if(densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
            otherViewHolder.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        if(isCoupon == false) {
            // The copy button copies the text the coupon button displays, which setViewOtherLink
            // sets from the coupon value.
            otherViewHolder.couponCopyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(otherViewHolder.couponButton.getText().toString());
                }
            });
        }

        if(densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            otherViewHolder.message.setMaxEms(MAX_EMS_FOR_LEFT);
        }
        view.setTag(otherViewHolder);

        // Official rows show the profile image passed to the constructor, not an image from the
        // record.
        Glide.with(this.activity)
                .load(thumbnailImage)
                .into(otherViewHolder.imageProfile);

        otherViewHolder.imageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens customer service for accountCode. The URL is read from
                // Session constants at click time, not when the row is bound.
                String url = Session.getConstants("ema","marbleone_consult_url");
                Intent intent = IntentManager.makeCustomerServiceIntent(activity, accountCode, null, url);
                activity.startActivity(intent);
            }
        });

        // An empty opponent name shows the UNKNOWN string.
        if(TextUtils.isEmpty(name) == false) {
            otherViewHolder.name.setText(name);
        }
        else {
            otherViewHolder.name.setText(activity.getApplicationContext().getString(R.string.UNKNOWN));
        }

        // The holder's views are bound only after sizing and the tag are set, so the coupon and
        // game logic runs on a complete holder.
        setViewOtherLink(data, otherViewHolder);
        weakReferenceSet.add(new WeakReference<View>(view));

        return view;
    }

    //공식 메세지
    private View makeOfficialNoticeMessageView (final OfficialNoticeData data, View convertView) {
        // Official text or image row. The holder and density sizing are set up only on first
        // inflation, and a reused view keeps them through its tag.
        OtherViewHolder otherViewHolder = null;
        if(convertView != null) {
            otherViewHolder = (OtherViewHolder)convertView.getTag();
        } else {
            convertView = m_inflater.inflate(R.layout.nm_listview_chat_other, null);

            otherViewHolder = new OtherViewHolder(convertView);
            if(densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
                otherViewHolder.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            if(densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                otherViewHolder.message.setMaxEms(MAX_EMS_FOR_LEFT);
            }
            convertView.setTag(otherViewHolder);
        }

        // The avatar image, click handler and name are reapplied on each bind, since a recycled
        // view may have been used for a different record.
        Glide.with(this.activity)
                .load(thumbnailImage)
                .into(otherViewHolder.imageProfile);

        otherViewHolder.imageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Session.getConstants("ema","marbleone_consult_url");
                Intent intent = IntentManager.makeCustomerServiceIntent(activity, accountCode, null, url);
                activity.startActivity(intent);
            }
        });

        if(TextUtils.isEmpty(name) == false) {
            otherViewHolder.name.setText(name);
        }
        else {
            otherViewHolder.name.setText(activity.getApplicationContext().getString(R.string.UNKNOWN));
        }

        // Content-specific binding happens in setViewOther, which also places the date.
        setViewOther(data, otherViewHolder);

        weakReferenceSet.add(new WeakReference<View>(convertView));

        return convertView;
    }

    /**
     * Own-message row. A new view gets 14sp text at XXHIGH density and above, and max ems of 11 at
     * HIGH and below, before setViewMine binds it.
     */
    private View makeMineMessageView(final OfficialNoticeData data, View convertView) {
        MineViewHolder mineViewHolder = null;
        if(convertView != null) {
            mineViewHolder = (MineViewHolder) convertView.getTag();
        } else {
            convertView = m_inflater.inflate(R.layout.nm_listview_chat_mine_text, null);

            mineViewHolder = new MineViewHolder(convertView);
            if(densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
                mineViewHolder.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            if(densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                mineViewHolder.message.setMaxEms(MAX_EMS_FOR_LEFT);
            }
            convertView.setTag(mineViewHolder);
        }

        // setViewMine looks up its own views, so the holder mainly marks this view as an
        // own-message row.
        setViewMine(convertView, data);
        weakReferenceSet.add(new WeakReference<View>(convertView));

        return convertView;
    }

    /**
     * Row for message types with no builder of their own. Its avatar comes from the game stored
     * under accountCode, and tapping it opens that game's page.
     */
    private View makeDefaultView(final OfficialNoticeData data, View convertView) {
        OtherViewHolder otherViewHolder = null;
        if(convertView != null)
            otherViewHolder = (OtherViewHolder)convertView.getTag();
        else {
            convertView = m_inflater.inflate(R.layout.nm_listview_chat_other, null);
            otherViewHolder = new OtherViewHolder(convertView);
            if(densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
                otherViewHolder.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            if(densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                otherViewHolder.message.setMaxEms(MAX_EMS_FOR_LEFT);
            }
            convertView.setTag(otherViewHolder);
        }

        String profileImage = data.getThumbnailImage();

        // Clears the avatar's image and background first so a recycled row never shows the
        // previous record's picture while the new one loads.
        otherViewHolder.imageProfile.setImageDrawable(null);
        otherViewHolder.imageProfile.setBackgroundDrawable(null);
        otherViewHolder.imageProfile.setVisibility(View.VISIBLE);
        otherViewHolder.name.setVisibility(View.VISIBLE);

        // A missing or "NULL" thumbnail, or a null name, shows the bundled default avatar instead
        // of the game image.
        if(profileImage == null || profileImage.equals("NULL") || data.getName() == null) {
            otherViewHolder.imageProfile.setBackgroundResource(R.drawable.chat_profile_image);
        }
        else {
            // The image comes from the game stored under accountCode, not from the record's own
            // thumbnail, which here only decides whether an image is shown.
            Game game = DBHelper.getInstance(activity).getGame(accountCode);

            String image = game.getThumbnailUrl();
            Glide.with(this.activity).load(image).into(otherViewHolder.imageProfile);
        }

        otherViewHolder.imageProfile.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Game game = DBHelper.getInstance(activity).getGame(accountCode);
                // The URL takes the smart_phone_game_url constant, removes every "list" in it and
                // appends "view/", so a constant ending in games/list becomes games/view/.
                Intent intent = IntentManager.makeGameIntent(activity, accountCode, game.getGameName() , Session.getConstants("ema", "smart_phone_game_url").replace("list","").concat("view/"));
                activity.startActivity(intent);
            }
        });

        // A null or empty record name shows the UNKNOWN string.
        if(data.getName() != null && data.getName().length() > 0) {
            otherViewHolder.name.setText(data.getName());
        }
        else {
            otherViewHolder.name.setText(activity.getApplicationContext().getString(R.string.UNKNOWN));
        }

        setViewOther(data, otherViewHolder);

        weakReferenceSet.add(new WeakReference<View>(convertView));

        return convertView;
    }

    /** One view type per row kind getView builds, so a recycled view only comes back to a row of its own kind. */
    @Override
    public int getViewTypeCount() {
        return 7;
    }

    /**
     * Returns the view type for a row, following getView's split. A null item returns
     * IGNORE_ITEM_VIEW_TYPE, so its view is not kept for recycling.
     */
    @Override
    public int getItemViewType(int position) {
        OfficialNoticeData item = getItem(position);
        if (item == null) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        int type = item.getMessageType();
        if (type == 2 || type == 0) {
            // Official rows (types 2 and 0) map by content type: "3" gives 0, "1" gives 2 and
            // anything else gives 4. Types 5, 3 and 1 are returned as is, and any other type gives
            // 6. For example, type 0 with content "3" gives 0, type 2 with content "2" gives 4,
            // and type 7 gives 6.
            return item.getContentType().equals("3") ? 0 : item.getContentType().equals("1") ? 2 : 4;
        }
        return type == 5 || type == 3 || type == 1 ? type : 6;
    }


    /**
     * Message type 5 gives a date row, 3 a notice, and 2 or 0 an official row (content type "3" is
     * a link, any other a message row: "1" text, "2" image). Type 1 is an own message; any other
     * type uses the default row. For a null item, convertView is returned unchanged and only
     * registered.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        OfficialNoticeData item = getItem(position);

        if (item != null) {
            if (5 == item.getMessageType() ) {
                view = makeDateView(item, view);
            } else if (3 == item.getMessageType() ) {
                view = makeNoticeView(item, view);
            } else if (2 == item.getMessageType() || 0 == item.getMessageType() ) {		//공식 그룹!!
                // Content types "1" and others use the same builder, but getItemViewType gives
                // them view types 2 and 4, so their recycled views are kept in separate pools.
                if (item.getContentType().equals("3") ) {
                    view = makeOfficialNoticeLinkView(item, view);
                }
                else if(item.getContentType().equals("1") ) {
                    view = makeOfficialNoticeMessageView(item, view);
                }
                else {
                    view = makeOfficialNoticeMessageView(item, view);
                }
            } else if( item.getMessageType() == 1 ) {
                view = makeMineMessageView(item, view);
            } else {
                view = makeDefaultView(item, view);
            }
        } else {
            // A null item has no builder, so the incoming view is only registered and returned as
            // it came in.
            weakReferenceSet.add(new WeakReference<View>(view));
        }

        return view;
    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread; the application
     * context is used for it.
     */
    private void showErrorToast(final String message) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Set by setViewOtherLink from the install check and read right after in the same call; it
     * holds the result for the most recently bound link row.
     */
    private boolean googleFlag;

    /**
     * Reports whether a package is installed by asking PackageManager for its info. An empty or
     * null name returns false without a query, and NameNotFoundException also returns false.
     */
    private boolean isInstalledPackage(String packageName) {
        boolean installFlag = false;

        if(TextUtils.isEmpty(packageName)) {
            installFlag = false;
        }
        else {
            PackageManager packageManager = this.activity.getPackageManager();

            try {
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                installFlag = true;

            } catch (PackageManager.NameNotFoundException e) {
                installFlag = false;
            }
        }

        return installFlag;
    }

    /**
     * Launches the installed game for a code, looking it up and checking installation again at
     * click time. An unknown game, a missing package or no launch intent each show the
     * NOT_USE_SERVICE toast.
     */
    private void startApp(String gameCode) {
        Game gameData = DBHelper.getInstance(activity).getGame(gameCode);

        if(null != gameData) {
            Intent intent = null;
            PackageManager packageManager = this.activity.getPackageManager();

            // The launch intent is requested only for an installed package; otherwise intent stays
            // null and the null check below also runs.
            if(true == isInstalledPackage(gameData.getGooglePackage())) {
                intent = packageManager.getLaunchIntentForPackage(gameData.getGooglePackage());
            } else {
                showErrorToast(activity.getString(R.string.NOT_USE_SERVICE));
            }

            if (null != intent) {
                activity.startActivity(intent);
            }
            else {
                showErrorToast(activity.getString(R.string.NOT_USE_SERVICE));
            }
        } else {
            showErrorToast(activity.getString(R.string.NOT_USE_SERVICE));
        }
    }

    //official
    public class OtherViewHolderLink extends AbstractViewHolder {
        /**
         * Holder for link rows. It adds the picture, coupon, run and store buttons and the two
         * store rows to the shared fields from AbstractViewHolder.
         */
        public ImageView image;

        public android.widget.Button couponButton;
        public android.widget.Button couponCopyButton;
        public android.widget.Button runGameButton;
        public android.widget.Button firstStoreButton;
        public android.widget.Button secondStoreButton;
        public android.widget.Button thirdStoreButton;
        public android.widget.Button fourthStoreButton;
        public LinearLayout upperDownloadLayout;
        public LinearLayout lowerDownloadLayout;

        /**
         * Fills the shared fields first through the base initialize, then the link-specific ones.
         */
        public OtherViewHolderLink(View view,boolean isCoupon) {
            super.initialize(view);
            initilize(view, isCoupon);
        }

        public void initilize(View view,boolean isCoupon) {
            image = (ImageView) view.findViewById(R.id.nm_messages_chat_image);

            runGameButton = (android.widget.Button) view.findViewById(R.id.nm_messages_chat_message_run_button);
            firstStoreButton = (android.widget.Button) view.findViewById(R.id.nm_messages_chat_message_store1_button);
            secondStoreButton = (android.widget.Button) view.findViewById(R.id.nm_messages_chat_message_store2_button);
            thirdStoreButton = (android.widget.Button) view.findViewById(R.id.nm_messages_chat_message_store3_button);
            fourthStoreButton = (android.widget.Button) view.findViewById(R.id.nm_messages_chat_message_store4_button);
            upperDownloadLayout = (LinearLayout) view.findViewById(R.id.nm_messages_chat_message_market_upper);
            lowerDownloadLayout = (LinearLayout) view.findViewById(R.id.nm_messages_chat_message_market_lower);
            // The coupon buttons exist only in the coupon layout, so they stay null when isCoupon
            // is true; setViewOtherLink null-checks them for that reason.
            if(isCoupon == false) {
                couponButton = (android.widget.Button) view.findViewById(R.id.nm_messages_chat_message_coupon);
                couponCopyButton = (android.widget.Button) view.findViewById(R.id.nm_messages_chat_message_coupon_copy);
            }
        }
    }

    /**
     * Holder for official and default rows. It adds the picture, sticker, movie and sticker-date
     * views to the shared fields.
     */
    public class OtherViewHolder extends AbstractViewHolder {
        public ImageView image;
        public ImageView emoticon;
        public RelativeLayout movie;
        public LinearLayout stickerDateLayout;
        public LinearLayout bubbleDateLayout;
        public TextView stickerDate;
        public TextView stickerCount;

        /**
         * Both calls are needed: initialize is overridden here, so calling it alone would run only
         * this override and leave the shared fields from AbstractViewHolder unset.
         */
        public OtherViewHolder(View view) {
            super.initialize(view);
            initialize(view);
        }

        @Override
        public void initialize(View view) {
            image = (ImageView) view.findViewById(R.id.nm_messages_chat_picture);
            emoticon = (ImageView) view.findViewById(R.id.nm_messages_chat_sticker);
            movie = (RelativeLayout) view.findViewById(R.id.nm_messages_chat_movie);
            stickerDateLayout = (LinearLayout) view.findViewById(R.id.nm_messages_chat_sticker_date_layout);
            bubbleDateLayout = (LinearLayout) view.findViewById(R.id.nm_messages_chat_bubble_date_layout);
            stickerDate = (TextView) view.findViewById(R.id.nm_messages_chat_sticker_date);
            stickerCount = (TextView) view.findViewById(R.id.nm_messages_chat_sticker_count);
        }
    }

    /**
     * Views shared by every row shown from the other party: avatar, name, message, balloon, bubble
     * date and bubble count.
     */
    public class AbstractViewHolder {
        public ImageView imageProfile;
        public TextView name;
        public TextView message;
        public RelativeLayout balloon;
        public TextView bubbleDate;
        public TextView bubbleCount;

        public void initialize(View view) {
            imageProfile = (ImageView) view.findViewById(R.id.nm_messages_chat_user_icon);
            name = (TextView) view.findViewById(R.id.nm_messages_chat_other_user_name);
            message = (TextView) view.findViewById(R.id.nm_messages_chat_message);
            balloon = (RelativeLayout)view.findViewById(R.id.nm_messages_chat_bubble_layout);
            bubbleDate = (TextView)view.findViewById(R.id.nm_messages_chat_bubble_layout_date);
            bubbleCount = (TextView)view.findViewById(R.id.nm_messages_chat_bubble_layout_count);
        }
    }

    /**
     * Holder attached to own-message rows. setViewMine finds these views again by id rather than
     * reading the fields.
     */
    public class MineViewHolder {
        public TextView message;
        public RelativeLayout balloon;
        public ProgressBar progressBar;
        public LinearLayout stickerDateLayout;
        public LinearLayout bubbleDateLayout;
        public TextView bubbleDate;
        public TextView bubbleCount;

        public MineViewHolder(View view) {
            progressBar = (ProgressBar)view.findViewById(R.id.nm_messages_chat_bubble_layout_progressbar);
            message = (TextView) view.findViewById(R.id.nm_messages_chat_message);
            balloon = (RelativeLayout)view.findViewById(R.id.nm_messages_chat_bubble_layout);
            stickerDateLayout = (LinearLayout) view.findViewById(R.id.nm_messages_chat_sticker_date_layout);
            bubbleDateLayout = (LinearLayout) view.findViewById(R.id.nm_messages_chat_bubble_date_layout);
            bubbleDate = (TextView)view.findViewById(R.id.nm_messages_chat_bubble_layout_date);
            bubbleCount = (TextView)view.findViewById(R.id.nm_messages_chat_bubble_layout_count);
        }
    }

    /**
     * Holds the single text view of a date separator row.
     */
    public class DateViewHolder{
        public TextView text;
    }

    /**
     * Holds the single text view of a notice row.
     */
    public class NoticeViewHolder{
        public TextView text;
    }

    /**
     * Max ems for message text at HIGH density or below: 11 when a row is inflated, and 13
     * reapplied by setViewMine on each bind of an own message.
     */
    private final static int MAX_EMS_FOR_LEFT = 11;
    private final static int MAX_EMS_FOR_MINE = 13;
}
