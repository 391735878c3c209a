/*
 * Drives a PullToRefreshGridView, laid out at 480 by 800, with synthetic touch drags and counts
 * how often its refresh listener fires. setUp fills the grid with seven items in three columns and
 * installs a listener that increments refreshes. drag sends a down, two moves and an up through
 * send. The single test checks the count after each drag, so its drags depend on their order: the
 * view stays refreshing from one drag to the next until onRefreshComplete.
 */
package com.zalvovan.ema.chat.ui.external;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shared-image grid: a pull at the top refreshes once and stays refreshing until onRefreshComplete. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshGridViewTest {

    private PullToRefreshGridView gridView;
    /**
     * Incremented only by the listener set in setUp; JUnit makes a new test instance per test, so
     * it starts at zero.
     */
    private int refreshes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        gridView = new PullToRefreshGridView(activity);
        gridView.getRefreshableView().setNumColumns(3);
        gridView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c", "d", "e", "f", "g"}));
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                refreshes++;
            }
        });
        // Exact measure specs and a layout give the grid a real size before any touch arrives, so
        // the drag distances act on laid-out rows.
        gridView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        gridView.layout(0, 0, 480, 800);
    }

    /**
     * All four events share one down time and are 10 ms apart. The first move goes only 30 px past
     * fromY, so drag(10, 60) moves 30 px and then 50 px in total.
     */
    private void drag(float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        send(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        send(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100, fromY + 30, 0));
        send(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        send(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private void send(MotionEvent event) {
        gridView.dispatchTouchEvent(event);
        // MotionEvent.obtain hands out pooled events; recycling each one after dispatch returns
        // it, so it must not be used again.
        event.recycle();
    }

    @Test
    public void pullRefreshesOnceUntilComplete() {
        // A 50 px pull stays below whatever distance starts a refresh, while the 390 px pull below
        // reaches it.
        drag(10, 60);
        assertEquals("a short pull does not refresh", 0, refreshes);

        drag(10, 400);
        assertEquals(1, refreshes);
        drag(10, 400);
        assertEquals("no second refresh while refreshing", 1, refreshes);

        // Ends the refreshing state, which is what lets the third long pull count again.
        gridView.onRefreshComplete();
        drag(10, 400);
        assertEquals(2, refreshes);
    }
}
