package com.zalvovan.ema.util.ui.treeview;

/**
 * Snapshot of one node's state, taken when the manager is asked for it. Later changes to the tree
 * do not show up in an instance already handed out.
 */
public class TreeNodeInfo<T> {

    private final T id;
    private final int level;
    private final boolean withChildren;
    private final boolean expanded;

    public TreeNodeInfo(T id, int level, boolean withChildren, boolean expanded) {
        this.id = id;
        this.level = level;
        this.withChildren = withChildren;
        this.expanded = expanded;
    }

    public T getId() {
        return id;
    }

    /** Roots are at level 0. */
    public int getLevel() {
        return level;
    }

    public boolean isWithChildren() {
        return withChildren;
    }

    /** True when the node has children and they are shown. */
    public boolean isExpanded() {
        return expanded;
    }

}
