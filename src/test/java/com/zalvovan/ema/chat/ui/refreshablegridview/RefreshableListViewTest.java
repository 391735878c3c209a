package com.zalvovan.ema.chat.ui.refreshablegridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The notice list: a pull runs the update task's start and UI steps on the main thread, its background step off it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class RefreshableListViewTest {

    private final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
    private Thread backgroundThread;

    @Test
    public void pullRunsTheUpdateTaskSteps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                steps.add("ui");
            }
        });
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);

        long time = SystemClock.uptimeMillis();
        float[] ys = {10, 40, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 10, actions[i], 100, ys[i], 0);
            listView.dispatchTouchEvent(event);
            event.recycle();
        }

        long deadline = System.currentTimeMillis() + 5000;
        while (steps.size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(java.util.Arrays.asList("start", "background", "ui"), steps);
        assertNotSame(Looper.getMainLooper().getThread(), backgroundThread);
    }
}
