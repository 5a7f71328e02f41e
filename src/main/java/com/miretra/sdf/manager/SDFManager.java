/*
 * Runs one SDF node as a remote object: it reads an XML configuration whose root children give the
 * node a name and describe an I/O mode, a local agent network and a local context store. It builds
 * each component, then registers the node through start() once a name is known. Later calls are
 * routed to the component they concern. Load balancer and remote network management and query
 * processing go to the I/O mode, local interpretation and context rescue go to the local network,
 * and context reads and writes go to the local context store. Each component sits in one field,
 * and the old one is stopped before a new one is built. toXML rebuilds the configuration from the
 * live components, and saveConfig writes it back to a local file URL.
 */
package com.miretra.sdf.manager;

import com.miretra.core.io.Context;
import com.miretra.core.io.UnsupportedFormatException;
import com.miretra.exceptions.OPALParseException;
import com.miretra.sdf.NaturalInteractionRemoteObject;
import com.miretra.sdf.NliSocketFactory;
import com.miretra.sdf.client.SessionStore;
import com.miretra.sdf.context.ContextStore;
import com.miretra.sdf.interpretation.SDFNetworkHolder;
import com.miretra.sdf.ioComponents.InputProcessorBase;
import com.miretra.sdf.ioComponents.SDFIOMode;
import com.miretra.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.PropertyConfigurator;
import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This is the entry point to the SDF. It represents 
 * a single SDF node
 * 
 *
 */
public class SDFManager extends NaturalInteractionRemoteObject implements SDFManagerInterface {
	
	
	
	/**
	 * Generated serialVersionUID
	 */
	private static final long serialVersionUID = -214465872407047388L;
	
    /**
     * Root element name emitted by toXML; init reads the root's children without checking the
     * root's own name.
     */
    public static final String MAIN_TAG = "application";
    /**
     * These three texts are the IllegalStateException messages thrown when a call needs a
     * component whose field is still null.
     */
    private static final String EXCEPTION_NO_IOMODE_RUNNING = "No IO Mode is running inside this server";
    private static final String EXCEPTION_NO_NETWORK_RUNNING = "No Agent Network is running inside this server";
    private static final String EXCEPTION_NO_CONTEXTSTORE_RUNNING = "No Context Store is running inside this server";

    
    /**
     * Child element whose normalized text becomes instanceURL in init, and which toXML writes back
     * from getURL() as a CDATA section.
     */
    public static final String NAME_TAG = "name";

	/**
	 * 
	 * 
	 * 
	 * Component implementations
	 * 
	 */

	/** the local context store */
	private ContextStore localcontextstore = null;
	
	/** the program to run */
	private SDFNetworkHolder network = null;
	
	/** the I/O Mode to apply */
	private SDFIOMode iomode = null;
	
	/**
	 * Only stored and returned by its accessors; nothing else in this class reads it.
	 */
	private SessionStore sessionstore;
    
    /**
     * Source URL of the configuration; it is non-null only when the node was built from a URL, and
     * saveConfig refuses to run without it.
     */
    private String configurl;

	/**
	 * 
	 * 
	 * 
	 * Constructors and initialization
	 * 
	 */

    public SDFManager() throws RemoteException
    {
    	// No socket factory and no configuration: init is not run, so no component exists and
    	// start() is not called by this constructor.
    	super(null);
        configurl = null;
    }
    
	public SDFManager(NliSocketFactory socketfactory, String configurl) throws RemoteException {
       	super(socketfactory);
        this.configurl = configurl;
		SAXBuilder builder = new SAXBuilder();
		try
		{
	        // The configuration is parsed straight from the URL, so any scheme that java.net.URL
	        // can open works; the root element is then handed to init.
	        Element root = builder.build(new URL(configurl)).getRootElement();
	        init(root);
		}
		catch (JDOMException e) 
		{
			// Parse and read failures are printed and rethrown as RemoteException naming the URL,
			// so construction fails instead of returning a node.
			e.printStackTrace();
			throw new RemoteException("JDOM exception when reading the configuration file from url: "+configurl,e);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RemoteException("IO exception when reading the configuration file from url: "+configurl,e);
		}
	}
	
