/*
 * Stand-in for the agent-network platform's timed table (the platform is not served by any
 * registry). An entry that is not put or read for longer than the timeout is gone.
 */
package com.miretra.utils;

import java.util.Hashtable;
import java.util.Iterator;

public class TimedHashtable extends Hashtable {

	private static final long serialVersionUID = 1L;

	private final long timeout;
	private final Hashtable<Object, Long> lastAccess = new Hashtable<Object, Long>();
	private transient Thread cleanupThread;

	public TimedHashtable(int initialCapacity, long timeout) {
		super(initialCapacity);
		this.timeout = timeout;
	}

	private boolean expired(Object key, long now) {
		Long last = lastAccess.get(key);
		return last != null && now - last.longValue() > timeout;
	}

	public synchronized Object put(Object key, Object value) {
		lastAccess.put(key, Long.valueOf(System.currentTimeMillis()));
		return super.put(key, value);
	}

	public synchronized Object get(Object key) {
		long now = System.currentTimeMillis();
		if (expired(key, now)) {
			remove(key);
			return null;
		}
		Object value = super.get(key);
		if (value != null) {
			lastAccess.put(key, Long.valueOf(now));
		}
		return value;
	}

	public synchronized Object remove(Object key) {
		lastAccess.remove(key);
		return super.remove(key);
	}

	public synchronized void clear() {
		lastAccess.clear();
		super.clear();
	}

	private synchronized void removeExpired() {
		long now = System.currentTimeMillis();
		for (Iterator i = lastAccess.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			if (expired(key, now)) {
				i.remove();
				super.remove(key);
			}
		}
	}

	public synchronized void startCleanupThread(final long interval) {
		stopCleanupThread();
		cleanupThread = new Thread("TimedHashtable cleanup") {
			public void run() {
				try {
					while (!isInterrupted()) {
						Thread.sleep(interval);
						removeExpired();
					}
				} catch (InterruptedException e) {
					// stopped
				}
			}
		};
		cleanupThread.setDaemon(true);
		cleanupThread.start();
	}

	public synchronized void stopCleanupThread() {
		if (cleanupThread != null) {
			cleanupThread.interrupt();
			cleanupThread = null;
		}
	}
}
