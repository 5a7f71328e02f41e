/*
 * Stand-in for the agent-network platform's thread pool (the platform is not served by any
 * registry): thrown when a request is given to a closed pool.
 */
package com.miretra.utils.threadPool;

public class ClosedException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClosedException(String message) {
		super(message);
	}
}
