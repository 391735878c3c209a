package com.zalvovan.ema.util.ui.treeview;

/**
 * Thrown when trying to access node that does not exists.
 *
 */
public class NodeNotInTreeException extends RuntimeException {


    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param id
     *            the id of the node that is not in the tree.
     */
    public NodeNotInTreeException(String id) {
        // The message includes the id's text so the missing node can be identified in logs.
        super("The tree does not contain the node specified: " + id);
    }

}
