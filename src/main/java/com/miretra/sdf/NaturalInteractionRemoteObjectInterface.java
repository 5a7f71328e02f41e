/*
 * Remote contract for NLI objects; every method declares RemoteException because calls travel over
 * RMI, and setURL must precede start.
 */
package com.miretra.sdf;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The interface that all NLI remote objects must implement.
 */
public interface NaturalInteractionRemoteObjectInterface extends Remote
{
    public String getURL() throws RemoteException;
        public void setURL(String url) throws RemoteException;
    public boolean isAlive() throws RemoteException;
    public void start() throws RemoteException;
    public void stop() throws RemoteException;
    public void startMemoryLeak() throws RemoteException;
    public void kill() throws RemoteException;
}
