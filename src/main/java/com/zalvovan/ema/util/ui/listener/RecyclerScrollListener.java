package com.zalvovan.ema.util.ui.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Hides the main bars while the list scrolls down and shows them again when it scrolls up or
 * reaches the top. onHide and onShow are called once per change, after HIDE_THRESHOLD pixels.
 */
public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 20;

    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (!recyclerView.canScrollVertically(-1)) {
            // At the top the bars are always shown.
            if (!controlsVisible) {
                onShow();
                controlsVisible = true;
            }
            scrolledDistance = 0;
            return;
        }

        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
