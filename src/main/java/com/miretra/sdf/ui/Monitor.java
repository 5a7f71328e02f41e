package com.miretra.sdf.ui;

/**
 * Auxiliary thread to find changes in the SDF managers
 */
public class Monitor implements Runnable
{
	/**
	 * Milliseconds between refreshes.
	 */
	private static final int DEFAULT_DELAY = 5000;
	
	private MainView mainview;
	private volatile boolean enabled;
	private volatile boolean running;
	private int delay;
	
	public Monitor(MainView mw, int delay)
	{
		mainview = mw;
		enabled = true;
		running=true;
		this.delay = delay;
	}

	public Monitor(MainView m)
	{
		this(m,DEFAULT_DELAY);
	}
	
	/**
	 * Activates the monitor
	 */
	public void enable()
	{
		enabled=true;
	}

	/**
	 * Deactivates the monitor
	 */
	public void disable()
	{
		enabled=false;
	}
	
	/**
	 * Finalizes the monitor
	 */
	public void terminate()
	{
		running=false;
	}
	
	/**
	 * @return period in msec with which the monitor looks for changes on the managers. Default is 5 secs.
	 */
	public int getDelay()
	{
		return delay;
	}

	/**
	 * @param period in msec with which the monitor looks for changes on the managers. Default is 5 secs.
	 */
	public void setDelay(int period)
	{
		this.delay = period;
	}

	public void run()
	{
		try
		{
			// Disabling only skips refreshes while the loop keeps sleeping. terminate ends the
			// loop after the current sleep, and an interrupt ends it at once.
			while(running)
			{
				if(enabled) mainview.refreshAllManagers();
					Thread.sleep(delay);
			}
		} catch (InterruptedException e)
		{
		}
	}
}
