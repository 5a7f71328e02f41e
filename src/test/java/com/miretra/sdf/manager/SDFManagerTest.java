/*
 * Exercises the manager through its remote interface. Each test starts one or more managers, looks
 * up the stub by URL, drives it with calls, and checks the result through getData() or the
 * returned answer strings. Most managers are started through the shared RmiTestSupport helper,
 * either empty or from a config body string. A few are built directly from a config file URI or
 * launched in a separate JVM, and those are taken down explicitly by the test that made them. The
 * helper is closed after every test, so managers started through it do not carry over into the
 * next test.
 */
package com.miretra.sdf.manager;

import static org.junit.Assert.*;

import com.miretra.core.io.Context;
import com.miretra.exceptions.OPALParseException;
import com.miretra.sdf.NliSocket;
import com.miretra.sdf.NliSocketFactory;
import com.miretra.sdf.RmiTestSupport;
import com.miretra.sdf.context.ContextStoreData;
import com.miretra.sdf.interpretation.AgentNetworkData;
import com.miretra.sdf.ioComponents.IOModeData;
import com.miretra.sdf.ioComponents.InputProcessorBase;
import com.miretra.sdf.ioComponents.SDFIOMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;

public class SDFManagerTest {

	/**
	 * The manager receives classes by fully qualified name, and Class.getName() keeps these
	 * strings in step with the real classes.
	 */
	private static final String IOMODE_CLASS = SDFIOMode.class.getName();
	private static final String PROCESSOR_CLASS = InputProcessorBase.class.getName();
	/**
	 * This balancer class is passed as plain text, and the manager resolves it by name whenever a
	 * balancer is added.
	 */
	private static final String LOCAL_ONLY = "com.miretra.sdf.loadbalancer.LocalOnlyLoadBalancer";

	/** Another I/O mode class, as a deployment would add one. */
	public static class OtherIOMode extends SDFIOMode {
		/**
		 * An explicit public no-argument constructor. Declaring RemoteException lets it chain to
		 * an SDFIOMode constructor that throws it.
		 */
		public OtherIOMode() throws RemoteException {
		}
	}

	/**
	 * A second input processor class. It shows that updateIOMode with an unchanged I/O mode class
	 * swaps only the processor.
	 */
	public static class OtherProcessor extends InputProcessorBase {
	}

	/**
	 * Starts managers inside this JVM. Closing it after each test keeps one test's managers from
	 * leaking into the next.
	 */
	private final RmiTestSupport support = new RmiTestSupport();

	@After
	public void tearDown() {
		support.close();
	}

	/**
	 * An empty config body gives a manager with no I/O mode, no local network and no context
	 * store, as the tests below rely on.
	 */
	private SDFManagerInterface startEmpty(String name) throws Exception {
		String url = RmiTestSupport.newUrl(name);
		support.start(url, "");
		return RmiTestSupport.lookup(url);
	}

	@Test
	public void interpretQueryIsAnsweredByTheLocalNetworkOverRmi() throws Exception {
		String url = RmiTestSupport.newUrl("Query");
		support.start(url, RmiTestSupport.LOCAL_NETWORK);
		SDFManagerInterface manager = RmiTestSupport.lookup(url);

		// A null format and "xml" both produce the tagged answer checked below. The chain is the
		// user name, and the turn counts per user: 1 for the first query, then 2.
		String first = manager.interpretQuery("hello", "alice", null);
		String second = manager.interpretQuery("again", "alice", "xml");

		// The whole answer is the assertion message, so a failure prints what actually came back.
		assertTrue(first, first.contains("network=\"sample.opal\"") && first.contains("turn=\"1\"") && first.contains(">hello<"));
		assertTrue(second, second.contains("chain=\"alice\"") && second.contains("turn=\"2\"") && second.contains(">again<"));
	}

