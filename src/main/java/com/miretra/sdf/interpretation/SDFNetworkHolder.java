/*
 * Wraps one agent network that is either loaded in-process from an OPAL file or reached over RMI
 * at a URL, and routes user queries to it. For a local network it keeps a timed table from user
 * name to the chain identifier of that user's last query. When a remote context store is
 * configured, it restores the stored contexts at start-up and queues each user's context after
 * every query, for a ContextSender thread to push to the store. A remote network gets its stub
 * only from reconnect(); until then queries throw. toXML writes the same tags the Element
 * constructor reads.
 */
package com.miretra.sdf.interpretation;

import com.miretra.core.agents.InteractionAgent;
import com.miretra.core.agents.UserInteraction;
import com.miretra.core.io.AgentNetworkOutput;
import com.miretra.core.io.Context;
import com.miretra.core.io.UnsupportedFormatException;
import com.miretra.core.kernel.ChainIdentifier;
import com.miretra.core.kernel.RunParameters;
import com.miretra.exceptions.OPALParseException;
import com.miretra.sdf.NaturalInteractionRemoteObject;
import com.miretra.sdf.context.ContextCopy;
import com.miretra.sdf.manager.SDFManagerInterface;
import com.miretra.sdk.AgentNetwork;
import com.miretra.utils.TimedHashtable;
import com.miretra.utils.log.LogManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jdom.CDATA;
import org.jdom.Element;

public class SDFNetworkHolder {
	
	 private static final String COULDNT_FIND_IO_AGENT = "Couldn't find IO agent.";

	public static final String EXCEPTION_NETWORK_NAME_USED = "Agent Network URL already used";
	
	public static final String EXCEPTION_NO_NETWORK_LOADED = "No Agent network loaded";

	public static final String CONTEXT_BACKUP_TAG = "remotecontextstore";
	
	public static final String MAIN_LOCAL_TAG = "localnetwork";

	public static final String MAIN_REMOTE_TAG = "remotenetwork";

	public static final String FILE_TAG = "file";

	public static final String URL_TAG = "url";

	public static final String PRIORITY_TAG = "priority";

	public static final String DEFAULT_NETWORK_NAME = "Network";

	public static final int DEFAULT_NETWORK_PRIORITY = 1;

	
	/**
	 * Sent to the interaction agent right after each fresh load in loadNetwork.
	 */
	private static final String INITIALIZATION_QUERY = "Help";

	/**
	 * A failed fetch is followed by a sleep, so five failures cost about 10 s before start-up goes
	 * on with no contexts.
	 */
	private static final int FETCH_CONTEXTS_ATTEMPTS = 5;
	
	/**
	 * Milliseconds; also the pause ContextSender takes between failed sends of one update.
	 */
	private static final long FETCH_CONTEXTS_RETRY_DELAY = 2000;

	/**
	 * RMI URL of the context store; while null, contexts are neither restored nor queued.
	 */
	private String remotecontextstore = null;
	
	boolean local = false;

	private String networkFilename = null;

	private int priority = 0;
	
	private String url;

	protected static LogManager log = new LogManager(NaturalInteractionRemoteObject.class);
		
	//These MUST already be threadsafe
	protected AgentNetwork localnetwork = null;  
	/**
	 * Stub set only by reconnect(); null until then.
	 */
	protected SDFManagerInterface remotenetwork = null;  
	
	//This MUST already be threadsafe
	protected TimedHashtable chainIDs = null;

	/**
	 * Created by startContextSender; it stays null while no store was ever set, and
	 * interpretLocalQuery offers to it only when remotecontextstore is non-null.
	 */
	private Queue contextQueue;
	/**
	 * Shared by fetchContexts and the sender thread; setting it to null makes the next send look
	 * the store up again.
	 */
	private SDFManagerInterface remotestore = null;
	private ContextSender contextsender = new ContextSender();

	
	/**
	 * Fields are set before loading, and the load comes before context recovery, because
	 * fetchContexts writes into the loaded network's interaction agent and into chainIDs.
	 */
	private void initLocal(String networkFilename, String remotecontextstore, int priority) throws OPALParseException {
		
		chainIDs = new TimedHashtable(100, 300000L);
		this.local = true;
		this.networkFilename = networkFilename;
		this.priority = priority;
		this.remotecontextstore = remotecontextstore;
		loadOPAL(this.networkFilename);
		if (remotecontextstore != null) {
			fetchContexts();
			startContextSender();
		}
	}

