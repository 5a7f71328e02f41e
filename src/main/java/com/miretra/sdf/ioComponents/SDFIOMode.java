package com.miretra.sdf.ioComponents;

import com.miretra.core.io.UnsupportedFormatException;
import com.miretra.sdf.PingNetwork;
import com.miretra.sdf.client.SessionStore;
import com.miretra.sdf.interpretation.SDFNetworkHolder;
import com.miretra.sdf.loadbalancer.LoadBalancer;
import com.miretra.sdf.loadbalancer.LoadBalancerBase;
import com.miretra.sdf.manager.SDFManager;
import com.miretra.utils.log.LogManager;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.jdom.CDATA;
import org.jdom.Element;

/**
 *
 *
 *=====The IOMode class=====
 *
 *IOModes are the high-level abstraction of the interpretation for the
 *filter.  Clients interact with IOModes in order to gain information
 *relayed over the Agent Network.
 *
 *The following methods are available in SDFIOMode:
 *<ul>
 *<li>Getters and Setters for default formatter.</li>
 *<li>Factory method for object retrieval, along with empty constructor.</li>
 *<li>Methods for adding and removing SDFNetworkHolders.</li>
 *<li>Method for choosing a good SDFNetworkHolder.</li>
 *<li>Method for choosing a network for a client, and interpreting a query.</li>
 *</ul>
 *
 *
 *<p>The main method for interaction is the processQuery method.</p>
 *
 */
public class SDFIOMode {
	
	/**
	 * Handed back as the query result in place of XML. It is not thrown.
	 */
	private static final String ERROR_UNSUPPORTED_FORMAT  = 
			"Internal error: this format is not supported";
	
	private static final String EXCEPTION_LOADBALANCER_NAME_USED  = 
			"Load Balancer name already in use";
	private static final String EXCEPTION_NO_IOMODE_CLASS  = 
			"No class specified for this IOMode";
	private static final String EXCEPTION_INVALID_IOMODE_CLASS  = 
			"Invalid IOMode Class";
	private static final String EXCEPTION_INVALID_INPUTPROCESSOR_CLASS  = 
			"Invalid Input Processor Class";
	
	public final static String MAIN_TAG="iomode";
	public final static String CLASS_TAG="class";
	public final static String FORMAT_TAG="format";
	public final static String INPUTPROCESSOR_TAG="inputprocessor";
	/**
	 * This is the same text as CLASS_TAG. It is looked up only inside the inputprocessor element,
	 * so it never clashes with the iomode's own class child.
	 */
	public final static String INPUTPROCESSOR_CLASS_TAG="class";
	//-----
	private static LogManager log=new LogManager(SDFIOMode.class);
	//-----
	//inputProcessor allows the user to specify a filter object
	//to modify all queries either before they hit the Agent Network,
	//or after they return to the LocalAgentNetwork
	private InputProcessorBase inputprocessor=null;

	//Holds the remote networks
	private Hashtable remotenetworks=new Hashtable();

	//Holds the disabled networks
	private Hashtable disablednetworks=new Hashtable();

	//Holds context store sync information per network URL
	private Hashtable contextstoresync=new Hashtable();
	
	//The iomode's default formatter
	private String format=null;
	
	/**
	 * Set only by getInstance. chooseNetwork and processQuery dereference it, so an instance made
	 * only with the empty constructor cannot choose networks.
	 */
	private SDFManager manager;
	
	//The ioMode's loadbalancers
	private Vector loadbalancers=new Vector();
	
	/**
	 * Created only by initPinger. stop() and finalize() need it to be non-null.
	 */
	private PingNetwork pinger=null;
	
	//------------------------------------------------------
	
	/**
	 * @return the loadbalancer vector
	 */
	public Vector getLoadBalancers() {
		return loadbalancers;
	}
	
	/**
	 * @return the ioModes default format
	 */
	public String getDefaultFormat() {
		return format;
	}
	
	/**
	 * @param format sets the ioModes default format; an empty format and null both mean none
	 */
	public void setDefaultFormat(String format) {
		this.format="".equals(format) ? null : format;
	}
	
