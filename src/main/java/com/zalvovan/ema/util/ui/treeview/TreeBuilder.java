package com.zalvovan.ema.util.ui.treeview;

/**
 * Fills a TreeStateManager either node by node in display order with levels, or by explicit
 * parent-child relations.
 */
public class TreeBuilder<T> {

    private final TreeStateManager<T> manager;
    private T lastAddedId = null;
    private int lastLevel = -1;

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    /**
     * Adds the node after the previously added one. Its level may be at most one deeper than that
     * node's: level 0 is a new root, the previous level plus one a child of the previous node, and
     * a smaller level a sibling of the previous node's ancestor at that level.
     */
    public void sequentiallyAddNextNode(T id, int level) {
        if (level > lastLevel + 1) {
            throw new TreeConfigurationException("Node " + id + " at level " + level
                    + " cannot follow a node at level " + lastLevel);
        }
        T parent = lastAddedId;
        for (int i = lastLevel; i >= level; i--) {
            parent = manager.getParent(parent);
        }
        manager.addChild(parent, id);
        lastAddedId = id;
        lastLevel = level;
    }

    /** Adds child as the last child of parent. */
    public void addRelation(T parent, T child) {
        manager.addChild(parent, child);
    }

}
