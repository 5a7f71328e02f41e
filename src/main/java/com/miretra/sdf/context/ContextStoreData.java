/*
 * Holds a store's class name and init properties as a serializable value; equals compares both, so
 * two stores of one class with equal properties count as equal.
 */
package com.miretra.sdf.context;

import java.io.Serializable;
import java.util.Properties;

/**
 * Convenience wrapper to represent the data for
 * a ContextStore object.
 */
public class ContextStoreData implements Serializable {

	private static final long serialVersionUID = 6844280752604940320L;
	String classname;
	Properties initProperties;

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ContextStoreData)) {
			return false;
		}
		ContextStoreData other = (ContextStoreData) obj;
		// Both fields on this side must be non-null; the properties compare by their key-value
		// mappings.
		if (!classname.equals(other.classname)) {
			return false;
		}
		if (!initProperties.equals(other.initProperties)) {
			return false;
		}

		return true;
	}

	public ContextStoreData(String classname, Properties initProperties) {
		this.classname = classname;
		this.initProperties = initProperties;
	}

	@Override
	public String toString() {
		// Returns a fixed label, not the class name.
		return "Context Store";
	}

	/**
	 * @return the classname
	 */
	public String getClassname() {
		return classname;
	}

	/**
	 * @return the initProperties
	 */
	public Properties getInitProperties() {
		return initProperties;
	}
}
