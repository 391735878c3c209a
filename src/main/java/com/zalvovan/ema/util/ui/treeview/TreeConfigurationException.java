package com.zalvovan.ema.util.ui.treeview;

/**
 * Runtime exception thrown if the tree has a problem in one of its children.
 *
 */
public class TreeConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Construct the exception with an error message.
	 * @param message The error message that will be shown.
	 */
	public TreeConfigurationException( String message) {
		// The message is passed on unchanged, so the caller supplies the full description.
		super( message );
	}
	
}
