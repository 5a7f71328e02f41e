package com.miretra.sdf.manager;

import com.miretra.sdf.context.ContextStore;
import com.miretra.sdf.context.ContextStoreData;
import com.miretra.sdf.interpretation.AgentNetworkData;
import com.miretra.sdf.interpretation.SDFNetworkHolder;
import com.miretra.sdf.ioComponents.IOModeData;
import com.miretra.sdf.ioComponents.SDFIOMode;

import java.io.Serializable;

/**
 * This class provides data to transport a Manager object. 
 * It represents a small subset of the information included in a Manager Object which is small enough to be sent via RMI
 *
 */
public class ManagerData implements Serializable {
	/** The ID to manage version steps for serialization process */
	private static final long serialVersionUID = 2491825862715876005L;

	/** The name of the Manager */
	private String name;
	
	/** the URL of the Manager.*/
	private String url;

	/** The configuration information for the InputOutput component of the manager */
	private IOModeData iomode;

	/** The configuration information for the local SDFNetwork component of the manager */
	private AgentNetworkData localnetwork;
	
	/** The configuration information for the ContextStore component of the manager */
	private ContextStoreData contextstore;
	
	/**
	 * Retrieve the configuration information that is stored in the object for the InputOutput component
	 * @return the configuration information of the InputOutput component of the Manager
	 */
	public IOModeData getIOMode () {
		return this.iomode;
	}

	/**
	 * Retrieve the configuration information that is stored in the object for the local SDFNetwork component
	 * @return the configuration information of the local SDFNetwork component of the Manager
	 */
	public AgentNetworkData getLocalnetwork () {
		return this.localnetwork;
	}

	/**
	 * Retrieve the configuration information that is stored in the object for the ContextStore component
	 * @return the configuration information of the ContextStore component of the Manager
	 */
	public ContextStoreData getContextstore () {
		return this.contextstore;
	}
	
	/**
	 * Retrieve the name of the Manager
	 * @return the manager name
	 */
	public String getName () {
		return this.name;
	}
	
	/**
	 * Retrieve the URL of the Manager
	 * @return the URL
	 */
	public String getUrl () {
		return this.url;
	}
	
	/**
	 * Initialize a ManagerData object with all the necessary information
	 * @param url location of the remote Manager
	 * @param io the IOMode
	 * @param localNetwork the local SDFNetwork
	 * @param contextStore the ContextStore
	 */
	public ManagerData (String managerName, String url, SDFIOMode io, 
			SDFNetworkHolder localNetwork, ContextStore contextStore) {
		// store the URL
		this.url = url;
		int slashPos = url.lastIndexOf('/');
		if (slashPos > -1) {
			// set the manager name to everything after the last '/' in the URL
			this.name = url.substring(slashPos + 1);
		}
		else {
			// if there is no '/', use the complete URL
			this.name = this.url;
		}
		
		// get the IOMode configuration information
		if (io != null) {
			// Only the data objects are stored, not the components themselves, so this object
			// stays small enough to send. A null component leaves its field null.
			this.iomode = io.getData();
		}
		else {
			this.iomode = null;
		}
		
		// get the information about the local SDFNetwork
		if (localNetwork != null) {
			this.localnetwork = localNetwork.getData();
		}
		else {
			this.localnetwork = null;
		}
		
		// get information about the context store
		if (contextStore != null) {
			this.contextstore = contextStore.getData();
		}
		else {
			this.contextstore = null;
		}
		
	}
	
	/**
	 * Returns true if the IOMode's SDFNetworks hold any persistent queue.
	 * @return true if the IOMode's SDFNetworks hold any persistent queue.
	 */
	public boolean hasOfflineNetworks () {
		// With no IOMode data there is nothing that could hold a persistent queue.
		if (this.iomode == null) return false;
		return this.iomode.hasOfflineNetworks();
	}
	
	/**
	 * Returns a short description of the Manager; currently the manager URL
	 */
	public String toString () {
		// Shows the full URL, while equals compares the name taken from it. Two URLs with the same
		// last segment and the same component data are therefore equal.
		return this.url;
	}
	
	/**
	 * Compares this <code>ManagerData</code> object to the specified object. The result is <code>true</code> if and only if the 
	 * object to compare is not <code>null</code> and is a <code>ManagerData</code> object that 
	 *  has identical name, context store configuration, IOMode configuration, and local SDFNetwork configuration.
	 */
	public boolean equals(Object obj) {
		// The url itself is not compared. name is never null after the constructor, because
		// substring and url both give non-null values. Each component matches when both sides are
		// null or its equals returns true.
		ManagerData md;
		
		// check null
		if (obj == null) return false;
		// check correct type of parameter
		if (!(obj instanceof ManagerData)) return false;
		md = (ManagerData) obj;
		
		// check name
		if (!name.equals(md.name)) return false;
		// check contextStore
		if (contextstore == null) {
			if (md.contextstore != null) return false;
		}
		else {
			// contextStore-Variable exists...
			if (!contextstore.equals(md.contextstore)) return false;
		}
		// check ioMode
		if (iomode == null) {
			if (md.iomode != null) return false;
		}
		else {
			// ioMode-Variable exists...
			if (!iomode.equals(md.iomode)) return false;
		}
		// check localNetwork
		if (localnetwork == null) {
			if (md.localnetwork != null) return false;
		}
		else {
			// localNetwork-Variable exists...
			if (!localnetwork.equals(md.localnetwork)) return false;
		}

		return true;
	}

	public int hashCode() {
		// Consistent with equals, so the viewer finds a manager's entry under any equal snapshot.
		return name.hashCode();
	}
	
	

}
