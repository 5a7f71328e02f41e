package com.miretra.sdf.loadbalancer;

import com.miretra.sdf.interpretation.SDFNetworkHolder;

import java.util.Collection;
import java.util.Properties;

import org.jdom.Element;

/**
 * LoadBalancer is capable of picking one of a list of SDFNetworks to send a new package to.  
 *
 */
public interface LoadBalancer {
	/** The text identifier for a Load Balancer configuration tag in an XML file */
	public static final String MAIN_TAG = "loadbalancer";
	/** The text identifier for a Load Balancer name tag in an XML file */
	public static final String NAME_TAG = "name";
	/** The text identifier for a Load Balancer class tag in an XML file */
	public static final String CLASS_TAG = "class";
	/** The text identifier for a Load Balancer properties tag in an XML file */
	public static final String PROPERTY_TAG = "properties";
	/** The text identifier for a Load Balancer properties name tag in an XML file */
	public static final String PROPERTY_NAME_TAG = "name";
	/** The text identifier for a Load Balancer properties value tag in an XML file */
	public static final String PROPERTY_VALUE_TAG = "value";
	/**
	 * Fallback name. LoadBalancerBase.getInstance uses it when the name is null or empty, or when
	 * the XML has no name tag.
	 */
	public static final String DEFAULT_LOADBALANCER_NAME = "LoadBalancer";
	
	/**
	 * LoadBalancerBase.getInstance calls this after setName, passing the properties read from the
	 * configuration.
	 */
	public void init(Properties initProps);
	public void setName (String name);
	public String getName ();
	/**
	 * Pick one of a list of SDFNetworks to process a new package.
	 * Possible candidates are the local network and several remote networks.
	 * However this could be anything base on any criteria
	 * @param localNetwork The local network
	 * @param onlineNetworks A collection of remote networks that are known to be online
	 * @return the SDFNetwork to do the processing for the new package
	 */
	public SDFNetworkHolder pickNetwork (SDFNetworkHolder localNetwork, Collection onlineNetworks);

	/**
	 * Get the data object (LoadBalancerData) of the Load Balancer
	 * @return the LoadBalancerData object of the current Load Balancer
	 */
	public LoadBalancerData getData();

	/**
	 * Convert the Load Balancer object to XML format
	 * @return an XML Element containing the Load Balancer's configuration information
	 */
	public Element toXML ();
	
}
