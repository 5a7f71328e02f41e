package com.miretra.sdf.context;

import com.miretra.core.io.Context;

import java.util.Hashtable;
import java.util.Properties;

/**
 * A context store provides the means of storing per-user/SDF-specific session
 * data for the duration of the user's session.<br>
 * One instance only of a ContextStore is created for each SDF Manager so
 * whatever type of data gets stored must have a clear way of identifying to
 * which user it belongs.<br>
 * <br>
 * Implementations can use whatever they want to store their data in.
 * <b>Implementations must provide a constructor that takes no parameters.</b>
 */
public interface ContextStoreInterface {

	/**
	 * Notification sent when the SDF Manager starts up
	 */
	void startup();

	/**
	 * Notification sent when the SDF Manager shuts down
	 */
	void shutdown();

	/**
	 * Sent by the SDF Manager when it requires to store data. This call should
	 * block until data has been successfully saved (or optionally replied to.)
	 * 
	 * @param userID
	 *            A unique identification string for a user
	 * @param data
	 *            The data object to store
	 */
	void updateContext(String userID, Context data);

	/**
	 * Sent when the SDF manager requires a
	 * {@link com.miretra.core.io.Context Context } data object. This call
	 * should block until data can be successfully retrieved (or optionally
	 * timeout.) This method must return null if no context data is available.
	 * 
	 * @param userID
	 *            A unique identification string for a user
	 * @return The requested data object, or null if none was found
	 */
	Context getContext(String userID);

	/**
	 * Retrieves all context data that is known to this context store.
	 * Will never contain null items, but will return empty Hashtable if no
	 * data exists.
	 * 
	 * @return A Hashtable of all known Context data. Keys are Strings (of user
	 *         IDs) and values are Context objects
	 */
	Hashtable getAllContexts();

	/**
	 * Sent when the SDF Manager requires a complete data flush. This call
	 * should block until data has been successfully deleted (or optionally
	 * replied to.)
	 */
	void clearAllContexts();

	/**
	 * Sent when the SDF manager requires a particular data object to be flushed
	 * from the storage. This call should block until data has been successfully
	 * deleted (or optionally replied to.) Context data for unknown IDs will
	 * work fine - implementations should not throw an exception
	 * 
	 * @param userID
	 *            A unique identification string for a user
	 */
	void clearContext(String userID);

	/**
	 * The initialisation properties to be passed to the init() method when
	 * recreating this instance of ContextStore.
	 * 
	 * @return The properties that should be stored to re-init the
	 *         implementation
	 */
	Properties getInitProperties();
}
