/*
 * Keeps each user's context in memory in a TimedHashtable keyed by user ID, with timeout and
 * initial capacity taken from the init properties. init must run before startup or any other call,
 * because it creates the table every method uses. startup and shutdown call the table's
 * startCleanupThread and stopCleanupThread.
 */
package com.miretra.sdf.context;

import com.miretra.core.io.Context;
import com.miretra.utils.TimedHashtable;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Default implementation of a {@link ContextStore} that just stores Context
 * data objects in memory.<br>
 * Entries expire after 30 mins of inactivity by default
 */
public class MemoryContextStore extends ContextStore {

	public static final String PROPERTY_TIMEOUT = "timeout";
	public static final String PROPERTY_INITIAL_CAPACITY = "initialCapacity";

	private TimedHashtable contexts;
	long timeout;
	int initialCapacity;

	/**
	 * The no-argument constructor required for instantiation by class name
	 */
	public MemoryContextStore() throws RemoteException {
	}

	/**
	 * Takes the following properties:
	 * {@link MemoryContextStore#PROPERTY_TIMEOUT timeout} and
	 * {@link MemoryContextStore#PROPERTY_INITIAL_CAPACITY initialCapacity}
	 */
	@Override
	public void init(Properties initProperties) {
		// A value that is not a valid long makes Long.parseLong throw NumberFormatException; a
		// missing or empty value falls back to 1800000 ms, which is 30 × 60 × 1000.
		String timeoutProp = initProperties.getProperty(PROPERTY_TIMEOUT);
		if (timeoutProp != null && !"".equals(timeoutProp)) {
			this.timeout = Long.parseLong(timeoutProp);
		} else {
			this.timeout = 1800000; // 30 mins default
		}

		String initialCapProp = initProperties.getProperty(PROPERTY_INITIAL_CAPACITY);
		if (initialCapProp != null && !"".equals(initialCapProp)) {
			this.initialCapacity = Integer.parseInt(initialCapProp);
		} else {
			this.initialCapacity = 101;
		}

		contexts = new TimedHashtable(initialCapacity, timeout);
	}

	public void startup() {
		contexts.startCleanupThread(60000); // 1 min
	}

	public void shutdown() {
		this.contexts.stopCleanupThread();
	}

	public void updateContext(String userID, Context data) {
		contexts.put(userID, data);
	}

	@SuppressWarnings("unchecked")
	public Hashtable getAllContexts() {
		Hashtable result = new Hashtable();
		Enumeration keys = contexts.keys();
		while (keys.hasMoreElements()) {
			Object o = keys.nextElement();
			Object val = contexts.get(o);
			// Entries whose value comes back null are left out, so the copy holds no null values,
			// as the interface requires.
			if (val != null) {
				result.put(o, val);
			}
		}
		return result;
	}

	public Context getContext(String userID) {
		return (Context) contexts.get(userID);
	}

	public void clearAllContexts() {
		contexts.clear();
	}

	public void clearContext(String userID) {
		contexts.remove(userID);
	}

	/**
	 * Reports the values actually in use, defaults included, so a store rebuilt from these
	 * properties gets the same timeout and capacity even when the original properties left them
	 * out.
	 */
	public Properties getInitProperties() {
		Properties properties = new Properties();
		properties.setProperty(PROPERTY_INITIAL_CAPACITY, Integer.toString(initialCapacity));
		properties.setProperty(PROPERTY_TIMEOUT, Long.toString(timeout));
		return properties;
	}
}
