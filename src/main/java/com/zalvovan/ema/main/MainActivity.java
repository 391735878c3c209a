package com.zalvovan.ema.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.EveryZalvovanApplication;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.Constants;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Message;
import com.zalvovan.ema.main.fragment.BuddyFragment;
import com.zalvovan.ema.main.fragment.GameFragment;
import com.zalvovan.ema.main.fragment.MessageFragment;
import com.zalvovan.ema.main.fragment.MyGameFragment;
import com.zalvovan.ema.main.fragment.OrganizationFragment;
import com.zalvovan.ema.message.MessageBuddyActivity;
import com.zalvovan.ema.request.Request;
import com.zalvovan.ema.service.NetworkService;
import com.zalvovan.ema.settings.SettingActivity;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.CustomViewPager;

/**
 * The launcher and the tab host. It hands itself, its fragment manager and its action bar to
 * EmaDataManager for the fragments, dialogs and NetworkService. On the first start of the process
 * (and on a restart after sign-out) it shows the splash, loads the cached lists and starts
 * NetworkService, whose id 1 closes the splash.
 */
public class MainActivity extends AppCompatActivity implements NotificationCenter.NotificationCenterDelegate
{
    private static final String TAG = "MainActivity";

    /** Pager positions; the organization tab is last and exists for employees only. */
    private static final int TAB_BUDDY = 0;
    private static final int TAB_MESSAGE = 1;
    private static final int TAB_GAME = 2;
    private static final int TAB_MY_GAME = 3;
    private static final int TAB_ORGANIZATION = 4;