	/**
	 * Adds the loadBalancer specified by the config element 
	 * to the ioMode.
	 * 
	 * @param element the loadBalancer config holding element
	 * @throws IllegalArgumentException if a loadbalancer with the same name
	 * 	is already in use
	 * @throws SecurityException if the loadBalancer constructor is not 
	 * 	visible in the specified class
	 * @throws InstantiationException if the specified class cannot be instantiated
	 * @throws IllegalAccessException if the loadbalancer constructor 
	 * 	is not accessible by caller
	 * @throws InvocationTargetException if the instantiated class throws an exception
	 * @throws NoSuchMethodException if the loadbalancer constructor is not found
	 * @throws ClassNotFoundException if the loadbalancer class is not valid
	 */
	public void addLoadBalancer (Element element) 
				throws IllegalArgumentException, SecurityException, 
				InstantiationException, IllegalAccessException, 
				InvocationTargetException, NoSuchMethodException, 
				ClassNotFoundException {
	    	
		//Get the name for the loadBalancer
		Element e = element.getChild(LoadBalancer.NAME_TAG);
		// Without a name child every balancer is called "LoadBalancer", so a second unnamed one is
		// rejected as a duplicate.
		String loadbalancerName = null;
		if(e != null) {
			loadbalancerName = e.getTextNormalize();
		} else {
			loadbalancerName = LoadBalancer.DEFAULT_LOADBALANCER_NAME;
		}
		
		// The name is checked before anything is instantiated, so a duplicate never builds a
		// balancer.
		for (LoadBalancer loadbalancer:(Vector<LoadBalancer>)loadbalancers) {
			//if loadbalancer name is used
			if(loadbalancer.getName().equals(loadbalancerName)) {
				throw new IllegalArgumentException(
							EXCEPTION_LOADBALANCER_NAME_USED);	
			}
		}
		
		//Get the loadBalancer
		final LoadBalancer loadbalancer = LoadBalancerBase.getInstance(element);
	    
		//And add it to the loadbalancers
		loadbalancers.add(loadbalancer);
	}
    
	/**
	 * Adds a loadBalancer.
	 * 
	 * @param loadbalancerName the new loadBalancer's name that has to be unique
	 * @param loadbalancerclass the loadBalancer's class that has tobe valid
	 * @param loadbalancerproperties the loadBalancer's properties that have to
	 * 					be valid for the loadBalancer
	 * @throws IllegalArgumentException if a loadbalancer with the same name
	 * 	is already in use
	 * @throws SecurityException if the loadBalancer constructor is not 
	 * 	visible in the specified class
	 * @throws InstantiationException if the specified class cannot be instantiated
	 * @throws IllegalAccessException if the loadbalancer constructor 
	 * 	is not accessible by caller
	 * @throws InvocationTargetException if the instantiated class throws an exception
	 * @throws NoSuchMethodException if the loadbalancer constructor is not found
	 * @throws ClassNotFoundException if the loadbalancer class is not valid
	 */
	public void addLoadBalancer (
				String loadbalancerName,
				String loadbalancerclass,
				Properties loadbalancerproperties
				) 
				throws IllegalArgumentException, SecurityException, 
				InstantiationException, IllegalAccessException, 
				InvocationTargetException, NoSuchMethodException, 
				ClassNotFoundException {
		// The same uniqueness rule as the element overload. Names are compared exactly, case
		// included.
		for (LoadBalancer loadbalancer:(Vector<LoadBalancer>)loadbalancers) {
			//if loadbalancer name is used
			if(loadbalancer.getName().equals(loadbalancerName)) {
				throw new IllegalArgumentException(
							EXCEPTION_LOADBALANCER_NAME_USED);	
			}
		}
		
		//Get the loadBalancer
		final LoadBalancer loadbalancer = LoadBalancerBase.getInstance(
					loadbalancerName, loadbalancerclass, loadbalancerproperties);
	    
		//And add it to the loadbalancers
		loadbalancers.add(loadbalancer);
	}
    
	/**
	 * Remove a loadBalancer.
	 * 
	 * @param name the name of the loadBalancer to remove
	 */
	public void removeLoadBalancer(String name) {
		for (LoadBalancer loadbalancer : (Vector<LoadBalancer>) loadbalancers) {
			if (loadbalancer.getName().equals(name)) {
				// The break must follow the remove. Continuing a for-each over a Vector after
				// removing from it throws ConcurrentModificationException. Only the first match
				// goes, and an unknown name is a no-op.
				loadbalancers.remove(loadbalancer);
				break;
			}
		}
	}
	