	public SDFManager(String configurl) throws RemoteException {
       	this(null, configurl);
	}

	/**
	 * Passes a null socket factory; configurl stays null here, so saveConfig rejects nodes built
	 * this way.
	 */
	public SDFManager(Element configxml) throws RemoteException {
       	this(null, configxml);
	}
	
	/**
	 * This constructor is used when the configurator is without
	 * the configuration
	 * @param socketfactory
	 * @throws RemoteException
	 */
	public SDFManager(NliSocketFactory socketfactory) throws RemoteException {
    	// init is not run, so components must be created later through the create methods.
    	super(socketfactory);
    	this.configurl = null;
	}
	
	public SDFManager(NliSocketFactory socketfactory, Element configxml) throws RemoteException {
    	super(socketfactory);
        // init runs before configurl is assigned, and configurl ends up null, so this node cannot
        // save its configuration.
        init(configxml);
    	this.configurl = null;
	}
	
    /**
     * This method parses the config XML element dictionary
     * and creates the needed components from it
     * @param xml
     * @throws RemoteException
     */
    private void init(Element xml) throws RemoteException
    {
        // Children are handled in document order, and unknown tags are skipped. A repeated tag
        // replaces the earlier component, because each create method removes the old one first.
        List<Element> children = xml.getChildren();
        for (Element e: children)
        {
            String subelement = e.getName();
            try
            {
                if (subelement.equals(NAME_TAG))
                {
                    // instanceURL is inherited; it decides whether start() runs below and whether
                    // getNetwork treats a URL as local.
                    this.instanceURL = e.getTextNormalize();
                }
                else if (subelement.equals(SDFIOMode.MAIN_TAG))
                {
                    createIOMode(e);
                }
                else if (subelement.equals(SDFNetworkHolder.MAIN_LOCAL_TAG))
                {
                    createLocalNetwork(e);
                }
                else if (subelement.equals(ContextStore.MAIN_TAG))
                {
                    this.createLocalContextStore(e);
                }
            }
            catch (IllegalArgumentException ex) 
            {
                // Every reflective or parse failure from a create method becomes a RemoteException
                // with the original as cause, and it ends init at that element. Components built
                // from earlier elements stay in place.
                throw new RemoteException(ex.getMessage(), ex);
            }
            catch (SecurityException ex) 
            {
                throw new RemoteException(ex.getMessage(), ex);
            }
            catch (InstantiationException ex) 
            {
                throw new RemoteException(ex.getMessage(), ex);
            }
            catch (IllegalAccessException ex) 
            {
                throw new RemoteException(ex.getMessage(), ex);
            }
            catch (InvocationTargetException ex) 
            {
                throw new RemoteException(ex.getMessage(), ex);
            }
            catch (NoSuchMethodException ex) 
            {
                throw new RemoteException(ex.getMessage(), ex);
            }
            catch (ClassNotFoundException ex) 
            {
                throw new RemoteException(ex.getMessage(), ex);
			} 
            catch (OPALParseException e1) {
				throw new RemoteException(e1.getMessage(), e1);
			}
        }
        log.debug("Manager starting up, registering at URL: "+ instanceURL);
        // Registration happens only when a name element was present; otherwise the components
        // exist but the node is not started.
        if (instanceURL != null)
        	start();
    }


    /**
     * Initializes a new IOMode instance using a configuration XML element
     * @param ioconfig The XML config file
    */
    public void createIOMode(Element ioconfig) throws RemoteException
    {
        log.debug("Creating IOMode");
        // Any running mode is stopped before the factory builds a new one bound to this manager,
        // so two modes never run at once.
        this.removeIOMode();
        iomode = SDFIOMode.getInstance(ioconfig,this);
        log.debug("IOMode successfully created");
    }

    /**
     * creates a new I/O Mode
     * @param classname
     * @param defaultformat
     * @throws RemoteException
     */
	public void createIOMode(String classname,String inputprocessor, String defaultformat) throws RemoteException
    {
        log.debug("Creating IOMode");
        this.removeIOMode();
        iomode = SDFIOMode.getInstance(classname,inputprocessor,  defaultformat,this);
        log.debug("IOMode successfully created");
    }
    