	/**
	 * A runtime exception thrown by the remote method reaches the client as the same type, not
	 * wrapped in a RemoteException.
	 */
	@Test(expected = IllegalStateException.class)
	public void interpretQueryWithoutLocalNetworkFails() throws Exception {
		startEmpty("NoNetwork").interpretQuery("hello", "alice", null);
	}

	@Test
	public void ioModeIsCreatedUpdatedAndRemoved() throws Exception {
		SDFManagerInterface manager = startEmpty("IOMode");
		// Nothing is expected to answer at this URL. Adding it as a remote network must still
		// succeed.
		String remote = RmiTestSupport.newUrl("Absent");

		manager.createIOMode(IOMODE_CLASS, PROCESSOR_CLASS, "xml");
		manager.addLoadBalancer("lb", LOCAL_ONLY, new Properties());
		manager.addRemoteNetwork(remote, 2);
		IOModeData before = manager.getData().getIOMode();
		assertEquals(IOMODE_CLASS, before.getClassName());
		assertEquals("xml", before.getFormatter());

		// another class keeps the balancers and the networks
		manager.updateIOMode(OtherIOMode.class.getName(), PROCESSOR_CLASS, "");
		IOModeData other = manager.getData().getIOMode();
		assertEquals(OtherIOMode.class.getName(), other.getClassName());
		// The arrays are compared by content, so the same balancer entries must survive the class
		// change.
		assertArrayEquals(before.getLoadBalancers(), other.getLoadBalancers());
		assertEquals(remote, other.getRemoteNetworks()[0].getUrl());

		// the same class changes the input processor and the format
		manager.updateIOMode(OtherIOMode.class.getName(), OtherProcessor.class.getName(), "xml");
		IOModeData changed = manager.getData().getIOMode();
		assertEquals(OtherProcessor.class.getName(), changed.getInputProcessorClass());
		assertEquals("xml", changed.getFormatter());

		manager.removeIOMode();
		assertNull(manager.getData().getIOMode());
	}

	@Test
	public void ioModeOfAClassThatIsNoIOModeIsRefused() throws Exception {
		SDFManagerInterface manager = startEmpty("BadIOMode");
		try {
			// The processor class is offered as the I/O mode class. The type check fails and
			// reaches the client as a RemoteException whose message names the invalid class.
			manager.createIOMode(PROCESSOR_CLASS, PROCESSOR_CLASS, null);
			fail("an input processor is no I/O mode");
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid IOMode Class"));
		}
		// A refused create leaves no I/O mode behind.
		assertNull(manager.getData().getIOMode());
	}

	@Test
	public void remoteNetworksAreAddedReplacedAndRemoved() throws Exception {
		SDFManagerInterface manager = startEmpty("Remotes");
		manager.createIOMode(IOMODE_CLASS, PROCESSOR_CLASS, null);
		String first = RmiTestSupport.newUrl("Absent");
		String second = RmiTestSupport.newUrl("Absent");

		manager.addRemoteNetwork(first, 1);
		AgentNetworkData[] networks = manager.getData().getIOMode().getRemoteNetworks();
		assertEquals(1, networks.length);
		assertFalse("an unreachable network starts offline", networks[0].isOnline());

		// Replacing a URL with itself changes only the priority, here to 7.
		manager.replaceRemoteNetwork(first, first, 7);
		networks = manager.getData().getIOMode().getRemoteNetworks();
		assertEquals(first, networks[0].getUrl());
		assertEquals(7, networks[0].getPriority());

		// Replacing with a different URL swaps the entry in place, so the count stays at one.
		manager.replaceRemoteNetwork(first, second, 3);
		networks = manager.getData().getIOMode().getRemoteNetworks();
		assertEquals(1, networks.length);
		assertEquals(second, networks[0].getUrl());

		manager.removeRemoteNetwork(second);
		assertEquals(0, manager.getData().getIOMode().getRemoteNetworks().length);
	}