	/**
	 * Replaces the loadBalancer with the new loadBalancer specified 
	 * by the config element
	 * 
	 * @param element the loadBalancer config holding element
	 * @throws SecurityException if the loadBalancer constructor is not 
	 * 	visible in the specified class
	 * @throws InstantiationException if the specified class cannot be instantiated
	 * @throws IllegalAccessException if the loadbalancer constructor 
	 * 	is not accessible by caller
	 * @throws InvocationTargetException if the instantiated class throws an exception
	 * @throws NoSuchMethodException if the loadbalancer constructor is not found
	 * @throws ClassNotFoundException if the loadbalancer class is not valid
	 */
	public void replaceLoadBalancer (
			Element element) 
			throws IllegalArgumentException, SecurityException, 
			InstantiationException, IllegalAccessException, 
			InvocationTargetException, NoSuchMethodException, 
			ClassNotFoundException {
        	
			//Get the name for the loadBalancer
			Element e = element.getChild(LoadBalancer.NAME_TAG);
			// A missing name child means "LoadBalancer", the same default as addLoadBalancer, so
			// the replacement targets the same entry.
			String loadbalancerName = null;
			if(e != null) {
				loadbalancerName = e.getTextNormalize();
			} else {
				loadbalancerName = LoadBalancer.DEFAULT_LOADBALANCER_NAME;
			}

			//And remove that one
			removeLoadBalancer(loadbalancerName);
			
			//Now create the one
			final LoadBalancer loadbalancer = LoadBalancerBase.getInstance(element);
		    
			//And add it to the loadbalancers
			loadbalancers.add(loadbalancer);
	}
	    
	/**
	 * Replaces a loadBalancer. 
	 * 
	 * @param loadbalancerName the loadBalancer's name
	 * @param loadbalancerclass the loadBalancer's class that has tobe valid
	 * @param loadbalancerproperties the loadBalancer's properties that have to
	 * 			be valid for the loadBalancer
	 * @throws SecurityException if the loadBalancer constructor is not 
	 * 	visible in the specified class
	 * @throws InstantiationException if the specified class cannot be instantiated
	 * @throws IllegalAccessException if the loadbalancer constructor 
	 * 	is not accessible by caller
	 * @throws InvocationTargetException if the instantiated class throws an exception
	 * @throws NoSuchMethodException if the loadbalancer constructor is not found
	 * @throws ClassNotFoundException if the loadbalancer class is not valid
	 */
	public void replaceLoadBalancer (
				String loadbalancerName,
				String loadbalancerclass,
				Properties loadbalancerproperties
				) 
				throws IllegalArgumentException, SecurityException, 
				InstantiationException, IllegalAccessException, 
				InvocationTargetException, NoSuchMethodException, 
				ClassNotFoundException {
		
		//Remove that one
		removeLoadBalancer(loadbalancerName);

		//Create the other one
		final LoadBalancer loadbalancer = LoadBalancerBase.getInstance(
					loadbalancerName, loadbalancerclass, loadbalancerproperties);
	    
		//And add it to the loadbalancers
		loadbalancers.add(loadbalancer);
	}

	/**
	 * @return Returns the loadBalancer vector
	 */
	public Vector getLoadbalancers() {
		// Returns the same live vector as getLoadBalancers. Changes to it affect network selection
		// directly.
		return loadbalancers;
	}
	
	/**
	 * Sets the loadBalancer vector
	 * @param loadbalancers the loadbalancer vector to set
	 */
	public void setLoadBalancers(Vector loadbalancers) {
		// chooseNetwork reads this field on every call, so the new vector takes effect on the next
		// choice.
		this.loadbalancers = loadbalancers;
	}
	
	/**
	 * 
	 * Adds a new remote network.
	 * 
	 * @param element the remote network's element
	 */
	public void addRemoteNetwork(Element element)
	{
		//Get the name for the remotenetwork
		Element e = element.getChild(SDFNetworkHolder.URL_TAG);
		String remotenetworkUrl = null;
		if(e != null) {
			remotenetworkUrl = e.getTextNormalize();
		} else {
			// Without a url child the key becomes "Network", so a second such element hits the
			// duplicate check only if the first is enabled.
			remotenetworkUrl = SDFNetworkHolder.DEFAULT_NETWORK_NAME;
		}

		// Only enabled networks are checked. A URL that is currently disabled is overwritten
		// silently by the put below. The IllegalArgumentException is not caught here and reaches
		// the caller. An unparseable URL is only logged.
		try {
			if (remotenetworks.containsKey(new URI(remotenetworkUrl))) {
				throw new IllegalArgumentException(SDFNetworkHolder.EXCEPTION_NETWORK_NAME_USED);
			}
		} catch(URISyntaxException e1) {
			log.error(e1);
		}

		// Any failure building the holder is logged and swallowed, so the caller gets no signal
		// that nothing was added.
		try {
			SDFNetworkHolder holder=new SDFNetworkHolder(element);
			// New networks always start in the disabled table, keyed by URI. They reach
			// remotenetworks only through enableNetwork.
			disablednetworks.put(new URI(holder.getUrl()),holder);
		} catch(Exception e1) {
			log.error(e1);
		}
	}
	
