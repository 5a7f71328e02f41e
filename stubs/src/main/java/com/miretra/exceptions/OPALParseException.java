/*
 * Stand-in for the agent-network platform (not served by any registry): an OPAL network file
 * could not be read.
 */
package com.miretra.exceptions;

public class OPALParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public OPALParseException(String message) {
		super(message);
	}
}
