/*
 * Runs an interactive console setup that asks where the platform is installed, which RMI URL and
 * folder the SDF Manager should use, and whether it runs inside a Java servlet, then builds an SDF
 * application folder, and optionally a servlet folder, from template files. Answers go into the
 * param_ fields; buildProperties turns them into one placeholder table per template, and the
 * folder builders copy the templates with those tables applied. Templates and GUI libraries are
 * read from the relative folders templates and gui, so the process must start in the folder that
 * holds them. The checks it makes print a message and end the process with status 1 on failure.
 */
package com.miretra.sdf.deployer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Properties;

public class SDFTextDeployer {

	private static final String TEMPLATES_FOLDER = "templates";
	private static final String GREETING = "Welcome to the Answer Anywhere SDF Deployer\n\nThese questions will direct you through the SDF configuration on your machine. To use the default provided press Enter.\n\n";
	/**
	 * %URL%, %SDF% and, in the servlet text, %WEBAPP% are placeholders that showComplete fills in.
	 */
	private static final String COMPLETE_MINIMAL = "Deployment completed !\n\nConfiguration Settings:\nSDF Manager RMI URL: %URL%\nSDF application directory: %SDF%\n\nBefore starting your SDF Manager ensure that:\n"
			+ "- the JAVA bin directory is in your PATH\n"
			+ "- any additional JAR file required by your application (such as database connectors) have been copied into %SDF%"
			+ File.separatorChar + "lib";
	private static final String COMPLETE_SERVLET = "Deployment completed !\n\nConfiguration Settings:\nSDF Manager RMI URL: %URL%\nSDF application directory: %SDF%\nJava servlet: %WEBAPP%"
			+ File.separatorChar
			+ "WEB-INF\n\n"
			+ "Before starting your SDF Manager ensure that:\n"
			+ "- the JAVA bin directory is in your PATH\n"
			+ "- any additional JAR file required by your application (such as database connectors) have been copied into %SDF%"
			+ File.separatorChar
			+ "lib and %WEBAPP%"
			+ File.separatorChar
			+ "WEB-INF" + File.separatorChar + "lib\n";
	private static final String ASK_AAP_LOCATION = "Where is the Answers Anywhere platform installed ?";
	private static final String ASK_URL = "What will the SDF Manager RMI URL be ? (it must be unique for each instance)";
	private static final String ASK_FOLDER = "Where do you want to create the SDF application directory? (The path can not contain spaces.)";
	private static final String ASK_IS_SERVLET = "Are you going to run this SDF Manager inside a Java servlet ? y/n";
	private static final String ASK_WEBAPPS_FOLDER = "What is the full path of the directory where your Java server's applications are stored (typically called \"webapps\")?";
	private static final String ASK_WEBAPP_NAME = "What do you want to name your Java servlet ?";

	/**
	 * These are the only accepted command-line values; they choose between the .sh and the .bat
	 * start scripts.
	 */
	private static final String OS_LINUX = "linux";
	private static final String OS_WINDOWS = "windows";

	/** One reader for all questions: a reader per question would lose the answers another read ahead. */
	private static final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	// generic parameters
	private String param_aap_location = null;
	/**
	 * Set to the IDE/include/lib folder under the platform location; its files are copied into
	 * each lib folder the deployer creates.
	 */
	private String param_aap_libs_location = null;
	private String param_url = null;
	private String param_folder = null;
	/**
	 * Name of the config file in the SDF folder: config.xml, or a numbered name from checkFile if
	 * config.xml already exists there.
	 */
	private String param_config_file = null;
	// servlet-specific parameters
	private String param_webapps_folder = null;
	private String param_webapp_name = null;
	/**
	 * Decides whether the servlet questions are asked and the servlet folder is built, and a
	 * startcontainer script is written only while it is false.
	 */
	private boolean param_is_servlet = false;
	private String param_os = null;
	// generated properties
	private Properties fileprops_log4j = new Properties();
	/**
	 * Filled only for a servlet deployment, with the log4j path, config file URI and webapp name
	 * that go into web.xml.
	 */
	private Properties fileprops_webxml = new Properties();
	private Properties fileprops_configxml = new Properties();
	private Properties fileprops_startregistry = new Properties();
	private Properties fileprops_startcontainer = new Properties();
	private Properties fileprops_startgui = new Properties();
	private Properties fileprops_deployprops = new Properties();

