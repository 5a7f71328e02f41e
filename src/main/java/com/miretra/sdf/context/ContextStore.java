/*
 * Creates context stores by reflection from a class name and init properties, passed in directly
 * or read from a jdom element, and writes a store back out in that same element form. Both
 * factories load the class, build it through its no-argument constructor, set the manager and only
 * then call init. toXML and getData both take their properties from getInitProperties, so what a
 * subclass returns there is what a rebuilt store receives.
 */
package com.miretra.sdf.context;

import com.miretra.sdf.manager.SDFManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.jdom.CDATA;
import org.jdom.Element;

public abstract class ContextStore implements ContextStoreInterface {

	public static final String MAIN_TAG = "contextstore";
	public static final String CLASS_TAG = "class";
	public static final String PROPERTY_TAG = "property";
	public static final String PROPERTY_NAME_TAG = "name";
	public static final String PROPERTY_VALUE_TAG = "value";

	protected SDFManager manager = null;

	public static ContextStore getInstance(SDFManager manager, String className,
			Properties properties) throws IllegalArgumentException, SecurityException,
			InstantiationException, IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, ClassNotFoundException {
		// instantiate the class if it's specified, otherwise fail
		if (className != null && !"".equals(className)) {
			// An unknown name raises ClassNotFoundException, and newInstance needs an accessible
			// no-argument constructor.
			Class<?> theClass = Class.forName(className);
			ContextStore store = (ContextStore) theClass.newInstance();
			// The manager is assigned before init, so a subclass can already use it inside init.
			store.manager = manager;
			store.init(properties);
			return store;
		} else {
			throw new IllegalArgumentException("No Context Store class name specified");
		}
	}

	public static ContextStore getInstance(SDFManager manager, Element storeElement)
			throws IllegalArgumentException, SecurityException, InstantiationException,
			IllegalAccessException, InvocationTargetException, NoSuchMethodException,
			ClassNotFoundException {
		Properties props = new Properties();
		Element theClass = storeElement.getChild(CLASS_TAG);
		if (theClass == null) {
			throw new IllegalArgumentException("No Context Store class name specified");
		}
		// The text is whitespace-normalised, so spaces around the class name do not reach
		// Class.forName; an empty class element falls through to the IllegalArgumentException in
		// the other factory.
		String classname = theClass.getTextNormalize();

		@SuppressWarnings("unchecked")
		List<Element> children = storeElement.getChildren(PROPERTY_TAG);
		for (Element child : children) {
			Element name = child.getChild(PROPERTY_NAME_TAG);
			Element value = child.getChild(PROPERTY_VALUE_TAG);
			// A property element that lacks its name or value child is skipped without error.
			if (name != null && value != null) {
				props.setProperty(name.getTextNormalize(), value.getTextNormalize());
			}
		}

		return getInstance(manager, classname, props);
	}

	/**
	 * Initialises the store from its init properties.
	 * 
	 * @param props
	 *            the init properties
	 */
	public abstract void init(Properties props);

	public ContextStoreData getData() {
		ContextStoreData data = new ContextStoreData(this.getClass().getName(),
				this.getInitProperties());
		return data;
	}

	/**
	 * Produces exactly the form getInstance(SDFManager, Element) reads back: one class child, plus
	 * one property child with name and value per init property, each text wrapped in CDATA.
	 */
	public Element toXML() {
		Element result = new Element(MAIN_TAG);

		Element clazz = new Element(CLASS_TAG);
		clazz.setContent(new CDATA(this.getClass().getName()));
		result.addContent(clazz);

		Properties props = getInitProperties();
		Enumeration<?> keys = props.keys();
		while (keys.hasMoreElements()) {
			Element prop = new Element(PROPERTY_TAG);
			String key = (String) keys.nextElement();

			Element name = new Element(PROPERTY_NAME_TAG);
			name.setContent(new CDATA(key));
			prop.addContent(name);

			Element value = new Element(PROPERTY_VALUE_TAG);
			value.setContent(new CDATA(props.getProperty(key)));
			prop.addContent(value);

			result.addContent(prop);
		}

		return result;
	}
}