	@Test
	public void loadBalancersAreAddedReplacedAndRemoved() throws Exception {
		SDFManagerInterface manager = startEmpty("Balancers");
		// Balancers live inside the I/O mode, so adding one before createIOMode throws
		// IllegalStateException.
		try {
			manager.addLoadBalancer("lb", LOCAL_ONLY, new Properties());
			fail("no I/O mode");
		} catch (IllegalStateException e) {
			// expected
		}
		manager.createIOMode(IOMODE_CLASS, PROCESSOR_CLASS, null);
		Properties props = new Properties();
		props.setProperty("weight", "2");
		manager.addLoadBalancer("lb", LOCAL_ONLY, props);
		try {
			manager.addLoadBalancer("lb", LOCAL_ONLY, props);
			fail("a used name is refused");
		} catch (IllegalArgumentException e) {
			assertEquals("Load Balancer name already in use", e.getMessage());
		}
		// An unknown class surfaces on the client as ClassNotFoundException. Neither failed add
		// changes the list, which still holds only "lb" with weight 2.
		try {
			manager.addLoadBalancer("other", "com.miretra.sdf.loadbalancer.NoSuchBalancer", props);
			fail("an unknown class fails");
		} catch (ClassNotFoundException e) {
			// expected
		}
		assertEquals(1, manager.getData().getIOMode().getLoadBalancers().length);
		assertEquals("2", manager.getData().getIOMode().getLoadBalancers()[0].getProperties().getProperty("weight"));

		// The name "lb" is kept, as removeLoadBalancer("lb") shows below; only the class and
		// properties change.
		manager.replaceLoadBalancer("lb", "com.miretra.sdf.loadbalancer.RoundRobinLoadBalancer", new Properties());
		assertEquals("com.miretra.sdf.loadbalancer.RoundRobinLoadBalancer",
				manager.getData().getIOMode().getLoadBalancers()[0].getClassname());

		manager.removeLoadBalancer("lb");
		assertEquals(0, manager.getData().getIOMode().getLoadBalancers().length);
	}

	@Test
	public void localContextStoreKeepsContexts() throws Exception {
		SDFManagerInterface manager = startEmpty("Store");
		// These properties are only checked to round-trip into ContextStoreData equality, not for
		// their effect on the store.
		Properties props = new Properties();
		props.setProperty("timeout", "60000");
		props.setProperty("initialCapacity", "5");
		manager.createLocalContextStore("com.miretra.sdf.context.MemoryContextStore", props);
		assertEquals(new ContextStoreData("com.miretra.sdf.context.MemoryContextStore", props),
				manager.getData().getContextstore());

		// Contexts are keyed by user name. Two users give two entries, and clearing one leaves the
		// other.
		manager.updateContext("alice", new Context());
		manager.updateContext("bob", new Context());
		assertNotNull(manager.getContext("alice"));
		assertEquals(2, manager.getAllContexts().size());
		manager.clearContext("alice");
		assertNull(manager.getContext("alice"));
		assertEquals(1, manager.getAllContexts().size());
		manager.clearAllContexts();
		assertTrue(manager.getAllContexts().isEmpty());

		// After the store is removed, context calls throw IllegalStateException instead of
		// returning null.
		manager.removeLocalContextStore();
		assertNull(manager.getData().getContextstore());
		try {
			manager.getContext("bob");
			fail("no store");
		} catch (IllegalStateException e) {
			// expected
		}
	}

