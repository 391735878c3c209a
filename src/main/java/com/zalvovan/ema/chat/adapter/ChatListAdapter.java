/*
 * Binds a chat room's messages to a RecyclerView and reads every item from the shared
 * EmaDataManager chat list instead of holding its own copy, so count, view type and bound data
 * come from that list at call time. getItemViewType returns each Chat's item kind.
 * onCreateViewHolder maps that kind to a layout and holder class, and onBindViewHolder sends each
 * holder class to its own bind method. Bind methods branch on the Chat kind string, or parse the
 * description as JSON or as pipe-separated fields. They attach click listeners that open images,
 * event pages, profiles, downloads, notice dialogs or a copy dialog.
 */
package com.zalvovan.ema.chat.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnomex.ema.R;
import com.zalvovan.ema.chat.setting.ChatSharedImagePageViewActivity;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.Chat;
import com.zalvovan.ema.data.model.ChatEmoticon;
import com.zalvovan.ema.data.model.ChatMemberProfile;
import com.zalvovan.ema.data.model.EmoticonWithPosition;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.util.system.CheckIntent;
import com.zalvovan.ema.util.system.FileDownload;
import com.zalvovan.ema.util.system.JodaDateUtil;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.ZalvovanGame;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;
import com.zalvovan.ema.web.EventWebViewActivity;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import net.zalvovan.m.community.callback.OnGetProfileCallback;
import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.platform.manager.Manager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no message list of its own. The chat list in EmaDataManager must change only together with
 * a notify call on this adapter, or positions read here may point at the wrong Chat or fall
 * outside the list.
 */
