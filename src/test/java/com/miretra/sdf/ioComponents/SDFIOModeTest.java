/*
 * Starts managers in-process through RmiTestSupport, each from its own generated config, and
 * routes queries through SDFManager.processQuery. A TableSessionStore records which network URL
 * each client is bound to. Remote networks are other managers in the same registry, each given a
 * distinct opal file name so that an answer shows which network replied. waitUntil polls for work
 * done in the background, such as the pinger marking networks online and contexts being backed up.
 * tearDown closes every manager the support started, so registry names and exported objects do not
 * carry over into later tests.
 */
package com.miretra.sdf.ioComponents;

import static org.junit.Assert.*;

import com.miretra.sdf.RmiTestSupport;
import com.miretra.sdf.client.SessionStore;
import com.miretra.sdf.manager.SDFManager;
import com.miretra.sdf.manager.SDFManagerInterface;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/**
 * Query routing through SDFManager.processQuery, with a session store the test hands in.
 */
public class SDFIOModeTest {

	/** Keeps each client's network URL; like a Hashtable it takes no null. */
	static class TableSessionStore implements SessionStore {
		/**
		 * Keys are client objects and values are network URLs; Hashtable throws
		 * NullPointerException on a null key or value.
		 */
		final Hashtable<Object, String> sessions = new Hashtable<Object, String>();

		public void storeSession(String session, Object storable) {
			sessions.put(storable, session);
		}

		public String getSession(Object storable) {
			return sessions.get(storable);
		}

		public void clearSession(Object storable) {
			sessions.remove(storable);
		}
	}

	private final RmiTestSupport support = new RmiTestSupport();
	private final TableSessionStore store = new TableSessionStore();

	@After
	public void tearDown() {
		support.close();
	}

	private SDFManager router(String url, String iomodeChildren, String localNetwork) throws Exception {
		SDFManager manager = support.start(url, RmiTestSupport.iomode(iomodeChildren) + localNetwork);
		// The store is set right after start, before any query, so that every routing decision is
		// recorded in it.
		manager.setSessionStore(store);
		return manager;
	}

	/** Starts a manager whose local network answers as network "name.opal". */
	private String remote(String name, String contextStore) throws Exception {
		String url = RmiTestSupport.newUrl(name);
		support.start(url, RmiTestSupport.localNetwork(RmiTestSupport.opal(name), contextStore));
		return url;
	}

	/**
	 * Reads the router's own online flag for that remote network, and fails if the URL is not one
	 * of its remote networks.
	 */
	private static boolean online(SDFManager manager, String remoteUrl) {
		for (com.miretra.sdf.interpretation.AgentNetworkData data : manager.getData().getIOMode().getRemoteNetworks()) {
			if (data.getUrl().equals(remoteUrl)) {
				return data.isOnline();
			}
		}
		throw new AssertionError("no remote network " + remoteUrl);
	}

	private static void assertAnswer(String network, int turn, String answer) {
		// The answer carries the network's file name and the turn number, so an assertion shows
		// both where the query went and how far that user's dialogue has come.
		assertTrue(answer, answer.contains("network=\"" + network + ".opal\"") && answer.contains("turn=\"" + turn + "\""));
	}

	@Test
	public void localOnlyKeepsEveryClientOnTheLocalNetwork() throws Exception {
		String url = RmiTestSupport.newUrl("LocalRouter");
		SDFManager router = router(url, RmiTestSupport.balancer("LocalOnly"),
				RmiTestSupport.localNetwork(RmiTestSupport.opal("local"), null));

		// Turn 2 for the same client shows the context was kept; for a local network, the router's
		// own URL is what gets stored.
		assertAnswer("local", 1, router.processQuery("hi", "ann", "client1"));
		assertAnswer("local", 2, router.processQuery("hi", "ann", "client1"));
		assertEquals(url, store.getSession("client1"));
	}

