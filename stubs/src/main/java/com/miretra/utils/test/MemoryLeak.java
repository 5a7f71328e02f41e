/*
 * Stand-in for the agent-network platform's memory leak test tool (the platform is not served by
 * any registry). It makes a node fail on purpose: a daemon thread keeps allocating memory and
 * holding it until the JVM runs out, and then takes whatever is freed.
 */
package com.miretra.utils.test;

import java.util.LinkedList;

public class MemoryLeak {

	private final LinkedList<long[]> held = new LinkedList<long[]>();

	public MemoryLeak() {
		Thread leaker = new Thread("MemoryLeak") {
			public void run() {
				int size = 1 << 17;
				while (true) {
					try {
						held.add(new long[size]);
					} catch (OutOfMemoryError e) {
						if (size > 1) {
							size /= 2;
						} else {
							try {
								Thread.sleep(10);
							} catch (InterruptedException ie) {
								// keep holding
							}
						}
					}
				}
			}
		};
		leaker.setDaemon(true);
		leaker.start();
	}
}
