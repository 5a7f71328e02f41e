/*
 * Stand-in for the agent-network platform's log manager (the platform is not served by any
 * registry). It hands every call on to a log4j 1.2 Logger.
 */
package com.miretra.utils.log;

import org.apache.log4j.Logger;

public class LogManager {

	private final Logger logger;

	public LogManager(Class clazz) {
		logger = Logger.getLogger(clazz);
	}

	public LogManager(String name) {
		logger = Logger.getLogger(name);
	}

	public void debug(Object message) {
		logger.debug(message);
	}

	public void info(Object message) {
		logger.info(message);
	}

	public void warn(Object message) {
		logger.warn(message);
	}

	public void error(Object message) {
		logger.error(message);
	}

	public void error(Object message, Throwable t) {
		logger.error(message, t);
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}
}
