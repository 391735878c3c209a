/*
 * Feeds a RecyclerView from the game list held by the EmaDataManager singleton, and turns each
 * entry's item kind into one of three rows: a rotating event banner, a section header or a game
 * row. getItemCount and getItemViewType read the singleton list on every call, so the list must
 * change only in step with adapter notifications. onBindViewHolder dispatches on the holder's
 * class to the matching bind method. The banner path builds ViewFlipper pages and indicator dots
 * from the separate event list and keeps the dots in the bannerImageIndicatorView field, which the
 * animation listeners read to highlight the visible page. Game rows fill thumbnail, text, badge
 * and run button, and wire clicks that launch the installed app or open a game screen.
 */
package com.zalvovan.ema.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.EventGameData;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.data.model.PlayGame;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.ui.glide.Glide;
import com.zalvovan.ema.web.EventWebViewActivity;

import java.util.List;

import net.zalvovan.m.Session;

public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "GameListAdapter";
    private Activity activity;
    /**
     * Indicator dots of the most recently built banner, one per event. The array is replaced
     * whenever the banner is rebuilt and is read by the listeners from setAnimationListener, so
     * its length must match the page count they loop over.
     */
    private ImageView[] bannerImageIndicatorView;

    private Context context;


    /**
     * Both contexts are kept. context creates the banner views and starts the event screen, while
     * activity supplies the application context for the animations and is passed to the banner
     * image loads; game rows use neither and take their context from EmaDataManager.
     */
    public GameListAdapter(Context context, Activity activity) {
        super();
        this.activity = activity;
        this.context = context;
    }

    //define viewType
    @Override
    public int getItemViewType(int position) {
        Log.print("GameListAdapter", "getItemViewType : " + EmaDataManager.getInstance().getGameListForFragment().get(position).getItemKind());

        // The kind stored on the list item is returned directly as the view type, so
        // onCreateViewHolder must recognise the same numbers.
        return EmaDataManager.getInstance().getGameListForFragment().get(position).getItemKind();
    }

    // Create ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.print("GameListAdapter", "onCreateViewHolder : " + viewType);

        RecyclerView.ViewHolder holder = null;

        // 3: event banner, 0/1: zalvovan / kakaotalk header, otherwise a game row
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nm_game_event, parent, false);

            EventViewHolder eventViewHolder = new EventViewHolder(view);
            holder = eventViewHolder;
        } else if (viewType == 0 || viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nm_listview_game_header, parent, false);

            HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
            holder = headerViewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nm_listview_game, parent, false);

            GameViewHolder gameViewHolder = new GameViewHolder(view);
            holder = gameViewHolder;
        }

        return holder;
    }

    /**
     * Rebuilds the banner only when the flipper's page count differs from the event count, so
     * rebinding a recycled holder with an unchanged list keeps the current page and the running
     * flip instead of restarting them. A null context or an empty or null event list returns with
     * no change.
     */
    private void setEventBanner(final EventViewHolder eventViewHolder) {
        if(this.context == null){
            Log.print(TAG, "Context is null");
            return;
        }


        List<EventGameData> eventGameDataList = EmaDataManager.getInstance().getEventGameList();

        if (null == eventGameDataList || 0 == eventGameDataList.size()) {
            Log.print(TAG, "eventGameDataList null or empty");
            return;
        }

        // Example: three events and a flipper already holding three pages only log, while a
        // flipper holding two pages triggers a full rebuild of pages and dots.
        if (eventGameDataList.size() == eventViewHolder.eventViewFlipper.getChildCount()) {
            Log.print(TAG, "eventViewFlipper child Count : " + eventViewHolder.eventViewFlipper.getChildCount());
        } else {
            // Pages and dots are cleared together so that flipper child i, indicator i and event i
            // stay aligned after the rebuild.
            eventViewHolder.eventViewFlipper.removeAllViews();
            eventViewHolder.eventBannerIndicatorLayout.removeAllViews();

            // Setting animation
            Animation animationPushLeftIn = AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.push_left_in);
            Animation animationPushLeftOut = AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.push_left_out);

            // Setting button
            if (1 == eventGameDataList.size()) {
                eventViewHolder.bannerLeftButton.setVisibility(View.GONE);
                eventViewHolder.bannerRightButton.setVisibility(View.GONE);
                eventViewHolder.eventBannerIndicatorLayout.setVisibility(View.GONE);
            } else {
                // Both the in and out animations get the dot-updating listener, so whichever one
                // starts on a page change refreshes the highlight.
                setAnimationListener(animationPushLeftIn, eventViewHolder.eventViewFlipper, eventGameDataList.size());
                setAnimationListener(animationPushLeftOut, eventViewHolder.eventViewFlipper, eventGameDataList.size());

                // Setting button Left Click View
                eventViewHolder.bannerLeftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flipping is stopped and restarted around the manual step so the
                        // automatic timer begins a full interval from the chosen page rather than
                        // flipping again soon after.
                        eventViewHolder.eventViewFlipper.stopFlipping();
                        eventViewHolder.eventViewFlipper.showPrevious();
                        eventViewHolder.eventViewFlipper.startFlipping();
                    }
                });

                // Setting button Right Click View
                eventViewHolder.bannerRightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        eventViewHolder.eventViewFlipper.stopFlipping();
                        eventViewHolder.eventViewFlipper.showNext();
                        eventViewHolder.eventViewFlipper.startFlipping();
                    }
                });
            }

            Log.print(TAG, "eventGameDataList Size : " + eventGameDataList.size());
            // Both arrays are sized to the event count, and index i in each belongs to event i.
            ImageView[] bannerImageView = new ImageView[eventGameDataList.size()];
            bannerImageIndicatorView = new ImageView[eventGameDataList.size()];

            Log.print("eventGameDataList bannerImageView Size : " + bannerImageView.length);

            // Setting the EventBanner and Indicator
            for (int i = 0; i < eventGameDataList.size(); i++) {
                bannerImageView[i] = new ImageView(this.context);
                bannerImageView[i].setScaleType(ImageView.ScaleType.FIT_XY);

                // Indicator setting
                bannerImageIndicatorView[i] = new ImageView(this.context);
                bannerImageIndicatorView[i].setImageResource(R.drawable.nm_defalut_circle);
                // The view's hash code is used as its id so the next dot can refer to it in a
                // RIGHT_OF rule. The first dot gets no rule and keeps the layout's default
                // position.
                bannerImageIndicatorView[i].setId(bannerImageIndicatorView[i].hashCode());

                if (0 != i) {
                    RelativeLayout.LayoutParams layoutParmas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParmas.addRule(RelativeLayout.RIGHT_OF, bannerImageIndicatorView[i - 1].getId());
                    // Each later dot sits 20 pixels to the right of the one before it. With three
                    // events, dot 1 goes right of dot 0 and dot 2 goes right of dot 1, which forms
                    // one row.
                    layoutParmas.setMargins(20, 0, 0, 0);

                    bannerImageIndicatorView[i].setLayoutParams(layoutParmas);
                }

                eventViewHolder.eventBannerIndicatorLayout.addView(bannerImageIndicatorView[i]);

                //Setting the BannerImage
                EventGameData eventGameDataObject = eventGameDataList.get(i);
                // The image is loaded by URL into its page before the page is added, so page order
                // follows list order.
                Glide.loadImage(this.activity, eventGameDataObject.getBannerUrl(), bannerImageView[i]);

                eventViewHolder.eventViewFlipper.addView(bannerImageView[i]);
            }

            eventViewHolder.eventViewFlipper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The displayed page index doubles as the list index because pages were added
                    // in list order. The lookup uses eventGameDataList as captured when the banner
                    // was built, not the current list.
                    int viewFlipperIndex = eventViewHolder.eventViewFlipper.getDisplayedChild();

                    EventGameData eventGameDataObject = eventGameDataList.get(viewFlipperIndex);

                    String gameCode = eventGameDataObject.getGameCd();
                    String eventSeq = String.valueOf(eventGameDataObject.getCmsSeq());

                    Intent intent = new Intent(context, EventWebViewActivity.class);
                    // The new-task flag is needed to start an activity from a Context that is not
                    // an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type", "event_game");
                    intent.putExtra("gameCode", gameCode);
                    intent.putExtra("eventSeq", eventSeq);
                    context.startActivity(intent);
                }
            });

            // Auto-flip every 4000 ms with push-left animations is set up only for two or more
            // events. startAnimation plays the incoming animation once on the flipper itself,
            // which fires the listener and highlights the first dot.
            if (1 < eventGameDataList.size()) {
                eventViewHolder.eventViewFlipper.setAutoStart(true);
                eventViewHolder.eventViewFlipper.setFlipInterval(4000);
                eventViewHolder.eventViewFlipper.startAnimation(animationPushLeftIn);
                eventViewHolder.eventViewFlipper.setInAnimation(animationPushLeftIn);
                eventViewHolder.eventViewFlipper.setOutAnimation(animationPushLeftOut);

            }
        }
    }

    /**
     * Attaches a listener that runs at the start of each flip animation. It marks the dot at the
     * flipper's displayed index as selected and resets all the others. eventBannerSize must not
     * exceed the length of the current bannerImageIndicatorView. Example: with four events and
     * displayed child 2, dot 2 gets the selected drawable and dots 0, 1 and 3 get the default one.
     */
    private void setAnimationListener(Animation animation, final ViewFlipper eventViewFlipper, final int eventBannerSize) {
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                int getDisplayedChild = eventViewFlipper.getDisplayedChild();

                Log.print(TAG, "getDisplayedChild : " + getDisplayedChild);
                for (int i = 0; i < eventBannerSize; i++) {
                    if (i == getDisplayedChild) {
                        bannerImageIndicatorView[i].setImageResource(R.drawable.nm_selected_circle);
                    } else {
                        bannerImageIndicatorView[i].setImageResource(R.drawable.nm_defalut_circle);
                    }
                }

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        animation.setAnimationListener(animationListener);
    }

    private void bindEventView(EventViewHolder eventViewHolder) {
        Log.print(TAG, "bindEventView");
        setEventBanner(eventViewHolder);
    }

    /**
     * Looks the game up by adapter position in the same list that supplies the item kinds. An
     * empty list or an out-of-range position returns early, leaving the recycled row with whatever
     * it was last bound to.
     */
    private void bindGameView(GameViewHolder viewHolder, int position) {
        List<Game> gameList = EmaDataManager.getInstance().getGameListForFragment();

        if (gameList == null || gameList.size() == 0) {
            Log.e(TAG, "zalvovanGameDatas is null");
            return;
        }

        Game game;
        try {
            game = gameList.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }

        setZalvovanGameData(viewHolder, game);
    }

    /**
     * Picks the header text from the item kind: 0 gives the ZALVOVAN_GAME string and 1 the
     * KAKAOTAKL_GAME string. Any other kind leaves the previous text in place.
     */
    private void bindHeaderView(HeaderViewHolder viewHolder, int position) {
        List<Game> gameList = EmaDataManager.getInstance().getGameListForFragment();

        if (gameList.get(position).getItemKind() == 0) {
            viewHolder.headerTitle.setText(context.getString(R.string.ZALVOVAN_GAME));
        } else if (gameList.get(position).getItemKind() == 1) {
            viewHolder.headerTitle.setText(context.getString(R.string.KAKAOTAKL_GAME));
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatch follows the holder class chosen in onCreateViewHolder. The event path ignores
        // position because the banner reads the separate event list.
        if (viewHolder instanceof GameViewHolder) {
            bindGameView((GameViewHolder) viewHolder, position);
        } else if (viewHolder instanceof EventViewHolder) {
            bindEventView((EventViewHolder) viewHolder);
        } else if (viewHolder instanceof HeaderViewHolder) {
            bindHeaderView((HeaderViewHolder) viewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the live singleton list and must match its size at the last
        // notification, or the layout manager may request positions that no longer exist.
        return EmaDataManager.getInstance().getGameListForFragment().size();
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

    /**
     * Holds the banner's flipper, navigation arrows and dot container. The flipper's children
     * persist across binds, and setEventBanner compares their count against the event list.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ViewFlipper eventViewFlipper;
        public ImageView bannerLeftButton;
        public ImageView bannerRightButton;
        public RelativeLayout eventBannerIndicatorLayout;

        public EventViewHolder(View view) {
            super(view);
            this.view = view;
            eventViewFlipper = view.findViewById(R.id.nm_game_event_viewflipper);
            bannerLeftButton = view.findViewById(R.id.nm_game_event_banner_left);
            bannerRightButton = view.findViewById(R.id.nm_game_event_banner_right);
            eventBannerIndicatorLayout = view.findViewById(R.id.nm_game_event_banner_indicator_layout);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView headerTitle;

        public HeaderViewHolder(View view) {
            super(view);
            this.view = view;
            this.headerTitle = view.findViewById(R.id.nm_game_listview_header);
        }
    }

    /**
     * Fills a game row using the context held by EmaDataManager rather than the adapter's fields.
     * A null context, holder or game returns before any view is touched.
     */
    private void setZalvovanGameData(GameViewHolder viewHolder, final Game game) {
        Context context = EmaDataManager.getInstance().getContext();

        if (context == null) {
            Log.print(TAG, "Context is null");
            return;
        }

        if (viewHolder == null) {
            Log.print(TAG, "viewHolder is null");
            return;
        }

        if (game == null) {
            Log.print(TAG, "game is null");
            return;
        }

        Glide.loadImage(context, game.getThumbnailUrl(), viewHolder.thumbnailImage);
        viewHolder.gameName.setText(game.getGameName());

        // When the play-game map has an entry for this game code, the description becomes a line
        // naming the most recent player instead of the game's own description.
        if (EmaDataManager.getInstance().getPlayGameHashMap().containsKey(game.getGameCode())) {
            PlayGame playGame = EmaDataManager.getInstance().getPlayGameHashMap().get(game.getGameCode());
            int pastGameplayerCount = playGame.getPastGameplayerCount();
            String recentGamePlayerCn = playGame.getRecentGamePlayerCn();
            DBHelper dbHelper = DBHelper.getInstance(context);
            // The recent player's identifier is resolved to a stored buddy. The phone-book name is
            // preferred, and the nickname is used only when that name is empty.
            Buddy buddyObj = dbHelper.getBuddy(recentGamePlayerCn);
            String name;

            if(TextUtils.isEmpty(buddyObj.getPhoneName())) {
                name = buddyObj.getNickName();
            }else {
                name = buddyObj.getPhoneName();
            }

            // Zero past players selects the PLAY_GAMES format, filled with the name only.
            // Otherwise PLAY_GAMES_OTHERS also receives the count; for example, a count of 3 is
            // passed as its second argument. Both strings are parsed as HTML so their markup is
            // rendered.
            if (pastGameplayerCount == 0) {
                String str = context.getResources().getString(R.string.PLAY_GAMES, name);
                viewHolder.description.setText(Html.fromHtml(str));

            } else {
                String str = context.getResources().getString(R.string.PLAY_GAMES_OTHERS, name, pastGameplayerCount);

                viewHolder.description.setText(Html.fromHtml(str));
            }

        } else {
            viewHolder.description.setText(game.getDescription());
        }


        String iconKindCode = game.getIconKindCode();

        // "R": hot, "E": event, "N": new
        if(TextUtils.isEmpty(iconKindCode)){
            if (View.GONE != viewHolder.icon.getVisibility()) {
                viewHolder.icon.setVisibility(View.GONE);
            }
        } else if (iconKindCode.equals("R")) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setBackgroundResource(R.drawable.nm_game_hot);
        } else if (iconKindCode.equals("E")) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setBackgroundResource(R.drawable.nm_game_event);
        } else if (iconKindCode.equals("N")) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setBackgroundResource(R.drawable.nm_game_new);
        } else {
            if (View.GONE != viewHolder.icon.getVisibility()) {
                viewHolder.icon.setVisibility(View.GONE);
            }
        }

        // The run button appears only for installed games. Uninstalled rows use INVISIBLE so the
        // button keeps its space and the row layout does not shift.
        if (game.isInstalled()) {
            viewHolder.run.setVisibility(View.VISIBLE);
            viewHolder.run.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLaunchIntentForPackage returns null when the package is absent or has no
                    // launcher activity, and that case is only logged.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(game.getGooglePackage());

                    if(intent == null){
                        Log.e(TAG, "intent is null");
                    }else {
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            viewHolder.run.setVisibility(View.INVISIBLE);
        }

        // Tapping the row opens the game screen built by IntentManager from the game's code, the
        // game's name and the session constant for the phone game view.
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
}
