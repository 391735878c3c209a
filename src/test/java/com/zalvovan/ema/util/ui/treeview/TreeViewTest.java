/*
 * Builds a small organization tree with TreeBuilder over an InMemoryTreeStateManager, then reads
 * it back through an AbstractTreeViewAdapter. The adapter's count and tree ids give the visible
 * rows in display order. A DataSetObserver counts notifications, so each tap can be shown to
 * redraw the list exactly once. The second test checks that sequential insertion rejects a jump of
 * more than one level.
 */
package com.zalvovan.ema.util.ui.treeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The organization tree: a department loaded on its first tap shows its rows at once, a tap
 * collapses and re-expands it (direct children only), and the list redraws on every change.
 */
@RunWith(RobolectricTestRunner.class)
public class TreeViewTest {

    private InMemoryTreeStateManager<String> manager;
    private TreeBuilder<String> builder;
    private AbstractTreeViewAdapter<String> adapter;
    /**
     * Incremented by the observer on each onChanged.
     */
    private int changes;

    @Before
    public void setUp() {
        manager = new InMemoryTreeStateManager<String>();
        builder = new TreeBuilder<String>(manager);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view factories return null because the tests read only tree ids and node info, never
        // views.
        adapter = new AbstractTreeViewAdapter<String>(activity, manager, 10) {
            @Override
            public View getNewChildView(TreeNodeInfo<String> treeNodeInfo) {
                return null;
            }

            @Override
            public View updateView(View convertView, TreeNodeInfo<String> treeNodeInfo) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes++;
            }
        });
    }

    /**
     * Lists the tree id of each position the adapter reports, which gives the visible rows in
     * display order.
     */
    private List<String> visibleRows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getTreeId(i));
        }
        return rows;
    }

    @Test
    public void departmentExpandsAndCollapsesInVisibleOrder() {
        // Level 0 makes both companies roots in insertion order.
        builder.sequentiallyAddNextNode("company", 0);
        builder.sequentiallyAddNextNode("other company", 0);
        // first tap on a department without children: its rows are added and shown at once
        builder.addRelation("company", "employee");
        builder.addRelation("company", "team");
        builder.addRelation("team", "team member");
        // Rows are depth-first: a subtree's rows come before the next sibling.
        assertEquals(Arrays.asList("company", "employee", "team", "team member", "other company"), visibleRows());
        assertTrue(adapter.getTreeNodeInfo(0).isExpanded());
        // Position 3 is "team member", two levels below its root.
        assertEquals(2, adapter.getTreeNodeInfo(3).getLevel());

        // Reset so only the notifications from the taps below are counted.
        changes = 0;
        // Tapping an expanded node collapses it and hides all of its descendants.
        adapter.handleItemClick(null, "company");
        assertEquals(Arrays.asList("company", "other company"), visibleRows());
        assertFalse(adapter.getTreeNodeInfo(0).isExpanded());
        assertEquals(1, changes);

        adapter.handleItemClick(null, "company");
        // Re-expanding shows direct children only; "team" stays collapsed, so "team member" stays
        // hidden.
        assertEquals(Arrays.asList("company", "employee", "team", "other company"), visibleRows());
        assertEquals(2, changes);

        // A null parent collapses everything under the invisible root.
        manager.collapseChildren(null);
        assertEquals(Arrays.asList("company", "other company"), visibleRows());
    }

    @Test(expected = TreeConfigurationException.class)
    public void sequentialNodeCannotSkipALevel() {
        builder.sequentiallyAddNextNode("company", 0);
        // Level 2 directly after level 0 skips a level and throws.
        builder.sequentiallyAddNextNode("team member", 2);
    }
}