	/**
	 * Adds a new remote network.
	 * 
	 * @param remotenetworkurl the new remote's net url that has to be unique
	 * @param remotenetworkpriority the new remote's priority
	 * @throws MalformedURLException if the specified url is not valid 
	 * @throws RemoteException if the lookup on the specified url causes an exception  
	 * @throws NotBoundException if the lookup on the specified url doesn't 
	 * 							find a bound object 
	 */
	public void addRemoteNetwork(String remotenetworkurl, int remotenetworkpriority)
					throws MalformedURLException, RemoteException, NotBoundException
	{

		try {
			if (remotenetworks.containsKey(new URI(remotenetworkurl))) {
				throw new IllegalArgumentException(
							SDFNetworkHolder.EXCEPTION_NETWORK_NAME_USED);	
			}
		} catch(URISyntaxException e) {
			log.error(e);
		}
		
		// Unlike the element overload, holder construction failures propagate through the declared
		// exceptions.
		SDFNetworkHolder holder=new SDFNetworkHolder(remotenetworkurl,remotenetworkpriority);
		try {
			disablednetworks.put(new URI(holder.getUrl()),holder);
		} catch(Exception e1) {
			log.error(e1);
		}
	}
	
	/**
	 * Returns an easy-to-use representation of the state of the SDFIOMode,
	 *  and all of its environment.
	 *  It is a snapshot view, that is, it will take no account of
	 *   any of its state changing after creation.
	 * @return the <class>IOModeData</class> object
	 */
	public IOModeData getData() {
		// Passes the live tables. IOModeData copies them into arrays at once, so later changes do
		// not show in the snapshot.
		return new IOModeData(getClass().getName(), getInputProcessorClass(), format, loadbalancers, remotenetworks, disablednetworks);
	}
	
	/**
	 * Replaces the specified remote network.
	 * 
	 * @param oldremotenetworkurl the network's old url
	 * @param element the remote network's element
	 * @throws MalformedURLException if the specified url is not valid 
	 * @throws RemoteException if the lookup on the specified url causes an exception  
	 * @throws NotBoundException if the lookup on the specified url doesn't 
	 * 							find a bound object 
	 */
	public void replaceRemoteNetwork(	String oldremotenetworkurl, 
										Element element) 
					throws MalformedURLException, RemoteException, NotBoundException
	{
		//Get the name for the remotenetwork
		Element e = element.getChild(SDFNetworkHolder.URL_TAG);
		String remotenetworkUrl = null;
		if(e != null) {
			remotenetworkUrl = e.getTextNormalize();
		} else {
			remotenetworkUrl = SDFNetworkHolder.DEFAULT_NETWORK_NAME;
		}
		
		//Extract the priority
		Element e2 = element.getChild(SDFNetworkHolder.PRIORITY_TAG);
		// Priority is 1 when absent. Non-numeric text becomes IllegalArgumentException.
		int priority = SDFNetworkHolder.DEFAULT_NETWORK_PRIORITY;
		if(e2 != null) {
			try {
				priority = Integer.parseInt(e2.getTextNormalize());
			} catch(NumberFormatException nfe) {
				throw new IllegalArgumentException("Invalid priority");
			}
		}

		replaceRemoteNetwork(oldremotenetworkurl, remotenetworkUrl, priority);
	}
	
	/**
	 * Replaces the specified remote network.
	 * 
	 * @param oldremotenetworkurl the network's old url
	 * @param newremotenetworkurl the new remote's net url that has to be unique
	 * @param remotenetworkpriority the new remote's priority
	 * @throws MalformedURLException if the specified url is not valid 
	 * @throws RemoteException if the lookup on the specified url causes an exception  
	 * @throws NotBoundException if the lookup on the specified url doesn't 
	 * 							find a bound object 
	 */
	public void replaceRemoteNetwork(	String oldremotenetworkurl, 
										String newremotenetworkurl,
										int remotenetworkpriority) 
					throws MalformedURLException, RemoteException, NotBoundException
	{
		// URLs are compared as strings, not URIs. Two spellings that parse to equal URIs take the
		// remove-and-recreate path.
		if (oldremotenetworkurl.equals(newremotenetworkurl)) {
			//Just update the priority of the existing one
			SDFNetworkHolder existing = getRemoteNetwork(oldremotenetworkurl);
			if (existing != null) {
				// The holder keeps its enabled or disabled state. Only the priority changes. An
				// unknown URL is a no-op.
				existing.setPriority(remotenetworkpriority);
			}
		} else {
			//Remove that one
			removeRemoteNetwork(oldremotenetworkurl);
			//Create the other one
			SDFNetworkHolder holder=new SDFNetworkHolder(
									newremotenetworkurl,remotenetworkpriority);
			try {
				//The new network starts out disabled
				disablednetworks.put(new URI(holder.getUrl()),holder);
			} catch(URISyntaxException e1) {
				log.error(e1);
			}
		}
	}
	
