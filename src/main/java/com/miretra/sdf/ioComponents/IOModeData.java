/*
 * Builds a serializable snapshot of an IO mode from its class names, its load balancer list and
 * its enabled and disabled network tables, turning each into plain data arrays. The constructor
 * does all the copying; afterwards the getters hand out the arrays it built, hasOfflineNetworks
 * scans the network array, and equals compares the stored values position by position.
 */
package com.miretra.sdf.ioComponents;

import com.miretra.sdf.interpretation.AgentNetworkData;
import com.miretra.sdf.interpretation.SDFNetworkHolder;
import com.miretra.sdf.loadbalancer.LoadBalancer;
import com.miretra.sdf.loadbalancer.LoadBalancerData;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

/**
 *
 *
 *
 *This class encapsulates the data of an SDFIOMode object.
 *Clients should use this class rather than using a reference to the
 *actual SDFIOMode object in order to be immune to updates to
 *the structure.
 *
 */
public class IOModeData implements Serializable {

	private static final long serialVersionUID = 5321523001526585577L;

	private String classname, formatter, inputprocessorclass;
	/**
	 * Enabled networks come first, each flagged online, followed by disabled networks, each
	 * flagged offline.
	 */
	private AgentNetworkData[] remotenetworks;
	private LoadBalancerData[] loadbalancers;

	public String getClassName() {
		return classname;
	}

	public String getFormatter() {
		return formatter;
	}

	public String getInputProcessorClass() {
		return inputprocessorclass;
	}

	public LoadBalancerData[] getLoadBalancers() {
		return loadbalancers;
	}

	public AgentNetworkData[] getRemoteNetworks() {
		return remotenetworks;
	}

	/**
	 * Each element of loadbalancers must be a LoadBalancer and each table value an
	 * SDFNetworkHolder, or the casts throw ClassCastException; a null argument fails when its
	 * iterator is first requested.
	 */
	public IOModeData(String classname,String inputprocessorclass,
			String formatter, Vector loadbalancers, Hashtable enablednetworks, Hashtable disablednetworks) {
		this.classname=classname;
		this.inputprocessorclass=inputprocessorclass;
		this.formatter=formatter;
		Iterator it = loadbalancers.iterator();
		Vector vLoadBalancers = new Vector();
		while (it.hasNext()) {
			vLoadBalancers.add(((LoadBalancer)it.next()).getData());
		}
		this.loadbalancers = new LoadBalancerData[vLoadBalancers.size()];
		vLoadBalancers.toArray(this.loadbalancers);

		it = enablednetworks.values().iterator();
		Vector vRemoteNetworks = new Vector();
		while (it.hasNext()) {
			AgentNetworkData data=((SDFNetworkHolder)it.next()).getData();
			// The flag is set on the object that getData returned, so it records which of the two
			// tables the holder came from.
			data.setOnline(true);
			vRemoteNetworks.add(data);
		}

		it = disablednetworks.values().iterator();
		while (it.hasNext()) {
			AgentNetworkData data=((SDFNetworkHolder)it.next()).getData();
			data.setOnline(false);
			vRemoteNetworks.add(data);
		}

		this.remotenetworks = new AgentNetworkData[vRemoteNetworks.size()];
		vRemoteNetworks.toArray(this.remotenetworks);
	}

	public boolean hasOfflineNetworks() {
		for (int i=0; i<remotenetworks.length; i++) {
			if (!remotenetworks[i].isOnline()) return true;
		}
		return false;
	}

	public boolean equals(Object o) {
		if (o == null) return false;
		if (!(o instanceof IOModeData)) return false;
		IOModeData data=(IOModeData)o;
		// Order matters. Snapshots with the same entries in a different order are unequal.
		if (!Objects.equals(classname, data.classname) || !Objects.equals(formatter, data.formatter)
				|| !Objects.equals(inputprocessorclass, data.inputprocessorclass)) return false;
		if (remotenetworks.length != data.remotenetworks.length) return false;
		for (int i=0; i<remotenetworks.length; i++) {
			if (!remotenetworks[i].equals(data.remotenetworks[i])) {
				return false;
			}
		}
		if (loadbalancers.length != data.loadbalancers.length) return false;
		for (int i=0; i<loadbalancers.length; i++) {
			if (!loadbalancers[i].equals(data.loadbalancers[i])) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		// Only the three names feed the hash, which stays consistent with equals because equal
		// snapshots always share these names.
		return Objects.hash(classname, formatter, inputprocessorclass);
	}

	public String toString() {
		// Keeps the text after the last dot, so "a.b.Foo" gives "Foo"; with no dot, lastIndexOf
		// returns -1 and the whole name is kept.
		return classname.substring(classname.lastIndexOf('.')+1);
	}

}
