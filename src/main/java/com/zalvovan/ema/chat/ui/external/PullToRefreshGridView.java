package com.zalvovan.ema.chat.ui.external;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh around a GridView. The grid gets this view's XML attributes (numColumns and the
 * like); adapter positions in clicks are the grid's own.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        // The XML id belongs to this layout, not to the inner grid.
        gridView.setId(View.NO_ID);
        return gridView;
    }

    @Override
    protected boolean isReadyForPull() {
        GridView gridView = getRefreshableView();
        if (gridView.getCount() == 0 || gridView.getChildCount() == 0) {
            return true;
        }
        return gridView.getFirstVisiblePosition() == 0
                && gridView.getChildAt(0).getTop() >= gridView.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

}
