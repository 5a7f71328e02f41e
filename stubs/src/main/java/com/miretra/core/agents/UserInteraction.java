/*
 * Stand-in for the agent-network platform (not served by any registry): one user's interaction,
 * around its context.
 */
package com.miretra.core.agents;

import com.miretra.core.io.Context;

public class UserInteraction {

	private final Context context;

	public UserInteraction(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
