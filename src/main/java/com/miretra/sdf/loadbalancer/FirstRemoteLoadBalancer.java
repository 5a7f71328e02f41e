/*
 * Returns the first online network, in iteration order, whose sync data is non-null; the local
 * network argument is never consulted.
 */
package com.miretra.sdf.loadbalancer;

import com.miretra.sdf.interpretation.SDFNetworkHolder;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

public class FirstRemoteLoadBalancer extends LoadBalancerBase{

	@Override
	public void init(Properties initProps) {
		super.init(initProps);
	}

	@Override
	public SDFNetworkHolder pickNetwork(SDFNetworkHolder localNetwork, Collection onlineNetworks) {
		SDFNetworkHolder network;
		for (Iterator iterator = onlineNetworks.iterator(); iterator.hasNext(); )
			if ((network = (SDFNetworkHolder) iterator.next()).getSyncData() != null)
				return network;
		// Reached on an empty collection or when no network has sync data.
		return null;
	}


}
