package com.miretra.sdf;

import com.miretra.utils.log.LogManager;
import com.miretra.utils.threadPool.ClosedException;
import com.miretra.utils.threadPool.ThreadPool;

import java.io.IOException;
import java.net.Socket;

/**
 * Creates sockets, using a thread pool to avoid multiple
 * connections to dead services.
 */
public class NliSocket implements Runnable
{
    // for logging
    protected static LogManager log = new LogManager(
        NliSocket.class.getName());
    
    // default number of threads in the pool
    public static final int DEFAULT_THREAD_POOL_SIZE = 1;
    
    // thread pool controlling access to sockets
    static public ThreadPool threadPool = new ThreadPool(DEFAULT_THREAD_POOL_SIZE);
    
    protected Thread currentThread;
    
    // destination host
    protected String host;
    
    // destination port
    protected int port;
    
    // generated socket
    protected Socket socket = null;
    
    /**
     * Sets the destination host and port and stores the thread to 
	 * interrupt if the socket creation times out.
     */
    public NliSocket(Thread currentThread, String host, int port)
    {
        this.currentThread = currentThread;
        this.host          = host;
        this.port          = port;
    }
    
    /**
     * Request to open the socket.
     */
    public void run()
    {
        try
        {
            socket = new Socket(host, port);
        }
        catch (IOException e)
        {
            log.error("Error creating socket for: " + host, e);
        }
            
        // we were waiting for completion to interrupt the calling thread
		// so let's do that now; a caller that timed out gets no socket, so it is closed
        synchronized( this )
        {
            if( currentThread != null )
            {
                currentThread.interrupt();
            }
            else if( socket != null )
            {
                try
                {
                    socket.close();
                }
                catch (IOException e)
                {
                    // nobody uses it
                }
            }
        }
    }
    
	/**
	 * Called if the connection completed after the calling thread
	 * timed out.  In that case, there's no point in awakening it.
	 */
    public synchronized void dontInterrupt()
    {
        currentThread = null;
    }

    /**
     * Convenience method to create socket through
     * wrapper class.
     */
    public static Socket create(String host, int port, long timeout)
		throws IOException
    {
        Socket retval = null;
        
        if( log.isDebugEnabled() )
            log.debug("Creating socket for host: " + host);
		
        // no requests pending, so connect through the thread pool with a timeout
        if( threadPool.getQueueLength() == 0 )
        {
            NliSocket request = new NliSocket(Thread.currentThread(), host, port);
            
            try
            {
                // send to thread pool
                threadPool.addRequest(request);
            
                // wait for success or timeout (success will interrupt sleep)
                Thread.sleep(timeout);
                
                // Interrupt didn't happen before timeout so let's throw exception
                request.dontInterrupt();
                // a connection that finished just before: clear its interrupt and close its socket
                if( Thread.interrupted() && request.socket != null )
                    request.socket.close();
                throw new IOException("Timed out on socket creation for host: " + host);
            }
            catch( InterruptedException ie )
            {
                // we were interrupted because the connection attempt finished
                if( request.socket == null )
                    throw new IOException("Error creating socket: " + host);
                else
                    retval = request.socket;
            }
            catch( ClosedException ce )
            {
                // pool was closed, just give a direct connection a try
                retval = new Socket(host, port);
            }
        }
        // requests are already pending, go ahead with a direct connection
        else
        {
            retval = new Socket(host, port);
        }
        
        return retval;
    }
    
    public static void createThreadPool(int size)
    {
        if( size != threadPool.getThreadCount() )
        {
            if( size > 0 )
            {
                log.info("Creating thread pool: " + Integer.toString(size));
                ThreadPool oldThreadPool = threadPool;
                threadPool = new ThreadPool(size);
                oldThreadPool.close();
            }
            else
            {
                log.error("Thread count must be > 0.");
            }
        }
    }
}
