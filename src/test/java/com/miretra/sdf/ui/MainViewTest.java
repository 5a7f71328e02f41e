/*
 * Drives the Swing viewer as a person would. Each test starts managers through RmiTestSupport,
 * writes a diagram file listing their URLs and opens a MainView on it. It then clicks buttons,
 * types into fields and answers dialogs, checking the managers' data over RMI and the view's tree
 * and cards. The view's private components are reached by reflection, so the tests depend on those
 * field names. Dialogs are found by polling the open windows. The view's monitor is disabled on
 * open and enabled only where a test needs background refreshes.
 */
package com.miretra.sdf.ui;

import static org.junit.Assert.*;

import com.miretra.sdf.RmiTestSupport;
import com.miretra.sdf.context.ContextStoreData;
import com.miretra.sdf.interpretation.AgentNetworkData;
import com.miretra.sdf.ioComponents.IOModeData;
import com.miretra.sdf.loadbalancer.LoadBalancerData;
import com.miretra.sdf.manager.ManagerData;
import com.miretra.sdf.manager.SDFManager;
import com.miretra.sdf.manager.SDFManagerInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * The viewer under Xvfb, as SDFViewer creates it, against managers on the in-process registry.
 * Every modal dialog is answered the way a person would, so no test waits on one.
 */
public class MainViewTest {

	private final RmiTestSupport support = new RmiTestSupport();
	/**
	 * Every view opened, so tearDown can stop each one's monitor even after the current view has
	 * been replaced.
	 */
	private final List<MainView> views = new ArrayList<MainView>();
	/**
	 * The most recently opened view; the single-argument field helpers read from it.
	 */
	private MainView view;

