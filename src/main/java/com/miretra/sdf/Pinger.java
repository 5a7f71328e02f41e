package com.miretra.sdf;

public abstract class Pinger implements Runnable
{
	public static final int DEFAULT_SLEEP_TIME = 1000;
	
	protected int sleepTime = DEFAULT_SLEEP_TIME;
	protected volatile boolean done = false;
	protected Thread thread = null;
	
	public Pinger()
	{
	}
	
	public Pinger(int sleepTime)
	{
		this.sleepTime = sleepTime;
	}

	public void ping()
	{
		// to be overridden by extending classes
	}
	
	/**
	 * Calls ping on the object, then sleeps for the specified time in milliseconds.
	 */
	public void executePing(int timeInMilliSeconds)
	{
		ping();
		if( timeInMilliSeconds > 0 )
		{
			try
			{
				Thread.sleep(timeInMilliSeconds);
			}
			catch (InterruptedException e)
			{
				System.out.println("Pinger Interrupted during sleep.");
				Thread.currentThread().interrupt();
			}
		}
	}
	
	/**
	 * Executes ping, then sleeps.  Loops.
	 */
	public void run()
	{			
		while( done == false && !Thread.currentThread().isInterrupted() )
		{
			executePing(sleepTime);
		}
		
		thread = null;
	}
	
	public boolean isPinging()
	{
		return thread != null;
	}
	
	protected void createPingThread()
	{
		thread = new Thread(this);
		thread.start();
	}
	
	public void startPinging()
	{
		done = false;
		// execute ping before sleeping
		executePing(0);
		createPingThread();
	}

	public void stopPinging()
	{
		done = true;
	}
	
	public boolean isDone()
	{
		return done;
	}
}