	/**
	 * Creates the queue of context updates and starts the thread that sends them, once.
	 */
	private void startContextSender() {
		// The null check keeps a second call, such as one from setRemoteContextStore, from
		// starting another sender thread.
		if (contextQueue == null) {
			contextQueue = new ConcurrentLinkedQueue();
			Thread contextSenderThread = new Thread(contextsender);
			contextSenderThread.start();
		}
	}

	/**
	 * Recover the contexts stored on the remote context store and put them
	 * back in the interaction agent's user blackboard
	 */
	private void fetchContexts() {
		
		Hashtable contexts = null;
		
		// A successful lookup ends the loop at the break; only a thrown exception leads to the
		// sleep and the next attempt.
		for (int i = 0; i < FETCH_CONTEXTS_ATTEMPTS; i++) {
			try {
				reconnectToContextStore();
				if (remotestore != null) contexts = remotestore.getAllContexts();
				break;
			} catch(Exception e) {
				log.warn("Unable to fetch contexts from remote context store " + remotecontextstore + ": " + e + " - Attempt #" + (i + 1));
			} 
			try {
				Thread.sleep(FETCH_CONTEXTS_RETRY_DELAY);
			} catch (InterruptedException e) {
				//ignore
			}
		}
		// Also reached when the store returned null rather than a table.
		if (contexts == null) {
			log.warn("Giving up context recovery, starting up with empty contexts table");
			return;
		}
		// Each key is a user name; a new ChainIdentifier built from it receives the stored context
		// under "CONTEXT" and is recorded so that user's next query continues that chain.
		Enumeration enumeration = contexts.keys();
		while (enumeration.hasMoreElements()) {
			InteractionAgent ia = localnetwork.getInteractionAgent();
			String key = (String) enumeration.nextElement();
			ChainIdentifier chain = new ChainIdentifier(key); 
			ia.set(chain, "CONTEXT", contexts.get(key));
			chainIDs.put(key, chain);
			log.debug("Restored context for user:" + key + " with new ChainID:" + chain);
		}
		
	}

	/**
	 * Loads nothing; the connection is made later by reconnect().
	 */
	private void initRemote(String url, int priority) {
		this.local = false;
		this.url = url;
		this.priority = priority;
	}

	public void reconnect() throws MalformedURLException, RemoteException, NotBoundException {
		if (local) {
			return; //nothing to do
		} else {
			// If the lookup throws, the exception reaches the caller and the previous stub is
			// kept.
			this.remotenetwork = (SDFManagerInterface) Naming.lookup(url);
		}
	}

	/**
	 * Establishes a new connection with the remote context store registry
	 * @throws MalformedURLException
	 * @throws RemoteException
	 * @throws NotBoundException
	 */
	private void reconnectToContextStore() throws MalformedURLException, RemoteException, NotBoundException {
		log.debug("Reconnecting to remote context store...");
		// Needs remotecontextstore to be set; on failure remotestore keeps its previous value.
		this.remotestore = (SDFManagerInterface) Naming.lookup(remotecontextstore);
		log.debug("Successfully connected to remote context store: " + this.remotecontextstore);
	}

	
	
	/**
	 * A localnetwork element needs a non-empty file child and may carry remotecontextstore and
	 * priority children; a remotenetwork element needs a url child. Priority defaults to 1, and
	 * text that is not an integer gives IllegalArgumentException. An element with any other name
	 * initialises nothing, leaving the holder remote with a null URL.
	 */
	public SDFNetworkHolder(Element e) throws OPALParseException, IllegalArgumentException, SecurityException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException, ClassNotFoundException {
		int priority = DEFAULT_NETWORK_PRIORITY;
		if (e.getName().equals(MAIN_LOCAL_TAG)) {
			Element child = e.getChild(FILE_TAG);
			if (child == null) {
				throw new IllegalArgumentException("Invalid OPAL file name");
			}
			// getTextNormalize trims and collapses whitespace, so a blank file element ends up as
			// "" and is rejected below.
			String networkfile = child.getTextNormalize();
			
			if (networkfile == null || "".equals(networkfile)) {
				throw new IllegalArgumentException("Invalid OPAL file name");
			}

			String remotecontextstore;
			
			
			child = e.getChild(CONTEXT_BACKUP_TAG);
			if(child != null) {
				remotecontextstore = child.getTextNormalize();
			} else {
				remotecontextstore = null;
			}
			
			child = e.getChild(PRIORITY_TAG);
			if (child != null) {
				try {
					priority = Integer.parseInt(child.getTextNormalize());
				} catch (NumberFormatException e1) {
					throw new IllegalArgumentException("Invalid remote network priority");
				}
			}
			initLocal(networkfile,remotecontextstore,priority);
		} else if (e.getName().equals(MAIN_REMOTE_TAG)) {
			Element child = e.getChild(URL_TAG);
			if (child == null) {
				throw new IllegalArgumentException("Invalid remote network URL");
			}
			String url = child.getTextNormalize();
			if (url == null || "".equals(url)) {
				throw new IllegalArgumentException("Invalid remote network URL");
			}
			child = e.getChild(PRIORITY_TAG);
			if (child != null) {
				try {
					priority = Integer.parseInt(child.getTextNormalize());
				} catch (NumberFormatException e1) {
					throw new IllegalArgumentException("Invalid remote network priority");
				}
			}
			initRemote(url,priority);
		}
	}
	
