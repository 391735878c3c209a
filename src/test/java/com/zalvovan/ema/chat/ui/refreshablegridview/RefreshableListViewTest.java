/*
 * Checks where and in what order a RefreshableListView runs the steps of its OnUpdateTask after a
 * pull. Each step appends its name to steps; the background step also records its thread. The test
 * pumps the main looper until three steps arrive or five seconds pass, then checks the order and
 * that the background step ran off the main thread.
 */
package com.zalvovan.ema.chat.ui.refreshablegridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.zalvovan.ema.Screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notice list: a pull runs the update task's start and UI steps on the main thread, its background step off it. */
@RunWith(RobolectricTestRunner.class)
public class RefreshableListViewTest {

    /**
     * Synchronized because updateBackground appends from another thread while the test thread
     * polls size().
     */
    private final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
    private Thread backgroundThread;

    @Test
    public void pullRunsTheUpdateTaskSteps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with a null attribute set, as code would rather than from a layout.
        RefreshableListView listView = new RefreshableListView(activity, null);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        listView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
            @Override
            public void onUpdateStart() {
                steps.add("start");
            }

            @Override
            public void updateBackground() {
                backgroundThread = Thread.currentThread();
                steps.add("background");
            }

            @Override
            public void updateUI() {
                // A failure here is thrown on the main looper while it is idled, not from the
                // task's background thread.
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                steps.add("ui");
            }
        });
        Screens.pull(listView);

        // The background step runs on its own thread and the UI step is posted to the paused main
        // looper, so the loop sleeps 10 ms and idles the looper each pass; after 5000 ms it stops
        // and leaves the shorter list to the assert.
        long deadline = System.currentTimeMillis() + 5000;
        while (steps.size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(java.util.Arrays.asList("start", "background", "ui"), steps);
        assertNotSame(Looper.getMainLooper().getThread(), backgroundThread);
    }
}
