/*
 * Stand-in for the agent-network platform (not served by any registry): the network cannot give
 * its output in the asked format.
 */
package com.miretra.core.io;

public class UnsupportedFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedFormatException(String message) {
		super(message);
	}
}
