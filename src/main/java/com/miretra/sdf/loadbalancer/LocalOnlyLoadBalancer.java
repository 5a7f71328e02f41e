package com.miretra.sdf.loadbalancer;

import com.miretra.sdf.interpretation.SDFNetworkHolder;

import java.util.Collection;
import java.util.Properties;

/**
 * LocalOnlyLoadBalancer always picks the local SDFNetwork for processing of a new package.
 *
 */
public class LocalOnlyLoadBalancer extends LoadBalancerBase {

	@Override
	public void init(Properties initProps) {
		super.init(initProps);
	}

	/* 
	 * LocalOnly always picks the local SDFNetwork.
	 * @param localNetwork The local network
	 * @param onlineNetworks A collection of remote networks that are known to be online
	 * @return the SDFNetwork to do the processing for the new package
	 * 
	 */
	public SDFNetworkHolder pickNetwork (SDFNetworkHolder localNetwork, Collection onlineNetworks) {
		// onlineNetworks is never read, so it may be null or empty. A null localNetwork comes back
		// as null.
		return localNetwork;
	}

}
