package com.zalvovan.ema.util.ui.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvovan.ema.util.system.Utils;

/**
 * ListView for an AbstractTreeViewAdapter. It hands its indent, indicator gravity and collapsible
 * settings to the adapter, and turns a row tap into the adapter's handleItemClick.
 */
public class TreeViewList extends ListView {

    /** Indent per tree level, in dp. */
    private static final int DEFAULT_INDENT_DP = 10;

    private AbstractTreeViewAdapter<?> treeAdapter;
    private boolean collapsible = true;
    private final int indentWidth;

    public TreeViewList(Context context) {
        this(context, null);
    }

    public TreeViewList(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public TreeViewList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        indentWidth = Utils.getDpToPixel(context, DEFAULT_INDENT_DP);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter tags each row with its node id.
                treeAdapter.handleItemClick(view, view.getTag());
            }
        });
    }

    /**
     * @throws TreeConfigurationException when the adapter is not an AbstractTreeViewAdapter.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!(adapter instanceof AbstractTreeViewAdapter)) {
            throw new TreeConfigurationException("The adapter is not of TreeViewAdapter type");
        }
        treeAdapter = (AbstractTreeViewAdapter<?>) adapter;
        treeAdapter.setIndentWidth(indentWidth);
        treeAdapter.setIndicatorGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        treeAdapter.setCollapsible(collapsible);
        super.setAdapter(adapter);
    }

    /**
     * Adds one indent step to every row; applies to the current adapter at once.
     */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        if (treeAdapter != null) {
            treeAdapter.setCollapsible(collapsible);
            treeAdapter.refresh();
        }
    }

}