	public SDFNetworkHolder(String opalFile, String remotecontextstore, int priority) throws OPALParseException {
		if (opalFile == null || "".equals(opalFile)) {
			throw new IllegalArgumentException("Invalid OPAL file name");
		}
		initLocal(opalFile,remotecontextstore,priority);
	}

	public SDFNetworkHolder(String url, int priority) {
		if (url == null || "".equals(url)) {
			throw new IllegalArgumentException("Invalid remote network url");
		}
		initRemote(url,priority);
	}
	
	/**
	 * Values are wrapped in CDATA, and the context-store child is written only when a store is
	 * set, so reading the element back yields a holder with the same settings.
	 */
	public Element toXML() {
		Element e = null;
		if (local) {
			e = new Element(MAIN_LOCAL_TAG);
			Element child = new Element(FILE_TAG);
			child.setContent(new CDATA(getFilename()));
			e.addContent(child);
			if (remotecontextstore != null) {
				child = new Element(CONTEXT_BACKUP_TAG);
				child.setContent(new CDATA(remotecontextstore));
				e.addContent(child);
			}
			child = new Element(PRIORITY_TAG);
			child.setContent(new CDATA(Integer.toString(priority)));
			e.addContent(child);
		} else {
			e = new Element(MAIN_REMOTE_TAG);
			Element child = new Element(URL_TAG);
			child.setContent(new CDATA(url));
			e.addContent(child);
			child = new Element(PRIORITY_TAG);
			child.setContent(new CDATA(Integer.toString(priority)));
			e.addContent(child);
		}
		return e;
	}
	
	/**
	 * Builds a new snapshot on each call; a remote snapshot starts offline.
	 */
	public AgentNetworkData getData() {
		if (local) {
			return new AgentNetworkData(networkFilename, this.remotecontextstore ,priority);
		} else {
			return new AgentNetworkData(url, priority); 
		}
	}

	/**
	 * Resolves the path like loadNetwork, but reloads into the existing AgentNetwork and sends no
	 * initialization query; a remote holder does nothing.
	 */
	public void reload() throws OPALParseException {
		if (local) {
			String s = homeFolderPrefix(networkFilename);
			// A path starting with '.' is put under the root directory, adding a separator only if
			// one is missing: root "/opt/sdf" and "./nets/a.opal" give "/opt/sdf/./nets/a.opal".
			if (s.length() > 0 && s.charAt(0) == '.') {
				String rootdir = RunParameters.getRootDirectory();
				if (!rootdir.endsWith("\\") && !rootdir.endsWith("/")) {
					rootdir = rootdir + File.separatorChar;
				}
				s = rootdir + s;
			}
			log.debug("Loading Agent Network");
			localnetwork.load(s);
			log.debug("Agent Network Loaded");
		}
	}

	/**
	 * Expands "~" or "~<current user>" to the home directory, keeping the rest from the first
	 * separator: with user bob and home /home/bob, "~bob/nets/a.opal" becomes
	 * "/home/bob/nets/a.opal". Any other user's tilde path, and any other path, is returned
	 * unchanged.
	 */
	private static String homeFolderPrefix(String path) {
	       
		String tilde = "~";
	    String tildeWithUser = tilde + System.getProperty("user.name");
	    String home = System.getProperty("user.home");
	    if (path == null) return null;
	    if (path.equals(tilde) || path.equals(tildeWithUser)) return home;
	    if (!(path.startsWith(tilde + File.separatorChar) || path.startsWith(tildeWithUser + File.separatorChar))) return path;
	    return home + path.substring(path.indexOf(File.separatorChar));
	    
	}
	
