package com.miretra.sdf.manager;

import com.miretra.core.io.Context;
import com.miretra.core.io.UnsupportedFormatException;
import com.miretra.exceptions.OPALParseException;
import com.miretra.sdf.NaturalInteractionRemoteObjectInterface;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;

public interface SDFManagerInterface extends
		NaturalInteractionRemoteObjectInterface {

	/**
	 * This method creates a new I/O Mode given the class name of the input mode
	 * 
	 * @param classname
	 * @param defaultformat
	 * @throws RemoteException
	 */
	void createIOMode(String classname, String inputprocessor,
			String defaultformat) throws RemoteException;

	void updateIOMode(String classname, String inputprocessor,
			String defaultformat) throws RemoteException;

	/**
	 * this method removes the input mode
	 */
	void removeIOMode() throws RemoteException;

	/**
	 * adds a new remote network to the iomode
	 * 
	 * @param url
	 * @param priority
	 * @throws MalformedURLException
	 * @throws RemoteException
	 * @throws NotBoundException
	 */
	void addRemoteNetwork(String url, int priority)
			throws MalformedURLException, NotBoundException, RemoteException;

	/**
	 * replaces the current network with a new one, using url and priority
	 * 
	 * @param oldnetworkname
	 * @param url
	 * @param priority
	 * @throws MalformedURLException
	 * @throws RemoteException
	 * @throws NotBoundException
	 */
	void replaceRemoteNetwork(String oldnetworkname, String url, int priority)
			throws MalformedURLException, NotBoundException, RemoteException;

	/**
	 * removes a remote network
	 * 
	 * @param url
	 * @throws RemoteException
	 */
	void removeRemoteNetwork(String url) throws RemoteException;

	/**
	 * adds a new load balancer
	 * 
	 * @param name
	 * @param classname
	 * @param props
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws ClassNotFoundException
	 * @throws RemoteException
	 */
	void addLoadBalancer(String name, String classname, Properties props)
			throws IllegalArgumentException, SecurityException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException,
			ClassNotFoundException, RemoteException;

	void removeLoadBalancer(String name) throws RemoteException;

	/**
	 * replaces a load balancer
	 * 
	 * @param name
	 * @param classname
	 * @param props
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws ClassNotFoundException
	 * @throws RemoteException
	 */
	void replaceLoadBalancer(String name, String classname, Properties props)
			throws IllegalArgumentException, SecurityException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException,
			ClassNotFoundException, RemoteException;

	void createLocalContextStore(String classname, Properties properties)
			throws RemoteException, IllegalArgumentException, SecurityException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException,
			ClassNotFoundException;

	void setRemoteContextStore(String url) throws RemoteException;

	/**
	 * removes the local context store
	 */
	void removeLocalContextStore() throws RemoteException;

	/**
	 * Creates a new local network using a filename and a remote context store
	 * 
	 * @param filename
	 * @param priority
	 * @param remotecontextstore
	 * @throws OPALParseException
	 * @throws RemoteException
	 */
	void createLocalNetwork(String filename, int priority,
			String remotecontextstore) throws OPALParseException,
			RemoteException;

	/**
	 * updates the current local network with a new filename and a new remote
	 * context store
	 * 
	 * @param filename
	 * @param priority
	 * @param remotecontextstore
	 * @throws RemoteException
	 * @throws OPALParseException
	 */
	void updateLocalNetwork(String filename, int priority,
			String remotecontextstore) throws RemoteException,
			OPALParseException;

	/**
	 * removes the local network
	 * 
	 * @throws RemoteException
	 */
	void removeLocalNetwork() throws RemoteException;

	/**
	 * Saves the configuration to an XML file
	 * 
	 * @throws IOException
	 * @throws RemoteException
	 */
	void saveConfig() throws IOException, RemoteException;

	/**
	 * @return The ManagerData object containing the data about this
	 *         instance
	 * @throws RemoteException
	 */
	ManagerData getData() throws RemoteException;

	String getRemoteContextStore() throws RemoteException;

	/**
	 * Reloads the local node
	 * 
	 * @throws RemoteException
	 * @throws OPALParseException
	 */
	void reloadLocalNetwork() throws RemoteException, OPALParseException;

	/**
	 * Returns true if the network is active and operative
	 * 
	 * @throws RemoteException
	 */
	boolean isNetworkAlive() throws RemoteException;

	/**
	 * Interprets a query locally, without using the overall SDF mechanism
	 * 
	 * @param query
	 * @param user
	 * @param format
	 * @return
	 * @throws RemoteException
	 * @throws UnsupportedFormatException
	 */
	String interpretQuery(String query, String user, String format)
			throws RemoteException, UnsupportedFormatException;

	/**
	 * clears all the contexts stored in this context store
	 * 
	 * @throws RemoteException
	 */
	void clearAllContexts() throws RemoteException;

	/**
	 * clears the context in this context store
	 * 
	 * @throws RemoteException
	 */
	void clearContext(String contextname) throws RemoteException;

	/**
	 * This method updates a context
	 * 
	 * @param contextname
	 * @param context
	 */
	void updateContext(String contextname, Context context)
			throws RemoteException;

	/**
	 * This method returns the hashtable of all the contexts
	 * 
	 * @return
	 * @throws RemoteException
	 */
	Hashtable getAllContexts() throws RemoteException;

	/**
	 * This method returns the context specified by a specified context name or
	 * null
	 * 
	 * @param contextname
	 * @return
	 * @throws RemoteException
	 */
	Context getContext(String contextname) throws RemoteException;

	/**
	 * Rescues a whole context from dead network or store
	 * 
	 * @param contextname
	 * @param networkurl
	 * @throws MalformedURLException
	 * @throws RemoteException
	 * @throws NotBoundException
	 */
	void rescueContext(String contextname, String networkurl)
			throws MalformedURLException, RemoteException, NotBoundException;

}
