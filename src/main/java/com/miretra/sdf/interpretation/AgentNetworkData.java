/*
 * Holds the settings of one agent network, either local (OPAL file, context store, priority) or
 * remote (URL, priority); the constructor used decides which. A local entry always reports itself
 * online, while a remote one reports whatever setOnline last stored. Equality compares only local
 * with local or remote with remote, each by its own fields.
 */
package com.miretra.sdf.interpretation;

import java.io.Serializable;
import java.util.Objects;

public class AgentNetworkData implements Serializable {

	private static final long serialVersionUID = -8490912876512113550L;

	private String url;
	
	private int priority;
	
	private String opalfile;
	
	private String contextstore;

	private boolean local;
	
	private boolean online;
	
	/**
	 * Local form: url stays null and online stays false, yet isOnline still returns true because
	 * of the local flag.
	 */
	public AgentNetworkData(String opalfile, String contextstore, int priority) {
		local = true;
		this.opalfile = opalfile;
		this.contextstore = contextstore;
		this.priority = priority;
	}
	
	/**
	 * Remote form: online starts false until setOnline(true) is called.
	 */
	public AgentNetworkData(String url, int priority) {
		local = false;
		this.url = url;
		this.priority = priority;
	}

	public boolean isOnline() {
		if (local) {
			return true;
		} else {
			return online;
		}
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getContextstore() {
		return contextstore;
	}

	public int getPriority() {
		return priority;
	}

	public String getUrl() {
		return url;
	}

	public String getOPALFile() {
		return opalfile;
	}

	@Override
	public String toString() {
		if (local) {
			return "Local Agent Network";
		} else {
			return url;
		}
	}
	
	/**
	 * Remote entries also differ by online state: two entries with the same URL and priority are
	 * unequal if only one is online.
	 */
	@Override
	public boolean equals(Object other) {
		
		if(other == null) {
			return false;
		}
		
		 if (!(other instanceof AgentNetworkData))
		      return false;

		AgentNetworkData ob = (AgentNetworkData) other;
		 
		if (this.local) {
			
			if (!ob.local) {
				return false;
			}
			
			if (this.opalfile == null) {
				if (ob.opalfile != null)
					return false;
			} else if (!this.opalfile.equals(ob.opalfile))
				return false;
			
			if (this.priority != ob.priority)
				return false;
			
			if (this.contextstore == null) {
				if (ob.contextstore != null)
					return false;
			} else if (!this.contextstore.equals(ob.contextstore))
				return false;

		} else {

			if (ob.local) {
				return false;
			}
			
			if (this.url == null) {
				if (ob.url != null)
					return false;
			} else if (!this.url.equals(ob.url))
				return false;
			
			if (this.priority != ob.priority)
				return false;

			if (this.online != ob.online)
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// only fields that equals compares in both branches
		return Objects.hash(local, priority, local ? opalfile : url);
	}

	public boolean isLocal() {
		return local;
	}

}
