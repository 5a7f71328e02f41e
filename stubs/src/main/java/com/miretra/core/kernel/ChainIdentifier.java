/*
 * Stand-in for the agent-network platform (not served by any registry): names one dialogue chain.
 */
package com.miretra.core.kernel;

import java.io.Serializable;

public class ChainIdentifier implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	public ChainIdentifier(String id) {
		this.id = id;
	}

	public boolean equals(Object other) {
		return other instanceof ChainIdentifier && id.equals(((ChainIdentifier) other).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