	@Test
	public void roundRobinAlternatesNewClientsAndClientsStayOnTheirNetwork() throws Exception {
		String remoteUrl = remote("remote", null);
		final SDFManager router = router(RmiTestSupport.newUrl("RoundRouter"),
				RmiTestSupport.balancer("RoundRobin") + RmiTestSupport.remoteNetwork(remoteUrl),
				RmiTestSupport.localNetwork(RmiTestSupport.opal("local"), null));
		// Waits until the pinger has marked the remote network online before the order of
		// assignments is checked.
		RmiTestSupport.waitUntil("the remote network is enabled", () -> online(router, remoteUrl));

		// New clients alternate between local, remote and local; c2 then returns to the remote
		// network, where its turn reaches 2.
		assertAnswer("local", 1, router.processQuery("q", "u1", "c1"));
		assertAnswer("remote", 1, router.processQuery("q", "u2", "c2"));
		assertAnswer("local", 1, router.processQuery("q", "u3", "c3"));
		assertAnswer("remote", 2, router.processQuery("q", "u2", "c2"));
	}

	@Test
	public void failedNetworkIsDisabledAndTheClientMovesOnWithItsContext() throws Exception {
		String storeUrl = RmiTestSupport.newUrl("Store");
		support.start(storeUrl, RmiTestSupport.MEMORY_STORE);
		final String oneUrl = remote("one", storeUrl);
		final String twoUrl = remote("two", storeUrl);
		final SDFManagerInterface contexts = RmiTestSupport.lookup(storeUrl);
		final SDFManager router = router(RmiTestSupport.newUrl("FailRouter"), RmiTestSupport.balancer("FirstRemote")
				+ RmiTestSupport.remoteNetwork(oneUrl) + RmiTestSupport.remoteNetwork(twoUrl), "");
		RmiTestSupport.waitUntil("the remote networks are enabled", () -> online(router, oneUrl) && online(router, twoUrl));

		// Either of the two remote networks may take the client, so the store is asked which one
		// it is.
		assertTrue(router.processQuery("q", "bea", "client").contains("turn=\"1\""));
		String failedUrl = store.getSession("client");
		String other = failedUrl.equals(oneUrl) ? "two" : "one";
		// The context must reach the shared store before the network goes down; otherwise the
		// other network would start again at turn 1.
		RmiTestSupport.waitUntil("the context is backed up", () -> contexts.getContext("bea") != null);

		RmiTestSupport.takeDown(support.find(failedUrl));

		// Turn 2 on the other network shows that the context was recovered from the store, and the
		// failed network is then marked offline.
		assertAnswer(other, 2, router.processQuery("q", "bea", "client"));
		assertFalse(online(router, failedUrl));
		assertAnswer(other, 3, router.processQuery("q", "bea", "client"));
	}

	@Test
	public void clientOfARemovedNetworkMovesOn() throws Exception {
		String remoteUrl = remote("remote", null);
		// FirstRemote is listed before LocalOnly; once the remote network is removed, the client
		// lands on the local network at turn 1, because there is no shared store.
		final SDFManager router = router(RmiTestSupport.newUrl("RemovedRouter"),
				RmiTestSupport.balancer("FirstRemote") + RmiTestSupport.balancer("LocalOnly") + RmiTestSupport.remoteNetwork(remoteUrl),
				RmiTestSupport.localNetwork(RmiTestSupport.opal("local"), null));
		RmiTestSupport.waitUntil("the remote network is enabled", () -> online(router, remoteUrl));
		assertAnswer("remote", 1, router.processQuery("q", "cy", "client"));

		router.removeRemoteNetwork(remoteUrl);
		assertAnswer("local", 1, router.processQuery("q", "cy", "client"));
	}

	@Test
	public void unsupportedFormatIsAnsweredAsAnError() throws Exception {
		SDFManager router = router(RmiTestSupport.newUrl("FormatRouter"),
				RmiTestSupport.balancer("LocalOnly") + "<format>html</format>", RmiTestSupport.LOCAL_NETWORK);
		// An unsupported format is answered with an error text, not an exception.
		assertEquals("Internal error: this format is not supported", router.processQuery("q", "dee", "client"));
	}