	/**
	 * Removes the remote iomode specified by this URL.
	 *  If the URL is not in the iomode's list of remote iomodes,
	 *  it does nothing.
	 * @param remotenetworkurl the remote iomode's URI
	 */
	public synchronized void removeRemoteNetwork(String remotenetworkurl)
	{
		log.debug("Attempting to remove remote iomode: "+remotenetworkurl);
		try {
			// Removing from both tables covers either state. A URL in neither table is a no-op.
			disablednetworks.remove(new URI(remotenetworkurl));
			remotenetworks.remove(new URI(remotenetworkurl));
		} catch(URISyntaxException e) {
			log.error(e);
		}
	}
	
	/**
	 * Returns the remote iomode holder specified by this URL.
	 *  If the URL is not in the iomode's list of remote iomodes,
	 *   returns null.
	 * @param remotenetworkurl the remote iomode's URI
	 * @return the <class>SDFNetworkHolder</class> object
	 */
	public SDFNetworkHolder getRemoteNetwork(String remotenetworkurl)
	{
		try {
			// The enabled table is checked first. The result is null if the URL is in neither
			// table or does not parse.
			SDFNetworkHolder obj = (SDFNetworkHolder)remotenetworks.get(
										new URI(remotenetworkurl));
			if (obj != null) return obj; 
			return (SDFNetworkHolder)disablednetworks.get(new URI(remotenetworkurl));
		} catch(URISyntaxException e) {
			log.error(e);
			return null;
		}
	}
	
	/**
	 * Returns the hashtable of URI:SDFNetworkHolder entries
	 *  of the enabled networks.
	 * @return the <class>Hashtable</class> object
	 */
	public Hashtable getRemoteNetworks()
	{
		// This is the live table keyed by URI, not by String. Lookups must build a URI from the
		// URL.
		return remotenetworks;	
	}
	
	/**
	 * Returns the hashtable of URI:SDFNetworkHolder entries
	 *  of the disabled networks.
	 * @return the <class>Hashtable</class> object
	 */
	public Hashtable getDisabledNetworks() {
		// This is the live table, also keyed by URI.
		return disablednetworks;
	}

	/**
	 * Disables the specified network.
	 * @param holder the holder to remove
	 */
	public synchronized void disableNetwork(SDFNetworkHolder holder) {
		try {
			URI uri = new URI(holder.getUrl());
			// A holder must sit in at most one table. Removing it before adding keeps that true.
			// The guard keeps an existing disabled holder rather than replacing it.
			remotenetworks.remove(uri);
			if (!disablednetworks.containsKey(uri)) disablednetworks.put(uri,holder);
		} catch(URISyntaxException e) {
			log.error(e);
		}
	}
	
	/**
	 * Disables the given URL.
	 * @param url the network to remove
	 */
	public synchronized void disableNetwork(String url) {
		try {
			URI uri = new URI(url);
			// Only a currently enabled holder is moved. An unknown or already disabled URL changes
			// nothing.
			SDFNetworkHolder toremove = (SDFNetworkHolder)remotenetworks.remove(uri);
			if (toremove != null) {
				if (!disablednetworks.containsKey(uri)) disablednetworks.put(uri,toremove);
			}
		} catch(URISyntaxException e) {
			log.error(e);
		}
	}
	
	/**
	 * Enables a given network.
	 * @param holder the holder to enable
	 */
	public synchronized void enableNetwork(SDFNetworkHolder holder) {
		try {
			URI uri = new URI(holder.getUrl());
			// This mirrors disableNetwork(SDFNetworkHolder): remove from one table, then add to
			// the other without replacing an existing entry.
			disablednetworks.remove(uri);
			if (!remotenetworks.containsKey(uri)) remotenetworks.put(uri,holder);
		} catch(URISyntaxException e) {
			log.error(e);
		}
	}
	
	/**
	 * Enables the given URL.
	 * @param url the network to enable
	 */
	public synchronized void enableNetwork(String url) {
		try {
			URI uri = new URI(url);
			// Only a holder that is currently disabled is moved. An unknown URL changes nothing.
			SDFNetworkHolder toenable = 
					(SDFNetworkHolder)disablednetworks.remove(uri);
			if (toenable != null) {
				if (!remotenetworks.containsKey(uri)) 
					remotenetworks.put(uri,toenable);
			}
		} catch(URISyntaxException e) {
			log.error(e);
		}
	}

	/**
	 * @return the inputProcessor class
	 */
	public String getInputProcessorClass() {
		// Null when no input processor is configured.
		if(inputprocessor != null) {
			return inputprocessor.getClass().getName();
		} else {
			return null;
		}
	}
	/**
	 * @return the the inputprocessor
	 */
	public InputProcessorBase getInputProcessor() {
		return inputprocessor;
	}
	
