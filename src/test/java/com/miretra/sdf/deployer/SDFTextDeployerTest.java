/*
 * Runs SDFTextDeployer as its own java process on this test's classpath, with the working
 * directory set to a temporary folder. That folder holds copies of deployer/templates, a
 * placeholder gui/viewer.jar and a fake platform folder aap containing
 * IDE/include/lib/platform.jar. The answers to the prompts are written to stdin one per line, and
 * the merged console output is kept in output for use in assertion messages. Each test then checks
 * the files written under sdf and, in one case, starts a manager from the generated config.
 */
package com.miretra.sdf.deployer;

import static org.junit.Assert.*;

import com.miretra.sdf.RmiTestSupport;
import com.miretra.sdf.manager.SDFManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs the deployer as its users do: in its own JVM, from a folder holding templates/ and gui/,
 * with the answers on stdin.
 */
public class SDFTextDeployerTest {

	private File work;
	private File aap;
	private File sdf;
	private String output;
	/**
	 * JVM options that individual tests add before calling deploy; they end up between the java
	 * executable and -cp.
	 */
	private List<String> jvmOptions = new ArrayList<String>();

	@Before
	public void setUp() throws IOException {
		work = Files.createTempDirectory("deploy").toFile();
		Files.createDirectory(new File(work, "templates").toPath());
		// The path is relative, so tests must run from the project directory; if the folder is
		// missing, listFiles returns null and this loop throws NullPointerException.
		for (File template : new File("deployer/templates").listFiles()) {
			Files.copy(template.toPath(), new File(work, "templates/" + template.getName()).toPath());
		}
		Files.createDirectory(new File(work, "gui").toPath());
		// Short placeholder contents let the tests prove that a file was copied by comparing its
		// text, for example "viewer" in lib/viewer.jar.
		Files.write(new File(work, "gui/viewer.jar").toPath(), "viewer".getBytes());
		aap = new File(work, "aap");
		Files.createDirectories(new File(aap, "IDE/include/lib").toPath());
		Files.write(new File(aap, "IDE/include/lib/platform.jar").toPath(), "platform".getBytes());
		sdf = new File(work, "sdf");
	}