    /**
     * this method updates the input mode
     * @param classname
     * @param inputprocessor
     * @param defaultformat
     * @throws RemoteException
     */
    public synchronized void updateIOMode(String classname,String inputprocessor, String defaultformat) throws RemoteException
    {
     	try
     	{
	        // A different implementation class needs a fresh instance. The balancers and both
	        // network tables are therefore captured from the old mode before stop() is called.
	        if (!classname.equals(iomode.getClass().getName()))
	        {
	        	Vector balancers = iomode.getLoadbalancers();
	        	Hashtable remotenetworks = iomode.getRemoteNetworks();
	        	Hashtable disabledremotenetworks = iomode.getDisabledNetworks();
	        	iomode.stop();
	        	iomode = SDFIOMode.getInstance(classname,inputprocessor, defaultformat,this);
	        	// The captured balancer vector is handed over unchanged to the new mode.
	        	iomode.setLoadBalancers(balancers);
	        	SDFNetworkHolder holder = null;
	        	// Networks are re-added by URL and priority rather than by passing the old holder
	        	// objects, so the new mode looks up each one itself.
	        	for (Iterator i = remotenetworks.values().iterator(); i.hasNext();)
	        	{
	        		holder = (SDFNetworkHolder) i.next();
					iomode.addRemoteNetwork(holder.getUrl(), holder.getPriority());
					
				}
	        	// Disabled networks are re-added through the same addRemoteNetwork call as the
	        	// enabled ones.
	        	for (Iterator i = disabledremotenetworks.values().iterator(); i.hasNext();)
	        	{
	        		holder = (SDFNetworkHolder) i.next();
					iomode.addRemoteNetwork(holder.getUrl(), holder.getPriority());
					
				}
	        }
	        else
	        {
	        	// With the same class the mode is kept. The input processor is rebuilt with its
	        	// no-argument constructor only when its class name differs, while the default
	        	// format is always reset.
	        	if (!inputprocessor.equals(iomode.getInputProcessorClass()))
	        	{
	        		iomode.setInputProcessor(
	        				(InputProcessorBase)(Class.forName(inputprocessor)).newInstance());
	        	}
	            iomode.setDefaultFormat(defaultformat);
	        }
	    }
     	catch (Exception e)
     	{
     		// Reflective, remote and runtime failures alike reach the caller as one
     		// RemoteException, with the cause attached.
     		throw new RemoteException("Error when updating the I/O Mode",e);
     	}
    }
   
   
    /**
     * this method removes the input mode
     */
    public void removeIOMode() 
    {
    	// With no mode this only leaves the field null, which lets the create methods call it
    	// unconditionally.
    	if (iomode != null)
    		iomode.stop();
        iomode = null;
    }
   
    /**
     * adds a new load balancer
     * @param balancer
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     * @throws ClassNotFoundException
     */
    public void addLoadBalancer(Element balancer) 
        throws IllegalArgumentException, SecurityException, 
               InstantiationException, IllegalAccessException, 
               InvocationTargetException, NoSuchMethodException, 
               ClassNotFoundException
    {
        // The wrappers below never create a mode on demand; each one refuses with
        // IllegalStateException when none is running.
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        iomode.addLoadBalancer(balancer);
    }
    
    /**
     * adds a new load balancer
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
     */
    public void addLoadBalancer(String name, String classname, Properties props) 
        throws IllegalArgumentException, SecurityException, 
               InstantiationException, IllegalAccessException, 
               InvocationTargetException, NoSuchMethodException, 
               ClassNotFoundException
    {
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        iomode.addLoadBalancer(name, classname, props);
    }
    
    public void removeLoadBalancer(String name)
    {
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        iomode.removeLoadBalancer(name);
    }
    
    public void replaceLoadBalancer(Element balancer) 
        throws IllegalArgumentException, SecurityException, 
               InstantiationException, IllegalAccessException, 
               InvocationTargetException, NoSuchMethodException, 
               ClassNotFoundException
    {
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        iomode.replaceLoadBalancer(balancer);
    }
       
