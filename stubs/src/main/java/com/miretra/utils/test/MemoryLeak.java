/*
 * Stand-in for the agent-network platform's memory leak test tool (the platform is not served by
 * any registry). It makes a node fail on purpose: a daemon thread keeps allocating memory and
 * holding it until the JVM runs out.
 */
package com.miretra.utils.test;

import java.util.LinkedList;

public class MemoryLeak {

	private final LinkedList<long[]> held = new LinkedList<long[]>();

	public MemoryLeak() {
		Thread leaker = new Thread("MemoryLeak") {
			public void run() {
				while (true) {
					held.add(new long[1 << 17]);
				}
			}
		};
		leaker.setDaemon(true);
		leaker.start();
	}
}
