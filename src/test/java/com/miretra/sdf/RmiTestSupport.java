package com.miretra.sdf;

import com.miretra.sdf.manager.SDFManager;
import com.miretra.sdf.manager.SDFManagerInterface;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

/**
 * One in-process RMI registry for the whole test JVM, config files and managers built from them
 * the way SDFManager.main builds them.
 */
public class RmiTestSupport {

	public static final String SAMPLE_OPAL = new File("stubs/networks/sample.opal").getAbsolutePath();

	public static final String LOCAL_NETWORK = "<localnetwork><file>" + SAMPLE_OPAL + "</file></localnetwork>";

	public static final String MEMORY_STORE = "<contextstore><class>com.miretra.sdf.context.MemoryContextStore</class>"
			+ "<property><name>timeout</name><value>60000</value></property></contextstore>";

	private static int port = -1;

	private static int names = 0;

	private final List<SDFManager> managers = new ArrayList<SDFManager>();

	public static synchronized int port() throws IOException {
		if (port < 0) {
			ServerSocket s = new ServerSocket(0);
			port = s.getLocalPort();
			s.close();
			LocateRegistry.createRegistry(port);
		}
		return port;
	}

	/** A URL in the test registry that no other test uses. */
	public static synchronized String newUrl(String name) throws IOException {
		return "rmi://localhost:" + port() + "/" + name + (++names);
	}

	/** A copy of the sample network under another file name, which its answers show. */
	public static String opal(String name) throws IOException {
		File f = new File(Files.createTempDirectory("opal").toFile(), name + ".opal");
		f.deleteOnExit();
		f.getParentFile().deleteOnExit();
		Files.copy(new File(SAMPLE_OPAL).toPath(), f.toPath());
		return f.getAbsolutePath();
	}

	public static String localNetwork(String opal, String remoteContextStore) {
		return "<localnetwork><file>" + opal + "</file>"
				+ (remoteContextStore == null ? "" : "<remotecontextstore>" + remoteContextStore + "</remotecontextstore>")
				+ "</localnetwork>";
	}

	public static String balancer(String kind) {
		return "<loadbalancer><name>" + kind + "</name><class>com.miretra.sdf.loadbalancer." + kind
				+ "LoadBalancer</class></loadbalancer>";
	}

	public static String iomode(String children) {
		return "<iomode><class>com.miretra.sdf.ioComponents.SDFIOMode</class>" + children + "</iomode>";
	}

	public static String remoteNetwork(String url) {
		return "<remotenetwork><url>" + url + "</url></remotenetwork>";
	}

	public static File writeConfig(String url, String body) throws IOException {
		File f = File.createTempFile("sdfconfig", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), ("<application><name>" + url + "</name>" + body + "</application>").getBytes("UTF-8"));
		return f;
	}

	/** Starts a manager from a new config file and remembers it for close(). */
	public SDFManager start(String url, String body) throws IOException {
		SDFManager manager = new SDFManager(writeConfig(url, body).toURI().toString());
		managers.add(manager);
		return manager;
	}

	/** The manager this support started at the URL. */
	public SDFManager find(String url) {
		for (SDFManager manager : managers) {
			if (url.equals(manager.getURL())) {
				return manager;
			}
		}
		throw new IllegalArgumentException(url);
	}

	public static SDFManagerInterface lookup(String url) throws Exception {
		return (SDFManagerInterface) Naming.lookup(url);
	}

	/** Takes a manager off the network: unbound and unexported, as if its node went down. */
	public static void takeDown(SDFManager manager) throws Exception {
		manager.stop();
		UnicastRemoteObject.unexportObject(manager, true);
	}

	/** Waits up to ten seconds for the condition, which the pinger and the context sender reach within seconds. */
	public static void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting until " + what);
			}
			Thread.sleep(100);
		}
	}

	public void close() {
		for (SDFManager manager : managers) {
			try {
				if (manager.getData().getIOMode() != null) {
					manager.removeIOMode();
				}
				takeDown(manager);
			} catch (Exception e) {
				// already down
			}
		}
	}
}