    public void replaceLoadBalancer(String name, String classname, Properties props) 
        throws IllegalArgumentException, SecurityException, 
               InstantiationException, IllegalAccessException, 
               InvocationTargetException, NoSuchMethodException, 
               ClassNotFoundException
    {
    	this.removeLoadBalancer(name);
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        iomode.replaceLoadBalancer(name, classname, props);
    }
    
    public Vector getLoadbalancers()
    {
    	return iomode.getLoadBalancers();
    }
    
    public void addRemoteNetwork(Element network)
    {
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        iomode.addRemoteNetwork(network);
    }

    public void addRemoteNetwork(String url, int priority)
            throws MalformedURLException, RemoteException, NotBoundException
    {
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        iomode.addRemoteNetwork(url, priority);
    }
  
    /**
     * replaces a remote network
     * @param oldnetworkname
     * @param network
     * @throws MalformedURLException
     * @throws RemoteException
     * @throws NotBoundException
     */
    public void replaceRemoteNetwork(String oldnetworkname, Element network) 
                throws MalformedURLException, RemoteException, NotBoundException
    {
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        iomode.replaceRemoteNetwork(oldnetworkname, network);
    }

    /**
     * replaces the current network with a new one, using 
     * url and priority
     * @param oldnetworkname
     * @param url
     * @param priority
     * @throws MalformedURLException
     * @throws RemoteException
     * @throws NotBoundException
     */
    public void replaceRemoteNetwork(String oldnetworkname,String url, int priority)
            throws MalformedURLException, RemoteException, NotBoundException
	{
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        iomode.replaceRemoteNetwork(oldnetworkname, url, priority);
	}
	
    /**
     * removes a remote network
     * @param networkname
     */
	public synchronized void removeRemoteNetwork(String networkname)
	{
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
		iomode.removeRemoteNetwork(networkname);
	}
    
    
    public void createLocalContextStore(Element xml)
                 throws IllegalArgumentException, SecurityException, 
                        InstantiationException, IllegalAccessException, 
                        InvocationTargetException, NoSuchMethodException, 
                        ClassNotFoundException
    {
        log.debug("Creating Context Store");
        // The old store is shut down first, and startup() runs only after the new instance is
        // assigned to the field.
        this.removeLocalContextStore();
        this.localcontextstore = ContextStore.getInstance(this,xml);
        this.localcontextstore.startup();
        log.debug("Context Store successfully created");
    }	
    
    public void createLocalContextStore(String classname, Properties properties)
		throws IllegalArgumentException, SecurityException, 
		InstantiationException, IllegalAccessException, 
		InvocationTargetException, NoSuchMethodException, 
		ClassNotFoundException
    {
    	log.debug("Creating Context Store");
    	this.removeLocalContextStore();
    	this.localcontextstore = ContextStore.getInstance(this,classname, properties);
    	this.localcontextstore.startup();
    	log.debug("Context Store successfully created");
    }
    
    /**
     * initializes the local agent network
     * @param xml The XML file containing it
     * @throws IllegalArgumentException 
     * @throws SecurityException 
     * @throws OPALParseException 
     * @throws InstantiationException 
     * @throws IllegalAccessException 
     * @throws InvocationTargetException 
     * @throws NoSuchMethodException 
     * @throws ClassNotFoundException 
     */
    public void createLocalNetwork(Element xml)
            throws IllegalArgumentException, SecurityException, OPALParseException, 
            InstantiationException, IllegalAccessException, InvocationTargetException, 
            NoSuchMethodException, ClassNotFoundException
    {
        log.debug("Creating local agent network");
        this.removeLocalNetwork();
        // The old network is stopped before the holder is built from the XML element, so one local
        // network exists per node.
        network = new SDFNetworkHolder(xml);
        log.debug("Local agent network successfully created");
    }
    
    /**
     * Creates a new local network using a filename and a remote context store
     * @param filename
     * @param priority 
     * @param remotecontextstore 
     * @throws OPALParseException 
     */
    public void createLocalNetwork(String filename, int priority, String remotecontextstore) 
    throws OPALParseException
    {
            log.debug("Creating local agent network, filename = "+filename);
            this.removeLocalNetwork();
            // Same replacement order as the XML variant, but the holder loads from a file and gets
            // a remote context store URL and a priority.
            network = new SDFNetworkHolder(filename, remotecontextstore, priority);
            log.debug("Local agent network successfully created");
    }
    
