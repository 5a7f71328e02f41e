package com.miretra.sdf.ui;

import java.awt.EventQueue;

/**
 * Utility to view a diagram of the SDFs currently online. It talks with all
 * the SDF managers indicated in the configuration file and displays agent
 * networks in those managers.
 */
public class SDFViewer extends Thread
{
	/**
	 * The default configuration file.
	 */
	private static final String DEFAULT_CONFIG_FILE = "sdfviewer.ini"; //$NON-NLS-1$

	private String configfile;

	public SDFViewer()
	{
		configfile = DEFAULT_CONFIG_FILE;
	}

	/**
	 * Main constructor
	 * @param configfile config file name
	 */
	public SDFViewer(String configfile)
	{
		this.configfile = configfile;
	}

	/**
	 * Passed to EventQueue.invokeLater, so run builds the window on the event dispatch thread and
	 * no new thread is started.
	 */
	public void run()
	{
		MainView viewer = new MainView(configfile);
		viewer.setVisible(true);
	}

	/** 
	 * @param args The configuration file name can be passed by command line.
	 */
	public static void main(String args[])
	{
		// Any argument count other than one falls back to the default file.
		if (args.length == 1)
		{
			EventQueue.invokeLater(new SDFViewer(args[0]));
		}
		else
		{
			EventQueue.invokeLater(new SDFViewer());
		}
	}

}