    private Toolbar toolbar;
    private CustomViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private View[] tabViews;
    private TextView messageCountTextView;
    private MenuItem searchMenuItem;
    /** The tab whose search is open, so closing it posts that tab's COMPLETE id. */
    private int searchTab = -1;
    /** A push's "groupSeq" extras, kept until the user is signed in. */
    private Intent pendingChatIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nm_main);

        toolbar = (Toolbar) findViewById(R.id.nm_main_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        // Set before any fragment is made: OrganizationFragment reads the action bar's height and
        // NetworkService signs in with this activity.
        EmaDataManager.getInstance().setMainActivity(this);
        EmaDataManager.getInstance().setFragmentManager(getSupportFragmentManager());
        EmaDataManager.getInstance().setActionBar(getSupportActionBar());

        tabViews = new View[] {
            findViewById(R.id.nm_main_tab_buddy),
            findViewById(R.id.nm_main_tab_message),
            findViewById(R.id.nm_main_tab_game),
            findViewById(R.id.nm_main_tab_mygame),
            findViewById(R.id.nm_main_tab_organization)
        };
        for (int i = 0; i < tabViews.length; i++)
        {
            final int position = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        messageCountTextView = (TextView) findViewById(R.id.nm_main_tab_message_count);

        // A second MainActivity of a running app (LinkActivity's back, the push popup) finds the
        // status already set.
        if (EmaDataManager.ApplicationStatus.Employee == EmaDataManager.getInstance().getApplicationStatus())
        {
            tabViews[TAB_ORGANIZATION].setVisibility(View.VISIBLE);
        }

        viewPager = (CustomViewPager) findViewById(R.id.nm_main_viewpager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Every tab keeps its view, so each fragment keeps observing while another tab shows.
        viewPager.setOffscreenPageLimit(TAB_ORGANIZATION);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position)
            {
                selectTab(position);
            }
        });
        selectTab(viewPager.getCurrentItem());

        // Registered before the cached lists load, so their unread count reaches the tab.
        registerNotificationCenter();

        // SettingActivity and WithDrawalActivity clear the flag before they relaunch with
        // "restart"; any other start of a running app skips the splash, since no id 1 would close
        // it.
        if (false == EveryZalvovanApplication.IS_APP_RUNNING)
        {
            EveryZalvovanApplication.IS_APP_RUNNING = true;
            startApp(getIntent().getBooleanExtra(Constants.RESTART_INTENT, false));
        }

        // A recreated activity has handled its intent already.
        if (savedInstanceState == null)
        {
            handleChatIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        handleChatIntent(intent);
    }

    @Override
    protected void onDestroy()
    {
        unregisterNotificationCenter();
        super.onDestroy();
    }

    private void startApp(boolean isRestart)
    {
        Log.print(TAG, "startApp restart : " + isRestart);
        SplashDialog splashDialog = new SplashDialog();
        splashDialog.show(getSupportFragmentManager(), SplashDialog.class.getSimpleName());

        // The lists stored by the last run show until NetworkService brings the server's.
        Request.getGamesFromLocalDB(getApplicationContext());
        Request.getGroupsFromLocalDB(getApplicationContext());
        Request.getAllBuddyFromLocalDB(getApplicationContext());

        // After a sign-out the service still runs; it is made anew so that it signs in again and
        // posts the id 1 that closes the splash.
        Intent serviceIntent = new Intent(getApplicationContext(), NetworkService.class);
        if (true == isRestart)
        {
            stopService(serviceIntent);
        }
        startService(serviceIntent);
    }

    /**
     * EmaPushReceiver (push tap while signed out) and PushService (popup "View") name a chat room
     * with "groupSeq", and EmaPushReceiver also with "name" and "fixedGroup". PushService sends -1
     * when it has no room.
     */
    private void handleChatIntent(Intent intent)
    {
        if (intent.getLongExtra(IntentManager.CHAT_GROUP_SEQ, -1) <= 0)
        {
            return;
        }

        pendingChatIntent = intent;
        if (EmaDataManager.ApplicationStatus.Guest != EmaDataManager.getInstance().getApplicationStatus())
        {
            openPendingChat();
        }
    }

    private void openPendingChat()
    {
        if (pendingChatIntent == null)
        {
            return;
        }

        long groupSeq = pendingChatIntent.getLongExtra(IntentManager.CHAT_GROUP_SEQ, -1);
        String name = pendingChatIntent.getStringExtra(IntentManager.CHAT_ROOM_NAME);
        String fixedGroup = pendingChatIntent.getStringExtra(IntentManager.CHAT_ROOM_FIXED_FLAG);
        pendingChatIntent = null;

        // Without "fixedGroup" the room's name and flag come from the stored room, as
        // EmaPushReceiver takes them. ChatActivity calls equals on the flag, so it is never null.
        if (fixedGroup == null)
        {
            Message message = DBHelper.getInstance(getApplicationContext()).getMessage(groupSeq);
            name = message.getGroupName();
            fixedGroup = Constants.IS_TRUE.equals(message.getFixedGroupFlag()) ? Constants.IS_TRUE : Constants.IS_FALSE;
        }

        startActivity(IntentManager.makeChatIntentFromBuddy(this, groupSeq, name, fixedGroup));
    }

    private void registerNotificationCenter()
    {
        NotificationCenter.getInstance().addObserver(this, 1);
        NotificationCenter.getInstance().addObserver(this, 51);
        NotificationCenter.getInstance().addObserver(this, 70);
        NotificationCenter.getInstance().addObserver(this, 80);
        NotificationCenter.getInstance().addObserver(this, 81);
        NotificationCenter.getInstance().addObserver(this, 82);
        NotificationCenter.getInstance().addObserver(this, 90);
    }

    private void unregisterNotificationCenter()
    {
        NotificationCenter.getInstance().removeObserver(this, 1);
        NotificationCenter.getInstance().removeObserver(this, 51);
        NotificationCenter.getInstance().removeObserver(this, 70);
        NotificationCenter.getInstance().removeObserver(this, 80);
        NotificationCenter.getInstance().removeObserver(this, 81);
        NotificationCenter.getInstance().removeObserver(this, 82);
        NotificationCenter.getInstance().removeObserver(this, 90);
    }

    /**
     * Ids arrive on any thread, inside the NotificationCenter's lock, so the work is posted to the
     * UI thread and runs after the broadcast (fragments made meanwhile then register at once).
     */
    @Override
    public void didReceivedNotification(final int id, final Object... args)
    {
        Log.print(TAG, TAG + " didReceivedNotification : " + id);
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run()
            {
                if (1 == id)
                {
                    // An employee stays an employee when a later sign-in posts 1 again.
                    if (Constants.IS_TRUE.equals(args[0])
                        && EmaDataManager.ApplicationStatus.Guest == EmaDataManager.getInstance().getApplicationStatus())
                    {
                        EmaDataManager.getInstance().setApplicationStatus(EmaDataManager.ApplicationStatus.SignIn);
                        supportInvalidateOptionsMenu();
                        openPendingChat();
                    }
                }
                else if (51 == id)
                {
                    updateMessageCount(args[0].toString());
                }
                else if (70 == id)
                {
                    if (Constants.IS_TRUE.equals(args[0]))
                    {
                        EmaDataManager.getInstance().setApplicationStatus(EmaDataManager.ApplicationStatus.Employee);
                        showOrganizationTab();
                    }
                }
                else if (80 == id)
                {
                    getSupportActionBar().show();
                }
                else if (81 == id)
                {
                    getSupportActionBar().hide();
                }
                else if (82 == id)
                {
                    viewPager.setCurrentItem(TAB_GAME);
                }
                else if (90 == id)
                {
                    // The web socket came back while this screen was on top: rooms may have
                    // changed meanwhile.
                    Request.getGroups(getApplicationContext());
                }
            }
        });
    }

    private void updateMessageCount(String count)
    {
        if (TextUtils.isEmpty(count) || "0".equals(count))
        {
            messageCountTextView.setVisibility(View.GONE);
        }
        else
        {
            messageCountTextView.setText(count);
            messageCountTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Id 70 comes on every sign-in of an employee; the tab is added once.
     */
    private void showOrganizationTab()
    {
        if (tabViews[TAB_ORGANIZATION].getVisibility() != View.VISIBLE)
        {
            tabViews[TAB_ORGANIZATION].setVisibility(View.VISIBLE);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void selectTab(int position)
    {
        for (int i = 0; i < tabViews.length; i++)
        {
            tabViews[i].setSelected(i == position);
            tabViews[i].setAlpha(i == position ? 1.0f : 0.6f);
        }

        // A search belongs to the tab it was opened on.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded())
        {
            searchMenuItem.collapseActionView();
        }
        supportInvalidateOptionsMenu();
    }

    /** The id a tab's fragment searches on, 0 for the tabs without search. */
    private int getSearchId(int position)
    {
        switch (position)
        {
            case TAB_BUDDY:
                return NotificationCenter.BUDDY_SEARCH;
            case TAB_GAME:
                return NotificationCenter.GAME_SEARCH;
            case TAB_ORGANIZATION:
                return NotificationCenter.ORGANIZATION_SEARCH;
            default:
                return 0;
        }
    }

    private int getSearchCompleteId(int position)
    {
        switch (position)
        {
            case TAB_BUDDY:
                return NotificationCenter.BUDDY_SEARCH_COMPLETE;
            case TAB_GAME:
                return NotificationCenter.GAME_SEARCH_COMPLETE;
            case TAB_ORGANIZATION:
                return NotificationCenter.ORGANIZATION_SEARCH_COMPELETE;
            default:
                return 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.nm_main, menu);

        searchMenuItem = menu.findItem(R.id.nm_main_menu_search);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                NotificationCenter.getInstance().postNotificationName(getSearchId(searchTab), query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                return false;
            }
        });
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                searchTab = viewPager.getCurrentItem();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                NotificationCenter.getInstance().postNotificationName(getSearchCompleteId(searchTab));
                searchTab = -1;
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        menu.findItem(R.id.nm_main_menu_search).setVisible(0 != getSearchId(viewPager.getCurrentItem()));
        menu.findItem(R.id.nm_main_menu_login).setVisible(
            EmaDataManager.ApplicationStatus.Guest == EmaDataManager.getInstance().getApplicationStatus());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean result = true;
        switch (menuItem.getItemId())
        {
            case R.id.nm_main_menu_setting:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;

            case R.id.nm_main_menu_new_chat:
                startActivity(new Intent(MainActivity.this, MessageBuddyActivity.class));
                break;

            // LoginActivity posts id 1 itself; its result carries nothing.
            case R.id.nm_main_menu_login:
                startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), LoginActivity.REQUEST_CODE);
                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }

    /**
     * Fragments are made once per position; the fragment manager keeps them across recreation.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter
    {
        MainPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case TAB_BUDDY:
                    return new BuddyFragment();
                case TAB_MESSAGE:
                    return new MessageFragment();
                case TAB_GAME:
                    return new GameFragment();
                case TAB_MY_GAME:
                    return new MyGameFragment();
                default:
                    return new OrganizationFragment();
            }
        }

        @Override
        public int getCount()
        {
            return tabViews[TAB_ORGANIZATION].getVisibility() == View.VISIBLE ? TAB_ORGANIZATION + 1 : TAB_ORGANIZATION;
        }
    }
}