	/**
	 * Sets the inputprocessor
	 * @param inputprocessor the inputprocessor to set
	 */
	public void setInputProcessor(InputProcessorBase inputprocessor) {
		this.inputprocessor = inputprocessor;
	}
	
	//------------------------------------------------------
	/**
	 * Empty constructor.
	 */
	public SDFIOMode() throws RemoteException {}
	
	/**
	 * General Factory method for retrieving an instance of this SDFIOMode,
	 *  using the specified ioMode configuration.<br>
	 *  The class element specified in that element
	 *   determines the subclass of SDFIOMode that is loaded.
	 *  
	 * @param element The element specifying the ioMode's behaviour
	 * @param manager The Manager that manages this ioMode
	 */
	public static SDFIOMode getInstance(Element element, SDFManager manager) 
												throws RemoteException {
		SDFIOMode iomode = null;
		InputProcessorBase inputprocessor = null;
		
		try {
		    
			//Get the class
			final Element classElement = element.getChild(CLASS_TAG);
			
			// A class child with non-empty text is required. Both failures are reported as the
			// same message.
			if (classElement == null) {
				throw new IllegalArgumentException(EXCEPTION_NO_IOMODE_CLASS);
			}
			
			final String className = classElement.getTextNormalize();
			
			if (className == null || className.equals("")) {
				throw new IllegalArgumentException(EXCEPTION_NO_IOMODE_CLASS);
			}

			// The class needs an accessible no-argument constructor. Failures surface as
			// InstantiationException or IllegalAccessException.
			final Object obj = Class.forName(className).newInstance();
			
			if (!(obj instanceof SDFIOMode)) { 
				throw new IllegalArgumentException(
							EXCEPTION_INVALID_IOMODE_CLASS);
			}
			iomode = (SDFIOMode) obj;
			// Set before the children are processed, so the balancers and networks added below
			// belong to an iomode that already has its manager.
			iomode.manager = manager;
			
			//Iterate over children to find loadbalancers etc.
			final List elements = element.getChildren();
			// Children are handled in document order. A duplicate balancer name fails the whole
			// load. For repeated format or inputprocessor elements, the last one wins.
			for (Element e : (List<Element>)elements) {
				final String name = e.getName();
				if(name.equals(LoadBalancer.MAIN_TAG)) {	
					iomode.addLoadBalancer(e);
				} else if(name.equals(SDFNetworkHolder.MAIN_REMOTE_TAG)) {
					iomode.addRemoteNetwork(e);
				} else if(name.equals(INPUTPROCESSOR_TAG)) {
					//Get the class
					final Element classInputProcessorElement = e.getChild(
															INPUTPROCESSOR_CLASS_TAG);
					
					// The processor class is optional. An empty class text is ignored rather than
					// rejected.
					if (classInputProcessorElement != null) { //optional
									
						final String classInputProcessorName = 
							classInputProcessorElement.getTextNormalize();
				
						if(classInputProcessorName != null && 
								!classInputProcessorName.equals("")) {
							final Object objInputProcessor = 
											Class.forName(classInputProcessorName)
														.newInstance();
							
							if (!(objInputProcessor instanceof InputProcessorBase)) { 
								throw new IllegalArgumentException(
											EXCEPTION_INVALID_INPUTPROCESSOR_CLASS);
							}
							
							inputprocessor = (InputProcessorBase) objInputProcessor;
							iomode.setInputProcessor(inputprocessor);
						}
					}
				} else if(name.equals(FORMAT_TAG)) {
					iomode.setDefaultFormat(e.getTextNormalize());
				}
			}
			
		} catch (IllegalArgumentException e) {
			// Every configuration failure is rewrapped as RemoteException with the original as
			// cause. The iomode is then dropped without ever starting its pinger. Remote network
			// errors do not reach here, because addRemoteNetwork logs them.
			throw new RemoteException(e.getMessage(), e);
		} catch (SecurityException e) {
			throw new RemoteException(e.getMessage(), e);
		} catch (InstantiationException e) {
			throw new RemoteException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new RemoteException(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			throw new RemoteException(e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			throw new RemoteException(e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			throw new RemoteException(e.getMessage(), e);
		} 
		
		//Now initialize
		if(iomode != null) {
			// The pinger starts only after the whole configuration has loaded.
			iomode.initPinger();
		}
		
		return iomode;
	}
	
	/**
	 * General Factory method for retrieving an instance of this SDFIOMode.
	 *  See also the general Factory method
	 *    {@link #getInstance(Element, SDFManager)}.
	 * @param className The class name of the object to be instantiated.
	 * @param inputProcessorClassName the class name of the inputprocessor, optional
	 * @param format the default format for the ioMode
	 * @param manager The Manager that manages this ioMode
	 */
	public static SDFIOMode getInstance(
			String className, 
			String inputProcessorClassName, 
			String format, 
			SDFManager manager) throws RemoteException {
		
		SDFIOMode iomode = null;
		InputProcessorBase inputprocessor = null;
		
		try {
		    
			if (className == null || className.equals("")) {
				throw new IllegalArgumentException(EXCEPTION_NO_IOMODE_CLASS);
			}

			final Object obj = Class.forName(className).newInstance();
			
			if (!(obj instanceof SDFIOMode)) { 
				
				throw new IllegalArgumentException(
							EXCEPTION_INVALID_IOMODE_CLASS);
			}
			iomode = (SDFIOMode) obj;
			iomode.manager = manager;
			
			if(inputProcessorClassName != null && 
					!inputProcessorClassName.equals("")) {
				final Object objInputProcessor = 
								Class.forName(inputProcessorClassName)
											.newInstance();
				
				if (!(objInputProcessor instanceof InputProcessorBase)) { 
					throw new IllegalArgumentException(
								EXCEPTION_INVALID_INPUTPROCESSOR_CLASS);
				}
				
				inputprocessor = (InputProcessorBase) objInputProcessor;
				iomode.setInputProcessor(inputprocessor);
			}

			iomode.setDefaultFormat(format);
			
		} catch (IllegalArgumentException e) {
			throw new RemoteException(e.getMessage(), e);
		} catch (SecurityException e) {
			throw new RemoteException(e.getMessage(), e);
		} catch (InstantiationException e) {
			throw new RemoteException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new RemoteException(e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			throw new RemoteException(e.getMessage(), e);
		}
		
		//Now initialize
		if(iomode != null) {
			iomode.initPinger();
		}
		
		return iomode;
	}
	
	//------------------------------------------------------
	
	/**
	 * Creates and starts the network pinger.
	 */
	private void initPinger() {
					
		//Initialize the pinger for the networks
		pinger = new PingNetwork(
				this,
				remotenetworks.values(),
				disablednetworks.values(),
				contextstoresync
		);
		pinger.startPinging();
	}
	
	//------------------------------------------------------
	
	/**
	 * Returns the Element representing this Object.
	 * @return the <class>Element</class> object
	 */
	public Element toXML() {
		//iomode element
		final Element iomodeElement = new Element(MAIN_TAG);
		
		//Class element
		Element classElement = new Element(CLASS_TAG);
		classElement.setContent(new CDATA(this.getClass().getName()));
		iomodeElement.addContent(classElement);
		
		//Format element
		classElement = new Element(FORMAT_TAG);
		// The format element is always written, even when no default format is set.
		classElement.setContent(new CDATA(format));
		iomodeElement.addContent(classElement);
		
		//Inputprocessor element
		classElement = new Element(INPUTPROCESSOR_CLASS_TAG);
		// An inputprocessor element is always written, even when no processor is configured.
		classElement.setContent(new CDATA(getInputProcessorClass()));
		final Element ipElement = new Element(INPUTPROCESSOR_TAG);
		ipElement.addContent(classElement);
		iomodeElement.addContent(ipElement);
		
		//Loadbalancer element
		for (LoadBalancer loadBalancer:(Vector<LoadBalancer>)loadbalancers) {
			iomodeElement.addContent(loadBalancer.toXML());	
		}
		
		//Add the remote networks
		Hashtable nets=getRemoteNetworks();
		// Enabled networks are written before disabled ones, each group in Hashtable iteration
		// order.
		for (SDFNetworkHolder holder:(Collection<SDFNetworkHolder>)nets.values()) {
			iomodeElement.addContent(holder.toXML());
		}
		
		//Add the disabled remote networks
		nets=getDisabledNetworks();
		for (SDFNetworkHolder holder:(Collection<SDFNetworkHolder>)nets.values()) {
			iomodeElement.addContent(holder.toXML());
		}
		
		return iomodeElement;
	}
	
	//------------------------------------------------------
	
	/**
	 * Calls stop to make sure the pinger is stopped.
	 */
	protected void finalize() throws Throwable {
		// Stops the pinger when the iomode is collected. This relies on initPinger having run.
		stop();
		super.finalize();
	}
	
	//------------------------------------------------------
	
	/**
	 * Chooses a good network to connect to based on the
	 *  network's load balancers.
	 * 
	 * @return a good SDFNetworkHolder, or null if none available.
	 */
	public SDFNetworkHolder chooseNetwork() {
		final Iterator loadBalancerIt = loadbalancers.iterator();
		// The local network is offered to every balancer as the current best candidate.
		SDFNetworkHolder best = manager.getLocalNetwork();
		SDFNetworkHolder picked;
		while (loadBalancerIt.hasNext()) {
			// Balancers are asked in vector order, and the first non-null pick wins. Only enabled
			// networks are offered.
			picked = ((LoadBalancer)loadBalancerIt.next())
						.pickNetwork(best, remotenetworks.values());
			if (picked != null) return picked;
		}
		// Also null when there are no balancers at all.
		return null;
	}
	
	/**
	 * Method that chooses what is a reasonable network to query,
	 *  formats the query, and queries the network.
	 * 
	 * @param query The actual query to make
	 * @param user The user who is making the query
	 * @param key The identifier for the client who is making the query
	 * @return The resultant XML from the query, or null if none returned
	 */
	public String processQuery(String query, String user, Object key) {
		
		String queryResult = null;

		if(inputprocessor != null) {
			//process the query
		}
			
		//add the user to the SessionStore
		SessionStore store = manager.getSessionStore();
		SDFNetworkHolder network = null;
		// The session store maps the client key to the URL of the network serving it. Null means a
		// new or logged-out client.
		String networkurl = store.getSession(key);
		String contextref = null;
		
		//Determine whether to restore the context
		boolean usebackupcontext = false;
		
		//Add the user to the sessionstore if this is first login
		if (networkurl == null) {
			//user is first time connecting (or has been logged out)
			//add the user to the store, and choose a new HA network
			network = chooseNetwork();
			if (network == null) {
				throw new IllegalStateException(
							"Unable to get a new agent network");
			}
			networkurl = network.getUrl();
			// A holder with no URL is recorded under the manager's own URL.
			if (networkurl == null) {
				networkurl = manager.getURL();
			}
			store.storeSession(networkurl, key);
		} else {
			//Get the network for that url
			boolean enabled=true;
			network = manager.getNetwork(networkurl);
			// A URL the manager cannot resolve is treated as a disabled network.
			if (network == null) enabled = false;
			//Check if there are contextstoresync entries for this URL
			contextref = (String)contextstoresync.get(networkurl);
			if (!enabled) {
				//network is disabled, choose another one
				network = chooseNetwork();
				if (network == null) {
					throw new IllegalStateException(
						"Unable to get a new agent network");
				}
				if (contextref == null) {
					log.warn("Unable to restore session for user "+user+
					": Network "+networkurl+" had no backup information");
				} else if ("".equals(contextref)) {
					log.warn("Unable to restore session for user "+user+
					": Network "+networkurl+" had no backup store");
				} else {
					//We can try to restore this session
					usebackupcontext = true;
					log.info("Restoring session for user "+user+
							" from network "+networkurl);
				}
				networkurl = network.getUrl();
				if (networkurl == null) networkurl = manager.getURL();
				store.storeSession(networkurl, key);
			}
		}
		
		// This check runs after the session bookkeeping. A null user or query can still have
		// chosen and stored a network.
		if ((user == null) || (query == null)) {
			throw new IllegalArgumentException("Invalid parameters"); 
		}
		
		//query the network
		boolean finished=false;
		// The loop retries until a network answers. It ends with an exception when chooseNetwork
		// finds none.
		while (!finished) {
			try {
				if (usebackupcontext) {
					try {
						//Rescue the context
						network.rescueContext(user,contextref);
					} catch(Exception e) {
						log.error("Exception thrown when restoring context for user "+
								user+" (giving up):"+e);
						// A failed rescue is logged, and the query still runs without the restored
						// context.
						usebackupcontext = false;
					}
				}
				queryResult = network.interpretQuery(query, user, format);
				finished = true;
			} catch(RemoteException e) {
				//other end is down
				usebackupcontext = true;
				//disable network
				manager.disableNetwork(networkurl);
				//find a HA network
				network = chooseNetwork();
				if (network != null) {
					//Update the sessionstore
					networkurl = network.getUrl();
					if (networkurl == null) networkurl = manager.getURL();
					store.storeSession(networkurl, key);
				} else {
					throw new IllegalStateException("No Agent Network available");
				}
			} catch(UnsupportedFormatException e) {
				// A format the network cannot produce is returned as an error string, and no retry
				// is made on another network.
				return ERROR_UNSUPPORTED_FORMAT;
			}
		}
		return queryResult;
	}
		
	//------------------------------------------------------
	
	/**
	 * Stops pinging the networks.
	 */
	public void stop() {						
		// This needs the pinger that initPinger creates.
		pinger.stopPinging();
	}
}
