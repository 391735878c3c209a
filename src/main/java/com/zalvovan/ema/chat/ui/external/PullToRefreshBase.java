package com.zalvovan.ema.chat.ui.external;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalvovan.ema.util.system.Utils;

/**
 * Vertical layout with a header above a scrollable view. Pulling down while the view is at its
 * top opens the header; releasing it fully open calls the refresh listener once, and the header
 * stays open with a spinner until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Height of the open header, in dp; a pull must reach it to refresh. */
    private static final int HEADER_HEIGHT_DP = 60;
    /** The header opens by half the finger's travel. */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final FrameLayout header;
    private final ProgressBar progressBar;
    private final int headerHeight;
    private final int touchSlop;

    private OnRefreshListener<T> onRefreshListener;
    private boolean isRefreshing = false;
    private boolean isBeingDragged = false;
    private float initialY;
    private float initialX;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = Utils.getDpToPixel(context, HEADER_HEIGHT_DP);

        header = new FrameLayout(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.INVISIBLE);
        header.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * Builds the scrollable view; it receives the XML attributes of this layout.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * @return true when the scrollable view shows its first row at the very top.
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * Closes the header after a refresh; a new pull can start a new refresh.
     */
    public final void onRefreshComplete() {
        isRefreshing = false;
        progressBar.setVisibility(View.INVISIBLE);
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    private boolean canStartPull() {
        return onRefreshListener != null && !isRefreshing && isReadyForPull();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isBeingDragged = false;
                initialX = event.getX();
                initialY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                // A downward move, steeper than it is wide, takes the gesture from the child.
                if (!isBeingDragged && dy > touchSlop && dy > Math.abs(event.getX() - initialX) && canStartPull()) {
                    isBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
            default:
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. on an empty grid.
                if (canStartPull()) {
                    initialX = event.getX();
                    initialY = event.getY();
                    isBeingDragged = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    setHeaderHeight(Math.round(Math.max(0, event.getY() - initialY) / FRICTION));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && (event.getY() - initialY) / FRICTION >= headerHeight) {
                        isRefreshing = true;
                        setHeaderHeight(headerHeight);
                        progressBar.setVisibility(View.VISIBLE);
                        onRefreshListener.onRefresh(this);
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

}
