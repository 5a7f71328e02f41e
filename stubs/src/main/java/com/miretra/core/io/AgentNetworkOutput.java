/*
 * Stand-in for the agent-network platform (not served by any registry): the answer to one query.
 */
package com.miretra.core.io;

import com.miretra.core.kernel.ChainIdentifier;

public class AgentNetworkOutput {

	private final ChainIdentifier chainID;
	private final String formattedOutput;

	public AgentNetworkOutput(ChainIdentifier chainID, String formattedOutput) {
		this.chainID = chainID;
		this.formattedOutput = formattedOutput;
	}

	public ChainIdentifier getChainID() {
		return chainID;
	}

	public String getFormattedOutput() {
		return formattedOutput;
	}
}
