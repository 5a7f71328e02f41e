/*
 * Tests TomcatSessionManager with a real StandardContext as its container and a CatalinaCluster
 * built as a dynamic proxy. The proxy records the first argument of each send call in sent, so the
 * tests can check both the manager's sessions and the messages it sends to the cluster.
 */
package com.miretra.sdf.integration.tomcat;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.Session;
import org.apache.catalina.cluster.CatalinaCluster;
import org.apache.catalina.cluster.session.SessionMessage;
import org.apache.catalina.core.StandardContext;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the manager as Tomcat does: a StandardContext is its container, and a cluster that
 * records what is sent stands for the cluster Tomcat would run.
 */
public class TomcatSessionManagerTest {

	private final List<Object> sent = new ArrayList<Object>();
	private TomcatSessionManager manager;

	@Before
	public void setUp() {
		manager = new TomcatSessionManager();
		StandardContext context = new StandardContext();
		context.setName("/sdf");
		manager.setContainer(context);
		manager.setName("/sdf");
		manager.setCluster((CatalinaCluster) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { CatalinaCluster.class }, (proxy, method, args) -> {
					if (method.getName().equals("send")) {
						sent.add(args[0]);
					}
					return null;
				}));
	}

	@Test
	public void unknownIdCreatesARegisteredSessionOnce() throws Exception {
		Session session = manager.findSession("abc");
		assertEquals("abc", session.getId());
		assertTrue(session.isValid());
		assertEquals(1, manager.findSessions().length);
		assertEquals(1, sent.size());
		SessionMessage message = (SessionMessage) sent.get(0);
		assertEquals(SessionMessage.EVT_SESSION_CREATED, message.getEventType());
		assertEquals("abc", message.getSessionID());

		// Looking up the same id again returns the same session object and sends no second
		// message.
		assertSame(session, manager.findSession("abc"));
		assertEquals(1, sent.size());
		// A null id gives null and creates no session.
		assertNull(manager.findSession(null));
	}

	@Test(expected = IllegalStateException.class)
	public void createSessionAtTheMaximumIsRefused() throws Exception {
		// With a limit of 1, findSession creates the first session, so an explicit createSession
		// for a second one is expected to throw IllegalStateException.
		manager.setMaxActiveSessions(1);
		manager.findSession("first");
		manager.createSession("second");
	}
}