	private int deploy(String os, String... answers) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), SDFTextDeployer.class.getName(), os);
		// Inserting at index 1, right after the java path, makes these JVM options rather than
		// arguments to the deployer.
		builder.command().addAll(1, jvmOptions);
		// Merging stderr into stdout lets one read collect everything the deployer prints, and the
		// child cannot stall on an unread stderr pipe.
		Process p = builder.directory(work).redirectErrorStream(true).start();
		OutputStream in = p.getOutputStream();
		// Each answer ends with a newline, and closing stdin means that any prompt beyond the
		// given answers reads end of stream instead of waiting forever.
		in.write((String.join("\n", answers) + "\n").getBytes());
		in.close();
		// All output is read before waitFor, because a child that filled an unread pipe would
		// block and waitFor would never return.
		output = new String(p.getInputStream().readAllBytes());
		return p.waitFor();
	}

	private String read(File folder, String name) throws IOException {
		Path path = new File(folder, name).toPath();
		// Including output in the message shows what the deployer printed when an expected file is
		// missing.
		assertTrue(name + " is missing; output: " + output, Files.exists(path));
		return new String(Files.readAllBytes(path));
	}

	@Test
	public void linuxAnswersMakeAnSdfFolderWhoseConfigStartsAManager() throws Exception {
		String url = RmiTestSupport.newUrl("Deployed");
		// Answers in order: platform folder, manager URL, install folder, then "n" to the servlet
		// question; exit code 0 is expected.
		assertEquals(output, 0, deploy("linux", aap.getPath(), url, sdf.getPath(), "n"));

		assertEquals("platform", read(sdf, "lib/platform.jar"));
		assertEquals("viewer", read(sdf, "lib/viewer.jar"));
		assertTrue(read(sdf, "resources/deploy.properties").contains(aap.getPath()));
		assertTrue(new File(sdf, "logs").isDirectory());
		read(sdf, "sdfregistry.policy");
		assertTrue(read(sdf, "log4j.conf").contains(new File(sdf, "logs/output.log").getPath()));
		assertTrue(read(sdf, "startregistry.sh").contains(sdf.getPath() + "/lib/*"));
		assertTrue(read(sdf, "startcontainer.sh").contains(sdf.getPath() + "/log4j.conf\" \"" + sdf.getPath() + "/config.xml\""));
		assertTrue(read(sdf, "gui.sh").contains("com.miretra.sdf.ui.SDFViewer"));
		assertFalse(new File(sdf, "startregistry.bat").exists());

		assertTrue(read(sdf, "config.xml").contains("<name>" + url + "</name>"));
		// Starting a manager from the generated config proves that it loads; the finally block
		// removes the I/O mode and unexports the manager so the registry name is freed.
		SDFManager manager = new SDFManager(new File(sdf, "config.xml").toURI().toString());
		try {
			assertNotNull(RmiTestSupport.lookup(url).getData().getIOMode());
		} finally {
			manager.removeIOMode();
			RmiTestSupport.takeDown(manager);
		}
	}

	@Test
	public void servletAnswersAlsoMakeAServletFolderAndASecondRunCountsOn() throws Exception {
		File webapps = new File(work, "webapps");
		// Answering "y" adds two more answers: the webapps folder and an empty line for the last
		// prompt.
		assertEquals(output, 0, deploy("linux", aap.getPath(), "rmi://localhost/A", sdf.getPath(), "y", webapps.getPath(), ""));
		File webinf = new File(webapps, "sdf/WEB-INF");
		String webxml = read(webinf, "web.xml");
		assertTrue(webxml, webxml.contains("<param-value>" + new File(sdf, "config.xml").toURI() + "</param-value>"));
		assertTrue(webxml.contains("com.miretra.sdf.client.HTTPServletClient"));
		assertTrue(read(webinf, "classes/resources/deploy.properties").contains(aap.getPath()));
		assertEquals("platform", read(webinf, "lib/platform.jar"));
		assertFalse("a servlet runs the manager", new File(sdf, "startcontainer.sh").exists());

		// A second run into the same sdf and webapps folders must not overwrite the first, so the
		// test expects config2.xml and sdf2.
		assertEquals(output, 0, deploy("linux", aap.getPath(), "rmi://localhost/B", sdf.getPath(), "y", webapps.getPath(), ""));
		assertTrue(read(sdf, "config2.xml").contains("rmi://localhost/B"));
		assertTrue(read(new File(webapps, "sdf2/WEB-INF"), "web.xml").contains(new File(sdf, "config2.xml").toURI().toString()));
	}

	@Test
	public void windowsWritesTheBatchFiles() throws Exception {
		assertEquals(output, 0, deploy("windows", aap.getPath(), "rmi://localhost/W", sdf.getPath(), "n"));
		read(sdf, "addToCP.bat");
		assertTrue(read(sdf, "startregistry.bat").contains(sdf.getPath() + "\\lib\\*.jar"));
		assertTrue(read(sdf, "startcontainer.bat").contains(sdf.getPath() + "/config.xml"));
		read(sdf, "gui.bat");
		assertFalse(new File(sdf, "startregistry.sh").exists());
	}

	@Test
	public void unresolvableHostNameGivesALocalhostDefaultUrl() throws Exception {
		File hosts = new File(work, "hosts");
		Files.write(hosts.toPath(), new byte[0]);
		// An empty hosts file given to the JDK makes host name lookups fail, so the empty URL
		// answer falls back to the localhost default.
		jvmOptions.add("-Djdk.net.hosts.file=" + hosts.getPath());
		assertEquals(output, 0, deploy("linux", aap.getPath(), "", sdf.getPath(), "n"));
		assertTrue(read(sdf, "config.xml").contains("<name>rmi://localhost/SDFManagerlocalhost</name>"));
	}

	@Test
	public void platformFolderWithoutLibrariesIsRefused() throws Exception {
		// work has no IDE/include/lib, so the deployer must exit with 1 and create no sdf folder.
		assertEquals(1, deploy("linux", work.getPath(), "rmi://localhost/X", sdf.getPath(), "n"));
		assertTrue(output, output.contains("does not seem to be a valid"));
		assertFalse(sdf.exists());
	}

	@Test
	public void unknownOsIsRefused() throws Exception {
		// Only the OS argument is given; an unknown OS must give a nonzero exit before any prompt
		// is read.
		assertNotEquals(0, deploy("mac"));
		assertTrue(output, output.contains("OS parameter must be \"linux\" or \"windows\""));
	}
}
