package com.zalvovan.ema.util.ui.treeview;

import android.database.DataSetObserver;

import java.util.List;

/**
 * Holds the structure of a tree and which of its nodes are visible. Every change is reported to
 * the registered observers, which is how a list showing the tree learns to redraw.
 */
public interface TreeStateManager<T> {

    /**
     * @throws NodeNotInTreeException when the id is not in the tree.
     */
    TreeNodeInfo<T> getNodeInfo(T id);

    /**
     * Appends a node as the last child of parent, or as the last root when parent is null.
     */
    void addChild(T parent, T newChild);

    /**
     * @return the parent of the node, or null for a root.
     */
    T getParent(T id);

    /**
     * Hides every descendant of the node. A null id collapses all roots, which stay visible.
     */
    void collapseChildren(T id);

    /**
     * Shows the direct children of the node; deeper levels keep their state.
     */
    void expandDirectChildren(T id);

    int getVisibleCount();

    /**
     * @return the visible nodes in display order: each node is followed by its visible
     *         descendants.
     */
    List<T> getVisibleList();

    /** Tells the observers to redraw without changing the tree. */
    void refresh();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

}
