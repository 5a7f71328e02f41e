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

	public static String iomode(String balancerClass, String extra) {
		return "<iomode><class>com.miretra.sdf.ioComponents.SDFIOMode</class>"
				+ "<loadbalancer><name>lb</name><class>com.miretra.sdf.loadbalancer." + balancerClass
				+ "</class></loadbalancer>" + extra + "</iomode>";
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

	public static SDFManagerInterface lookup(String url) throws Exception {
		return (SDFManagerInterface) Naming.lookup(url);
	}

	/** Takes a manager off the network: unbound and unexported, as if its node went down. */
	public static void takeDown(SDFManager manager) throws Exception {
		manager.stop();
		UnicastRemoteObject.unexportObject(manager, true);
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
