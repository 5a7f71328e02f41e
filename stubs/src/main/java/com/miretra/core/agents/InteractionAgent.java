/*
 * Stand-in for the agent-network platform (not served by any registry): the agent that keeps the
 * context of each dialogue chain.
 */
package com.miretra.core.agents;

import com.miretra.core.io.Context;
import com.miretra.core.kernel.ChainIdentifier;

import java.util.Hashtable;

public class InteractionAgent {

	private final Hashtable<ChainIdentifier, Context> contexts = new Hashtable<ChainIdentifier, Context>();

	/**
	 * Runs a query outside any user's chain (the holder's start-up query); nothing is kept.
	 */
	public void process(String query) {
		new Context().addQuery(query);
	}

	/**
	 * Puts the chain's Context; the holder sets no property but "CONTEXT".
	 */
	public void set(ChainIdentifier chain, String name, Object value) {
		contexts.put(chain, (Context) value);
	}

	public Context getContext(ChainIdentifier chain) {
		return contexts.get(chain);
	}
}