    public void removeLocalContextStore()
    {
    	if (localcontextstore != null)
    	{
    		// The store is shut down before its reference is dropped, so it is not left running
    		// with no owner.
    		localcontextstore.shutdown();
    		localcontextstore = null;
    	}
    }
    
    public void removeLocalNetwork()
    {
        if (this.network != null)
            this.network.stop();
        this.network = null;
    }
	


    public void setRemoteContextStore(String url)
    {
    	this.network.setRemoteContextStore(url);
    }
    
    public String getRemoteContextStore()
    {
    	// Returns an empty string rather than null when there is no local network, so callers can
    	// print the value directly.
    	if (network != null)
    		return this.network.getRemoteContextStore();
    	else
    		return "";
    }

	
    private static void printUsageMessage() {
        System.err.println("Usage");
        System.err.println("java com.miretra.sdf.manager.SDFManager " +
        		"[-l <log4j configuration file>] <SDF configuration file>");
    }
	
	/**
     * Starts a new SDF Manager instance from an SDF configuration
     * file, optionally configuring log4j from the file given after -l
     * @param args Command line arguments
     */
    public static void main(String[] args)
    {
        String configurationfile = null;
        String loggingfile = null;
        
        // Example: ["-l", "log.properties", "sdf.xml"] sets loggingfile to "log.properties" and
        // configurationfile to "sdf.xml". A second positional argument exits with status 1.
        for (int i = 0; i < args.length; i++) {
            String argument = args[i];
            if ("-l".equals(argument)) {
                // A trailing "-l" with no value after it is a usage error.
                if (i + 1 == args.length) {
                    printUsageMessage();
                    System.exit(1);
                }
                // The pre-increment consumes the value, so the loop does not see it again as the
                // configuration file.
                loggingfile = args[++i];
            }
            else {
                if (configurationfile != null) {
                    System.err.println("Too many arguments");
                    printUsageMessage();
                    System.exit(1);
                }
                configurationfile = argument;
            }
        }
        
        if (configurationfile == null) {
            printUsageMessage();
            System.exit(1);
        }
        
		try
		{
		    // log4j is configured before the manager is built, so logging during init already uses
		    // the given file.
		    if (loggingfile != null)
		        PropertyConfigurator.configure(loggingfile);
		    File f = new File(configurationfile);
		    
		    // File.toURI yields a file: URL; for example, "sdf.xml" in /opt/sdf becomes
		    // "file:/opt/sdf/sdf.xml", which passes saveConfig's prefix check.
		    new SDFManager(null,f.toURI().toString());
		}
		catch (RemoteException e) 
		{
			// Construction failures are only printed, and main then returns normally.
			e.printStackTrace();
		}
    }

	public SDFNetworkHolder getLocalNetwork() {
		return network;
	}

	public SDFNetworkHolder getRemoteNetwork(String networkname) {
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        // The lookup is by whatever key the I/O mode uses for its remote network table.
        return iomode.getRemoteNetwork(networkname);
	}

	public Hashtable getRemoteNetworks()
	{
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        return iomode.getRemoteNetworks();
	}


    public SDFNetworkHolder getNetwork(String networkURL) 
	{
		String serverName = "";
		int lastSlash = networkURL.lastIndexOf('/');
		if (lastSlash > -1) 
		{
			// get correct networkName (without rmi://...)
			serverName = networkURL.substring(lastSlash + 1);
		} 
		else 
		{
			serverName = networkURL;
		}
		// A URL is local when either its last segment equals instanceURL or the whole URL matches
		// instanceURL, ignoring case.
		if (serverName.equals(instanceURL) || networkURL.equalsIgnoreCase(
				instanceURL)) 
		{
			return getLocalNetwork();
		}
		else
		{
			// The short name is tried first, then the full URL, so remote networks stored under
			// either form are found.
			SDFNetworkHolder holder = getRemoteNetwork(serverName);
			if (holder != null)
			{
				return holder;
			}
			else
			{
				// null: a network the I/O mode no longer holds
				return getRemoteNetwork(networkURL);
			}
		}
	}
	
	
    /**
     * The enable and disable methods are synchronized on this manager, so they do not interleave
     * with updateIOMode or removeRemoteNetwork.
     */
    public synchronized void disableNetwork(SDFNetworkHolder network)
    {
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        iomode.disableNetwork(network);
    }