	@After
	public void tearDown() throws Exception {
		// Disposing all windows first closes any dialog a failed test left open. Each monitor is
		// then stopped before the managers are closed.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		for (MainView v : views) {
			((Monitor) field(v, "managermonitor")).terminate();
		}
		support.close();
	}

	// ---- driving the window

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the owner's own class, so a field inherited from a
		// superclass is not found here.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private Object field(String name) throws Exception {
		return field(view, name);
	}

	/**
	 * An empty task posted and awaited returns only after every event queued before it has been
	 * dispatched.
	 */
	private static void sync() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** Clicks on the event thread and returns once it is idle, or inside the dialog the click opened. */
	private static void click(Object button) throws Exception {
		// Uses invokeLater, not invokeAndWait, because doClick may open a modal dialog that blocks
		// its task, and invokeAndWait would then never return.
		SwingUtilities.invokeLater(((AbstractButton) button)::doClick);
		sync();
	}

	private static void type(Object field, String text) throws Exception {
		// setText replaces the whole content in one step on the event thread.
		SwingUtilities.invokeAndWait(() -> ((JTextComponent) field).setText(text));
	}

	/**
	 * Depth-first search for the first JOptionPane in the component tree; returns null when there
	 * is none.
	 */
	private static JOptionPane optionPane(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JOptionPane) {
				return (JOptionPane) child;
			}
			// A hit inside a nested container is searched for a second time to return it.
			if (child instanceof Container && optionPane((Container) child) != null) {
				return optionPane((Container) child);
			}
		}
		return null;
	}

	/** Waits for the message, input or confirm dialog, answers it and returns its message. */
	private static String answer(Object value, String input) throws Exception {
		// A one-element array lets the polling lambda hand the pane back, since captured locals
		// must be effectively final.
		JOptionPane[] pane = new JOptionPane[1];
		RmiTestSupport.waitUntil("a dialog opens", () -> {
			for (Window w : Window.getWindows()) {
				// Only showing JDialogs that contain an option pane count, so the viewer's own
				// edit dialogs are passed over.
				if (w.isShowing() && w instanceof JDialog && optionPane((JDialog) w) != null) {
					pane[0] = optionPane((JDialog) w);
					return true;
				}
			}
			return false;
		});
		String message = String.valueOf(pane[0].getMessage());
		SwingUtilities.invokeAndWait(() -> {
			// The input value is set before the value because setting the value closes the dialog;
			// the caller then reads the typed text.
			if (input != null) {
				pane[0].setInputValue(input);
			}
			pane[0].setValue(value);
		});
		// After the dialog closes, the handler that opened it resumes. sync waits for it, or
		// returns inside any next dialog it opens.
		sync();
		return message;
	}

	/**
	 * Acknowledges a message dialog and returns its text for comparison.
	 */
	private static String ok() throws Exception {
		return answer(JOptionPane.OK_OPTION, null);
	}

	private static void waitShowing(Object dialog) throws Exception {
		RmiTestSupport.waitUntil("the dialog opens", () -> ((Window) dialog).isShowing());
	}

	/**
	 * The view is built on the event thread. Its monitor is disabled right after, so no background
	 * refresh rebuilds the tree in the middle of a test.
	 */
	private void open(File diagram) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			view = new MainView(diagram.getPath());
			view.setVisible(true);
			views.add(view);
		});
		((Monitor) field("managermonitor")).disable();
	}

	/**
	 * Writes the monitor delay, then one manager per URL at y 30, with x starting at 20 and
	 * stepping by 150. With two URLs the second lands at (170, 30).
	 */
	private File diagram(int delay, String... urls) throws Exception {
		StringBuilder xml = new StringBuilder("<sdfviewer><monitordelay>" + delay + "</monitordelay>");
		for (int i = 0; i < urls.length; i++) {
			xml.append("<manager><url>").append(urls[i]).append("</url><x>").append(20 + 150 * i)
					.append("</x><y>30</y></manager>");
		}
		File f = File.createTempFile("diagram", ".ini");
		f.deleteOnExit();
		Files.write(f.toPath(), xml.append("</sdfviewer>").toString().getBytes());
		return f;
	}

	private ManagersViewPanel global() throws Exception {
		return (ManagersViewPanel) field("GlobalViewPanel");
	}

	/**
	 * Tests compare these keys with equals. An offline manager's key equals its bare URL, and an
	 * online one's equals its ManagerData.
	 */
	private List<Object> managers() throws Exception {
		return Collections.list(global().getManagers());
	}

	private JButton button(String url) throws Exception {
		for (Object key : managers()) {
			// Matches either toString form, so the button is found whether its manager shows
			// online or offline.
			if (key.toString().equals(url) || key.toString().equals(url + " (offline)")) {
				return global().getButton(key);
			}
		}
		throw new AssertionError("no button for " + url);
	}

	/** Clicks a manager in the global view, as a person selects it. */
	private void select(String url) throws Exception {
		// A synthetic single MOUSE_CLICKED at (5, 5) inside the button triggers selection.
		JButton b = button(url);
		SwingUtilities.invokeAndWait(() -> b.dispatchEvent(
				new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
	}

	private DefaultMutableTreeNode root() throws Exception {
		return (DefaultMutableTreeNode) ((JTree) field("ManagerTree")).getModel().getRoot();
	}

	/** Selects the first tree node holding a user object of that class and returns the object. */
	private <T> T selectNode(Class<T> type) throws Exception {
		// depthFirstEnumeration is postorder, so the I/O mode's subtree is visited first. The
		// first AgentNetworkData found is then a remote network, not the local one.
		java.util.Enumeration<?> e = root().depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (type.isInstance(node.getUserObject())) {
				SwingUtilities.invokeAndWait(() -> ((JTree) field0("ManagerTree")).setSelectionPath(new TreePath(node.getPath())));
				return type.cast(node.getUserObject());
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in the tree");
	}

	/** Selects the local network, the root's AgentNetworkData child. */
	private AgentNetworkData selectLocalNetwork() throws Exception {
		// With an I/O mode at index 0, the local network sits at index 1 under the root, as in
		// every config this helper is used with.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) root().getChildAt(1);
		SwingUtilities.invokeAndWait(() -> ((JTree) field0("ManagerTree")).setSelectionPath(new TreePath(node.getPath())));
		return (AgentNetworkData) node.getUserObject();
	}

	/**
	 * Wraps the checked exceptions of field(), so lambdas passed to invokeAndWait can use it.
	 */
	private Object field0(String name) {
		try {
			return field(name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the first visible child of the component panel, taken as the card on show, or null
	 * when none is visible.
	 */
	private Object card() throws Exception {
		for (Component c : ((Container) field("ComponentPanel")).getComponents()) {
			if (c.isVisible()) {
				return c;
			}
		}
		return null;
	}

	private String startManager(String name, String body) throws Exception {
		String url = RmiTestSupport.newUrl(name);
		support.start(url, body);
		return url;
	}

	/**
	 * A config with every part: an I/O mode holding a LocalOnly balancer and a remote network at a
	 * fresh URL, plus a local network and a memory store.
	 */
	private static String full() throws Exception {
		return RmiTestSupport.iomode(RmiTestSupport.balancer("LocalOnly")
				+ RmiTestSupport.remoteNetwork(RmiTestSupport.newUrl("Absent"))) + RmiTestSupport.LOCAL_NETWORK
				+ RmiTestSupport.MEMORY_STORE;
	}

	// ---- the jobs

	@Test
	public void diagramShowsItsManagersAndTheSelectedOnesTree() throws Exception {
		String url = startManager("Shown", full());
		String absent = RmiTestSupport.newUrl("Offline");
		open(diagram(600000, url, absent));

		assertEquals(2, managers().size());
		// The offline manager's key equals its bare URL.
		assertTrue(managers().contains(absent));

		select(url);
		// The tree root carries the selected manager's data, equal to what it reports over RMI.
		// Under the root sit the I/O mode at 0, the local network at 1 and the store at 2.
		assertEquals(RmiTestSupport.lookup(url).getData(), root().getUserObject());
		DefaultMutableTreeNode iomode = (DefaultMutableTreeNode) root().getChildAt(0);
		assertTrue(iomode.getUserObject() instanceof IOModeData);
		// Inside the I/O mode, child 0 groups the balancers and child 1 the remote networks.
		assertEquals("LocalOnly", ((DefaultMutableTreeNode) iomode.getChildAt(0).getChildAt(0)).getUserObject().toString());
		assertTrue(((DefaultMutableTreeNode) iomode.getChildAt(1).getChildAt(0)).getUserObject() instanceof AgentNetworkData);
		assertTrue(((DefaultMutableTreeNode) root().getChildAt(1)).getUserObject() instanceof AgentNetworkData);
		assertTrue(((DefaultMutableTreeNode) root().getChildAt(2)).getUserObject() instanceof ContextStoreData);
		assertSame(field("ManagerDataPanel"), card());

		selectNode(LoadBalancerData.class);
		assertSame(field("LoadBalancerDataPanel"), card());
		assertEquals("LocalOnly", ((JTextComponent) field("LoadBalancerNameField")).getText());
		selectNode(IOModeData.class);
		assertSame(field("IOModeDataPanel"), card());
		selectNode(ContextStoreData.class);
		assertSame(field("ContextStoreDataPanel"), card());

		select(absent);
		// An offline manager gets a plain string root, and creating an I/O mode is disabled for
		// it.
		assertEquals(absent + " (offline)", root().getUserObject());
		assertFalse(((AbstractButton) field("IOModeButton")).isEnabled());

		String added = RmiTestSupport.newUrl("AddedOffline");
		click(field("AddManagerMenuItem"));
		// The input dialog receives the new URL. A manager that nobody runs is still added, and
		// its key equals the bare URL.
		answer(JOptionPane.OK_OPTION, added);
		assertTrue(managers().contains(added));
	}

	@Test
	public void createDialogsBuildAManager() throws Exception {
		String url = startManager("Built", "");
		String remote = RmiTestSupport.newUrl("Absent");
		open(diagram(600000, url));
		select(url);
		SDFManagerInterface manager = RmiTestSupport.lookup(url);

		// Each create button opens an edit dialog held in a view field. waitShowing is needed
		// because click returns as soon as the modal dialog is running.
		click(field("IOModeButton"));
		Object iomodeDialog = field("iomodeEditDialog");
		waitShowing(iomodeDialog);
		// OK with the dialog's default values creates an I/O mode.
		click(field(iomodeDialog, "OKButton"));
		assertNotNull(manager.getData().getIOMode());

		click(field("LocalNetworkButton"));
		Object networkDialog = field("agentnetworkEditDialog");
		waitShowing(networkDialog);
		type(field(networkDialog, "OPALFileField"), RmiTestSupport.SAMPLE_OPAL);
		type(field(networkDialog, "PriorityField"), "4");
		click(field(networkDialog, "OKButton"));
		assertEquals(4, manager.getData().getLocalnetwork().getPriority());

		click(field("LocalContextStoreButton"));
		Object storeDialog = field("contextstoreEditDialog");
		waitShowing(storeDialog);
		click(field(storeDialog, "OKButton"));
		// The store dialog's default initialCapacity is 101, read back from the manager.
		assertEquals("101", manager.getData().getContextstore().getInitProperties().getProperty("initialCapacity"));

		// The add buttons act on the selected I/O mode node, so that node is selected before each
		// one.
		selectNode(IOModeData.class);
		click(field("AddLoadBalancerButton"));
		Object balancerDialog = field("loadbalancerEditDialog");
		waitShowing(balancerDialog);
		type(field(balancerDialog, "NameField"), "first");
		type(field(balancerDialog, "PropertiesField"), "weight=3\n");
		click(field(balancerDialog, "OKButton"));
		assertEquals("3", manager.getData().getIOMode().getLoadBalancers()[0].getProperties().getProperty("weight"));

		selectNode(IOModeData.class);
		click(field("AddRemoteNetworkButton"));
		// The agent network dialog is reused for a remote network, filled through its RMI name
		// field instead of an OPAL file.
		waitShowing(networkDialog);
		type(field(networkDialog, "RMINameField"), remote);
		type(field(networkDialog, "PriorityField"), "2");
		click(field(networkDialog, "OKButton"));
		assertEquals(remote, manager.getData().getIOMode().getRemoteNetworks()[0].getUrl());

		// The monitor is disabled, so a root equal to the live data shows the view refreshed
		// itself after each dialog.
		assertEquals(manager.getData(), root().getUserObject());
	}

	@Test
	public void dialogsAndCardsRefuseMissingOrWrongFields() throws Exception {
		String url = startManager("Checked", RmiTestSupport.iomode("") + RmiTestSupport.LOCAL_NETWORK);
		open(diagram(600000, url));
		select(url);

		selectNode(IOModeData.class);
		click(field("AddLoadBalancerButton"));
		Object balancerDialog = field("loadbalancerEditDialog");
		waitShowing(balancerDialog);
		// OK with an empty name shows an error while the edit dialog stays open, which is why
		// Cancel still has a dialog to close.
		click(field(balancerDialog, "OKButton"));
		assertEquals("The Load Balancer name is mandatory", ok());
		click(field(balancerDialog, "CancelButton"));

		// Card fields are checked on Apply the same way. Each error is acknowledged so the next
		// step is not blocked by it.
		type(field("IOModeClassField"), "");
		click(field("IOModeApplyButton"));
		assertEquals("The IO Mode class name is mandatory", ok());

		selectNode(AgentNetworkData.class);
		type(field("AgentNetworkPriorityField"), "high");
		click(field("AgentNetworkApplyButton"));
		assertEquals("The priority must be an integer", ok());

		// The delay prompt asks again after refusing 0. The error is acknowledged, then a second
		// input dialog takes 250.
		click(field("MonitorDelayMenuItem"));
		answer(JOptionPane.OK_OPTION, "0");
		assertEquals("A positive integer is required", ok());
		answer(JOptionPane.OK_OPTION, "250");
		assertEquals(250, ((Monitor) field("managermonitor")).getDelay());
	}

	@Test
	public void cardsApplyAndRemoveComponents() throws Exception {
		String url = startManager("Carded", full());
		open(diagram(600000, url));
		select(url);
		SDFManagerInterface manager = RmiTestSupport.lookup(url);

		// an Apply that changes nothing, then changes: the view keeps following the manager
		selectNode(IOModeData.class);
		type(field("IOModeProcessorField"), "com.miretra.sdf.ioComponents.InputProcessorBase");
		click(field("IOModeApplyButton"));
		selectNode(IOModeData.class);
		type(field("IOModeFormatterField"), "xml");
		click(field("IOModeApplyButton"));
		assertEquals("xml", manager.getData().getIOMode().getFormatter());
		// Selecting the manager again rebuilds the tree, so the formatter field is filled from the
		// manager's saved value.
		select(url);
		selectNode(IOModeData.class);
		assertEquals("xml", ((JTextComponent) field("IOModeFormatterField")).getText());

		selectNode(LoadBalancerData.class);
		click(field("LoadBalancerRemoveButton"));
		assertEquals(0, manager.getData().getIOMode().getLoadBalancers().length);

		// selectNode would reach the remote network first, so the local network is picked by
		// position.
		assertTrue(selectLocalNetwork().isLocal());
		type(field("AgentNetworkPriorityField"), "9");
		click(field("AgentNetworkApplyButton"));
		assertEquals(9, manager.getData().getLocalnetwork().getPriority());
		selectLocalNetwork();
		// Reload rereads the unchanged OPAL file and reports success in a message dialog.
		click(field("AgentNetworkReloadButton"));
		assertEquals("Agent Network Reloaded Successfully", ok());

		// Postorder search finds the remote network inside the I/O mode, so that is the network
		// removed.
		selectNode(AgentNetworkData.class);
		click(field("AgentNetworkRemoveButton"));
		assertEquals(0, manager.getData().getIOMode().getRemoteNetworks().length);

		selectNode(ContextStoreData.class);
		click(field("ContextStoreRemoveButton"));
		assertNull(manager.getData().getContextstore());

		selectNode(IOModeData.class);
		click(field("IOModeRemoveButton"));
		assertNull(manager.getData().getIOMode());
		assertEquals(manager.getData(), root().getUserObject());
		// The single manager key now equals the manager's fresh data.
		assertEquals(Collections.singletonList(manager.getData()), managers());
		assertNoDialog();
	}

	/**
	 * Fails when any showing JDialog contains an option pane, meaning a step left an error message
	 * open.
	 */
	private static void assertNoDialog() {
		for (Window w : Window.getWindows()) {
			assertFalse("an error dialog is open", w.isShowing() && w instanceof JDialog && optionPane((JDialog) w) != null);
		}
	}

	@Test
	public void savedDiagramLoadsBackWithTheSamePlaces() throws Exception {
		String url = startManager("Placed", RmiTestSupport.LOCAL_NETWORK);
		String absent = RmiTestSupport.newUrl("Offline");
		open(diagram(600000, url, absent));
		JButton b = button(url);
		SwingUtilities.invokeAndWait(() -> {
			// A press at (5, 5) followed by a drag to (45, 65) moves the button by (40, 60), from
			// (20, 30) to (60, 90).
			b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
			b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_DRAGGED, 0, 0, 45, 65, 1, false));
		});
		assertEquals(new java.awt.Point(60, 90), b.getLocation());

		File saved = File.createTempFile("saved", ".ini");
		saved.deleteOnExit();
		// The saved diagram also lists the offline manager's URL.
		chooseFile(field("SaveDiagramAsMenuItem"), saved);
		assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("<url>" + absent + "</url>"));

		// Moving the button away makes the load responsible for restoring the saved place.
		SwingUtilities.invokeAndWait(() -> b.setLocation(300, 300));
		chooseFile(field("LoadDiagramMenuItem"), saved);
		assertEquals(2, managers().size());
		assertEquals(new java.awt.Point(60, 90), button(url).getLocation());
		assertEquals(new java.awt.Point(170, 30), button(absent).getLocation());
		// The delay read from the file comes back through save and load unchanged.
		assertEquals(600000, ((Monitor) field("managermonitor")).getDelay());

		File fresh = new File(saved.getPath() + ".new");
		fresh.deleteOnExit();
		// NewDiagram starts an empty diagram in the chosen file, which records the current delay
		// of 600000.
		chooseFile(field("NewDiagram"), fresh);
		assertTrue(managers().isEmpty());
		assertTrue(new String(Files.readAllBytes(fresh.toPath())).contains("<monitordelay>600000</monitordelay>"));
	}

	@Test
	public void aboutAndTheDialogPreviewsOpen() throws Exception {
		open(diagram(600000));
		click(field("AboutMenuItem"));
		waitShowing(field("aboutDialog"));
		// The about dialog is hidden directly rather than through its own controls.
		SwingUtilities.invokeAndWait(() -> ((Window) field0("aboutDialog")).setVisible(false));

		// Each main opens a standalone preview. The loop below waits for a showing window of each
		// class and disposes it.
		AboutDialog.main(new String[0]);
		AgentNetworkEditDialog.main(new String[0]);
		ContextStoreEditDialog.main(new String[0]);
		for (Class<?> type : new Class<?>[] { AboutDialog.class, AgentNetworkEditDialog.class, ContextStoreEditDialog.class }) {
			RmiTestSupport.waitUntil(type.getSimpleName() + " opens", () -> {
				for (Window w : Window.getWindows()) {
					if (type.isInstance(w) && w.isShowing()) {
						SwingUtilities.invokeLater(w::dispose);
						return true;
					}
				}
				return false;
			});
		}
	}

	/** Opens the file chooser with the menu item and approves the file, as a person picks it. */
	private void chooseFile(Object menuItem, File file) throws Exception {
		// The chooser is a view field, so the test can set and approve a file while its modal
		// dialog is open.
		JFileChooser chooser = (JFileChooser) field("ConfigFileChooser");
		click(menuItem);
		RmiTestSupport.waitUntil("the file chooser opens", chooser::isShowing);
		// approveSelection closes the chooser, and the menu handler continues with the file. sync
		// then waits for that handler to finish.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		sync();
	}

	@Test
	public void managersSaveTheirConfigsAndReloadTheirNetworks() throws Exception {
		File config = RmiTestSupport.writeConfig(RmiTestSupport.newUrl("Kept"), RmiTestSupport.LOCAL_NETWORK);
		// Built directly from a local file, so saveConfig has somewhere to write; it is taken down
		// in finally.
		SDFManager kept = new SDFManager(config.toURI().toString());
		String keptUrl = kept.getURL();
		// A separate OPAL file for the broken manager, which the test overwrites later.
		String opal = RmiTestSupport.opal("broken");
		String brokenUrl = startManager("Broken", RmiTestSupport.localNetwork(opal, null));
		String absent = RmiTestSupport.newUrl("Offline");
		open(diagram(600000, keptUrl, brokenUrl, absent));
		try {
			// Added over RMI after loading, so the saved config must now contain an iomode
			// element.
			RmiTestSupport.lookup(keptUrl).createIOMode("com.miretra.sdf.ioComponents.SDFIOMode",
					"com.miretra.sdf.ioComponents.InputProcessorBase", null);
			select(keptUrl);
			click(field("SaveManagerConfigButton"));
			assertEquals("Configuration was successfully saved", ok());
			assertTrue(new String(Files.readAllBytes(config.toPath())).contains("<iomode>"));

			// The save report lists kept among the saved managers and the offline one among those
			// that could not be saved.
			click(field("SaveConfigsMenuItem"));
			String report = ok();
			assertTrue(report, report.startsWith("The following managers were successfully saved:\n") && report.contains("-" + keptUrl + "\n"));
			assertTrue(report, report.contains("could not be saved:\n") && report.contains(absent + " (offline)"));

			// Corrupting only this file makes only the broken manager's reload fail, with a reason
			// in parentheses after its URL.
			Files.write(new File(opal).toPath(), "not xml".getBytes());
			click(field("ReloadNetworksMenuItem"));
			report = ok();
			// kept is the only success entry, and the blank line ends that list.
			assertTrue(report, report.startsWith("The following managers were successfully reloaded:\n-" + keptUrl + "\n\n"));
			assertTrue(report, report.contains("could not be reloaded:\n") && report.contains(brokenUrl + " (")
					&& report.contains(absent + " (offline)"));
		} finally {
			kept.removeIOMode();
			RmiTestSupport.takeDown(kept);
		}
	}

	@Test
	public void removeThisManagerDropsItAndMayShutItDown() throws Exception {
		String kept = startManager("StaysUp", "");
		String stopped = startManager("ShutDown", "");
		open(diagram(600000, kept, stopped));

		select(kept);
		click(field("RemoveManagerButton"));
		// Answering NO removes the manager from the view but leaves it running.
		answer(JOptionPane.NO_OPTION, null);
		assertEquals(1, managers().size());
		assertTrue(RmiTestSupport.lookup(kept).isAlive());

		select(stopped);
		click(field("RemoveManagerButton"));
		// Answering YES also shuts the manager down. With no managers left, the root shows a
		// placeholder string.
		answer(JOptionPane.YES_OPTION, null);
		assertTrue(managers().isEmpty());
		assertEquals("No manager selected", root().getUserObject());
		assertFalse(support.find(stopped).isAlive());
	}

	@Test
	public void monitorFollowsTheManagers() throws Exception {
		String url = startManager("Watched", RmiTestSupport.iomode(""));
		// A short delay so the monitor, once enabled, refreshes quickly.
		open(diagram(100, url));
		select(url);
		selectNode(IOModeData.class);
		((Monitor) field("managermonitor")).enable();

		// A change made behind the view's back, which only the monitor can bring into the tree.
		RmiTestSupport.lookup(url).addLoadBalancer("late", "com.miretra.sdf.loadbalancer.LocalOnlyLoadBalancer",
				new java.util.Properties());
		RmiTestSupport.waitUntil("the view shows the new balancer", () -> root().getUserObject() instanceof ManagerData
				&& ((ManagerData) root().getUserObject()).getIOMode().getLoadBalancers().length == 1);
		// the I/O mode card stays after the refresh, and its Revert still reads its data back
		type(field("IOModeFormatterField"), "edited");
		click(field("IOModeRevertButton"));
		// Revert refills the formatter from the data, which is empty for this I/O mode.
		assertEquals("", ((JTextComponent) field("IOModeFormatterField")).getText());

		// Once the manager is down, the monitor turns its key into the bare URL.
		RmiTestSupport.takeDown(support.find(url));
		RmiTestSupport.waitUntil("the view shows the manager offline", () -> managers().contains(url));
		// Forty log lines make the log area taller than its viewport, so the scroll bar's maximum
		// exceeds its visible amount.
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < 40; i++) {
				view.log("line " + i);
			}
		});
		sync();
		javax.swing.JScrollBar bar = ((javax.swing.JScrollPane) field("jScrollPane1")).getVerticalScrollBar();
		assertTrue("a long log scrolls", bar.getMaximum() > bar.getVisibleAmount());
	}
}
