package com.miretra.sdf.loadbalancer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.CDATA;
import org.jdom.Element;

/**
 * Creates Load Balancer instances either from raw data or from an XML Element and provides an
 * implementation of the &lt;init&gt; method.
 *
 */
public abstract class LoadBalancerBase implements LoadBalancer {
	/** The name of the Load Balancer */
	private String name = null;
	/** The properties used to initialize the Load Balancer */
	private Properties initProps = null;
	
	/**
	 * Initialize the Load Balancer with the given properties
	 */
	public void init(Properties initProps) {
		// remember the properties we received
		this.initProps = initProps;

	}

	/**
	 * Create an instance of a LoadBalancer based on a LoadBalancerData object
	 * @param data the LoadBalancerData object containing the configuration information for the LoadBalancer
	 * @return the new LoadBalancer instance
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws ClassNotFoundException
	 */
	public static LoadBalancer getInstance(LoadBalancerData data) throws IllegalArgumentException, SecurityException, 
		InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		// data must not be null. Its name, class name and properties then go through the same
		// checks as the three-argument form.
		return getInstance(data.getName (), data.getClassname(), data.getProperties());
	}
	
	/**
	 * Create an instance of a LoadBalancer providing all the needed information
	 * @param name the name of the LoadBalancer
	 * @param className the class name of the load balancer
	 * @param initProps the initialization properties for the load balancer
	 * @return the new LoadBalancer instance
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws ClassNotFoundException
	 */
	public static LoadBalancer getInstance (String name, String className, Properties initProps ) throws IllegalArgumentException, SecurityException, 
		InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		Class agentClass;
		// The empty type and argument arrays select and invoke the public no-argument constructor.
		// A class without one fails with NoSuchMethodException, and a class that does not
		// implement LoadBalancer fails with ClassCastException.
		Class[] classType = new Class[] {}; 
		Constructor agentConstructor;
		
		Object[] objList = new Object[] {};
		LoadBalancer result;
		
		// make sure we know the name of the class to load
		if ((className == null) || ("".equals(className))) 
			throw new IllegalArgumentException ("No Load Balancer class name specified");

		// figure out the class
		agentClass = Class.forName (className);
		// find an appropriate constructor:
		agentConstructor = agentClass.getConstructor(classType);
		// use the constructor to create a LoadBalancer
		result = (LoadBalancer) agentConstructor.newInstance(objList);
		// A null or empty name is replaced by the default before setName, so every instance built
		// here starts with a non-empty name.
		if (name == null || "".equals(name)) {
			name = LoadBalancer.DEFAULT_LOADBALANCER_NAME;
		}
		
		// The name is set before init, so init can already read getName().
		result.setName (name);
		// initialize the load balancer
		result.init(initProps);
		return result;
	}


	/**
	 * Create an instance of a LoadBalancer based by analyzing the given element and creating the 
	 * object based on its content
	 * @param e the Element that contains the information for creating the LoadBalancer
	 * @return the new LoadBalancer
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws ClassNotFoundException
	 */
	public static LoadBalancer getInstance (Element e) throws IllegalArgumentException, SecurityException, 
	InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		
		Element el;
		Element elNVP;
		String className;
		Element classE;
		String name;
		Element nameE;
		Properties initProps;
		
		// read the classname:
		classE = e.getChild (CLASS_TAG);
		// Only a missing class tag is rejected here. An empty class tag normalizes to "" and is
		// rejected by the three-argument getInstance.
		if (classE == null) throw new IllegalArgumentException ("No Load Balancer class name specified");
		className = classE.getTextNormalize();
		
		// read the name:
		nameE = e.getChild (NAME_TAG);
		// A name tag that is present but empty gives "", which the three-argument getInstance then
		// replaces with the default.
		if (nameE == null) name = LoadBalancer.DEFAULT_LOADBALANCER_NAME;
		else name = nameE.getTextNormalize();

		// read the init properties:
		initProps = new Properties ();
		List l = e.getChildren(PROPERTY_TAG);
		// A properties entry without a name child or a value child is skipped. If a name repeats,
		// the last value wins.
		for (Iterator iter = l.iterator(); iter.hasNext();) {
			el = (Element) iter.next();
			elNVP = el.getChild (PROPERTY_NAME_TAG);
			if (elNVP == null) continue;
			else	
				el = el.getChild (PROPERTY_VALUE_TAG);
			if (el == null) continue;
			else	
				initProps.setProperty (elNVP.getTextNormalize(), el.getTextNormalize());
		}
		
		return getInstance (name, className, initProps);
	}


	/**
	 * Set the name of the Load Balancer (this should be called before &lt;init&gt;
	 * @param name the name of the Load Balancer
	 */
	public void setName (String name) {
		this.name = name;
	}
	
	/**
	 * Retrieve the name of the Load Balancer
	 * @return the name of the Load Balancer
	 */
	public String getName () {
		return this.name;
	}
	
	/**
	 * Retrieve the properties that were used to initialize the Load Balancer
	 * @return the properties with which the Load Balancer was initialized
	 */
	public Properties getProperties () {
		return this.initProps;
	}
	
	/**
	 * Return a data object containing all the configuration information for the Load Balancer
	 */
	public LoadBalancerData getData () {
		// The live Properties object is handed over, not a copy, so changes made through either
		// object are visible in the other.
		LoadBalancerData data = new LoadBalancerData (getName(), this.getClass().getName(), getProperties());
		return data;
	}

	/**
	 * Convert the Load Balancer object to XML format
	 * @return an XML Element containing the Load Balancer's configuration information
	 */
	public Element toXML () {
		// Writes the layout that getInstance(Element) reads back. initProps must be non-null,
		// which holds only after init has received non-null properties; otherwise keys() throws.
		Element e = new Element (MAIN_TAG);
		// store the load balancer name in XML format
		Element sub = new Element (NAME_TAG);
		sub.setContent( new CDATA (name));
		e.addContent(sub);
		// store the load balancer class name in XML format
		sub = new Element (CLASS_TAG);
		sub.setContent(new CDATA (this.getClass().getName()));
		e.addContent(sub);
		
		// store the properties
		Enumeration properties = initProps.keys();
		String key;
		Element subSub;
		// Keys come out in Hashtable enumeration order, so the order of the properties elements is
		// not fixed.
		while (properties.hasMoreElements()) {
			// get the name of the property
			key = properties.nextElement().toString();
			sub = new Element(PROPERTY_TAG);
			// add the property name and the property value to the properties element
			subSub = new Element (PROPERTY_NAME_TAG);
			subSub.setContent(new CDATA (key));
			sub.addContent(subSub);
			subSub = new Element (PROPERTY_VALUE_TAG);
			subSub.setContent(new CDATA (initProps.getProperty(key)));
			sub.addContent(subSub);
			// add the new properties element to the load balancer element
			e.addContent(sub);
		}
		
		return e;
	}
	

	
}
