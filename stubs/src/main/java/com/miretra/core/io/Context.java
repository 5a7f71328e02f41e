/*
 * Stand-in for the agent-network platform (not served by any registry): one user's dialogue
 * state, the queries made so far.
 */
package com.miretra.core.io;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Context implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> queries = new ArrayList<String>();

	/**
	 * Records a query and returns the turn it is, counting from 1.
	 */
	public synchronized int addQuery(String query) {
		queries.add(query);
		return queries.size();
	}
}