    public synchronized void disableNetwork(String url)
    {
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        iomode.disableNetwork(url);
    }

    public synchronized void enableNetwork(SDFNetworkHolder network)
    {
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        iomode.enableNetwork(network);
    }

    public synchronized void enableNetwork(String url)
    {
        if (iomode == null)
            throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
        iomode.enableNetwork(url);
    }

    public String getNetworkNames()
    {
    	StringBuffer buffer = new StringBuffer();

    	// getRemoteNetworks throws IllegalStateException without an I/O mode, so this listing
    	// needs a running mode even for a purely local node.
    	Hashtable remotenetworks = getRemoteNetworks();
        Enumeration i = remotenetworks.keys();
        while(i.hasMoreElements()) 
        {
        	// Example: remote keys "a" and "b" plus a local network at "node1" give "a, b,
        	// node1(local)". Hashtable key order is not fixed, and with no local network the text
        	// ends in ", ".
        	buffer.append(i.nextElement().toString());
            buffer.append(", ");
        }
		
        if (network != null) {
            buffer.append(network.getUrl());
            buffer.append("(local)");
        }
        return buffer.toString();
    }

    public ManagerData getData()
    {
        String name = null;
        String rmiurl = null;
        int lastslash = instanceURL.lastIndexOf('/');
        if (lastslash > -1)
        {
            name = instanceURL.substring(lastslash+1);
            rmiurl = instanceURL;
        }
        else
        {
            name = instanceURL;
            try
            {
                InetAddress inetAddress = InetAddress.getLocalHost();
                rmiurl = "rmi://" + inetAddress.getHostName() + "/" + instanceURL;
            }
            catch(UnknownHostException e)
            {
                rmiurl = instanceURL;
            }
        }
        // The live component references are passed in, along with the derived name and RMI URL.
        return new ManagerData(name,rmiurl, iomode,network, this.localcontextstore);
    }   

    
	public void updateLocalNetwork(String filename,  int priority, String remotecontextstore) throws OPALParseException 
	{
		// Empty strings are turned into null, so "" clears a value instead of being stored as one.
		if ("".equals(filename)) 
			filename = null;
		if ("".equals(remotecontextstore)) 
			remotecontextstore = null;
		if (filename != null) 
		{
			if (!filename.equals(network.getFilename())) 
			{
				// The filename is set only when it differs from the current one.
				network.setFilename(filename);
			}

			String oldremotecontextstore = network.getRemoteContextStore();
			if (oldremotecontextstore == null) 
			{
				if (remotecontextstore != null) 
					network.setRemoteContextStore(remotecontextstore);
			} 
			else 
			{
				if (remotecontextstore == null || !oldremotecontextstore.equals(remotecontextstore)) 
					network.setRemoteContextStore(remotecontextstore);
			}

			// Priority is set on every successful call, even when it is unchanged.
			network.setPriority(priority);
		} 
		else 
		{
			// A null or empty filename is rejected before any field of the network changes.
			throw new IllegalArgumentException("Trying to set an empty opal file name");
		}
	}
   
    
   
    public void saveConfig() throws IOException
    {
        if (configurl == null)
            throw new IllegalArgumentException("Unable to locate the configuration file");
        // Only file URLs can be written back; http or jar URLs fail here before anything is
        // rendered.
        if (!configurl.startsWith("file:/"))
            throw new IllegalArgumentException("Configuration file is not local");
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        StringWriter writer = new StringWriter();
        // The whole document is rendered into memory first, so the file is written in one call and
        // not left partly rendered if toXML fails.
        outputter.output(toXML(), writer);
        writer.close();
        try
        {
            // The URI path strips the scheme; for example, "file:/opt/sdf/config.xml" becomes
            // "/opt/sdf/config.xml", written as UTF-8.
            FileUtil.saveToFile(new URI(configurl).getPath(), 
                    "UTF-8", writer.toString());
        }
        catch (URISyntaxException e)
        {
            throw new IOException("Wrong config file fame:" +
            		this.configurl+" ("+e+")");
        }
    }
    