	@Test
	public void localNetworkIsCreatedUpdatedReloadedAndRemoved() throws Exception {
		SDFManagerInterface manager = startEmpty("Network");
		assertFalse(manager.isNetworkAlive());
		try {
			// This file does not exist, and creation reports it as an OPALParseException rather
			// than an I/O error.
			manager.createLocalNetwork(new File("missing.opal").getAbsolutePath(), 1, null);
			fail("a missing OPAL file fails");
		} catch (OPALParseException e) {
			// expected
		}
		manager.createLocalNetwork(RmiTestSupport.SAMPLE_OPAL, 3, null);
		assertTrue(manager.isNetworkAlive());
		assertEquals(3, manager.getData().getLocalnetwork().getPriority());
		// One turn for alice before the update. The next answer's turn of 2 then shows her context
		// survived the network switch.
		manager.interpretQuery("one", "alice", null);

		// A private copy of the sample network, so the test can corrupt it later without touching
		// the shared file.
		File copy = File.createTempFile("copy", ".opal");
		copy.deleteOnExit();
		Files.copy(new File(RmiTestSupport.SAMPLE_OPAL).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		manager.updateLocalNetwork(copy.getAbsolutePath(), 5, "");
		AgentNetworkData data = manager.getData().getLocalnetwork();
		assertEquals(copy.getAbsolutePath(), data.getOPALFile());
		assertEquals(5, data.getPriority());
		// The network attribute now carries the copy's file name, which shows the new file is the
		// one answering.
		assertTrue(manager.interpretQuery("two", "alice", null).contains("network=\"" + copy.getName() + "\" chain=\"alice\" turn=\"2\""));

		// Overwriting the copy with non-XML makes reloadLocalNetwork, which rereads the configured
		// file, fail to parse.
		Files.write(copy.toPath(), "not xml".getBytes());
		try {
			manager.reloadLocalNetwork();
			fail("a file that is no longer XML fails to reload");
		} catch (OPALParseException e) {
			// expected
		}
		// Restoring valid content lets the same reload succeed.
		Files.copy(new File(RmiTestSupport.SAMPLE_OPAL).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		manager.reloadLocalNetwork();

		manager.removeLocalNetwork();
		assertFalse(manager.isNetworkAlive());
		assertNull(manager.getData().getLocalnetwork());
	}

	@Test
	public void networkKeepsAnsweringAfterItIsGivenARemoteContextStore() throws Exception {
		// One manager serves only as a context store. The second runs the network and is pointed
		// at the store after start-up.
		String storeUrl = RmiTestSupport.newUrl("BackupStore");
		support.start(storeUrl, RmiTestSupport.MEMORY_STORE);
		String url = RmiTestSupport.newUrl("LateBackup");
		support.start(url, RmiTestSupport.LOCAL_NETWORK);
		final SDFManagerInterface manager = RmiTestSupport.lookup(url);
		final SDFManagerInterface store = RmiTestSupport.lookup(storeUrl);

		manager.setRemoteContextStore(storeUrl);
		assertEquals(storeUrl, manager.getRemoteContextStore());
		assertTrue(manager.interpretQuery("hello", "carol", null).contains("turn=\"1\""));
		// The backup may land after interpretQuery returns, so the test polls the store instead of
		// checking right away.
		RmiTestSupport.waitUntil("the context is backed up", () -> store.getContext("carol") != null);

		String otherUrl = RmiTestSupport.newUrl("OtherStore");
		support.start(otherUrl, RmiTestSupport.MEMORY_STORE);
		final SDFManagerInterface other = RmiTestSupport.lookup(otherUrl);
		// The store is switched mid-dialogue, and the next turn must be written to the new store.
		manager.setRemoteContextStore(otherUrl);
		manager.interpretQuery("again", "carol", null);
		RmiTestSupport.waitUntil("the context goes to the new store", () -> other.getContext("carol") != null);
	}

	@Test
	public void savedConfigStartsAManagerWithTheSameData() throws Exception {
		String url = RmiTestSupport.newUrl("Saved");
		// The I/O mode holds a LocalOnly balancer and a remote network at priority 4, followed by
		// a local network and a memory store.
		String body = RmiTestSupport.iomode(RmiTestSupport.balancer("LocalOnly")
				+ "<remotenetwork><url>" + RmiTestSupport.newUrl("Absent") + "</url><priority>4</priority></remotenetwork>")
				+ RmiTestSupport.LOCAL_NETWORK + RmiTestSupport.MEMORY_STORE;
		File file = RmiTestSupport.writeConfig(url, body);
		// Built directly rather than through the helper, so this test takes it down itself.
		SDFManager first = new SDFManager(file.toURI().toString());
		// The store is changed after loading, so the save is checked against live state rather
		// than the file's original content.
		RmiTestSupport.lookup(url).createLocalContextStore("com.miretra.sdf.context.MemoryContextStore", new Properties());
		// A snapshot taken before saving. The second manager, loaded from the saved file, must
		// report equal data.
		ManagerData saved = first.getData();
		RmiTestSupport.lookup(url).saveConfig();
		first.removeIOMode();
		RmiTestSupport.takeDown(first);

		// The same file holds the same URL, so the lookup below reaches this second manager.
		SDFManager second = new SDFManager(file.toURI().toString());
		try {
			assertEquals(saved, RmiTestSupport.lookup(url).getData());
			assertEquals(4, second.getData().getIOMode().getRemoteNetworks()[0].getPriority());
		} finally {
			second.removeIOMode();
			RmiTestSupport.takeDown(second);
		}
	}

	@Test
	public void saveConfigRefusesAConfigThatIsNotALocalFile() throws Exception {
		String url = RmiTestSupport.newUrl("Jarred");
		// The config sits inside a jar and is read through a jar: URL, which has no local file to
		// write back to.
		File jar = File.createTempFile("config", ".jar");
		jar.deleteOnExit();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		zip.putNextEntry(new ZipEntry("config.xml"));
		zip.write(Files.readAllBytes(RmiTestSupport.writeConfig(url, "").toPath()));
		zip.close();
		SDFManager manager = new SDFManager("jar:" + jar.toURI() + "!/config.xml");
		try {
			// saveConfig refuses with IllegalArgumentException instead of writing anywhere.
			RmiTestSupport.lookup(url).saveConfig();
			fail("not a local file");
		} catch (IllegalArgumentException e) {
			assertEquals("Configuration file is not local", e.getMessage());
		} finally {
			RmiTestSupport.takeDown(manager);
		}
	}

	@Test
	public void lifecycleBindsAndUnbinds() throws Exception {
		String url = RmiTestSupport.newUrl("Life");
		// The in-process server object. It is used below to read data without going through the
		// stub.
		SDFManager server = support.start(url, "");
		SDFManagerInterface manager = RmiTestSupport.lookup(url);
		assertTrue(manager.isAlive());
		assertEquals(url, manager.getURL());

		// stop() unbinds the name, but the old stub keeps answering calls such as isAlive(),
		// setURL() and start().
		manager.stop();
		assertFalse(manager.isAlive());
		try {
			Naming.lookup(url);
			fail("stop unbinds");
		} catch (NotBoundException e) {
			// expected
		}

		String moved = RmiTestSupport.newUrl("Moved");
		// The new URL takes effect at the next start(), which binds there; the server's own data
		// reflects the change.
		manager.setURL(moved);
		manager.start();
		assertTrue(RmiTestSupport.lookup(moved).isAlive());
		assertEquals(moved, server.getData().getUrl());

		// After kill(), isAlive() reports false through the same stub.
		manager.kill();
		assertFalse(manager.isAlive());
	}

	@Test
	public void memoryLeakMakesTheNodeFail() throws Exception {
		// The node runs in its own JVM with a 48 MB heap, so the leak it starts exhausts that
		// JVM's memory and not the test's.
		String url = RmiTestSupport.newUrl("Leaky");
		File config = RmiTestSupport.writeConfig(url, RmiTestSupport.LOCAL_NETWORK);
		Process node = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx48m",
				"-Djava.rmi.server.hostname=127.0.0.1", "-cp", System.getProperty("java.class.path"),
				SDFManager.class.getName(), config.getAbsolutePath()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Each call goes through the pool, so it can be abandoned after two seconds if the node
		// hangs instead of answering.
		java.util.concurrent.ExecutorService calls = java.util.concurrent.Executors.newCachedThreadPool();
		try {
			// The child JVM needs time to bind. NotBoundException means not yet, so polling
			// continues.
			RmiTestSupport.waitUntil("the node is bound", () -> {
				try {
					return RmiTestSupport.lookup(url).isAlive();
				} catch (NotBoundException e) {
					return false;
				}
			});
			final SDFManagerInterface manager = RmiTestSupport.lookup(url);
			assertTrue(manager.interpretQuery("hi", "gus", null).contains(">hi<"));
			manager.startMemoryLeak();
			// the node fails: its calls throw, or hang with no answer
			RmiTestSupport.waitUntil("the node fails", () -> {
				try {
					// A timeout, a RemoteException or any other failure counts as the node having
					// failed. Only a full answer within two seconds keeps the polling going.
					calls.submit(() -> manager.interpretQuery("hi", "gus", null)).get(2, java.util.concurrent.TimeUnit.SECONDS);
					return false;
				} catch (Exception e) {
					return true;
				}
			});
		} finally {
			// shutdownNow interrupts calls still stuck on the node, and the child JVM is killed
			// however the test ends.
			calls.shutdownNow();
			node.destroyForcibly();
		}
	}

	@Test
	public void rescuedContextLetsTheDialogueGoOn() throws Exception {
		String storeUrl = RmiTestSupport.newUrl("RescueStore");
		support.start(storeUrl, RmiTestSupport.MEMORY_STORE);
		String failedUrl = RmiTestSupport.newUrl("Failed");
		// This manager's local network is configured with the store URL. The rescuer gets a plain
		// local network with no store.
		support.start(failedUrl, RmiTestSupport.localNetwork(RmiTestSupport.SAMPLE_OPAL, storeUrl));
		String rescuerUrl = RmiTestSupport.newUrl("Rescuer");
		support.start(rescuerUrl, RmiTestSupport.LOCAL_NETWORK);
		final SDFManagerInterface store = RmiTestSupport.lookup(storeUrl);
		SDFManagerInterface failed = RmiTestSupport.lookup(failedUrl);
		SDFManagerInterface rescuer = RmiTestSupport.lookup(rescuerUrl);

		failed.interpretQuery("one", "dave", null);
		RmiTestSupport.waitUntil("the turn is backed up", () -> store.getContext("dave") != null);

		// After rescueContext pulls dave's context from the store, the rescuer's first answer for
		// dave is turn 2, continuing the failed node's dialogue.
		rescuer.rescueContext("dave", storeUrl);
		assertTrue(rescuer.interpretQuery("two", "dave", null).contains("turn=\"2\""));
	}

	@Test
	public void mainWithoutConfigPrintsUsageAndExits() throws Exception {
		// Started with no arguments. Output and errors are merged, so the usage text is captured
		// whichever stream it goes to.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), SDFManager.class.getName()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// A missing configuration argument ends the process with status 1.
		assertEquals(1, p.waitFor());
		assertTrue(out, out.contains("Usage") && out.contains("<SDF configuration file>"));
	}

	@Test
	public void managerWithNliSocketFactoryAnswersThroughIt() throws Exception {
		String url = RmiTestSupport.newUrl("Nli");
		// This manager is built with an NliSocketFactory for its URL. An answer through the stub
		// shows RMI works with it in place.
		SDFManager server = new SDFManager(new NliSocketFactory(url, 5000),
				RmiTestSupport.writeConfig(url, RmiTestSupport.LOCAL_NETWORK).toURI().toString());
		try {
			assertTrue(RmiTestSupport.lookup(url).interpretQuery("hi", "erin", null).contains(">hi<"));
		} finally {
			RmiTestSupport.takeDown(server);
		}
	}

	@Test(expected = IOException.class)
	public void nliSocketToAClosedPortFails() throws Exception {
		// Binding an ephemeral port and closing it at once leaves a port with no listener, so
		// NliSocket.create must throw IOException.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		NliSocket.create("127.0.0.1", port, 5000);
	}
}
