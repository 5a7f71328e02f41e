package com.miretra.sdf;

import com.miretra.sdf.interpretation.SDFNetworkHolder;
import com.miretra.sdf.ioComponents.SDFIOMode;
import com.miretra.utils.log.LogManager;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Thread to ping disabled networks and see if they're
 * back online.
 */
public class PingNetwork extends Pinger
{
	Collection onlinenetworks = null;
    Collection offlinenetworks = null;
    
	SDFIOMode iomode = null;
        private Hashtable syncdata;

	private static LogManager log = new LogManager(PingNetwork.class);
	
	public void ping()
	{
		if( iomode == null )
			return;

		// ping up networks
		pingOnlineNetworks();
		
		// ping down networks
		pingOfflineNetworks();
	}
	
	/**
	 * Requests synchronization data to all networks to check
	 * if they're down.
	 */
	private void pingOnlineNetworks()
	{
		Vector downNetworks = new Vector();
		
		// for each online network, either we get sync data (which means
		// ping succeeded) or ping fails and we store network so we can
		// disable it later
		if( onlinenetworks != null )
		{
			Iterator iter = onlinenetworks.iterator();
			while( iter.hasNext() )
			{
				SDFNetworkHolder network = (SDFNetworkHolder)iter.next();
				
				String data = network.getSyncData();
			
				if( data == null )
					downNetworks.add(network);
                                else
                                        syncdata.put(network.getUrl(),data);
			}
		}
		
		// mark down networks as such
		Iterator iter = downNetworks.iterator();
		while( iter.hasNext() )
		{
			SDFNetworkHolder network = (SDFNetworkHolder) iter.next();
			iomode.disableNetwork(network);
			log.warn("Network " + network.getUrl() + " is down !");
		}
	}

	/**
	 * Loops through down networks, tries to restart them and get
	 * synchronization data.  If successful, enables the network.
	 */
	private void pingOfflineNetworks()
	{
		Vector upNetworks = new Vector();
		
		// for each offline network, we try to reconnect and get sync data.
		if( offlinenetworks != null )
		{
			Iterator iter = offlinenetworks.iterator();
			while( iter.hasNext() )
			{
				SDFNetworkHolder network = (SDFNetworkHolder)iter.next();
				try
				{
					network.reconnect();
					String data = network.getSyncData();
					
					if( data != null )
					{
						// network is now available, store to enable later
						upNetworks.add(network);
                                                
                                                syncdata.put(network.getUrl(),data);
					}
				}
				catch(RemoteException re)
				{
					// keep it down
					log.debug("Remote Exception when trying to connect : " + re.toString());
				}
				catch(MalformedURLException mfe)
				{
					log.debug("MalformedURLException when trying to connect : " + mfe.toString());
				}
				catch(NotBoundException nbe)
				{
					log.debug("NotBoundException when trying to connect : " + nbe.toString());
				}
			}
		}
		
		// re-enable network
		Iterator upIter = upNetworks.iterator();
		while(upIter.hasNext())
		{
			SDFNetworkHolder network = (SDFNetworkHolder) upIter.next();
			iomode.enableNetwork(network);
			log.warn("Network " + network.getUrl() + " is back up !");
		}
	}
	
	/**
	 * Constructor.  Simply stores references the IOMode and the online
	 * and offline networks collections for pinging.
	 */
	public PingNetwork(SDFIOMode iomode, Collection onlinenetworks, Collection offlinenetworks, Hashtable syncdata)
	{
		this.iomode = iomode;
		this.onlinenetworks = onlinenetworks;
		this.offlinenetworks = offlinenetworks;
                this.syncdata = syncdata;
	}
	
	/**
	 * Constructor.  Simply stores references the IOMode and the online
	 * and offline networks collections for pinging.
	 */
	public PingNetwork(int ping_delay, SDFIOMode iomode, Collection onlinenetworks, Collection offlinenetworks, Hashtable syncdata)
	{
		super(ping_delay);
		this.iomode = iomode;
		this.onlinenetworks = onlinenetworks;
		this.offlinenetworks = offlinenetworks;
                this.syncdata = syncdata;
	}
}
