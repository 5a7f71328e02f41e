/*
 * Stand-in for the agent-network platform (not served by any registry): its run settings.
 */
package com.miretra.core.kernel;

import java.io.File;

public class RunParameters {

	/**
	 * Where relative OPAL paths start: the working directory, ending in a separator.
	 */
	public static String getRootDirectory() {
		return System.getProperty("user.dir") + File.separator;
	}
}
