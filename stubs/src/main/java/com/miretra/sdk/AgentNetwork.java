/*
 * Stand-in for the agent-network platform's engine (not served by any registry; a whole
 * interpreter is not rebuilt). It loads an OPAL file as XML and answers each query with XML that
 * names the network, the chain and the turn, around the query text.
 */
package com.miretra.sdk;

import com.miretra.core.agents.InteractionAgent;
import com.miretra.core.io.AgentNetworkOutput;
import com.miretra.core.io.Context;
import com.miretra.core.io.UnsupportedFormatException;
import com.miretra.core.kernel.ChainIdentifier;
import com.miretra.exceptions.OPALParseException;

import java.io.File;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class AgentNetwork {

	private String name;
	private InteractionAgent interactionAgent;

	public void load(String opalFile) throws OPALParseException {
		File file = new File(opalFile);
		if (!file.isFile()) {
			throw new OPALParseException("OPAL file not found: " + opalFile);
		}
		try {
			new SAXBuilder().build(file);
		} catch (Exception e) {
			throw new OPALParseException("Unable to parse OPAL file " + opalFile + ": " + e.getMessage());
		}
		name = file.getName();
		if (interactionAgent == null) {
			interactionAgent = new InteractionAgent();
		}
	}

	public InteractionAgent getInteractionAgent() {
		return interactionAgent;
	}

	public AgentNetworkOutput process(String query, ChainIdentifier chain, Object unused, String format)
			throws UnsupportedFormatException {
		if (format != null && !"xml".equals(format)) {
			throw new UnsupportedFormatException("Unsupported format: " + format);
		}
		Context context;
		synchronized (interactionAgent) {
			context = interactionAgent.getContext(chain);
			if (context == null) {
				context = new Context();
				interactionAgent.set(chain, "CONTEXT", context);
			}
		}
		Element answer = new Element("answer");
		answer.setAttribute("network", name);
		answer.setAttribute("chain", chain.toString());
		answer.setAttribute("turn", Integer.toString(context.addQuery(query)));
		answer.setText(query);
		String xml = new XMLOutputter(Format.getCompactFormat().setOmitDeclaration(true)).outputString(answer);
		return new AgentNetworkOutput(chain, xml);
	}
}
