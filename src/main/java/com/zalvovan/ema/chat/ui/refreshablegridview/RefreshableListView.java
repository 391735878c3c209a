package com.zalvovan.ema.chat.ui.refreshablegridview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalvovan.ema.util.system.Utils;

/**
 * ListView with pull-down-to-refresh. Pulling down while the first row is at the top opens a
 * header; releasing it fully open runs the update task: onUpdateStart on the UI thread,
 * updateBackground on a worker thread, then updateUI on the UI thread, after which the header
 * closes. The pull is read in onTouchEvent, so callers may replace the scroll and touch listeners.
 * The header is the list's first row: adapter position p is list position p + 1.
 */
public class RefreshableListView extends ListView {

    public interface OnUpdateTask {
        void onUpdateStart();

        void updateBackground();

        void updateUI();
    }

    /** Height of the open header, in dp; a pull must reach it to refresh. */
    private static final int HEADER_HEIGHT_DP = 60;
    /** The header opens by half the finger's travel. */
    private static final float FRICTION = 2.0f;

    private final FrameLayout header;
    private final ProgressBar progressBar;
    private final int headerHeight;

    private OnUpdateTask onUpdateTask;
    private boolean isUpdating = false;
    private boolean isPulling = false;
    private float startY;

    public RefreshableListView(Context context) {
        this(context, null);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = Utils.getDpToPixel(context, HEADER_HEIGHT_DP);

        FrameLayout headerContainer = new FrameLayout(context);
        header = new FrameLayout(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.INVISIBLE);
        header.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        headerContainer.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addHeaderView(headerContainer, null, false);
    }

    /**
     * A null task turns pull-to-refresh off; a refresh already running then skips updateUI.
     */
    public void setOnUpdateTask(OnUpdateTask task) {
        onUpdateTask = task;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isPulling = false;
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float pull = (event.getY() - startY) / FRICTION;
                if (!isPulling && pull > 0 && onUpdateTask != null && !isUpdating && isAtTop()) {
                    isPulling = true;
                }
                if (isPulling) {
                    setHeaderHeight(Math.round(Math.max(0, pull)));
                    // While the header is open the list itself does not scroll.
                    if (pull > 0) {
                        return true;
                    }
                    isPulling = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPulling) {
                    isPulling = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && (event.getY() - startY) / FRICTION >= headerHeight) {
                        startUpdate();
                    } else {
                        setHeaderHeight(0);
                    }
                    // The list did not see the pull's moves, so it would take the release for a
                    // tap on the row under the finger.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void startUpdate() {
        final OnUpdateTask task = onUpdateTask;
        isUpdating = true;
        setHeaderHeight(headerHeight);
        progressBar.setVisibility(View.VISIBLE);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                task.onUpdateStart();
            }

            @Override
            protected Void doInBackground(Void... params) {
                task.updateBackground();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (onUpdateTask != null) {
                    onUpdateTask.updateUI();
                }
                isUpdating = false;
                progressBar.setVisibility(View.INVISIBLE);
                setHeaderHeight(0);
            }
        }.execute();
    }

}