    public Element toXML()
    {
    	// The output uses the same child tags that init dispatches on, so a saved file can be fed
    	// back into the URL constructor.
    	Element managerxml = new Element(MAIN_TAG);
    	
    	Element name = new Element(NAME_TAG);
    	name.setContent(new CDATA(this.getURL()));
    	managerxml.addContent(name);
    	
       	// Absent components are simply omitted, and re-reading such a file leaves them uncreated.
       	if (iomode != null)
    		managerxml.addContent(iomode.toXML());

       	if (network != null)
    		managerxml.addContent(network.toXML());
    	
       	if (localcontextstore != null)
    		managerxml.addContent(localcontextstore.toXML());
    	
    	return managerxml;
    }

    
	/**
     * Reloads the local node
     * @throws OPALParseException 
     */
    public void reloadLocalNetwork() throws OPALParseException 
    {
        // Without a local network this does nothing and throws nothing.
        if (network != null)
            network.reload();
    }

    
    /**
     * this method throws an IllegalStateException in case of no network
     */
	public String interpretQuery(String query, String user, String format) throws UnsupportedFormatException
	{
		// Interprets with the local network only, bypassing the I/O mode and its load balancers
		// and remote networks.
		if (this.network != null)
			return network.interpretLocalQuery(
					query,
					user,
					format);
		else
			throw new IllegalStateException(EXCEPTION_NO_NETWORK_RUNNING);
	}

	/**
	 * @return the sessionstore
	 */
	public SessionStore getSessionStore() {
		return sessionstore;
	}

	/**
	 * @param sessionstore the sessionstore to set
	 */
	public void setSessionStore(SessionStore sessionstore) {
		this.sessionstore = sessionstore;
	}

	public String processQuery(String query, String user, Object key) 
	{
		// Queries enter through the I/O mode, which receives the caller's key unchanged; unlike
		// interpretQuery, this needs no local network.
		if (this.iomode != null)
		{
			log.debug("Manager " + instanceURL +
					" received query \"" + query + "\" from user " + 
					user);
			return this.iomode.processQuery(query, user, key);
		}
		else
			throw new IllegalStateException(EXCEPTION_NO_IOMODE_RUNNING);
	}
	
    /**
     * Returns true if the network is active and operative
     */
    public boolean isNetworkAlive()
    {
    	// Reports only that a holder is present; the holder is not queried.
    	return (this.network != null);
    }

	public void clearAllContexts() 
	{
		// The context methods below act on the local store only and throw IllegalStateException
		// when it is absent.
		if (localcontextstore !=null)
			localcontextstore.clearAllContexts();
		else
			throw new IllegalStateException(EXCEPTION_NO_CONTEXTSTORE_RUNNING);
	}

	public void clearContext(String contextname) 
	{
		if (localcontextstore !=null)
			localcontextstore.clearContext(contextname);
		else
			throw new IllegalStateException(EXCEPTION_NO_CONTEXTSTORE_RUNNING);
	}

	public Hashtable getAllContexts() 
	{
		if (localcontextstore !=null)
			return localcontextstore.getAllContexts();
		else
			throw new IllegalStateException(EXCEPTION_NO_CONTEXTSTORE_RUNNING);
	}

	public Context getContext(String contextname) 
	{
		if (localcontextstore !=null)
			return localcontextstore.getContext(contextname);
		else
			throw new IllegalStateException(EXCEPTION_NO_CONTEXTSTORE_RUNNING);
	}

	public void updateContext(String contextname, Context context) 
	{
		if (localcontextstore !=null)
			localcontextstore.updateContext(contextname, context);
		else
			throw new IllegalStateException(EXCEPTION_NO_CONTEXTSTORE_RUNNING);
	}
	
	public void rescueContext(String contextname, String source) 
			throws MalformedURLException, RemoteException, NotBoundException
	{
		// Rescue is delegated to the local network, which receives the source name unchanged.
		if (network != null)
			network.rescueContext(contextname, source);
		else
			throw new IllegalStateException(EXCEPTION_NO_NETWORK_RUNNING);
	}
}
