package com.zalvovan.ema.util.ui.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tree state kept in memory. Ids are looked up with their own equals/hashCode, so ids without
 * them (such as OrganizationNode) are matched by identity.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

    private static class Node<T> {
        final T id;
        final Node<T> parent;
        final int level;
        final List<Node<T>> children = new ArrayList<Node<T>>();
        boolean visible;

        Node(T id, Node<T> parent, int level, boolean visible) {
            this.id = id;
            this.parent = parent;
            this.level = level;
            this.visible = visible;
        }

        /** Children are shown or hidden together, so the first one tells the state. */
        boolean isExpanded() {
            return !children.isEmpty() && children.get(0).visible;
        }
    }

    /** Invisible holder of the roots; its children are always shown. */
    private final Node<T> top = new Node<T>(null, null, -1, true);
    private final Map<T, Node<T>> allNodes = new HashMap<T, Node<T>>();
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();
    /** Rebuilt on the first read after a change. */
    private List<T> visibleListCache = null;

    public InMemoryTreeStateManager() {
    }

    private Node<T> getNodeFromTreeOrThrow(T id) {
        if (id == null) {
            return top;
        }
        Node<T> node = allNodes.get(id);
        if (node == null) {
            throw new NodeNotInTreeException(id.toString());
        }
        return node;
    }

    @Override
    public TreeNodeInfo<T> getNodeInfo(T id) {
        Node<T> node = getNodeFromTreeOrThrow(id);
        return new TreeNodeInfo<T>(id, node.level, !node.children.isEmpty(), node.isExpanded());
    }

    /**
     * The new child is shown when its parent is shown and open; a parent without children counts
     * as open, so a department filled on its first tap shows its new rows at once.
     */
    @Override
    public void addChild(T parent, T newChild) {
        Node<T> parentNode = getNodeFromTreeOrThrow(parent);
        boolean visible = parentNode.visible && (parentNode.children.isEmpty() || parentNode.isExpanded());
        Node<T> node = new Node<T>(newChild, parentNode, parentNode.level + 1, visible);
        parentNode.children.add(node);
        allNodes.put(newChild, node);
        changed();
    }

    @Override
    public T getParent(T id) {
        return getNodeFromTreeOrThrow(id).parent.id;
    }

    @Override
    public void collapseChildren(T id) {
        Node<T> node = getNodeFromTreeOrThrow(id);
        if (node == top) {
            for (Node<T> root : top.children) {
                hideDescendants(root);
            }
        } else {
            hideDescendants(node);
        }
        changed();
    }

    private void hideDescendants(Node<T> node) {
        for (Node<T> child : node.children) {
            child.visible = false;
            hideDescendants(child);
        }
    }

    @Override
    public void expandDirectChildren(T id) {
        Node<T> node = getNodeFromTreeOrThrow(id);
        for (Node<T> child : node.children) {
            child.visible = true;
        }
        changed();
    }

    @Override
    public int getVisibleCount() {
        return getVisibleList().size();
    }

    @Override
    public List<T> getVisibleList() {
        if (visibleListCache == null) {
            List<T> visibleList = new ArrayList<T>();
            addVisible(top, visibleList);
            visibleListCache = Collections.unmodifiableList(visibleList);
        }
        return visibleListCache;
    }

    /** A hidden node's descendants are hidden as well, so the walk stops there. */
    private void addVisible(Node<T> node, List<T> visibleList) {
        for (Node<T> child : node.children) {
            if (child.visible) {
                visibleList.add(child.id);
                addVisible(child, visibleList);
            }
        }
    }

    @Override
    public void refresh() {
        changed();
    }

    private void changed() {
        visibleListCache = null;
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            observer.onChanged();
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

}