	/**
	 * Always builds a new AgentNetwork, replacing any earlier one, and fails with
	 * IllegalStateException if the loaded network has no interaction agent.
	 */
	public void loadNetwork() throws OPALParseException {
		String s = homeFolderPrefix(networkFilename);
		if (s.length() > 0 && s.charAt(0) == '.') {
			String rootdir = RunParameters.getRootDirectory();
			if (!rootdir.endsWith("\\") && !rootdir.endsWith("/")) {
				rootdir = rootdir + File.separatorChar;
			}
			s = rootdir + s;
		}
		log.debug("Loading Agent Network");
		localnetwork = new AgentNetwork();
		localnetwork.load(s);
		log.debug("Agent Network Loaded");

		InteractionAgent IA = localnetwork.getInteractionAgent();

		if (IA != null) {
			IA.process(INITIALIZATION_QUERY);
		} else {
			throw new IllegalStateException(COULDNT_FIND_IO_AGENT);
		}
	}

	/**
	 * Loads only for a non-empty name, and only when nothing is loaded yet or the name differs;
	 * the same name with a loaded network is a no-op.
	 */
	public void loadOPAL(String opalfile) throws OPALParseException {
	
		if (opalfile != null && opalfile.length() > 0 && (localnetwork == null || !networkFilename.equals(opalfile))) {
			networkFilename = opalfile;
			loadNetwork();
		}
	}
	
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isLocal() {
		return local;
	}

	/**
	 * Setting null stops new updates from being queued, but a sender thread already started keeps
	 * running.
	 */
	public void setRemoteContextStore(String remotecontextstore) {
		this.remotecontextstore = remotecontextstore;
		if (remotecontextstore != null) {
			// the next update connects to the new store; a network started without one gets its sender now
			remotestore = null;
			startContextSender();
		}
	}
	
	/**
	 * Returns "" instead of null, so getSyncData never gives null for a local holder.
	 */
	public String getRemoteContextStore() {
		if (this.remotecontextstore == null) {
			return "";
		} else {
			return remotecontextstore;
		}
	}
	
	/**
	 * @return the networkFilename
	 */
	public String getFilename() {
		return networkFilename;
	}

	/**
	 * @param networkFilename the networkFilename to set
	 * @throws OPALParseException 
	 */
	public void setFilename(String networkFilename) throws OPALParseException {
		this.networkFilename = networkFilename;
		reload();
	}
	
	/**
	 * Remote holders ask the remote network, and give null when no stub is set or the RMI call
	 * fails.
	 */
	public String getSyncData() {
		if (local) {
			return getRemoteContextStore();
		} else {
			if (remotenetwork == null) {
				return null;
			} else {
				try {
					return remotenetwork.getRemoteContextStore();
				} catch (RemoteException e) {
					return null;
				}
			}
		}
	}

	/**
	 * An empty format counts as no format. UnsupportedFormatException passes through unchanged;
	 * any other failure is wrapped in IllegalStateException.
	 */
	public String interpretLocalQuery(String queryString, String userName, String fmt) throws UnsupportedFormatException {
		
		if ("".equals(fmt)) {
			fmt = null;
		}
		
		if (localnetwork != null) {
			AgentNetworkOutput AOutputData = null;

			try {
								
				// When the table holds no entry for the user, a new chain built from the user name
				// is used.
				ChainIdentifier CID = (ChainIdentifier) chainIDs.get(userName);
				if (CID == null) {
					CID = new ChainIdentifier(userName);
				}
				
				log.debug("Processing query \"" + queryString + "\" for user \"" + userName + "\" with chainID " + CID);			
				AOutputData = localnetwork.process(queryString, CID, null, fmt);
				log.debug("New chainID: " + AOutputData.getChainID());			
				// Storing the returned chain ID makes the user's next query continue from this
				// one.
				chainIDs.put(userName,AOutputData.getChainID());
				// The update is only queued here; the sender thread does the remote call, so the
				// query does not wait on the store.
				if (remotecontextstore != null) {
					UserInteraction chain = new UserInteraction(localnetwork.getInteractionAgent().getContext(AOutputData.getChainID()));
					ContextCopy ci = new ContextCopy(userName,chain.getContext());
					contextQueue.offer(ci);
				}

				return AOutputData.getFormattedOutput();
				
			} catch (UnsupportedFormatException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException("Unable to process query",e);
			}
		}
		else{
			throw new IllegalStateException(EXCEPTION_NO_NETWORK_LOADED);
		}	
	}
	