	public SDFTextDeployer(String os) {
		// Anything other than the exact lower-case strings is rejected here, before any question
		// is asked.
		if (!OS_WINDOWS.equals(os) && !OS_LINUX.equals(os)) {
			throw new IllegalArgumentException("OS parameter must be \"" + OS_LINUX + "\" or \""
					+ OS_WINDOWS + "\"");
		}
		this.param_os = os;
	}

	/**
	 * Expands a leading ~, or ~ followed by the current user name, into the user.home path;
	 * anything else, null included, comes back unchanged. The separator after the prefix must be
	 * the platform's: with user.home /home/u and / as separator, ~/sdf becomes /home/u/sdf, while
	 * ~other/sdf is left as it is.
	 */
	private static String filterHomeFolder(String param) {
		String unixPath = "~";
		String unixPathWithUsername = unixPath + System.getProperty("user.name");
		String homePath = System.getProperty("user.home");

		if (param == null) {
			return null;
		}

		if (param.equals(unixPath) || param.equals(unixPathWithUsername)) {
			return homePath;
		}
		if (param.startsWith(unixPath + File.separatorChar)
				|| param.startsWith(unixPathWithUsername + File.separatorChar)) {
			// The substring starts at the first separator, so everything after the prefix,
			// separator included, is appended to the home path.
			return homePath + param.substring(param.indexOf(File.separatorChar));
		}
		return param;
	}

	private static String queryString(String message) {
		return queryString(message, null);
	}

	/**
	 * Repeats the prompt until a non-empty reply arrives. With a default, an empty line or end of
	 * input returns the default instead. A read error, or end of input without a default, ends the
	 * process with status 1.
	 */
	private static String queryString(String message, String defaultvalue) {
		String reply = null;
		while (reply == null || "".equals(reply)) {
			System.out.print(message);
			if (defaultvalue != null) {
				System.out.print(" (Default: " + defaultvalue + ") ");
			}
			try {
				reply = in.readLine();
				if ((reply == null || "".equals(reply)) && defaultvalue != null) {
					return defaultvalue;
				}
				if (reply == null) {
					throw new EOFException();
				}
			} catch (IOException e) {
				System.err.println("IO error trying to read data !");
				System.exit(1);
			}
		}
		return reply;
	}

	/**
	 * getCanonicalPath serves only as a check and an echo: the canonical form is printed, but the
	 * string as typed is returned and used. Whether the path exists is not checked here.
	 */
	private static String confirmValid(String param) {
		File file = new File(param);
		try {
			System.out.println(file.getCanonicalPath());
		} catch (IOException e) {
			System.err.println("FATAL: invalid file or folder ");
			System.exit(1);
		}
		return param;
	}

	private static boolean queryBoolean(String message, boolean defaultValue) {
		String defaultValueStr;
		if (defaultValue) {
			defaultValueStr = "yes";
		} else {
			defaultValueStr = "no";
		}
		String result = queryString(message, defaultValueStr);
		// Only y, yes, n and no are recognised, case-sensitively; any other reply, such as Y,
		// returns the default instead of asking again.
		if ("y".equals(result) || "yes".equals(result)) {
			return true;
		}
		if ("n".equals(result) || "no".equals(result)) {
			return false;
		}
		return defaultValue;
	}

