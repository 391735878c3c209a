package com.zalvovan.ema.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.EveryZalvovanApplication;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.main.fragment.BuddyFragment;
import com.zalvovan.ema.main.fragment.GameFragment;
import com.zalvovan.ema.service.NetworkService;
import com.zalvovan.ema.util.ui.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher as a guest sees it: the splash over the tabs, NetworkService started, and tabs that switch pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void aFreshStartAsAGuest() {
        EveryZalvovanApplication.IS_APP_RUNNING = false;
        EmaDataManager.getInstance().setApplicationStatus(EmaDataManager.ApplicationStatus.Guest);
    }

    /** The fragment the pager shows at a position (FragmentPagerAdapter's tag). */
    private static Fragment pageAt(MainActivity activity, int position) {
        return activity.getSupportFragmentManager()
            .findFragmentByTag("android:switcher:" + R.id.nm_main_viewpager + ":" + position);
    }

    @Test
    public void aGuestSeesTheTabsAndSwitchesBetweenThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SplashDialog.class.getSimpleName()));
        assertEquals(NetworkService.class.getName(),
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(EveryZalvovanApplication.IS_APP_RUNNING);

        // Friends, chats, games and my games; the organization tab is for employees only.
        assertTrue(activity.findViewById(R.id.nm_main_tab_buddy).isShown());
        assertTrue(activity.findViewById(R.id.nm_main_tab_message).isShown());
        assertTrue(activity.findViewById(R.id.nm_main_tab_game).isShown());
        assertTrue(activity.findViewById(R.id.nm_main_tab_mygame).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.nm_main_tab_organization).getVisibility());
        CustomViewPager pager = activity.findViewById(R.id.nm_main_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(pageAt(activity, 0) instanceof BuddyFragment);
        assertTrue(pageAt(activity, 0).getUserVisibleHint());

        activity.findViewById(R.id.nm_main_tab_game).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getCurrentItem());
        assertTrue(pageAt(activity, 2) instanceof GameFragment);
        assertTrue(pageAt(activity, 2).getUserVisibleHint());
        assertFalse(pageAt(activity, 0).getUserVisibleHint());
        assertTrue(activity.findViewById(R.id.nm_main_tab_game).isSelected());
        assertFalse(activity.findViewById(R.id.nm_main_tab_buddy).isSelected());
    }
}