	/**
	 * For remote holders, any failure other than a format error becomes a RemoteException naming
	 * the URL.
	 */
	public String interpretQuery(String queryString, String userName, String fmt) throws UnsupportedFormatException, RemoteException {
		String result;
		
		if (local) {
			result = interpretLocalQuery(queryString, userName, fmt);
		} else {
			if (remotenetwork != null) {
				try {
					result = remotenetwork.interpretQuery(queryString, userName, fmt);
				} catch (UnsupportedFormatException e) {
					throw e;
				} catch (Exception e) {
					log.warn("Network " + url + " was unable to process the query");
					throw new RemoteException("Network " + url + " was unable to process the query", e);
				}
			} else {
				throw new IllegalStateException(EXCEPTION_NO_NETWORK_LOADED);
			}
		}
		
		return result;
	}
	
	/**
	 * Shut down this SDF Network Holder
	 * 
	 */
	public void stop() {
		// Only clears the flag; the thread is not interrupted and stops once its current send or
		// sleep ends.
		contextsender.shutdown();
	}

	/**
	 * Rescue the context for the specified user
	 * from the specified remoteStore and put it into
	 * this agent's blackboard, or a remote one's
	 * @param username
	 * @param remoteStoreURL
	 * @throws MalformedURLException
	 * @throws RemoteException
	 * @throws NotBoundException
	 */
	public void rescueContext(String username, String remoteStoreURL)
			throws MalformedURLException, RemoteException, NotBoundException {
		// A remote holder forwards the whole call to its network. A local one fetches the user's
		// context from the given store and installs it under a new chain ID, as fetchContexts
		// does; a null context is only logged.
		SDFManagerInterface remoteStore;
		Context ctxt;
		ChainIdentifier chain;
		
		if (!local) {
			remotenetwork.rescueContext(username, remoteStoreURL);
			return;
		}
		remoteStore = (SDFManagerInterface) Naming.lookup(remoteStoreURL);
		ctxt = remoteStore.getContext(username);
		if (ctxt == null) {
			log.warn("R.I.P Context for user " + username);
		} else {
			InteractionAgent ia = localnetwork.getInteractionAgent();
			chain = new ChainIdentifier(username); 
			ia.set(chain, "CONTEXT", ctxt);
			chainIDs.put(username, chain);
			log.warn("Successfully rescued context for user:" + username + " with new ChainID:" + chain);
		}
	
	}

	/**
	 * Runs on its own thread, draining the shared queue about once a second and retrying each
	 * update every 2 s until it is sent or shutdown is called.
	 */
	private class ContextSender implements Runnable {

		/**
		 * Volatile so that shutdown called from another thread is seen by the loop.
		 */
		volatile boolean running;
		
		public ContextSender() {
			running = true;
		}

		public void shutdown() {
			running = false;
		}
		

		/**
		 * Sends the context update to the remote context store, reconnecting once if the first
		 * attempt fails.
		 * @param ci A <code>ContextCopy</code> containing the context update
		 * @return True if the update was successfully sent, false if the store could not be reached
		 * @throws InterruptedException If the sending thread is interrupted
		 */
		private boolean sendUpdate(ContextCopy ci) throws InterruptedException {
			// The first connection to the store is made here, lazily; when false is returned, run
			// retries the same update after 2 s.
			if (remotestore == null) {
				try {
					reconnectToContextStore();
				} catch (Exception e) {
					log.warn("Unable to connect to remote context store " + remotecontextstore + ": " + e);
					return false;
				} 
			}
			

			try {
				remotestore.updateContext(ci.getUserID(), ci.getContext());
			} catch(Exception e) {
				log.warn("Unable to save context in " + remotecontextstore + ": " + e + ", trying to reconnect");
				try {
					reconnectToContextStore();
					if (remotestore != null) remotestore.updateContext(ci.getUserID(), ci.getContext());
				} catch (Exception e1) {
					log.warn("Unable to connect to remote context store " + remotecontextstore + ": " + e1);
					return false;
				} 
			}
			return true;
		}
		
		public void run() {
 
			ContextCopy ci;
						
			while (running) {
				try {
					// Updates are sent in queue order, and a failing one holds back those behind
					// it. After shutdown, the remaining updates are still polled but dropped,
					// because running is false.
					while (!contextQueue.isEmpty()) {
						ci = (ContextCopy) contextQueue.poll();
						if (ci != null) {
							while (running && !sendUpdate(ci)) {
								Thread.sleep(FETCH_CONTEXTS_RETRY_DELAY);
							}
						} 
					}
					// Pause between drains of the queue.
					Thread.sleep(1000);
				} catch(InterruptedException e) {
					//shutting down
					break;
				}
			}
			
		}
	}

	
}
