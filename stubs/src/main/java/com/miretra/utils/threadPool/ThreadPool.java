/*
 * Stand-in for the agent-network platform's thread pool (the platform is not served by any
 * registry). Daemon workers run the requests in the order they were given.
 */
package com.miretra.utils.threadPool;

import java.util.LinkedList;

public class ThreadPool {

	private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
	private final Thread[] workers;
	private boolean closed = false;

	public ThreadPool(int n) {
		workers = new Thread[n];
		for (int i = 0; i < n; i++) {
			workers[i] = new Thread("ThreadPool worker " + i) {
				public void run() {
					work();
				}
			};
			workers[i].setDaemon(true);
			workers[i].start();
		}
	}

	private void work() {
		while (true) {
			Runnable request;
			synchronized (queue) {
				while (queue.isEmpty() && !closed) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (closed) {
					return;
				}
				request = queue.removeFirst();
			}
			try {
				request.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public void addRequest(Runnable request) throws ClosedException {
		synchronized (queue) {
			if (closed) {
				throw new ClosedException("Thread pool is closed");
			}
			queue.addLast(request);
			queue.notify();
		}
	}

	public int getQueueLength() {
		synchronized (queue) {
			return queue.size();
		}
	}

	public int getThreadCount() {
		return workers.length;
	}

	public void close() {
		synchronized (queue) {
			closed = true;
			queue.clear();
			queue.notifyAll();
		}
	}
}
