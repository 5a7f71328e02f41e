/*
 * Publishes this object in the RMI registry under instanceURL on start and removes it on stop,
 * with running recording whether it is bound; isAlive reports that flag. The object is exported
 * through the given client socket factory. setURL must come before start, since start and stop
 * both use instanceURL. kill clears the flag but leaves the registry entry in place.
 */
package com.miretra.sdf;

import com.miretra.utils.log.LogManager;
import com.miretra.utils.test.MemoryLeak;

import java.net.MalformedURLException;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The base class for all NLI remote objects.
 */
public class NaturalInteractionRemoteObject extends UnicastRemoteObject implements NaturalInteractionRemoteObjectInterface
{
    private static final long serialVersionUID = 1L;

    protected static final String HAS_STARTED = " has started.";
        protected static final String HAS_STOPPED = " has stopped.";
        protected static final String ERROR_STARTING_OBJECT = "Error starting object: ";
        protected static final String ERROR_STOPPING_OBJECT = "Error stopping object: ";
        
        protected String instanceURL = "";
        protected boolean running = false;
        protected static LogManager log = new LogManager(NaturalInteractionRemoteObject.class);
    
    public NaturalInteractionRemoteObject(NliSocketFactory factory) throws RemoteException
    {
        // Port 0 lets RMI pick any free port; the factory supplies client sockets, and null keeps
        // the default server sockets.
        super(0, factory, null);
    }
    
    public boolean isAlive() throws RemoteException
    {
        return running;
    }
        
        public String getURL()
        {
                return instanceURL;
        }
        
        public void setURL(String url)
        {
                instanceURL = url;
        }
    
    public void start() throws RemoteException {
            try
        {
                // rebind replaces an existing binding under the same name instead of failing;
                // running becomes true only after it succeeds.
                Naming.rebind(instanceURL, this);
                running = true;
                if( log.isInfoEnabled() )
                {
                        log.info(instanceURL + HAS_STARTED);
                }
        }
        catch (MalformedURLException e)
        {
            // URL and connection failures are wrapped with the URL in the message; other
            // RemoteExceptions from rebind pass through unchanged.
            throw new RemoteException(
                    NaturalInteractionRemoteObject.ERROR_STARTING_OBJECT + instanceURL, e);
        }
        catch (ConnectException e)
        {
            throw new RemoteException(
                    NaturalInteractionRemoteObject.ERROR_STARTING_OBJECT + instanceURL, e);
        }
        }
    
    public void stop() throws RemoteException
    {
        if( running == true )
            {
                    // The flag is cleared before unbinding, so if unbind throws, the object still
                    // reports not alive and a second stop does nothing.
                    running = false;
                    if( log.isInfoEnabled() )
                    {
                            log.info(instanceURL + HAS_STOPPED);
                    }
                    try
                    {
                            Naming.unbind(instanceURL);
                    }
                    catch (NotBoundException e)
                    {
                        throw new RemoteException(
                                NaturalInteractionRemoteObject.ERROR_STOPPING_OBJECT + instanceURL, e);
                    }
                    catch (MalformedURLException e)
                    {
                        throw new RemoteException(
                                NaturalInteractionRemoteObject.ERROR_STOPPING_OBJECT + instanceURL, e);
                    }
            }
    }
    
    public void startMemoryLeak() {
    		new MemoryLeak();
    }
    
    public void kill() throws RemoteException {
    		// Because stop checks running, a stop after kill skips the unbind and the name stays
    		// bound.
    		running = false;
    }
}
