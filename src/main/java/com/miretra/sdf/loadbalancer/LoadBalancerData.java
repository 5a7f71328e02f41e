package com.miretra.sdf.loadbalancer;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * LoadBalancerData is a class to hold the configuration data used to create a Load Balancer locally.
 * This is needed because the actual LoadBalancer might have been created on another machine.
 * 
 * The LoadBalancerData object can be transmitted using RMI or similar and thus recreate the LoadBalancer on another machine.
 *
 */
public class LoadBalancerData implements Serializable{
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Equal when name, class name and the properties' toString text all match. A null name,
		// classname or initProps on this side throws NullPointerException. The argument's
		// initProps must also be non-null.
		LoadBalancerData ad;
		
		// check null
		if (obj == null) return false;
		// check correct type of parameter
		if (!(obj instanceof LoadBalancerData)) return false;
		ad = (LoadBalancerData) obj;
		
		// check name
		if (!name.equals(ad.name)) return false;
		// check classname
		if (!classname.equals(ad.classname)) return false;
		// check properties values
		if (!initProps.toString().equals(ad.initProps.toString())) return false;
		
		return true;
	}
	/**
	 * ID to manage version steps for serialization process
	 */
	private static final long serialVersionUID = 8385554589445898544L;
	/**
	 * These fields hold whatever the constructor received; getProperties returns that same
	 * Properties object.
	 */
	private String name;
	private String classname;
	private Properties initProps;
	
	/**
	 * LoadBalancerData is a class to hold the configuration data used to create a LoadBalancer locally.
	 * This is needed because the actual load balancer might have been created on another machine.
	 * 
	 * The LoadBalancerData object can be send using RMI or similar and thus recreate the LoadBalancer on another machine.
	 * 
	 * @param name
	 * @param classname
	 * @param initProps
	 */
	public LoadBalancerData (String name, String classname, Properties initProps) {
		this.name = name;
		this.classname = classname;
		this.initProps = initProps;
	}

	/**
	 * LoadBalancerData is a class to hold the configuration data used to create a Load Balancer locally.
	 * This is needed because the actual Load Balancer might have been created on another machine.
	 * 
	 * The LoadBalancerData object can be send using RMI or similar and thus recreate the Load Balancer on another machine.
	 * The configuration data are taken from the given XML element by retrieving the relevant tags.
	 * 	 * 
	 * @param e
	 */
	public LoadBalancerData (Element e) {
		// Reads the same XML layout as LoadBalancerBase.getInstance(Element): a missing class tag
		// is rejected, a missing name tag takes the default, and incomplete properties entries are
		// skipped.
		Element el;
		Element elNVP;
		Element classE;
		Element nameE;
		
		// read the classname:
		classE = e.getChild (LoadBalancer.CLASS_TAG);
		if (classE == null) throw new IllegalArgumentException ("No Load Balancer class name specified");
		classname = classE.getTextNormalize();
		
		// read the name:
		nameE = e.getChild (LoadBalancer.NAME_TAG);
		
		
		// Unlike the three-argument getInstance, an empty name tag stays "" here and is not
		// replaced by the default.
		if (nameE == null) name = LoadBalancer.DEFAULT_LOADBALANCER_NAME;
		else name = nameE.getTextNormalize();
				
		// read the init properties:
		initProps = new Properties ();
		List l = e.getChildren(LoadBalancer.PROPERTY_TAG);
		for (Iterator iter = l.iterator(); iter.hasNext();) {
			el = (Element) iter.next();
			elNVP = el.getChild (LoadBalancer.PROPERTY_NAME_TAG);
			if (elNVP == null) continue;
			else	
				el = el.getChild (LoadBalancer.PROPERTY_VALUE_TAG);
			if (el == null) continue;
			else	
				initProps.setProperty (elNVP.getTextNormalize(), el.getTextNormalize());
		}
		
	}
	
	/**
	 * Returns the name of the Load Balancer.
	 * @return name of the Load Balancer
	 */
	public String getName () {
		return name;
	}
	
	/**
	 * Returns the class name of the Load Balancer.
	 * @return class name of the Load Balancer
	 */
	public String getClassname () {
		return classname;
	}
	
	/**
	 * Gives only the name; the class name and properties are left out.
	 */
	public String toString () {
		return name;
	}
	
	/**
	 * Returns the init properties of the Load Balancer.
	 * @return init properties of the Load Balancer
	 */
	public Properties getProperties () {
		return this.initProps;
	}

}
