/*
 * Cycles one slot per call through the local network, when given, then each online network; init
 * sets the counter to -1 so the first pick is slot 0.
 */
package com.miretra.sdf.loadbalancer;

import com.miretra.sdf.interpretation.SDFNetworkHolder;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

public class RoundRobinLoadBalancer extends LoadBalancerBase{
	private int counter;

	@Override
	public void init(Properties initProps) {
		super.init(initProps);
		counter = -1;
	}

	@Override
	public SDFNetworkHolder pickNetwork(SDFNetworkHolder localNetwork, Collection onlineNetworks) {
		counter++;
		int offset;
		if (localNetwork != null) {
			offset = 1;
		}
		else {
			offset = 0;
		}
		int remoteSize = onlineNetworks.size();
		// Wraps past the last slot, so local plus two remotes cycles local, first remote, second
		// remote, then local again.
		if (counter >= (offset + remoteSize)) {
			counter = 0;
		}
		if (counter < offset) {
			return localNetwork;
		}
		else {
			int i = offset + 1;
			Iterator iterator = onlineNetworks.iterator();
			while (i <= counter) {
				iterator.next();
				i++;
			}
			return (SDFNetworkHolder) iterator.next();
		}
	}


}