	/**
	 * Returns "localhost" if the host name cannot be resolved.
	 */
	private static String getLocalHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			e.printStackTrace();
			return "localhost";
		}
	}

	private void showGreeting() {
		System.out.println(GREETING);
	}

	private void showComplete() {
		String result;
		if (param_is_servlet) {
			result = COMPLETE_SERVLET;
		} else {
			result = COMPLETE_MINIMAL;
		}

		// substitute placeholders
		result = result.replaceAll("%WEBAPP%",
				(param_webapps_folder + File.separatorChar + param_webapp_name).replaceAll("\\\\",
						"\\\\\\\\"));
		// replaceAll reads backslashes in the replacement as escapes, so each one in the path is
		// doubled first: C:\sdf is passed as C:\\sdf and printed as C:\sdf. The %WEBAPP%
		// substitution above does the same.
		result = result.replaceAll("%SDF%", param_folder.replaceAll("\\\\", "\\\\\\\\"));
		result = result.replaceAll("%URL%", param_url);
		System.out.println(result);
	}

	private void askGenericParams() {
		// find AAP libs
		param_aap_location = confirmValid(filterHomeFolder(queryString(ASK_AAP_LOCATION, System.getenv("AAP_HOME"))));
		// All later copies of platform libraries read from this folder, so if it is missing the
		// run stops before any file is written.
		param_aap_libs_location = param_aap_location + File.separatorChar + "IDE"
				+ File.separatorChar + "include" + File.separatorChar + "lib";
		if (!(new File(param_aap_libs_location).exists())) {
			System.err.println("FATAL: " + param_aap_location
					+ " does not seem to be a valid Answers Anywhere directory");
			System.exit(1);
		}

		// get SDF url
		String hostname = getLocalHostName();
		param_url = queryString(ASK_URL, "rmi://" + hostname + "/SDFManager"
				+ hostname.replace("-", ""));

		// get SDF folder
		param_folder = confirmValid(filterHomeFolder(queryString(ASK_FOLDER)));

		// set default config file name
		param_config_file = checkFile(param_folder, "config.xml");

		// ask if running as Java servlet
		param_is_servlet = queryBoolean(ASK_IS_SERVLET, false);
	}

	private void askServletParams() {
		param_webapps_folder = confirmValid(filterHomeFolder(queryString(ASK_WEBAPPS_FOLDER)));
		// The name goes through checkFile, so if the webapps folder already holds sdf, the servlet
		// becomes sdf2, then sdf3 and so on.
		param_webapp_name = checkFile(param_webapps_folder, queryString(ASK_WEBAPP_NAME, "sdf"));
	}

	/**
	 * Returns the name unchanged when folder/name does not exist; otherwise it inserts the first
	 * free number from 2 upward before the last dot and prints the new name after the warning.
	 * config.xml becomes config2.xml, or config3.xml if that exists too, and sdf becomes sdf2.
	 */
	private String checkFile(String folder, String name) {
		int i = 2;
		if ((new File(folder + File.separatorChar + name)).exists()) {
			System.out.print("Warning: " + name + " already exists, using ");
			// does it have an extension ?
			int lastDot = name.lastIndexOf('.');
			String part1 = "";
			String extension = "";
			if (lastDot > -1) {
				part1 = name.substring(0, lastDot);
				extension = name.substring(lastDot);
			} else {
				part1 = name;
			}
			while ((new File(folder + File.separatorChar + part1 + i + extension)).exists()) {
				i++;
			}
			String result = part1 + i + extension;
			System.out.println(result);
			return result;
		}
		return name;
	}

	private void copyFile(String src, String dest) {
		try {
			File f1 = new File(src);
			File f2 = new File(dest);
			FileInputStream is = new FileInputStream(f1);
			FileOutputStream os = new FileOutputStream(f2);

			FileChannel ifc = is.getChannel();
			FileChannel ofc = os.getChannel();
			// An existing destination is overwritten, unlike in copyAndFilterFile, which leaves it
			// alone.
			ifc.transferTo(0, ifc.size(), ofc);
			ifc.close();
			ofc.close();
		} catch (IOException e) {
			System.err.println("FATAL: unable to copy " + src + " to " + dest + ": " + e);
			System.exit(1);
		}
	}

	private void createDirectory(String folder) {
		File f = new File(folder);
		// An existing path returns quietly, even if it is a file rather than a folder.
		if (f.exists()) {
			// nothing to do
			return;
		}

		// mkdirs also creates missing parent folders; false means the folder could not be made.
		if (!f.mkdirs()) {
			System.err.println("FATAL: unable to create folder: " + folder);
			System.exit(1);
		}
	}

	/**
	 * Copies a template file, replacing each property key with its value. If
	 * the destination file already exists, the operation is not carried out.
	 */
	private void copyAndFilterFile(String src, String dest, Properties props) {
		// Because existing files are kept, running the deployer again into the same folder leaves
		// the files it generated before as they were.
		if (new File(dest).exists()) {
			return;
		}

		try {
			BufferedReader r = new BufferedReader(new FileReader(src));
			PrintWriter w = new PrintWriter(new BufferedWriter(new FileWriter(dest)));
			String line;
			while ((line = r.readLine()) != null) {
				// Each line is run through every key of the table; keys act as regular
				// expressions, which match literally for the %NAME% keys set in buildProperties.
				Enumeration<?> keys = props.keys();
				while (keys.hasMoreElements()) {
					String param = keys.nextElement().toString();
					String replace = props.get(param).toString();
					// escape out backslash in case of Windows paths
					replace = replace.replaceAll("\\\\", "\\\\\\\\");
					// With the doubling above, a value C:\sdf reaches replaceAll as C:\\sdf and is
					// written as C:\sdf; without it the backslash would be read as an escape and
					// dropped.
					line = line.replaceAll(param, replace);
				}
				// Lines are always written with \n endings, whatever the template used.
				w.write(line + "\n");
			}

			r.close();
			w.close();
			// PrintWriter keeps its write errors to itself
			if (w.checkError()) {
				throw new IOException("write error");
			}
		} catch (IOException e) {
			System.err.println("FATAL: unable to copy " + src + " to " + dest + ": " + e);
			System.exit(1);
		}
	}

	/**
	 * Reads the answers, so it must run after askGenericParams and, for a servlet, after
	 * askServletParams. The log4j, config and platform paths get forward slashes in place of
	 * separatorChar, while the script folder values keep the platform form.
	 */
	private void buildProperties() {
		// log4j gets a plain path with forward slashes
		fileprops_log4j.put("%OUTPUT_LOG%", (param_folder + File.separatorChar + "logs"
				+ File.separatorChar + "output.log").replace(File.separatorChar, '/'));

		if (param_is_servlet) {
			File config = new File(param_folder + File.separatorChar + param_config_file);
			fileprops_webxml.put("%LOG4J_CONFIG%", (param_folder + File.separatorChar + "log4j.conf").replace(File.separatorChar, '/'));
			// The servlet gets the config file as a file URI from File.toURI, not the
			// slash-converted path the container script gets.
			fileprops_webxml.put("%SDF_CONFIG%", config.toURI().toString());
			fileprops_webxml.put("%WEBAPP_NAME%", param_webapp_name);
		}

		fileprops_configxml.put("%MANAGER_URL%", param_url);
		fileprops_startregistry.put("%SDF_FOLDER%", param_folder);
		fileprops_startcontainer.put("%SDF_FOLDER%", param_folder);
		fileprops_startcontainer.put("%LOG4J_CONF%", (param_folder + File.separatorChar
				+ "log4j.conf").replace(File.separatorChar, '/'));
		fileprops_startcontainer.put("%SDF_CONFIG%", (param_folder + File.separatorChar
				+ param_config_file).replace(File.separatorChar, '/'));
		fileprops_startgui.put("%SDF_FOLDER%", param_folder);
		fileprops_deployprops.put("%AAP_FOLDER%", param_aap_location.replace(File.separatorChar, '/'));
	}

	private void createServletFolder() {
		String servletfolder = param_webapps_folder + File.separatorChar + param_webapp_name;

		createDirectory(servletfolder);

		String webinf = servletfolder + File.separatorChar + "WEB-INF";
		createDirectory(webinf);

		// copy the web.xml file from the template and add properties
		copyAndFilterFile(TEMPLATES_FOLDER + File.separatorChar + "_web.xml", webinf
				+ File.separatorChar + "web.xml", fileprops_webxml);

		// create servlet classes folder
		String classes = webinf + File.separatorChar + "classes";
		createDirectory(classes);
		// create resources folder
		String resources = classes + File.separatorChar + "resources";
		createDirectory(resources);
		// copy generated deploy properties file into resources folder
		copyAndFilterFile(TEMPLATES_FOLDER + File.separatorChar + "_deploy.properties", resources
				+ File.separatorChar + "deploy.properties", fileprops_deployprops);

		// create servlet lib folder
		String lib = webinf + File.separatorChar + "lib";
		createDirectory(lib);

		// copy all AAP libs into servlet lib folder
		String libprefix = lib + File.separatorChar;
		// Every entry of the platform lib folder is copied, overwriting files of the same name in
		// the servlet lib.
		String[] files = (new File(param_aap_libs_location)).list();
		for (int i = 0; i < files.length; i++) {
			this.copyFile(param_aap_libs_location + File.separatorChar + files[i], libprefix + files[i]);
		}
	}

	private void createSDFFolder() {
		// create folder
		String folder = param_folder;
		// Folder creation here can be repeated and filtered templates are skipped when their
		// target exists, but the plain copies below overwrite.
		createDirectory(folder);
		folder += File.separatorChar;

		// create lib directory
		createDirectory(folder + "lib");

		// copy all AAP libs into SDF lib
		String[] files = (new File(param_aap_libs_location)).list();
		for (int i = 0; i < files.length; i++) {
			this.copyFile(param_aap_libs_location + File.separatorChar + files[i], folder + "lib" + File.separatorChar + files[i]);
		}

		// copy all GUI libs into SDF lib
		files = (new File("gui")).list();
		// The gui folder is read relative to the working directory, like templates.
		for (int i = 0; i < files.length; i++) {
			this.copyFile("gui" + File.separatorChar + files[i], folder + "lib" + File.separatorChar + files[i]);
		}

		// create resources directory
		createDirectory(folder + "resources");

		// copy generated deploy properties file into resources folder
		copyAndFilterFile(TEMPLATES_FOLDER + File.separatorChar + "_deploy.properties", folder
				+ "resources" + File.separatorChar + "deploy.properties", fileprops_deployprops);

		// create logs folder
		createDirectory(folder + "logs");

		// copy sdfregistry.policy
		copyFile(TEMPLATES_FOLDER + File.separatorChar + "_sdfregistry.policy", folder
				+ "sdfregistry.policy");

		// copy and filter log4j.conf
		copyAndFilterFile(TEMPLATES_FOLDER + File.separatorChar + "_log4j.conf", folder
				+ "log4j.conf", fileprops_log4j);

		// copy and filter config.xml
		copyAndFilterFile(TEMPLATES_FOLDER + File.separatorChar + "_config.xml", folder
				+ param_config_file, fileprops_configxml);

		// The constructor has already limited param_os to these two values, so exactly one script
		// set is written.
		if (param_os.equals(OS_LINUX)) {
			// copy *.sh files
			copyAndFilterFile(TEMPLATES_FOLDER + File.separatorChar + "_startregistry.sh", folder
					+ "startregistry.sh", fileprops_startregistry);
			copyAndFilterFile(TEMPLATES_FOLDER + File.separatorChar + "_gui.sh", folder + "gui.sh",
					fileprops_startgui);
			// A servlet deployment gets no startcontainer script; otherwise the script gets a
			// numbered name when startcontainer.sh already exists, so the earlier one is kept.
			if (!param_is_servlet) {
				String name = checkFile(folder, "startcontainer.sh");
				copyAndFilterFile(TEMPLATES_FOLDER + File.separatorChar + "_startcontainer.sh", folder
						+ name, fileprops_startcontainer);
			}
		} else if (param_os.equals(OS_WINDOWS)) {
			// copy *.bat files
			copyFile(TEMPLATES_FOLDER + File.separatorChar + "_addToCP.bat", folder
					+ "addToCP.bat");
			copyAndFilterFile(TEMPLATES_FOLDER + File.separatorChar + "_startregistry.bat", folder
					+ "startregistry.bat", fileprops_startregistry);
			copyAndFilterFile(TEMPLATES_FOLDER + File.separatorChar + "_gui.bat", folder + "gui.bat",
					fileprops_startgui);
			if (!param_is_servlet) {
				String name = checkFile(folder, "startcontainer.bat");
				copyAndFilterFile(TEMPLATES_FOLDER + File.separatorChar + "_startcontainer.bat", folder
						+ name, fileprops_startcontainer);
			}
		}
	}

	/**
	 * In the servlet case the servlet answers must be in before buildProperties, because the
	 * web.xml table uses the webapp name. The SDF folder is built in both cases, and the servlet
	 * folder only when param_is_servlet is true.
	 */
	public void deploy() {
		// ask for generic information
		showGreeting();
		askGenericParams();

		if (param_is_servlet) {
			// ask for servlet information
			askServletParams();

			// create properties
			buildProperties();

			// do everything !
			createServletFolder();
			createSDFFolder();
		} else {
			// create properties
			buildProperties();

			// only create SDF folder
			createSDFFolder();
		}
		// print completion message
		showComplete();
	}

	public static void main(String[] args) {
		// Exactly one argument is accepted; a value other than windows or linux then fails in the
		// constructor with IllegalArgumentException rather than with the usage message.
		if (args.length != 1) {
			System.out
					.println("Usage: java com.miretra.sdf.deployer.SDFTextDeployer ["
							+ OS_WINDOWS + "|" + OS_LINUX + "]");
			System.exit(1);
		}
		SDFTextDeployer deployer = new SDFTextDeployer(args[0]);
		deployer.deploy();
	}
}
