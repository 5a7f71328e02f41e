/*
 * Checked exception that keeps its message both in the superclass and in its own field, which
 * getMessage returns.
 */
package com.miretra.sdf.ioComponents;

public class InputProcessException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public InputProcessException(String message) {
		super(message);
		this.message = message;
	}
	
	protected String message;

	/**
	 * @return message
	 */
	public String getMessage() {
		return this.message;
	}
}
