package com.miretra.sdf;

import com.miretra.utils.log.LogManager;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.server.RMIClientSocketFactory;

/**
 * Socket factory for use by the manager to avoid connecting to
 * down services.  A RMIClientSocketFactory implementation as required
 * by UnicastRemoteObject.
 */
public class NliSocketFactory implements RMIClientSocketFactory, Serializable
{
    private static final long serialVersionUID = 1L;

    protected static String localHost;
    
    // ip address of socket factory user, used in equality and hashing
    // functions if they are called when the user isn't present
    protected String owner;
    
    // connection timeout
    protected int timeout;
    
    static
    {
        try
        {
	        localHost = InetAddress.getLocalHost().getHostAddress();
        }
        catch (UnknownHostException e)
        {
            localHost = "";
        }
    }

    private static LogManager log =
        new LogManager(NliSocketFactory.class.getName());
        
    /**
     * Constructor stores ip address of owner and the connection timeout.
     */
    public NliSocketFactory(String owner, int timeout)
    {
        // find IP Address in path
        this.owner = getIPAddressFromRMIAddress(owner);
        
        // convert ip address/hostname to numeric ip address
        // if necessary
        try
        {
            this.owner = InetAddress.getByName(this.owner.toUpperCase()).getHostAddress();
        }
        catch (UnknownHostException e)
        {
            log.error("Unknown host: " + owner, e);
        }
        
        this.timeout = timeout;
    }
    
    /**
     * Equals function implemented by comparing owner IP addresses.
     */
    public boolean equals(Object other)
    {
        return (other instanceof NliSocketFactory &&
            ((NliSocketFactory) other).owner.equals(owner));
    }
    
    /**
     * Similar to equals, comparing IP addresses.
     */
    public int hashCode()
    {
        return owner.hashCode();
    }
    
    /**
     * Returns socket created with socket factory parameters if
     * the connection is not to the local host.
     */
    public Socket createSocket(String host, int port) throws IOException
    {
        Socket retval = null;
        
        if( host.equals(localHost) == false )
        {
            // we use a timeout
            retval = NliSocket.create(host, port, timeout);
            retval.setSoTimeout(timeout);
        }
        else
        {
            retval = new Socket(host, port);
        }
        
        return retval;
    }
    
    public int getTimeout()
    {
        return timeout;
    }

    public static boolean isLocalHost(String host)
    {
        return host.length() == 0 ||
            host.equals("127.0.0.1") ||
            host.toLowerCase().equals("localhost") ||
            host.equals(localHost);
    }

    public static String getIPAddressFromRMIAddress(String rmiAddress)
    {
        String retval = "";
        int urlStart = rmiAddress.indexOf("rmi://");
        int urlEnd   = rmiAddress.lastIndexOf(':');
        // a colon this early is the scheme's, so there is no port; cut at the last slash
        if( urlEnd < 5 )
        {
            urlEnd = rmiAddress.lastIndexOf('/');
        }
        if( urlStart >= 0 && urlEnd >= 0 )
        {
            retval = rmiAddress.substring(urlStart + "rmi://".length(), urlEnd);
        }
        
        return retval;
    }
}