public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to start every screen opened from a bubble, to reach the support FragmentManager that
     * the dialogs need, and as the Glide request owner for link images.
     */
    private AppCompatActivity activity;
    /**
     * Used for resource and drawable lookups by name, formatted strings, database access through
     * DBHelper, the profile image helper and each FileDownload.
     */
    private Context context;
    /**
     * Sent as the "groupSeq" extra to the shared image viewer and passed to every FileDownload, so
     * images and files resolve within this chat room.
     */
    private long groupSeq;
    /**
     * Used only in a comparison with 480, which picks 80 or 40 pixel bounds for emoticons drawn
     * inside message text.
     */
    private int densityDpi;

    /**
     * Stores the arguments as given. Nothing is loaded here, because every later call reads the
     * shared chat list directly.
     */
    public ChatListAdapter(AppCompatActivity activity, Context context, long groupSeq, int densityDpi) {
        this.activity = activity;
        this.context = context;
        this.groupSeq = groupSeq;
        this.densityDpi = densityDpi;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the same list and index as getChatData, so the holder created for this kind is the
        // holder that later receives this position. The integer must be one of the kinds mapped in
        // onCreateViewHolder, or the item is shown as a notice.
        return EmaDataManager.getInstance().getChatList().get(position).getItemKind();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Each branch inflates with attachToRoot false because RecyclerView attaches the item view
        // itself. Two layouts are shared: kinds 3 and 5 use the same mine-link layout, and kinds 7
        // and 9 use the same other-link layout. In each pair the holder class differs, and the
        // holder class alone decides which bind method runs.
        if(viewType == 1){ // notice
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_chat_notice, parent, false);
            holder = new NoticeViewHolder(view);
        }else if(viewType == 0){ // date
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_chat_date, parent, false);
            holder = new DateViewHolder(view);
        }else if(viewType == 2){ // my message
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_chat_mine, parent, false);
            holder = new MineViewHolder(view);
        }else if(viewType == 3){ // my link
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_chat_mine_link, parent, false);
            holder = new MineLinkViewHolder(view);
        }else if(viewType == 4){ // my event link
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_chat_mine_link_event, parent, false);
            holder = new MineEventLinkViewHolder(view);
        }else if(viewType == 5){ // my file
            // Uses the link layout with a file holder, so the linkName, image and message views of
            // the link layout show the file name, a file icon and the file size.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_chat_mine_link, parent, false);
            holder = new MineFileViewHolder(view);
        }else if(viewType == 6){ // other's message
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_chat_other, parent, false);
            holder = new OtherViewHolder(view);
        }else if(viewType == 7){ // other's link
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_chat_other_link, parent, false);
            holder = new OtherLinkViewHolder(view);
        }else if(viewType == 8){ // other's event link
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_chat_other_link_event, parent, false);
            holder = new OtherEventLinkViewHolder(view);
        }else if(viewType == 9){ // other's file
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_chat_other_link, parent, false);
            holder = new OtherFileViewHolder(view);
        }else{
            // Any kind not listed, such as 10 or -1, falls back to the notice layout.
            // bindNoticeView then picks its background from the Chat kind string, not from this
            // view type.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nm_listview_chat_notice, parent, false);
            holder = new NoticeViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the runtime class of the holder. None of these holder classes extends
        // another, so the order of the tests does not change the result, and a holder of an
        // unknown class is left unbound.
        if(holder instanceof NoticeViewHolder){
            bindNoticeView((NoticeViewHolder) holder, position);
            return;
        }else if(holder instanceof DateViewHolder){
            bindDateView((DateViewHolder)holder, position);
            return;
        }else if (holder instanceof MineViewHolder) {
            bindMineView((MineViewHolder)holder, position);
            return;
        }else if (holder instanceof MineLinkViewHolder) {
            bindMineLinkView((MineLinkViewHolder)holder, position);
            return;
        }else if (holder instanceof MineEventLinkViewHolder) {
            bindMineEventLinkView((MineEventLinkViewHolder)holder, position);
            return;
        }else if (holder instanceof MineFileViewHolder) {
            bindMineFileView((MineFileViewHolder)holder, position);
            return;
        }else if (holder instanceof OtherViewHolder) {
            bindOtherView((OtherViewHolder)holder, position);
            return;
        }else if (holder instanceof OtherLinkViewHolder) {
            bindOtherLinkViewHolder((OtherLinkViewHolder)holder, position);
            return;
        }else if (holder instanceof OtherEventLinkViewHolder) {
            bindOtherEventLinkViewHolder((OtherEventLinkViewHolder)holder, position);
            return;
        }else if(holder instanceof OtherFileViewHolder){
            bindOtherFileViewHolder((OtherFileViewHolder)holder, position);
            return;
        }
    }

    @Override
    public int getItemCount() {
        // Comes from the same shared list that the bind methods index, so any change to that list
        // must be followed by a notify call before the next layout pass.
        return EmaDataManager.getInstance().getChatList().size();
    }

    /**
     * Content is set up only for the kind strings "1", "2" and "5". Any other kind skips the
     * content setup, and only the time and unread count below are updated. contentType must be
     * non-null, because equals is called on it.
     */
    private void bindMineView(final MineViewHolder viewHolder, int position) {
        final Chat chat = getChatData(position);
        String contentType = chat.getKind();
        if(contentType.equals("1")) { // message
            setMineMessageView(viewHolder, chat);
        }else if(contentType.equals("2")) { // image
            setMineImageView(viewHolder, chat);
        }else if(contentType.equals("5")){ // video
            setMineVideoView(viewHolder, chat);
        }

        // Both views are made visible before the count logic, so the count below can hide
        // bubbleCount again when nothing is unread.
        viewHolder.bubbleDate.setVisibility(View.VISIBLE);
        viewHolder.bubbleCount.setVisibility(View.VISIBLE);

        String time = JodaDateUtil.getTime(chat.getDate(), context);
        viewHolder.bubbleDate.setText(time);
        // Clears any background on the date layout, so a recycled holder shows the time without a
        // backdrop.
        viewHolder.bubbleDateLayout.setBackgroundDrawable(null);
        // Values below 1 hide the counter and clear its text. For example, 0 hides it and 3 shows
        // "3". The else branch calls getNoReadCount again instead of using readCount, which gives
        // the same number as long as the Chat does not change between the two calls.
        int readCount = chat.getNoReadCount();
        if(readCount < 1) {
            viewHolder.bubbleCount.setText(null);
            viewHolder.bubbleCount.setVisibility(View.GONE);
        }else {
            viewHolder.bubbleCount.setVisibility(View.VISIBLE);
            viewHolder.bubbleCount.setText(String.valueOf(chat.getNoReadCount()));
        }
    }

    /**
     * Renders a text bubble in one of five modes chosen from the result of Utils.stringSpanCheck:
     * sticker only, single emoticon only, text with emoticons (optionally led by a sticker),
     * sticker followed by text, or plain text. Each mode sets the emoticon and balloon visibility
     * itself, because the holder may be recycled from any other mode.
     */
    private void setMineMessageView(final MineViewHolder viewHolder, final Chat chat){

        // The spinner follows the Chat's sending flag on every bind, so a recycled holder never
        // keeps the spinner of the message it showed before.
        if(chat.getIsSending()){
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }else{
            viewHolder.progressBar.setVisibility(View.GONE);
        }

        // The balloon is made visible first because the sticker-only, emoticon-only and image
        // modes hide it. Without this reset, a text message bound into such a recycled holder
        // would stay hidden.
        viewHolder.balloon.setVisibility(View.VISIBLE);
        // An empty or null description hides both the balloon and the text. The emoticon and image
        // views keep whatever state they had.
        if (TextUtils.isEmpty(chat.getDescription())) {
            viewHolder.balloon.setVisibility(View.GONE);
            viewHolder.message.setVisibility(View.GONE);
        } else {
            // Hides the image frame that setMineImageView may have shown earlier in this recycled
            // holder.
            viewHolder.imageLayout.setVisibility(View.GONE);
            viewHolder.message.setVisibility(View.VISIBLE);
            viewHolder.message.setText(chat.getDescription());

            // Gives press feedback on the balloon. The pressed drawable is set on ACTION_DOWN and
            // restored on ACTION_UP or ACTION_CANCEL. The listener returns false, so the TextView
            // still handles the touch and its long-click listener still fires.
            viewHolder.message.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        viewHolder.balloon.setBackgroundResource(R.drawable.nm_messages_chat_mine_pressed);
                    }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        viewHolder.balloon.setBackgroundResource(R.drawable.nm_messages_chat_mine);
                    }
                    return false;
                }
            });

            // The copy dialog is posted through Utils.runOnUIThread with the full raw description,
            // so markup for stickers and emoticons is copied as it appears in the message, not as
            // it is drawn.
            viewHolder.message.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Utils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            showCopyDialog(chat.getDescription());
                        }
                    });
                    return false;
                }
            });

            // 특수 문자 파싱 작업
            ChatEmoticon chatEmoticon = Utils.stringSpanCheck(context, chat.getDescription());
            // The checks run in a fixed order, so a message flagged as sticker only never reaches
            // the emoticon or sticker-plus-text branches, even if those fields are also set.
            if(true == chatEmoticon.getIsOnlySticker()) { // Sticker 다
                // The sticker name must match a drawable in the app package. getIdentifier returns
                // 0 for an unknown name, and getDrawable(0) throws Resources.NotFoundException.
                int resourceId = context.getResources().getIdentifier(chatEmoticon.getSticker(), "drawable", context.getPackageName());
                Drawable drawable = context.getResources().getDrawable(resourceId);
                viewHolder.emoticon.setImageDrawable(drawable);

                viewHolder.emoticon.setVisibility(View.VISIBLE);
                viewHolder.balloon.setVisibility(View.GONE);

            }else if(true == chatEmoticon.getIsOnlyEmoticon()){ // 이모티콘 만
                // Only the first entry of the emoticon list is drawn in this mode, so the list
                // must hold at least one entry whenever the emoticon-only flag is set.
                int resourceId = context.getResources().getIdentifier(chatEmoticon.getEmoticonList().get(0).getEmoticonName(), "drawable", context.getPackageName());
                Drawable drawable = context.getResources().getDrawable(resourceId);
                viewHolder.emoticon.setImageDrawable(drawable);

                viewHolder.emoticon.setVisibility(View.VISIBLE);
                viewHolder.balloon.setVisibility(View.GONE);

            }else if(true == chatEmoticon.getIsContainEmoticon()) { // 이모티콘 + 글자
                // Sets the pixel size of each inline emoticon. For example, a densityDpi of 480 or
                // 640 gives 80 by 80 bounds, and 320 gives 40 by 40. The bounds are required
                // because ImageSpan draws its drawable at the drawable's bounds.
                boolean isDensityOver480 = false;
                if(this.densityDpi >= 480) {
                    isDensityOver480 = true;
                }

                // The builder wraps the full description, so the positions that stringSpanCheck
                // reports index straight into this text, with no offset for a leading sticker.
                SpannableStringBuilder builder = new SpannableStringBuilder(chat.getDescription());
                for(EmoticonWithPosition emoticon : chatEmoticon.getEmoticonList()) {
                    int resourceId = context.getResources().getIdentifier(emoticon.getEmoticonName(), "drawable", context.getApplicationContext().getPackageName());
                    Drawable drawable = context.getResources().getDrawable(resourceId);

                    if(isDensityOver480) {
                        drawable.setBounds(0, 0, 80, 80);
                    }else {
                        drawable.setBounds(0, 0, 40, 40);
                    }
                    // Element 0 is the start offset and element 1 the exclusive end offset of the
                    // emoticon markup. That range is replaced on screen by the image. An entry
                    // without positions is skipped.
                    List<Integer> emoticonPosition = emoticon.getMatcherPositionList();
                    if(null != emoticonPosition) {
                        // If an ImageSpan already covers any part of this range, the new one is
                        // skipped, so two list entries that match the same markup cannot stack two
                        // images on one piece of text.
                        Object[] spans = builder.getSpans(emoticonPosition.get(0), emoticonPosition.get(1), ImageSpan.class);
                        if (null == spans || 0 == spans.length) {
                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the
                            // range outside the image span.
                            builder.setSpan(new ImageSpan(drawable), emoticonPosition.get(0), emoticonPosition.get(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

                // When a sticker leads a message that also has emoticons, the sticker goes into
                // the separate emoticon view and the text starts after the sticker name plus two
                // more characters. For example, a 6-character sticker name shows the builder from
                // index 8 to the end. subSequence keeps the image spans that fall inside that
                // range.
                if(!TextUtils.isEmpty(chatEmoticon.getSticker())){ // 스티커가 있을대
                    int resourceId = context.getResources().getIdentifier(chatEmoticon.getSticker(), "drawable", context.getPackageName());
                    Drawable drawable = context.getResources().getDrawable(resourceId);
                    viewHolder.emoticon.setImageDrawable(drawable);

                    viewHolder.emoticon.setVisibility(View.VISIBLE);
                    viewHolder.message.setText(builder.subSequence(chatEmoticon.getSticker().length()+2, builder.length()));
                }else {
                    viewHolder.message.setText(builder);
                }
            }else if (!TextUtils.isEmpty(chatEmoticon.getSticker())){ // Sticker + 글자
                int resourceId = context.getResources().getIdentifier(chatEmoticon.getSticker(), "drawable", context.getPackageName());
                Drawable drawable = context.getResources().getDrawable(resourceId);
                viewHolder.emoticon.setImageDrawable(drawable);

                viewHolder.emoticon.setVisibility(View.VISIBLE);
                if(chat.getDescription().length() == chatEmoticon.getSticker().length()){
                    viewHolder.balloon.setVisibility(View.GONE);
                }else{
                    viewHolder.message.setText(chat.getDescription().substring(chatEmoticon.getSticker().length()+2));
                }
            }else{ // 글자만
                // Plain text: only the emoticon view needs hiding, because the message text was
                // already set in full above.
                viewHolder.emoticon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a picture message. The description is stripped of its "[#[" and "]#]" markers and
     * split on '|', and the third field is the image address. For example, "[#[a|b|c]#]" becomes
     * ["a", "b", "c"], and "c" is loaded. With fewer than three fields, or an empty third field,
     * the image view and its click listener keep their earlier state.
     */
    private void setMineImageView(final MineViewHolder viewHolder, final Chat chat){
        viewHolder.balloon.setVisibility(View.GONE);
        viewHolder.imageLayout.setVisibility(View.VISIBLE);
        viewHolder.emoticon.setVisibility(View.GONE);
        Log.print("image content : " + chat.getDescription());
        // The pipe is escaped because split takes a regular expression, in which a bare '|' means
        // alternation and would split between every character.
        final String contentArray[] = chat.getDescription().replace("[#[", "").replace("]#]", "").split("\\|");
        if (contentArray.length > 2 && !TextUtils.isEmpty(contentArray[2])) {
            Log.print("image content : " + contentArray[2]);
            // The old picture is cleared right away, so a recycled holder does not show another
            // message's image while the new one loads.
            viewHolder.image.setImageDrawable(null);
            // Tags the ImageView with this exact Chat instance. onPostExecute compares the tag by
            // reference to drop a result if the holder was rebound to another message while the
            // download ran.
            viewHolder.image.setTag(R.id.nm_messages_chat_picture, chat);

            // Glide's get() on the future target blocks until the bitmap is ready, which is why it
            // runs in doInBackground and is handed to the UI thread through the bitmap field.
            new AsyncTask<Void, Void, Void>() {
                // Written on the background thread and read in onPostExecute. It stays null if
                // loading fails or is interrupted.
                Bitmap bitmap = null;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        bitmap = Glide.with(context).load(contentArray[2]).asBitmap().into(-1, -1).get();
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void dummy) {
                    // Both checks are needed: a null bitmap means loading failed, and a different
                    // tag means this holder now shows another Chat.
                    if (null != bitmap && chat == viewHolder.image.getTag(R.id.nm_messages_chat_picture)) {
                        Log.print("bitmap Width : " + bitmap.getWidth());
                        // Small images are enlarged four times before corner rounding. For
                        // example, a 30 by 20 bitmap becomes 120 by 80 with a radius of 5. Wider
                        // images keep their size and get a radius of 10.
                        if(bitmap.getWidth() <= 40){
                            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*4, bitmap.getHeight()*4, true);
                            viewHolder.image.setImageBitmap(Utils.getRoundedCornerBitmap(bitmap, 5));
                        }else{
                            viewHolder.image.setImageBitmap(Utils.getRoundedCornerBitmap(bitmap, 10));
                        }
                    }
                }
            }.execute();

            // Opens the shared image pager for this room. The message date is passed as the "date"
            // extra, and FLAG_ACTIVITY_NEW_TASK is set on the intent.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ChatSharedImagePageViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("groupSeq", groupSeq);
                    intent.putExtra("date", chat.getDate());
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Shows the balloon and hides the image frame. With a description, the text is hidden and the
     * movie view shown. With an empty description, only the movie view is hidden. No click
     * listener is set here.
     */
    private void setMineVideoView(final MineViewHolder viewHolder, final Chat chat){
        viewHolder.balloon.setVisibility(View.VISIBLE);
        viewHolder.imageLayout.setVisibility(View.GONE);
        if(TextUtils.isEmpty(chat.getDescription())){
            viewHolder.movie.setVisibility(View.GONE);
        }else{
            viewHolder.message.setVisibility(View.GONE);
            viewHolder.movie.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The description must be a JSON object. The keys gameCode, imageUrl, content, linkType and
     * linkMessage are each optional and stay null when absent. If parsing throws, the rest of the
     * try block is skipped, but the time and unread count after the catch are still set.
     */
    private void bindMineLinkView(MineLinkViewHolder viewHolder, int position) {
        final Chat chat = getChatData(position);
        String content = chat.getDescription();

        try {
            JSONObject jsonObject = new JSONObject(content);

            String gameCode = null;
            String imageUrl = null;
            String contentString = null;
            String linkType = null;
            String linkMessage = null;

            if (jsonObject.has("gameCode")) {
                gameCode = jsonObject.getString("gameCode");
            }
            if (jsonObject.has("imageUrl")) {
                imageUrl = jsonObject.getString("imageUrl");
            }
            if (jsonObject.has("content")) {
                contentString = jsonObject.getString("content");
            }
            if (jsonObject.has("linkType")) {
                linkType = jsonObject.getString("linkType");
            }
            if (jsonObject.has("linkMessage")) {
                linkMessage = jsonObject.getString("linkMessage");
            }
            boolean isZalvovanGameDataMapContainsKey = false;
            // A game code is looked up in the local database, and a game counts as found when its
            // own code is non-empty. A found game supplies the link name and a thumbnail.
            // Otherwise the raw code becomes the name and the launcher icon is used as a
            // background placeholder.
            if (!TextUtils.isEmpty(gameCode)) {
                Game game = DBHelper.getInstance(context).getGame(gameCode);

                if (!TextUtils.isEmpty(game.getGameCode())) {
                    String gameName = game.getGameName();
                    String titleImageUrl = game.getThumbnailUrl();

                    viewHolder.linkName.setText(gameName);
                    if (!TextUtils.isEmpty(titleImageUrl)) {
                        // The placeholder background is cleared before Glide fills the foreground,
                        // so a launcher icon from an earlier bind does not show around or behind
                        // the loaded thumbnail.
                        viewHolder.image.setBackgroundDrawable(null);
                        com.bumptech.glide.Glide.with(activity)
                                .load(titleImageUrl)
                                .into(viewHolder.image);
                    } else {
                        viewHolder.image.setImageDrawable(null);
                        viewHolder.image.setBackgroundResource(R.mipmap.ic_launcher);
                    }
                } else {
                    viewHolder.linkName.setText(gameCode);
                    viewHolder.image.setImageDrawable(null);
                    viewHolder.image.setBackgroundResource(R.mipmap.ic_launcher);
                }
            } else {
                viewHolder.image.setImageDrawable(null);
                viewHolder.image.setBackgroundResource(R.mipmap.ic_launcher);
            }

            // A non-empty imageUrl is loaded into the same ImageView after any game thumbnail.
            // Glide cancels the earlier request on that view, so imageUrl takes priority over the
            // game image.
            if (!TextUtils.isEmpty(imageUrl)) {
                viewHolder.image.setBackgroundDrawable(null);
                com.bumptech.glide.Glide.with(activity)
                        .load(imageUrl)
                        .into(viewHolder.image);
            }

            viewHolder.message.setText(contentString);

            // Used only as the dialog title when linkType is "popUp".
            final String title = activity.getApplicationContext().getString(R.string.NOTICE);
            final String contentMessage = linkMessage;

            // The previous listener is cleared; with no linkType, no new one is set on the balloon.
            viewHolder.balloon.setOnClickListener(null);
            // The three cases are: "popUp" shows linkMessage in a notice dialog; a linkMessage of
            // main, store or tab in any letter case goes to the game branch; any other non-empty
            // linkMessage is read at click time as a JSON array of per-platform entries. An empty
            // linkMessage with a linkType other than "popUp" leaves the balloon without a
            // listener.
            if (linkType != null && 0 < linkType.length()) {
                if (linkType.equals("popUp")) {
                    viewHolder.balloon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtility.showNoticeAlertDialog(activity, activity.getSupportFragmentManager(), title, contentMessage);
                        }
                    });
                } else if (!TextUtils.isEmpty(contentMessage)) {
                    // Lowercasing with the default locale makes the match case-insensitive. For
                    // example, "Store" and "STORE" both match.
                    if (contentMessage.toLowerCase(Locale.getDefault()).equals("main")
                            || contentMessage.toLowerCase(Locale.getDefault()).equals("store")
                            || contentMessage.toLowerCase(Locale.getDefault()).equals("tab")) {

                        // 앱 이동
                        // TODO 현재는 아무일도 없음
                        if (isZalvovanGameDataMapContainsKey) {
                            final Game game = DBHelper.getInstance(context).getGame(gameCode);
                            viewHolder.balloon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ZalvovanGame.Start(activity, game);
                                }
                            });
                        }

                    } else {
                        // The JSON array is parsed on each click, not at bind time, so a malformed
                        // array costs nothing until the bubble is tapped.
                        viewHolder.balloon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    JSONArray jsonArray = new JSONArray(contentMessage);

                                    String installUrl = null;
                                    String executeUrl = null;
                                    boolean isExistUrls = false;
                                    // Every entry is scanned, and each one whose platform equals
                                    // "android" in any case overwrites the URLs. With two Android
                                    // entries, the second one's URLs are used.
                                    for (int i=0; i<jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        String platform = jsonObject1.optString("platform");
                                        if (!TextUtils.isEmpty(platform) && platform.toLowerCase(Locale.getDefault()).equals("android")) {
                                            // optString returns an empty string, not null, when a
                                            // key is missing, so both URLs are non-null once an
                                            // Android entry is found.
                                            installUrl = jsonObject1.optString("installurl");
                                            executeUrl = jsonObject1.optString("executeurl");
                                            isExistUrls = true;
                                        }
                                    }

                                    if (isExistUrls) {
                                        // The execute URL is preferred when CheckIntent reports an
                                        // activity able to open it. Otherwise the install URL is
                                        // tried. If neither can be opened, the tap does nothing.
                                        boolean isAvailableExecuteUrl = CheckIntent.isAvailableIntent(activity, executeUrl);

                                        if (isAvailableExecuteUrl) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(executeUrl));
                                            activity.startActivity(intent);
                                        } else {
                                            boolean isInstallUrlExecuteUrl = CheckIntent.isAvailableIntent(activity, installUrl);
                                            if (isInstallUrlExecuteUrl) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(installUrl));
                                                activity.startActivity(intent);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // An invalid array only logs the stack trace, and the tap has
                                    // no visible effect.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These lines run outside the try block, so the time and unread count appear even when the
        // description is not valid JSON.
        String time = JodaDateUtil.getTime(chat.getDate(), activity.getApplicationContext());
        viewHolder.bubbleDate.setText(time);
        int readCount = chat.getNoReadCount();
        if(readCount < 1) {
            viewHolder.bubbleCount.setText(null);
            viewHolder.bubbleCount.setVisibility(View.GONE);
        } else {
            viewHolder.bubbleCount.setVisibility(View.VISIBLE);
            viewHolder.bubbleCount.setText(String.valueOf(readCount));
        }
    }

    /**
     * Uses the same JSON keys as bindMineLinkView, but shows an event button instead of a game
     * link. The button text and target come from linkMessage.
     */
    private void bindMineEventLinkView(MineEventLinkViewHolder viewHolder, int position) {
        final Chat chat = getChatData(position);
        String content = chat.getDescription();

        try {
            JSONObject jsonObject = new JSONObject(content);

            String gameCode = null;
            String imageUrl = null;
            String contentString = null;
            String linkType = null;
            String linkMessage = null;

            if (jsonObject.has("gameCode")) {
                gameCode = jsonObject.getString("gameCode");
            }
            if (jsonObject.has("imageUrl")) {
                imageUrl = jsonObject.getString("imageUrl");
            }
            if (jsonObject.has("content")) {
                contentString = jsonObject.getString("content");
            }
            if (jsonObject.has("linkType")) {
                linkType = jsonObject.getString("linkType");
            }
            if (jsonObject.has("linkMessage")) {
                linkMessage = jsonObject.getString("linkMessage");
            }

            {
                // The launcher icon is set as the background on every bind, so a recycled holder
                // never keeps an earlier event's picture when this message has no imageUrl.
                viewHolder.image.setImageDrawable(null);
                viewHolder.image.setBackgroundResource(R.mipmap.ic_launcher);
            }

            // Glide's image fills the foreground of the view. The launcher background set just
            // above is not cleared here.
            if (!TextUtils.isEmpty(imageUrl)) {
                com.bumptech.glide.Glide.with(activity)
                        .load(imageUrl)
                        .into(viewHolder.image);
            }

            viewHolder.message.setText(contentString);

            final String contentMessage = linkMessage;

            // Any non-empty linkType enables the button logic; its value is not compared with
            // anything. For example, a linkMessage of "42/Join" labels the button "Join", "42"
            // gives an empty label, and a null linkMessage gives an empty array and an empty
            // label.
            if (linkType != null && 0 < linkType.length()) {
                // eventSeq/서브title
                final String[] linkUrlArray = TextUtils.isEmpty(contentMessage) ? new String[0] : contentMessage.split("/");
                if (linkUrlArray.length > 1) {
                    viewHolder.linkButton.setText(linkUrlArray[1]);
                } else {
                    viewHolder.linkButton.setText("");
                }

                // Clears the listener from any earlier bind first, so an empty linkMessage leaves
                // the button with no click action.
                viewHolder.linkButton.setOnClickListener(null);
                if (!TextUtils.isEmpty(contentMessage)) {
                    // Copied into a final local so the anonymous listener can capture it. It may
                    // be null when the JSON had no gameCode.
                    final String linkGameCode = gameCode;
                    viewHolder.linkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // linkMessage is split again at click time, and its first part becomes
                            // eventSeq. For example, "/abc" splits into ["", "abc"], so eventSeq
                            // stays the empty string.
                            final String[] contentArray = contentMessage.split("/");
                            String eventSeq = "";
                            if (!TextUtils.isEmpty(contentArray[0])) {
                                eventSeq = contentArray[0];
                            }
                            // Opens the event web page with the extras type "event_game", gameCode
                            // and eventSeq. gameCode may be null.
                            Intent intent = new Intent(activity.getApplicationContext(), EventWebViewActivity.class);
                            intent.putExtra("type", "event_game");
                            intent.putExtra("gameCode", linkGameCode);
                            intent.putExtra("eventSeq", eventSeq);
                            activity.startActivity(intent);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set outside the try block, like the link binders, so a parse failure still shows the
        // time and count.
        String time = JodaDateUtil.getTime(chat.getDate(), activity.getApplicationContext());
        viewHolder.bubbleDate.setText(time);
        int readCount = chat.getNoReadCount();
        if(readCount < 1) {
            viewHolder.bubbleCount.setText(null);
            viewHolder.bubbleCount.setVisibility(View.GONE);
        } else {
            viewHolder.bubbleCount.setVisibility(View.VISIBLE);
            viewHolder.bubbleCount.setText(String.valueOf(readCount));
        }
    }

    /**
     * Keeps only the text after the last '/' or '\\'. For example, "docs/sub\\a.txt" gives
     * "a.txt". A name with neither separator gives -1, so substring(0) returns the whole name.
     */
    private static String toLocalFileName(String name) {
        int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(separator + 1);
    }

    /**
     * The description holds '|' fields between optional "[#[" and "]#]" markers: field 0 is the
     * file name, 1 and 2 are addresses, 3 is the size in bytes, and an optional field 4 is another
     * address. With fewer than four fields, only the time and unread count are updated, and the
     * balloon keeps any earlier click listener.
     */
    private void bindMineFileView(final MineFileViewHolder viewHolder, int position) {
        final Chat chat = getChatData(position);

        String content = chat.getDescription();
        // The contains checks only skip a replace that would change nothing, so the result is the
        // same as calling replace directly.
        if(true == content.contains("[#[")){
            content = content.replace("[#[", "");
        }

        if(true == content.contains("]#]")){
            content = content.replace("]#]", "");
        }

        String[] subStrings = content.split("\\|");
        if(subStrings.length >= 4) {
            final String fileName = subStrings[0];

            final String downloadUrl;
            // The extension is the text after the last dot, lowercased. "setup.APK" gives "apk",
            // so field 1 is the download address; any other extension uses field 2. A name with no
            // dot is compared whole, because lastIndexOf returns -1 and substring(0) keeps
            // everything.
            if( true == fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase().equals("apk")){
                downloadUrl = subStrings[1];
            }else{
                downloadUrl = subStrings[2];
            }

            String sizeStr = subStrings[3];
            // The size field must parse as a number. Float.valueOf throws NumberFormatException
            // otherwise, and nothing here catches it.
            Float size = Float.valueOf(sizeStr);
            // Converts bytes to mebibytes with the int 1048576. For example, "3145728" becomes
            // 3.0, and "524288" becomes 0.5 before FILE_SIZE formats it.
            size = size / (1024 * 1024);

            viewHolder.linkName.setText(fileName);
            viewHolder.image.setImageDrawable(null);
            viewHolder.image.setBackgroundResource(R.drawable.nm_file);
            viewHolder.message.setText(this.context.getString(R.string.FILE_SIZE, size));

            String downloadUri;
            // downloadUri is given to the FileDownload constructor, while downloadUrl goes to
            // excute. With exactly four fields, a non-APK file uses field 2 as downloadUrl and
            // field 1 as downloadUri.
            if(subStrings.length >= 5){
                downloadUri = subStrings[4];
            }else{
                downloadUri = subStrings[1];
            }

            // A new FileDownload is built on every bind and captured by this bind's listener. The
            // local name drops any directory part of the file name.
            final FileDownload fileDownload = new FileDownload(context, toLocalFileName(fileName), chat, groupSeq, downloadUri);
            viewHolder.balloon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An existing file is passed to excute at once. Otherwise a confirm dialog
                    // shows the name, the size text already in the message view, and the download
                    // question.
                    boolean isExistFile = fileDownload.isExistFile();

                    if(!isExistFile){
                        String title = context.getString(R.string.DOWNLOAD);
                        String appendString = context.getString(R.string.ASK_FILE_DOWNLOAD);
                        String content = fileName + "\n" + viewHolder.message.getText() + "\n" + appendString;

                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only a which value of 0 starts the download; any other value
                                // closes the dialog.
                                if (which == 0) {
                                    fileDownload.excute(downloadUrl);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        };

                        DialogUtility.showConfirmAlertDialog(activity, activity.getSupportFragmentManager(), title, content, positiveListener);
                    }else{
                        fileDownload.excute(downloadUrl);
                    }
                }
            });
        }

        // Set whether or not the description had enough fields, so every file bubble shows its
        // time.
        String time = JodaDateUtil.getTime(chat.getDate(), context);
        viewHolder.bubbleDate.setText(time);
        if(chat.getNoReadCount() < 1) {
            viewHolder.bubbleCount.setText(null);
            viewHolder.bubbleCount.setVisibility(View.GONE);
        }else {
            viewHolder.bubbleCount.setVisibility(View.VISIBLE);
            viewHolder.bubbleCount.setText(String.valueOf(chat.getNoReadCount()));
        }
    }

    /**
     * Same content routing as bindMineView for kinds "1", "2" and "5". In addition it fills the
     * sender's avatar and name and makes the avatar open a profile.
     */
    private void bindOtherView(final OtherViewHolder viewHolder, int position) {
        final Chat chat = getChatData(position);
        String contentType = chat.getKind();
        if(contentType.equals("1")) {
            Log.print("CONTENT_TYPE_MESSAGE");
            setOtherMessageView(viewHolder, chat);
        }else if(contentType.equals("2")) {
            Log.print("CONTENT_TYPE_IMAGE");
            setOtherImageView(viewHolder, chat);
        }else if(contentType.equals("5")){
            Log.print("CONTENT_TYPE_VIDEO");
            setOtherVideoView(viewHolder, chat);
        }

        // The profile is looked up by the Chat's cn. A missing profile or an empty thumbnail shows
        // the bundled default image, and a missing or empty nickname shows the UNKNOWN string.
        ChatMemberProfile memberProfile = EmaDataManager.getInstance().getChatMemberProfile(chat.getCn());
        if (null != memberProfile && !TextUtils.isEmpty(memberProfile.getThumbnailImage())) {
            // This is the project's own Glide helper class, named by its full path because the
            // bumptech Glide class is imported under the same simple name.
            com.zalvovan.ema.util.ui.glide.Glide.loadImage(context, memberProfile.getThumbnailImage(), viewHolder.imageProfile);
        } else {
            com.zalvovan.ema.util.ui.glide.Glide.loadImage(context, R.drawable.chat_profile_image, viewHolder.imageProfile);
        }

        if (null != memberProfile && !TextUtils.isEmpty(memberProfile.getNickname())) {
            viewHolder.name.setText(memberProfile.getNickname());
        }else{
            viewHolder.name.setText(context.getString(R.string.UNKNOWN));
        }

        viewHolder.bubbleDate.setVisibility(View.VISIBLE);
        viewHolder.bubbleCount.setVisibility(View.VISIBLE);

        String time = JodaDateUtil.getTime(chat.getDate(), context);
        viewHolder.bubbleDate.setText(time);
        viewHolder.bubbleDateLayout.setBackgroundDrawable(null);
        if(chat.getNoReadCount() < 1) {
            viewHolder.bubbleCount.setText(null);
            viewHolder.bubbleCount.setVisibility(View.GONE);
        }else {
            viewHolder.bubbleCount.setVisibility(View.VISIBLE);
            viewHolder.bubbleCount.setText(String.valueOf(chat.getNoReadCount()));
        }

        // The profile screen is chosen at tap time. When the app status is Employee and the
        // database has an employee with a username for this cn, the employee screen opens.
        // Otherwise a stored buddy with a nickname opens the buddy screen. Failing both, the
        // profile is fetched through Manager.getProfile.
        viewHolder.imageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeObj employeeObj = DBHelper.getInstance(context).getEmployeeByCn(chat.getCn());

                if (EmaDataManager.ApplicationStatus.Employee == EmaDataManager.getInstance().getApplicationStatus()
                        && !TextUtils.isEmpty(employeeObj.getUserName())) {
                    IntentManager.showEmployeeInfo(context, employeeObj, true);
                } else {
                    Buddy buddyObj = DBHelper.getInstance(context).getBuddy(chat.getCn());

                    if (!TextUtils.isEmpty(buddyObj.getNickName())) {
                        Intent intent = IntentManager.makeBuddyInfoIntentFromChat(context, buddyObj.getNickName(), false, buddyObj.getProfileImageUrl(),
                                buddyObj.getThumbnailImageUrl(), buddyObj.getCn(), buddyObj.getIsFriend(), buddyObj.getIsBlock(), buddyObj.getIsDeletion(), buddyObj.getIntroduce());
                        context.startActivity(intent);
                    } else {
                        // The result code is not checked. Only a non-empty nickname in the
                        // returned profile opens the buddy screen; otherwise the tap ends
                        // silently.
                        Manager.getProfile(chat.getCn(), new OnGetProfileCallback() {
                            @Override
                            public void onReceive(int result, Profile profile) {
                                if(!TextUtils.isEmpty(profile.nickname)){
                                    // "N" is passed for the three flags that the stored-buddy path
                                    // fills from isFriend, isBlock and isDeletion.
                                    Intent intent = IntentManager.makeBuddyInfoIntentFromChat(context, profile.nickname, false, profile.profileImage,
                                            profile.profileThumbnailImage, chat.getCn(), "N", "N","N", profile.introduceText);
                                    context.startActivity(intent);
                                }

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Same five display modes as setMineMessageView, with the other-side balloon drawables. There
     * is no progress bar, because only the sender's own bubbles track the sending state.
     */
    private void setOtherMessageView(final OtherViewHolder viewHolder, final Chat chat){

        // Restores the balloon that the sticker-only, emoticon-only or image modes may have hidden
        // in this recycled holder.
        viewHolder.balloon.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(chat.getDescription())) {
            viewHolder.balloon.setVisibility(View.GONE);
            viewHolder.message.setVisibility(View.GONE);
        } else {
            viewHolder.imageLayout.setVisibility(View.GONE);
            viewHolder.message.setVisibility(View.VISIBLE);
            viewHolder.message.setText(chat.getDescription());

            // Pressed feedback swaps between the other-side balloon drawables. Returning false
            // keeps the long click working.
            viewHolder.message.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        viewHolder.balloon.setBackgroundResource(R.drawable.nm_messages_chat_other_pressed);
                    }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        viewHolder.balloon.setBackgroundResource(R.drawable.nm_messages_chat_other);
                    }
                    return false;
                }
            });

            // Copies the raw description, markup included, through the same copy dialog used for
            // the user's own messages.
            viewHolder.message.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Utils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            showCopyDialog(chat.getDescription());
                        }
                    });
                    return false;
                }
            });

            // 특수 문자 파싱 작업
            ChatEmoticon chatEmoticon = Utils.stringSpanCheck(context, chat.getDescription());
            // Sticker-only and emoticon-only messages hide the balloon and show just the image
            // view.
            if(true == chatEmoticon.getIsOnlySticker()) { // Sticker 다
                int resourceId = context.getResources().getIdentifier(chatEmoticon.getSticker(), "drawable", context.getPackageName());
                Drawable drawable = context.getResources().getDrawable(resourceId);
                viewHolder.emoticon.setImageDrawable(drawable);

                viewHolder.emoticon.setVisibility(View.VISIBLE);
                viewHolder.balloon.setVisibility(View.GONE);

            }else if(true == chatEmoticon.getIsOnlyEmoticon()){ // 이모티콘 만
                int resourceId = context.getResources().getIdentifier(chatEmoticon.getEmoticonList().get(0).getEmoticonName(), "drawable", context.getPackageName());
                Drawable drawable = context.getResources().getDrawable(resourceId);
                viewHolder.emoticon.setImageDrawable(drawable);

                viewHolder.emoticon.setVisibility(View.VISIBLE);
                viewHolder.balloon.setVisibility(View.GONE);

            }else if(true == chatEmoticon.getIsContainEmoticon()) { // 이모티콘 + 글자
                // Uses the same 480 dpi threshold as the user's own messages, so both sides draw
                // emoticons at the same 80 or 40 pixel size.
                boolean isDensityOver480 = false;
                if(this.densityDpi >= 480) {
                    isDensityOver480 = true;
                }

                SpannableStringBuilder builder = new SpannableStringBuilder(chat.getDescription());
                for(EmoticonWithPosition emoticon : chatEmoticon.getEmoticonList()) {
                    int resourceId = context.getResources().getIdentifier(emoticon.getEmoticonName(), "drawable", context.getApplicationContext().getPackageName());
                    Drawable drawable = context.getResources().getDrawable(resourceId);

                    if(isDensityOver480) {
                        drawable.setBounds(0, 0, 80, 80);

                    }else {
                        drawable.setBounds(0, 0, 40, 40);
                    }
                    List<Integer> emoticonPosition = emoticon.getMatcherPositionList();
                    if(null != emoticonPosition) {
                        // An existing ImageSpan in the range blocks a second one, so duplicate
                        // matches add only one image.
                        Object[] spans = builder.getSpans(emoticonPosition.get(0), emoticonPosition.get(1), ImageSpan.class);
                        if (null == spans || 0 == spans.length) {
                            builder.setSpan(new ImageSpan(drawable), emoticonPosition.get(0), emoticonPosition.get(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

                // Same cut as the user's own bubbles: the text starts two characters after the end
                // of the sticker name.
                if(!TextUtils.isEmpty(chatEmoticon.getSticker())){ // 스티커가 있을대
                    int resourceId = context.getResources().getIdentifier(chatEmoticon.getSticker(), "drawable", context.getPackageName());
                    Drawable drawable = context.getResources().getDrawable(resourceId);
                    viewHolder.emoticon.setImageDrawable(drawable);

                    viewHolder.emoticon.setVisibility(View.VISIBLE);
                    viewHolder.message.setText(builder.subSequence(chatEmoticon.getSticker().length()+2, builder.length()));
                }else {
                    viewHolder.message.setText(builder);
                }

            }else if (!TextUtils.isEmpty(chatEmoticon.getSticker())){ // Sticker + 글자
                int resourceId = context.getResources().getIdentifier(chatEmoticon.getSticker(), "drawable", context.getPackageName());
                Drawable drawable = context.getResources().getDrawable(resourceId);
                viewHolder.emoticon.setImageDrawable(drawable);

                viewHolder.emoticon.setVisibility(View.VISIBLE);
                // Equal lengths mean the message is only the sticker, so the balloon is hidden and
                // no substring is taken.
                if(chat.getDescription().length() == chatEmoticon.getSticker().length()){
                    viewHolder.balloon.setVisibility(View.GONE);
                }else{
                    viewHolder.message.setText(chat.getDescription().substring(chatEmoticon.getSticker().length()+2));
                }
            }else{ // 글자만
                // Plain text leaves the message as set above and hides the emoticon view that a
                // recycled sticker bubble may have shown.
                viewHolder.emoticon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same picture loading as setMineImageView: field 2 of the pipe-separated description is
     * fetched off the UI thread, and the result is applied only if the view's tag is still this
     * Chat.
     */
    private void setOtherImageView(final OtherViewHolder viewHolder, final Chat chat){
        viewHolder.balloon.setVisibility(View.GONE);
        viewHolder.imageLayout.setVisibility(View.VISIBLE);
        viewHolder.emoticon.setVisibility(View.GONE);
        Log.print("image content : " + chat.getDescription());
        final String contentArray[] = chat.getDescription().replace("[#[", "").replace("]#]", "").split("\\|");
        if (contentArray.length > 2 && !TextUtils.isEmpty(contentArray[2])) {
            viewHolder.image.setImageDrawable(null);
            // The reference tag lets onPostExecute drop a bitmap that arrives after this holder
            // was rebound to another message.
            viewHolder.image.setTag(R.id.nm_messages_chat_picture, chat);

            new AsyncTask<Void, Void, Void>() {
                Bitmap bitmap = null;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        bitmap = Glide.with(context).load(contentArray[2]).asBitmap().into(-1, -1).get();
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void dummy) {
                    // Stale or failed results are ignored, so a fast scroll cannot put a picture
                    // on the wrong bubble.
                    if (null != bitmap && chat == viewHolder.image.getTag(R.id.nm_messages_chat_picture)) {
                        Log.print("bitmap Width : " + bitmap.getWidth());
                        // The same four-times scaling for images 40 pixels wide or narrower as on
                        // the user's side. For example, 40 by 40 becomes 160 by 160 with a radius
                        // of 5.
                        if(bitmap.getWidth() <= 40){
                            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*4, bitmap.getHeight()*4, true);
                            viewHolder.image.setImageBitmap(Utils.getRoundedCornerBitmap(bitmap, 5));
                        }else{
                            viewHolder.image.setImageBitmap(Utils.getRoundedCornerBitmap(bitmap, 10));
                        }
                    }
                }
            }.execute();

            // Opens the room's shared image pager at this message's date.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ChatSharedImagePageViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("groupSeq", groupSeq);
                    intent.putExtra("date", chat.getDate());
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Same visibility rules as setMineVideoView: the movie view is shown only when the description
     * is non-empty.
     */
    private void setOtherVideoView(final OtherViewHolder viewHolder, final Chat chat){
        viewHolder.balloon.setVisibility(View.VISIBLE);
        viewHolder.imageLayout.setVisibility(View.GONE);
        if(TextUtils.isEmpty(chat.getDescription())){
            viewHolder.movie.setVisibility(View.GONE);
        }else{
            viewHolder.message.setVisibility(View.GONE);
            viewHolder.movie.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the same five JSON keys as bindMineLinkView. Here a game found in the database also
     * enables the main, store or tab branch, which starts that game when the balloon is tapped.
     */
    private void bindOtherLinkViewHolder(final OtherLinkViewHolder viewHolder, int position) {
        final Chat chat = getChatData(position);
        String content = chat.getDescription();

        try {
            JSONObject jsonObject = new JSONObject(content);

            String gameCode = null;
            String imageUrl = null;
            String contentString = null;
            String linkType = null;
            String linkMessage = null;

            if (jsonObject.has("gameCode")) {
                gameCode = jsonObject.getString("gameCode");
            }
            if (jsonObject.has("imageUrl")) {
                imageUrl = jsonObject.getString("imageUrl");
            }
            if (jsonObject.has("content")) {
                contentString = jsonObject.getString("content");
            }
            if (jsonObject.has("linkType")) {
                linkType = jsonObject.getString("linkType");
            }
            if (jsonObject.has("linkMessage")) {
                linkMessage = jsonObject.getString("linkMessage");
            }

            boolean isZalvovanGameDataMapContainsKey = false;
            if (!TextUtils.isEmpty(gameCode)) {
                Game game = DBHelper.getInstance(context).getGame(gameCode);

                if (!TextUtils.isEmpty(game.getGameCode())) {
                    // Set only when the database returns a game with a non-empty code, so the
                    // game-start listener below can exist only for a known game.
                    isZalvovanGameDataMapContainsKey = true;

                    String gameName = game.getGameName();
                    String titleImageUrl = game.getThumbnailUrl();

                    viewHolder.linkName.setText(gameName);
                    if (!TextUtils.isEmpty(titleImageUrl)) {
                        viewHolder.image.setBackgroundDrawable(null);
                        com.bumptech.glide.Glide.with(activity)
                                .load(titleImageUrl)
                                .into(viewHolder.image);
                    } else {
                        viewHolder.image.setImageDrawable(null);
                        viewHolder.image.setBackgroundResource(R.mipmap.ic_launcher);
                    }
                } else {
                    viewHolder.linkName.setText(gameCode);
                    viewHolder.image.setImageDrawable(null);
                    viewHolder.image.setBackgroundResource(R.mipmap.ic_launcher);
                }
            } else {
                viewHolder.image.setImageDrawable(null);
                viewHolder.image.setBackgroundResource(R.mipmap.ic_launcher);
            }

            // imageUrl is loaded after any game thumbnail and replaces it in the same view.
            if (!TextUtils.isEmpty(imageUrl)) {
                viewHolder.image.setBackgroundDrawable(null);
                com.bumptech.glide.Glide.with(activity)
                        .load(imageUrl)
                        .into(viewHolder.image);
            }

            viewHolder.message.setText(contentString);

            final String title = activity.getApplicationContext().getString(R.string.NOTICE);
            final String contentMessage = linkMessage;

            // Clears any listener from an earlier bind, so the only click action is the one chosen
            // below.
            viewHolder.balloon.setOnClickListener(null);
            if (linkType != null && 0 < linkType.length()) {
                if (linkType.equals("popUp")) {
                    viewHolder.balloon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtility.showNoticeAlertDialog(activity, activity.getSupportFragmentManager(), title, contentMessage);
                        }
                    });
                } else if (!TextUtils.isEmpty(contentMessage)) {
                    // Compared in lowercase with the default locale, so "Main" and "MAIN" both
                    // count.
                    if (contentMessage.toLowerCase(Locale.getDefault()).equals("main")
                            || contentMessage.toLowerCase(Locale.getDefault()).equals("store")
                            || contentMessage.toLowerCase(Locale.getDefault()).equals("tab")) {

                        // 앱 이동
                        if (isZalvovanGameDataMapContainsKey) {
                            // The game is read from the database a second time at bind time and
                            // captured, so the tap uses the data stored when the bubble was bound.
                            final Game game = DBHelper.getInstance(context).getGame(gameCode);
                            viewHolder.balloon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Receives the captured Game and the activity; nothing more is
                                    // read at tap time.
                                    ZalvovanGame.Start(activity, game);
                                }
                            });
                        }

                    } else {
                        viewHolder.balloon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The array is parsed only when the bubble is tapped.
                                    JSONArray jsonArray = new JSONArray(contentMessage);

                                    String installUrl = null;
                                    String executeUrl = null;
                                    boolean isExistUrls = false;
                                    // The last entry whose platform is "android" decides both
                                    // URLs.
                                    for (int i=0; i<jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        String platform = jsonObject1.optString("platform");
                                        if (!TextUtils.isEmpty(platform) && platform.toLowerCase(Locale.getDefault()).equals("android")) {
                                            installUrl = jsonObject1.optString("installurl");
                                            executeUrl = jsonObject1.optString("executeurl");
                                            isExistUrls = true;
                                        }
                                    }

                                    if (isExistUrls) {
                                        // Opens the execute URL when an activity can handle it,
                                        // otherwise the install URL, otherwise nothing.
                                        boolean isAvailableExecuteUrl = CheckIntent.isAvailableIntent(activity, executeUrl);

                                        if (isAvailableExecuteUrl) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(executeUrl));
                                            activity.startActivity(intent);
                                        } else {
                                            boolean isInstallUrlExecuteUrl = CheckIntent.isAvailableIntent(activity, installUrl);
                                            if (isInstallUrlExecuteUrl) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(installUrl));
                                                activity.startActivity(intent);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Time and count are set even after a JSON failure, because they are outside the try
        // block.
        String time = JodaDateUtil.getTime(chat.getDate(), activity.getApplicationContext());
        viewHolder.bubbleDate.setText(time);
        int readCount = chat.getNoReadCount();
        if(readCount < 1) {
            viewHolder.bubbleCount.setText(null);
            viewHolder.bubbleCount.setVisibility(View.GONE);
        } else {
            viewHolder.bubbleCount.setVisibility(View.VISIBLE);
            viewHolder.bubbleCount.setText(String.valueOf(readCount));
        }
    }

    /**
     * Same event-button logic as bindMineEventLinkView. This version also clears the launcher
     * background before loading imageUrl.
     */
    private void bindOtherEventLinkViewHolder(final OtherEventLinkViewHolder viewHolder, int position) {
        final Chat chat = getChatData(position);
        String content = chat.getDescription();

        try {
            JSONObject jsonObject = new JSONObject(content);

            String gameCode = null;
            String imageUrl = null;
            String contentString = null;
            String linkType = null;
            String linkMessage = null;

            if (jsonObject.has("gameCode")) {
                gameCode = jsonObject.getString("gameCode");
            }
            if (jsonObject.has("imageUrl")) {
                imageUrl = jsonObject.getString("imageUrl");
            }
            if (jsonObject.has("content")) {
                contentString = jsonObject.getString("content");
            }
            if (jsonObject.has("linkType")) {
                linkType = jsonObject.getString("linkType");
            }
            if (jsonObject.has("linkMessage")) {
                linkMessage = jsonObject.getString("linkMessage");
            }

            {
                // Resets to the launcher placeholder, so a recycled holder loses the previous
                // event's picture.
                viewHolder.image.setImageDrawable(null);
                viewHolder.image.setBackgroundResource(R.mipmap.ic_launcher);
            }

            if (!TextUtils.isEmpty(imageUrl)) {
                viewHolder.image.setBackgroundDrawable(null);
                com.bumptech.glide.Glide.with(activity)
                        .load(imageUrl)
                        .into(viewHolder.image);
            }

            viewHolder.message.setText(contentString);

            final String contentMessage = linkMessage;

            // The button label is the part after the first '/' of linkMessage. For example,
            // "7/Open" shows "Open", and "7" shows an empty label.
            if (linkType != null && 0 < linkType.length()) {
                // eventSeq/서브title
                final String[] linkUrlArray = TextUtils.isEmpty(contentMessage) ? new String[0] : contentMessage.split("/");
                if (linkUrlArray.length > 1) {
                    viewHolder.linkButton.setText(linkUrlArray[1]);
                } else {
                    viewHolder.linkButton.setText("");
                }

                // Cleared first, so an empty linkMessage leaves the button with no click action.
                viewHolder.linkButton.setOnClickListener(null);
                if (!TextUtils.isEmpty(contentMessage)) {
                    final String linkGameCode = gameCode;
                    viewHolder.linkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first '/' part is sent as eventSeq, or "" when that part is
                            // empty.
                            final String[] contentArray = contentMessage.split("/");
                            String eventSeq = "";
                            if (!TextUtils.isEmpty(contentArray[0])) {
                                eventSeq = contentArray[0];
                            }
                            // Opens the event web page with type "event_game" and the captured
                            // game code, which may be null.
                            Intent intent = new Intent(activity.getApplicationContext(), EventWebViewActivity.class);
                            intent.putExtra("type", "event_game");
                            intent.putExtra("gameCode", linkGameCode);
                            intent.putExtra("eventSeq", eventSeq);
                            activity.startActivity(intent);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String time = JodaDateUtil.getTime(chat.getDate(), activity.getApplicationContext());
        viewHolder.bubbleDate.setText(time);
        int readCount = chat.getNoReadCount();
        if(readCount < 1) {
            viewHolder.bubbleCount.setText(null);
            viewHolder.bubbleCount.setVisibility(View.GONE);
        } else {
            viewHolder.bubbleCount.setVisibility(View.VISIBLE);
            viewHolder.bubbleCount.setText(String.valueOf(readCount));
        }
    }

    /**
     * Combines the sender avatar and name from bindOtherView with the file parsing and download
     * flow from bindMineFileView.
     */
    private void bindOtherFileViewHolder(final OtherFileViewHolder viewHolder, int position) {
        final Chat chat = getChatData(position);

        // Same profile lookup as bindOtherView: a missing thumbnail or nickname falls back to the
        // default image or the UNKNOWN string.
        ChatMemberProfile memberProfile = EmaDataManager.getInstance().getChatMemberProfile(chat.getCn());
        if (null != memberProfile && !TextUtils.isEmpty(memberProfile.getThumbnailImage())) {
            com.zalvovan.ema.util.ui.glide.Glide.loadImage(context, memberProfile.getThumbnailImage(), viewHolder.imageProfile);
        } else {
            com.zalvovan.ema.util.ui.glide.Glide.loadImage(context, R.drawable.chat_profile_image, viewHolder.imageProfile);
        }

        if (null != memberProfile && !TextUtils.isEmpty(memberProfile.getNickname())) {
            viewHolder.name.setText(memberProfile.getNickname());
        }else{
            viewHolder.name.setText(context.getString(R.string.UNKNOWN));
        }

        String content = chat.getDescription();
        if(true == content.contains("[#[")){
            content = content.replace("[#[", "");
        }

        if(true == content.contains("]#]")){
            content = content.replace("]#]", "");
        }

        String[] subStrings = content.split("\\|");
        // At least four fields are needed. Otherwise no file name, icon or size is set, and the
        // balloon keeps any earlier listener.
        if(subStrings.length >= 4) {
            final String fileName = subStrings[0];

            final String downloadUrl;
            // A lowercase "apk" extension picks field 1 as the download address; anything else
            // picks field 2.
            if( true == fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase().equals("apk")){
                downloadUrl = subStrings[1];
            }else{
                downloadUrl = subStrings[2];
            }

            String sizeStr = subStrings[3];
            Float size = Float.valueOf(sizeStr);
            // Bytes divided by 1048576. For example, "1048576" shows as 1.0 through FILE_SIZE.
            size = size / (1024 * 1024);

            viewHolder.linkName.setText(fileName);
            viewHolder.image.setImageDrawable(null);
            viewHolder.image.setBackgroundResource(R.drawable.nm_file);
            viewHolder.message.setText(this.context.getString(R.string.FILE_SIZE, size));

            String downloadUri;
            // Field 4 goes to the FileDownload constructor when present, and field 1 otherwise.
            if(subStrings.length >= 5){
                downloadUri = subStrings[4];
            }else{
                downloadUri = subStrings[1];
            }

            final FileDownload fileDownload = new FileDownload(context, toLocalFileName(fileName), chat, groupSeq, downloadUri);
            viewHolder.balloon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked on each tap, so a file downloaded after binding opens without the
                    // confirm dialog.
                    boolean isExistFile = fileDownload.isExistFile();

                    if(!isExistFile){
                        String title = context.getString(R.string.DOWNLOAD);
                        String appendString = context.getString(R.string.ASK_FILE_DOWNLOAD);
                        String content = fileName + "\n" + viewHolder.message.getText() + "\n" + appendString;

                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only which == 0 starts excute; any other value closes the
                                // dialog.
                                if (which == 0) {
                                    fileDownload.excute(downloadUrl);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        };

                        DialogUtility.showConfirmAlertDialog(activity, activity.getSupportFragmentManager(), title, content, positiveListener);
                    }else{
                        fileDownload.excute(downloadUrl);
                    }
                }
            });
        }

        String time = JodaDateUtil.getTime(chat.getDate(), context);
        viewHolder.bubbleDate.setText(time);
        if(chat.getNoReadCount() < 1) {
            viewHolder.bubbleCount.setText(null);
            viewHolder.bubbleCount.setVisibility(View.GONE);
        }else {
            viewHolder.bubbleCount.setVisibility(View.VISIBLE);
            viewHolder.bubbleCount.setText(String.valueOf(chat.getNoReadCount()));
        }

        // Same three-step profile choice as bindOtherView: employee screen, then stored buddy,
        // then the remote profile fetch.
        viewHolder.imageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeObj employeeObj = DBHelper.getInstance(context).getEmployeeByCn(chat.getCn());

                if (EmaDataManager.ApplicationStatus.Employee == EmaDataManager.getInstance().getApplicationStatus()
                        && !TextUtils.isEmpty(employeeObj.getUserName())) {
                    IntentManager.showEmployeeInfo(context, employeeObj, true);
                } else {
                    Buddy buddyObj = DBHelper.getInstance(context).getBuddy(chat.getCn());

                    if (!TextUtils.isEmpty(buddyObj.getNickName())) {
                        Intent intent = IntentManager.makeBuddyInfoIntentFromChat(context, buddyObj.getNickName(), false, buddyObj.getProfileImageUrl(),
                                buddyObj.getThumbnailImageUrl(), buddyObj.getCn(), buddyObj.getIsFriend(), buddyObj.getIsBlock(), buddyObj.getIsDeletion(), buddyObj.getIntroduce());
                        context.startActivity(intent);
                    } else {
                        Manager.getProfile(chat.getCn(), new OnGetProfileCallback() {
                            @Override
                            public void onReceive(int result, Profile profile) {
                                // The remote path opens the screen only when the fetched profile
                                // has a nickname.
                                if(!TextUtils.isEmpty(profile.nickname)){
                                    Intent intent = IntentManager.makeBuddyInfoIntentFromChat(context, profile.nickname, false, profile.profileImage,
                                            profile.profileThumbnailImage, chat.getCn(), "N", "N","N", profile.introduceText);
                                    context.startActivity(intent);
                                }

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Also receives items of any unmapped view type, since onCreateViewHolder gives them
     * NoticeViewHolder. Kind "-1" gets the added-to-group background, and every other kind,
     * including a date kind, gets the left-group background.
     */
    private void bindNoticeView(NoticeViewHolder viewHolder, int position) {
        Chat chat = getChatData(position);

        if(chat.getKind().equals("-1")){ // user added to the group
            viewHolder.textView.setBackgroundResource(R.drawable.nm_added_group);
        }else{
            viewHolder.textView.setBackgroundResource(R.drawable.nm_left_group);
        }

        // Reads the same item as chat above, through the shared list again.
        viewHolder.textView.setText(EmaDataManager.getInstance().getChatList().get(position).getDescription());
    }

    /**
     * Shows the description exactly as stored; no date formatting happens in this adapter.
     */
    private void bindDateView(DateViewHolder viewHolder, int position) {
        viewHolder.textView.setText(EmaDataManager.getInstance().getChatList().get(position).getDescription());
    }

    /**
     * Returns the live object from the shared list. A position past the end throws
     * IndexOutOfBoundsException, so the list must not shrink without notifying the adapter.
     */
    private Chat getChatData(int position){
        return EmaDataManager.getInstance().getChatList().get(position);
    }

    /**
     * Adds the views used only by plain, image and video bubbles on the user's side: the sending
     * spinner, image frame, sticker view and movie view. The sticker date and count views are
     * looked up here but are not referenced by any bind method in this adapter.
     */
    public static class MineViewHolder extends AbstractMineViewHolder{
        public ProgressBar progressBar;
        public FrameLayout imageLayout;
        public ImageView emoticon;
        public RelativeLayout movie;
        public LinearLayout stickerDateLayout;
        public LinearLayout bubbleDateLayout;
        public TextView stickerDate;
        public TextView stickerCount;

        /**
         * Every id must exist in the layout inflated for view type 2, or the matching field is
         * null and its first use in a bind throws.
         */
        public MineViewHolder(View itemView) {
            super(itemView);

            this.progressBar = (ProgressBar)itemView.findViewById(R.id.nm_messages_chat_bubble_layout_progressbar);

            this.emoticon = (ImageView) itemView.findViewById(R.id.nm_messages_chat_sticker);
            this.imageLayout  = (FrameLayout)itemView.findViewById(R.id.nm_messages_chat_image_layout);
            this.movie = (RelativeLayout)itemView.findViewById(R.id.nm_messages_chat_movie);

            this.stickerDateLayout= (LinearLayout)itemView.findViewById(R.id.nm_messages_chat_sticker_date_layout);
            this.bubbleDateLayout= (LinearLayout)itemView.findViewById(R.id.nm_messages_chat_bubble_date_layout);

            this.stickerDate = (TextView)itemView.findViewById(R.id.nm_messages_chat_sticker_date);
            this.stickerCount = (TextView)itemView.findViewById(R.id.nm_messages_chat_sticker_count);
        }
    }

    /**
     * Adds the link title view to the shared views of the user's own bubbles. The same class is
     * not used for files, which have their own holder even though they share this layout.
     */
    public static class MineLinkViewHolder extends AbstractMineViewHolder {
        public TextView linkName;

        public MineLinkViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;
            this.linkName = (TextView)itemView.findViewById(R.id.nm_messages_chat_message_linkname);
        }
    }

    /**
     * Adds the event button that bindMineEventLinkView labels and wires from linkMessage.
     */
    public static class MineEventLinkViewHolder extends AbstractMineViewHolder {
        public TextView linkName;
        public android.widget.Button linkButton;

        public MineEventLinkViewHolder(View itemView) {
            super(itemView);

            this.linkName = (TextView)itemView.findViewById(R.id.nm_messages_chat_message_linkname);
            this.linkButton = (android.widget.Button)itemView.findViewById(R.id.nm_messages_chat_message_link_button);
        }
    }

    /**
     * Has the same fields as the link holder but is a separate class, so onBindViewHolder can
     * route it to the file binder.
     */
    public static class MineFileViewHolder extends AbstractMineViewHolder {
        public TextView linkName;

        public MineFileViewHolder(View itemView) {
            super(itemView);
            this.linkName = (TextView)itemView.findViewById(R.id.nm_messages_chat_message_linkname);
        }
    }

    /**
     * Looks up the views that every bubble on the user's side needs: text, picture, balloon, time
     * and unread count. The balloon is cast to RelativeLayout, so each mine layout must use that
     * type for the balloon id.
     */
    public static class AbstractMineViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView message;
        public ImageView image;
        public RelativeLayout balloon;
        public TextView bubbleDate;
        public TextView bubbleCount;

        public AbstractMineViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;

            this.message = (TextView)itemView.findViewById(R.id.nm_messages_chat_message);

            this.balloon = (RelativeLayout)itemView.findViewById(R.id.nm_messages_chat_bubble_layout);
            this.image = (ImageView)itemView.findViewById(R.id.nm_messages_chat_picture);

            this.bubbleDate = (TextView)itemView.findViewById(R.id.nm_messages_chat_bubble_layout_date);
            this.bubbleCount = (TextView)itemView.findViewById(R.id.nm_messages_chat_bubble_layout_count);
        }
    }

    /**
     * Declares its own message field because AbstractOtherViewHolder has none.
     */
    public static class OtherViewHolder extends AbstractOtherViewHolder {
        public FrameLayout imageLayout;
        public ImageView emoticon;
        public RelativeLayout movie;
        public LinearLayout bubbleDateLayout;
        public TextView message;

        public OtherViewHolder(View itemView) {
            // Passes true, so the balloon is cast to RelativeLayout.
            super(itemView, true);

            this.bubbleDateLayout = (LinearLayout) itemView.findViewById(R.id.nm_messages_chat_bubble_date_layout);
            this.imageLayout  = (FrameLayout)itemView.findViewById(R.id.nm_messages_chat_image_layout);
            this.movie = (RelativeLayout)itemView.findViewById(R.id.nm_messages_chat_movie);
            this.message = (TextView)itemView.findViewById(R.id.nm_messages_chat_message);
            this.emoticon = (ImageView) itemView.findViewById(R.id.nm_messages_chat_sticker);
        }
    }

    public static class OtherLinkViewHolder extends AbstractOtherViewHolder {
        /**
         * This field hides the base class's image field, but both are looked up by the same id, so
         * they refer to the same view.
         */
        public ImageView image;
        public TextView linkName;
        public TextView message;

        public OtherLinkViewHolder(View itemView) {
            // Passes true, so the other-side link layout must use a RelativeLayout for its
            // balloon.
            super(itemView, true);

            this.image = (ImageView)itemView.findViewById(R.id.nm_messages_chat_picture);
            this.linkName = (TextView)itemView.findViewById(R.id.nm_messages_chat_message_linkname);
            this.message = (TextView)itemView.findViewById(R.id.nm_messages_chat_message);
        }
    }

    /**
     * Adds the event button and its own image, name and message fields to the other-side base
     * holder.
     */
    public static class OtherEventLinkViewHolder extends AbstractOtherViewHolder {
        public ImageView image;
        public TextView linkName;
        public android.widget.Button linkButton;
        public TextView message;

        public OtherEventLinkViewHolder(View itemView) {
            super(itemView, true);

            this.image = (ImageView)itemView.findViewById(R.id.nm_messages_chat_picture);
            this.linkName = (TextView)itemView.findViewById(R.id.nm_messages_chat_message_linkname);
            this.linkButton = (android.widget.Button)itemView.findViewById(R.id.nm_messages_chat_message_link_button);
            this.message = (TextView)itemView.findViewById(R.id.nm_messages_chat_message);
        }
    }

    /**
     * Has the same fields as the link holder so the file binder can reuse the link layout's views
     * for name, icon and size.
     */
    public static class OtherFileViewHolder extends AbstractOtherViewHolder {
        public ImageView image;
        public TextView linkName;
        public TextView message;

        public OtherFileViewHolder(View itemView) {
            super(itemView, true);

            this.image = (ImageView)itemView.findViewById(R.id.nm_messages_chat_picture);
            this.linkName = (TextView)itemView.findViewById(R.id.nm_messages_chat_message_linkname);
            this.message = (TextView)itemView.findViewById(R.id.nm_messages_chat_message);
        }
    }

    /**
     * Looks up the views shared by every bubble from another member: avatar, sender name, balloon,
     * picture, time and unread count. The balloon field is typed ViewGroup so either layout class
     * fits.
     */
    public static class AbstractOtherViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public CircleImageView imageProfile;
        public TextView name;
        public ViewGroup balloon;
        public ImageView image;
        public TextView bubbleDate;
        public TextView bubbleCount;

        public AbstractOtherViewHolder(View itemView, boolean layoutFlag) {
            super(itemView);
            this.view = itemView;

            this.imageProfile = (CircleImageView)itemView.findViewById(R.id.nm_messages_chat_user_icon);

            this.name = (TextView)itemView.findViewById(R.id.nm_messages_chat_other_user_name);

            this.bubbleDate = (TextView)itemView.findViewById(R.id.nm_messages_chat_bubble_layout_date);
            this.bubbleCount = (TextView)itemView.findViewById(R.id.nm_messages_chat_bubble_layout_count);

            this.image = (ImageView)itemView.findViewById(R.id.nm_messages_chat_picture);

            // true casts the balloon to RelativeLayout and false to FrameLayout. Every subclass
            // here passes true, and a cast that does not match the inflated view throws
            // ClassCastException.
            if(true == layoutFlag) {
                this.balloon = (RelativeLayout) itemView.findViewById(R.id.nm_messages_chat_bubble_layout);
            }else{
                this.balloon = (FrameLayout) itemView.findViewById(R.id.nm_messages_chat_bubble_layout);
            }
        }
    }

    /**
     * Used for join and leave notices and for any unmapped item kind.
     */
    public static class NoticeViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView textView;

        public NoticeViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;
            textView = (TextView)itemView.findViewById(R.id.nm_messages_chat_notice_text);
        }
    }

    /**
     * Looks up the same text id as NoticeViewHolder, so the date layout must define
     * nm_messages_chat_notice_text.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView textView;

        public DateViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            textView = (TextView)itemView.findViewById(R.id.nm_messages_chat_notice_text);
        }
    }

    /**
     * Builds a library SimpleDialog with a custom content layout. Its copy button closes the
     * dialog and writes the text to the clipboard. The dialog is shown under the tag "copyDialog",
     * and the copy button finds it again by that tag.
     */
    private void showCopyDialog(final String content){
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                super.onBuildDone(dialog);
                // Widens the dialog to the full screen width while its height wraps the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // The copy button comes from nm_dialoglayout_copy, set below as the content view,
                // so the layout must contain this id.
                Button copyButton = (Button)dialog.findViewById(R.id.nm_chat_copy_content);
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The builder callback has no reference to the DialogFragment, so the
                        // fragment is found by the same tag that show() uses below. If the tag
                        // changes in one place only, the dialog stays open after copying.
                        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("copyDialog");
                        if(null != prev){
                            DialogFragment dialogFragment = (DialogFragment)prev;
                            dialogFragment.dismiss();
                        }

                        // Uses the android.text ClipboardManager, whose setText stores the content
                        // as plain text.
                        ClipboardManager clipboardManager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText(content);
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

        // Wraps the builder in a DialogFragment, so the dialog is managed through the activity's
        // support FragmentManager.
        DialogFragment dialogFragment = DialogFragment.newInstance(builder);
        dialogFragment.show(activity.getSupportFragmentManager(), "copyDialog");
    }
}