	@Test
	public void unsupportedFormatOfARemoteNetworkLeavesItEnabled() throws Exception {
		String remoteUrl = remote("remote", null);
		final SDFManager router = router(RmiTestSupport.newUrl("RemoteFormatRouter"),
				RmiTestSupport.balancer("FirstRemote") + RmiTestSupport.balancer("LocalOnly") + "<format>html</format>"
						+ RmiTestSupport.remoteNetwork(remoteUrl), RmiTestSupport.LOCAL_NETWORK);
		RmiTestSupport.waitUntil("the remote network is enabled", () -> online(router, remoteUrl));

		assertEquals("Internal error: this format is not supported", router.processQuery("q", "dee", "client"));
		// A format error is not treated as a network failure: the remote network stays online and
		// the client stays bound to it.
		assertTrue(online(router, remoteUrl));
		assertEquals(remoteUrl, store.getSession("client"));
	}

	@Test(expected = IllegalStateException.class)
	public void noLoadBalancerFindsNoNetwork() throws Exception {
		// With no load balancer configured, routing has no network to choose and throws
		// IllegalStateException.
		router(RmiTestSupport.newUrl("NoBalancer"), "", RmiTestSupport.LOCAL_NETWORK).processQuery("q", "eve", "client");
	}

	@Test
	public void pingerEnablesAndDisablesRemoteNetworks() throws Exception {
		final String remoteUrl = RmiTestSupport.newUrl("Later");
		final SDFManager router = router(RmiTestSupport.newUrl("PingRouter"),
				RmiTestSupport.remoteNetwork(remoteUrl), "");
		// Nothing is bound at the remote URL yet, so the network starts out offline.
		assertFalse(online(router, remoteUrl));

		support.start(remoteUrl, RmiTestSupport.LOCAL_NETWORK);
		RmiTestSupport.waitUntil("the remote network is enabled", () -> online(router, remoteUrl));

		RmiTestSupport.takeDown(support.find(remoteUrl));
		RmiTestSupport.waitUntil("the remote network is disabled", () -> !online(router, remoteUrl));
	}

	@Test
	public void newLocalNetworkRecoversTheContextsOfItsRemoteStore() throws Exception {
		String storeUrl = RmiTestSupport.newUrl("Backup");
		support.start(storeUrl, RmiTestSupport.MEMORY_STORE);
		final SDFManagerInterface contexts = RmiTestSupport.lookup(storeUrl);
		String firstUrl = remote("first", storeUrl);
		// A query sent directly to the first network creates fay's turn-1 context, which that
		// network backs up to the store.
		RmiTestSupport.lookup(firstUrl).interpretQuery("q", "fay", null);
		RmiTestSupport.waitUntil("the context is backed up", () -> contexts.getContext("fay") != null);

		String secondUrl = remote("second", storeUrl);
		// The second network starts only after the backup, and its turn-2 answer shows that it
		// loaded the stored contexts when it started.
		assertAnswer("second", 2, RmiTestSupport.lookup(secondUrl).interpretQuery("q", "fay", null));
	}

	@Test
	public void contextsOfConcurrentQueriesAreAllBackedUp() throws Exception {
		String storeUrl = RmiTestSupport.newUrl("Backup");
		support.start(storeUrl, RmiTestSupport.MEMORY_STORE);
		final SDFManagerInterface contexts = RmiTestSupport.lookup(storeUrl);
		final SDFManagerInterface network = RmiTestSupport.lookup(remote("busy", storeUrl));
		// 8 threads each send 500 queries for distinct users, so 4000 contexts are expected. If a
		// thread fails, its RuntimeException ends only that thread, and the count then falls short
		// until waitUntil times out.
		Thread[] clients = new Thread[8];
		for (int t = 0; t < clients.length; t++) {
			final String prefix = "user" + t + "-";
			clients[t] = new Thread(() -> {
				for (int i = 0; i < 500; i++) {
					try {
						network.interpretQuery("q", prefix + i, null);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
			clients[t].start();
		}
		for (Thread client : clients) {
			client.join();
		}
		RmiTestSupport.waitUntil("every context is backed up", () -> contexts.getAllContexts().size() == 4000);
	}
}
