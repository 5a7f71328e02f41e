/*
 * Runs a desktop window that monitors and configures remote SDF managers reached through Java RMI.
 * The window shows a scrollable global view of all known managers, a tree for the one manager on
 * display, a card panel that shows or edits the selected tree node, and a log area. Most actions
 * read the target manager from the tree's root node, look it up by URL with Naming.lookup and make
 * one remote call. They then call refreshManager, which fetches fresh ManagerData and rebuilds the
 * tree through displayManager. The list of managers, their positions in the global view and the
 * monitor delay are loaded from and saved to an XML file with JDOM. A Monitor runs on its own
 * thread from construction until the window is closed.
 */
package com.miretra.sdf.ui;

import com.miretra.sdf.context.ContextStoreData;
import com.miretra.sdf.interpretation.AgentNetworkData;
import com.miretra.sdf.ioComponents.IOModeData;
import com.miretra.sdf.loadbalancer.LoadBalancerData;
import com.miretra.sdf.manager.ManagerData;
import com.miretra.sdf.manager.SDFManagerInterface;

import java.awt.CardLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Shared state between the handlers: the tree's root user object is one of three things. It is the
 * displayed ManagerData, a URL ending in " (offline)", or the "No manager selected" placeholder.
 * currentcomponentnode is the node whose data the card panel last showed.
 */
public class MainView extends javax.swing.JFrame {

  private static final long serialVersionUID = 84590772780440801L;

 	public boolean setCurrentComponent(DefaultMutableTreeNode node){
 		
 		if (node == null) { return false; }  
 		// DefaultMutableTreeNode does not override equals, so this is an identity test: the panel
 		// is refilled only when a different node object is chosen.
 		if (node.equals(currentcomponentnode)) { return false; } 
		Object udata = node.getUserObject();
		
		// Only a string carrying the offline marker stands for a manager; every other string node
		// is a group or placeholder label with nothing to edit.
		if ((udata instanceof String)&&(udata.toString().indexOf("(offline)")==-1)
		  ){ return false; } 
		
		// The panel is filled before the node is recorded, so the Revert buttons, which read
		// currentcomponentnode, always find the node whose data they show.
		updateComponentPanel(udata);
 		currentcomponentnode = node;
 		return true;
 	}
 	
  /**
   * Picks the overload by runtime type. A user object of any other type falls through every
   * branch, so no card changes, although setCurrentComponent still records the node.
   */
  private void updateComponentPanel(Object udata){
 		if (udata instanceof ManagerData) {
			updateComponentPanel((ManagerData)udata);
		} else if (udata instanceof String) {
			updateComponentPanel((String)udata);
		} else if (udata instanceof LoadBalancerData){
			updateComponentPanel((LoadBalancerData)udata);
		} else if (udata instanceof IOModeData) {
			updateComponentPanel((IOModeData)udata);
		} else if (udata instanceof AgentNetworkData) {
			updateComponentPanel((AgentNetworkData)udata);
		} else if (udata instanceof ContextStoreData) {
			updateComponentPanel((ContextStoreData)udata);
		}

 		
 	}
 
 	/**
 	 * Only switches cards. The enabled state and texts of the manager buttons are set earlier by
 	 * displayManager from the same ManagerData.
 	 */
 	private void updateComponentPanel(ManagerData manager){
		((CardLayout)ComponentPanel.getLayout()).show(ComponentPanel,"ManagerDataCard");
	}
	/**
	 * An offline manager's card keeps only RemoveManagerButton usable, because the other four
	 * actions need a reachable manager. RemoveManagerButton is left as displayManager set it.
	 */
	private void updateComponentPanel(String s){
		if (s.indexOf("(offline)")>-1){
			
			// The button texts are reset to their neutral wording, because "Create..." or
			// "Remove..." would describe a manager whose state is unknown.
			LocalNetworkButton.setEnabled(false);
			LocalNetworkButton.setText("Local Agent Network");
			IOModeButton.setEnabled(false);
			IOModeButton.setText("I/O Mode");
			LocalContextStoreButton.setEnabled(false);
			SaveManagerConfigButton.setEnabled(false);
			((CardLayout)ComponentPanel.getLayout()).show(ComponentPanel,"ManagerDataCard");
		} else {
			((CardLayout)ComponentPanel.getLayout()).show(ComponentPanel,"BlankCard");
		}

	}
	
	/**
	 * Shows a context store read-only. The class name goes in the text field, and each init
	 * property becomes one "key=value" line in the text area. Keys come in Properties.keys()
	 * order, which is hash order, not sorted. For example, {dir=/tmp, size=10} may show as
	 * "size=10\ndir=/tmp\n".
	 */
	private void updateComponentPanel (ContextStoreData data){
		
		ContextStoreClassField.setText(data.getClassname());
		
		// 256 is only an initial capacity hint; the buffer grows for longer property lists.
		StringBuffer res = new StringBuffer(256);
		
		Properties p  = data.getInitProperties();
		// A store with no properties clears the area, so text from a previously shown store does
		// not linger.
		if (p != null){
		Enumeration<Object> e = p.keys();
		while (e.hasMoreElements())
		{
			String prop = e.nextElement().toString();
			res.append(prop);
			res.append("=");
			res.append(p.getProperty(prop));
			res.append("\n");
		}
		
		ContextStoreInitPropertiesField.setText(res.toString());
		}
		else ContextStoreInitPropertiesField.setText("");
		
		((CardLayout)ComponentPanel.getLayout()).show(ComponentPanel,"ContextStoreDataCard");
	}
	
	/**
	 * A local network is edited through its OPAL file and context store fields, a remote one only
	 * through its URL. The fields that do not apply are cleared and disabled.
	 * validateAgentNetworkData tells the two kinds apart by whether the OPAL field is enabled, so
	 * these enabled flags must keep matching isLocal().
	 */
	private void updateComponentPanel(AgentNetworkData data){
		if (data.isLocal()){
			AgentNetworkURLField.setText("");
			AgentNetworkURLField.setEnabled(false);
			
			AgentNetworkOpalField.setText(data.getOPALFile());
			AgentNetworkOpalField.setEnabled(true);
			
			AgentNetworkContextField.setText(data.getContextstore());
			AgentNetworkContextField.setEnabled(true);
		} else {
			AgentNetworkURLField.setText(data.getUrl());
			AgentNetworkURLField.setEnabled(true);
			
			AgentNetworkOpalField.setText("");
			AgentNetworkOpalField.setEnabled(false);
			
			AgentNetworkContextField.setText("");
			AgentNetworkContextField.setEnabled(false);
		}
		// The priority is shown as its decimal text, for example 5 becomes "5". The Apply handler
		// parses it back with Integer.parseInt.
		AgentNetworkPriorityField.setText(Integer.toString(data.getPriority()));
		((CardLayout)ComponentPanel.getLayout()).show(ComponentPanel,"AgentNetworkDataCard");

	}
	
	/**
	 * Fills the editable I/O mode card. Nothing is sent until IOModeApplyButton is pressed, and
	 * Revert calls this again with the node's unchanged data.
	 */
	private void updateComponentPanel(IOModeData data){
		IOModeClassField.setText(data.getClassName());
		IOModeProcessorField.setText(data.getInputProcessorClass());
		IOModeFormatterField.setText(data.getFormatter());
		((CardLayout)ComponentPanel.getLayout()).show(ComponentPanel,"IOModeDataCard");
	}
	/**
	 * Load balancers are shown read-only; initComponents makes both fields and the properties area
	 * non-editable. The card's only action is removal, by the name shown here.
	 */
	private void updateComponentPanel(LoadBalancerData data){
		
		LoadBalancerNameField.setText(data.getName());
		LoadBalancerClassField.setText(data.getClassname());
		
		// Same key=value line format and hash ordering as the context store properties above.
		StringBuffer res = new StringBuffer(256);
		Properties p  = data.getProperties();
		if (p != null){
		Enumeration<Object> e = p.keys();
		while (e.hasMoreElements())
		{
			String prop = e.nextElement().toString();
			res.append(prop);
			res.append("=");
			res.append(p.getProperty(prop));
			res.append("\n");
		}
		
		LoadBalancerInitPropertiesField.setText(res.toString());
		}
		else LoadBalancerInitPropertiesField.setText("");
		((CardLayout)ComponentPanel.getLayout()).show(ComponentPanel,"LoadBalancerDataCard");
		
		
		
	}
 
 
  
  /**
   * Holds every manager known to the window with its position. getManagers yields a ManagerData
   * for entries last reached and a URL string for offline ones, which is how applyToAllManagers,
   * refreshAllManagers and saveConfig treat them.
   */
  private ManagersViewPanel GlobalViewPanel;
  /**
   * Node whose user object the card panel shows. The Revert handlers cast its user object to the
   * card's type, so it must be updated together with the card.
   */
  private DefaultMutableTreeNode currentcomponentnode;
  /**
   * Path of the XML diagram file. It is set by the constructor and by the New, Load and Save As
   * menu items, read by loadManagers and written by saveConfig.
   */
  private String configfile;
  private IOModeEditDialog iomodeEditDialog;
  private ContextStoreEditDialog contextstoreEditDialog;
  private AgentNetworkEditDialog agentnetworkEditDialog;
  private LoadBalancerEditDialog loadbalancerEditDialog;
  private AboutDialog aboutDialog;
  /**
   * Polling monitor whose delay in milliseconds is read and set here, persisted in the diagram
   * file, and stopped by formWindowClosed.
   */
  private Monitor managermonitor;
  
  /**
   * Written to a configuration file that did not exist yet; parsing it later yields no delay
   * element and no managers.
   */
  private final static String EMPTY_CONFIG = 
	  "<sdfviewer>\n"+
	  "</sdfviewer>\n";
  
  private final static String CONFIG_ROOT_TAG = "sdfviewer";
  private final static String CONFIG_DELAY_TAG = "monitordelay";
  private final static String CONFIG_MANAGER_TAG = "manager";
  private final static String CONFIG_MANAGER_URL_TAG = "url";
  private final static String CONFIG_MANAGER_X_TAG = "x";
  private final static String CONFIG_MANAGER_Y_TAG = "y";
   
  /**
   * Tree labels for group and placeholder nodes. As plain strings without the offline marker, they
   * are ignored by setCurrentComponent.
   */
  private final static String TREE_NO_IOMODE = "No I/O Mode";
  private final static String TREE_NO_LOCAL_NETWORK = "No local network";
  private final static String TREE_NO_CONTEXT_STORE = "No context store";
  private final static String TREE_REMOTE_NETWORKS = "Remote Agent Networks";
  private final static String TREE_LOAD_BALANCERS = "Load Balancers";


  /* 
   *  Builds the scrollable panel showing all the managers
   */
  private void initGlobalViewPanel(){
	  // The 1000 by 1000 panel sits in a 500 by 500 scroll pane with both scrollbars always shown,
	  // so managers can be placed beyond the visible area.
	  GlobalViewPanel = new ManagersViewPanel();
	  GlobalViewPanel.setBackground(new java.awt.Color(255, 255, 255));
	  GlobalViewPanel.setMinimumSize(new java.awt.Dimension(1000, 1000));
	  GlobalViewPanel.setName("GlobalViewPanel");
	  GlobalViewPanel.setPreferredSize(new java.awt.Dimension(1000, 1000));
	  
	  javax.swing.JScrollPane scrollpane = new javax.swing.JScrollPane(GlobalViewPanel,
			  javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			  javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	  scrollpane.setPreferredSize(new java.awt.Dimension(500, 500));
	  scrollpane.setMinimumSize(new java.awt.Dimension(500, 500));
	  
	  // Row 0 spans both columns above the tree and the card panel. weighty 1.0 gives this row all
	  // spare vertical space when the window grows.
	  java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
	  gridBagConstraints.gridx = 0;
	  gridBagConstraints.gridy = 0;
	  gridBagConstraints.gridwidth = 2;
	  gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	  gridBagConstraints.weighty = 1.0;
	  getContentPane().add(scrollpane, gridBagConstraints);
	  
	  // The cast selects the String overload; a bare null would be ambiguous between the String
	  // and ManagerData overloads and would not compile. This resets the tree and disables the
	  // manager buttons.
	  displayManager((String)null);
	  pack();
  }
	
  /** Creates new form MainView */
  public MainView(String cfgfile) {
	  // Order matters. initGlobalViewPanel calls displayManager, which uses the tree and buttons
	  // created by initComponents. loadManagers needs both configfile and managermonitor set
	  // before it runs.
	  initComponents();
	  initGlobalViewPanel();
	  this.setLocationRelativeTo(null);
	  


	  /* 
	   *  Initialize the different dialogs
	   */
	  
	  agentnetworkEditDialog = new AgentNetworkEditDialog(this,true);
	  // All dialogs are modal and centred on this window. The handlers open them with
	  // setVisible(true), which blocks until the dialog closes.
	  agentnetworkEditDialog.setLocationRelativeTo(this);
	  
	  iomodeEditDialog = new IOModeEditDialog(this,true);
	  iomodeEditDialog.setLocationRelativeTo(this);
	  
	  // This dialog also receives the window itself as a third argument, unlike the others.
	  loadbalancerEditDialog = new LoadBalancerEditDialog(this,true,this);
	  loadbalancerEditDialog.setLocationRelativeTo(this);
	  
	  contextstoreEditDialog = new ContextStoreEditDialog(this,true);
	  contextstoreEditDialog.setLocationRelativeTo(this);
	  
	  aboutDialog = new AboutDialog(this,true);
	  aboutDialog.setLocationRelativeTo(this);
	 
	  this.configfile = cfgfile;
	  // The monitor gets a reference to this window and starts running before the managers are
	  // loaded from the file.
	  managermonitor = new Monitor(this);
	  new Thread(managermonitor).start();
	  
	  // A file that cannot be read or parsed is logged, and the window still opens with an empty
	  // view.
	  try {
		this.loadManagers();
	} catch (IOException e) {
		log("Exception when loading the default diagram: "+e.toString());
		e.printStackTrace();
	} catch (JDOMException e){
		log(e.toString());
		e.printStackTrace();
	}
   }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
  
          ConfigFileChooser = new javax.swing.JFileChooser();
          ManagerPanel = new javax.swing.JPanel();
          ManagerTree = new javax.swing.JTree();
          // Initial placeholder root; displayManager later swaps the model or the root's user
          // object.
          DefaultMutableTreeNode node = new DefaultMutableTreeNode("No manager selected");
          DefaultTreeModel model = new DefaultTreeModel(node);
          ManagerTree.setModel(model);
          // Single selection means getSelectionPath names one node, whose root component the edit
          // handlers read as the manager.
          ManagerTree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
          
          // Each icon path is resolved relative to this class's package. A missing image gives a
          // null icon, which is handed to the renderer as is.
          ImageIcon serveru = this.createImageIcon("images/servericon.gif");
         
          ImageIcon networku = this.createImageIcon("images/networkicon.gif");
          ImageIcon iomodeu = this.createImageIcon("images/iomodeicon.gif");
          ImageIcon offiomodeu = this.createImageIcon("images/offlineiomodeicon.gif");
          ImageIcon balanceru = this.createImageIcon("images/balancericon.gif");
          ImageIcon storeu = this.createImageIcon("images/storeicon.gif");
          ManagerTree.setCellRenderer(new ManagerTreeRenderer(serveru,networku,iomodeu,offiomodeu,balanceru,storeu));
          ComponentPanel = new javax.swing.JPanel();
          IOModeDataPanel = new javax.swing.JPanel();
          IOModeClassLabel = new javax.swing.JLabel();
          IOModeClassField = new javax.swing.JTextField();
          IOModeInputProcessorLabel = new javax.swing.JLabel();
          IOModeProcessorField = new javax.swing.JTextField();
          IOModeApplyButton = new javax.swing.JButton();
          IOModeRevertButton = new javax.swing.JButton();
          IOModeRemoveButton = new javax.swing.JButton();
          IOModeOutputFormatterLabel = new javax.swing.JLabel();
          IOModeFormatterField = new javax.swing.JTextField();
          AddRemoteNetworkButton = new javax.swing.JButton();
          AddLoadBalancerButton = new javax.swing.JButton();
          AgentNetworkDataPanel = new javax.swing.JPanel();
          AgentNetworkOPALLabel = new javax.swing.JLabel();
          AgentNetworkOpalField = new javax.swing.JTextField();
          AgentNetworkApplyButton = new javax.swing.JButton();
          AgentNetworkRevertButton = new javax.swing.JButton();
          AgentNetworkReloadButton = new javax.swing.JButton();
          AgentNetworkRemoveButton = new javax.swing.JButton();
          jLabel7 = new javax.swing.JLabel();
          AgentNetworkPriorityField = new javax.swing.JTextField();
          AgentNetworkContextLabel = new javax.swing.JLabel();
          AgentNetworkContextField = new javax.swing.JTextField();
          AgentNetworkURLLabel = new javax.swing.JLabel();
          AgentNetworkURLField = new javax.swing.JTextField();
          ManagerDataPanel = new javax.swing.JPanel();
          LocalNetworkButton = new javax.swing.JButton();
          IOModeButton = new javax.swing.JButton();
          LocalContextStoreButton = new javax.swing.JButton();
          RemoveManagerButton = new javax.swing.JButton();
          SaveManagerConfigButton = new javax.swing.JButton();
          ContextStoreDataPanel = new javax.swing.JPanel();
          jLabel9 = new javax.swing.JLabel();
          ContextStoreClassField = new javax.swing.JTextField();
          ContextStoreRemoveButton = new javax.swing.JButton();
          InitPropertiesLabel1 = new javax.swing.JLabel();
          ContextStoreInitPropertiesField = new javax.swing.JTextArea();
          LoadBalancerDataPanel = new javax.swing.JPanel();
          jLabel8 = new javax.swing.JLabel();
          LoadBalancerClassField = new javax.swing.JTextField();
          LoadBalancerRemoveButton = new javax.swing.JButton();
          jLabel11 = new javax.swing.JLabel();
          LoadBalancerNameField = new javax.swing.JTextField();
          InitPropertiesLabel = new javax.swing.JLabel();
          LoadBalancerInitPropertiesField = new javax.swing.JTextArea();
          BlankDataPanel = new javax.swing.JPanel();
          jScrollPane1 = new javax.swing.JScrollPane();
          LogTextArea = new javax.swing.JTextArea();
          jMenuBar2 = new javax.swing.JMenuBar();
          jMenu2 = new javax.swing.JMenu();
          NewDiagram = new javax.swing.JMenuItem();
          SaveDiagramMenuItem = new javax.swing.JMenuItem();
          SaveDiagramAsMenuItem = new javax.swing.JMenuItem();
          LoadDiagramMenuItem = new javax.swing.JMenuItem();
          jSeparator1 = new javax.swing.JSeparator();
          QuitMenuItem = new javax.swing.JMenuItem();
          jMenu1 = new javax.swing.JMenu();
          MonitorDelayMenuItem = new javax.swing.JMenuItem();
          AddManagerMenuItem = new javax.swing.JMenuItem();
          SaveConfigsMenuItem = new javax.swing.JMenuItem();
          ReloadNetworksMenuItem = new javax.swing.JMenuItem();
          jMenu3 = new javax.swing.JMenu();
          AboutMenuItem = new javax.swing.JMenuItem();
        
          ConfigFileChooser.setFileHidingEnabled(true);
          // Content pane grid: row 0 holds the global view, row 1 holds the manager tree in column
          // 0 and the card panel in column 1, and row 2 holds the log across both columns.
          getContentPane().setLayout(new java.awt.GridBagLayout());
        
          setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
          setTitle("Answers Anywhere - SDF Monitoring and Deployment Interface");
          setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
          // Ending the monitor thread is tied to the windowClosed event through formWindowClosed.
          addWindowListener(new java.awt.event.WindowAdapter() {
              public void windowClosed(java.awt.event.WindowEvent evt) {
                  formWindowClosed(evt);
              }
          });
        
          // A one-row GridLayout lets the single tree fill the bevelled panel.
          ManagerPanel.setLayout(new java.awt.GridLayout(1, 0));
        
          ManagerPanel.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
          ManagerPanel.setMinimumSize(new java.awt.Dimension(250, 300));
          ManagerPanel.setOpaque(false);
          ManagerPanel.setPreferredSize(new java.awt.Dimension(300, 300));
          ManagerTree.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
          ManagerTree.setMinimumSize(new java.awt.Dimension(200, 0));
          ManagerTree.setName("ManagerTree");
          ManagerTree.setPreferredSize(new java.awt.Dimension(300, 500));
          // Every selection change goes through setCurrentComponent, which decides whether the
          // card panel changes.
          ManagerTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
              public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                  ManagerTreeValueChanged(evt);
              }
          });
        
          ManagerPanel.add(ManagerTree);
        
          java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
          gridBagConstraints1.gridx = 0;
          gridBagConstraints1.gridy = 1;
          gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHEAST;
          getContentPane().add(ManagerPanel, gridBagConstraints1);
        
          // Cards are registered by name: IOModeDataCard, AgentNetworkDataCard, ManagerDataCard,
          // ContextStoreDataCard, LoadBalancerDataCard and BlankCard. The show calls in
          // updateComponentPanel and displayManager must use exactly these strings.
          ComponentPanel.setLayout(new java.awt.CardLayout());
        
          ComponentPanel.setBackground(new java.awt.Color(204, 204, 255));
          ComponentPanel.setMinimumSize(new java.awt.Dimension(200, 250));
          ComponentPanel.setPreferredSize(new java.awt.Dimension(450, 300));
          // I/O mode card grid: rows 0 to 2 pair a label with a field, row 3 holds Apply and
          // Revert, row 4 holds Add Remote Network and Add Load Balancer, and row 5 holds Remove
          // IOMode across the full width.
          IOModeDataPanel.setLayout(new java.awt.GridBagLayout());
        
          IOModeDataPanel.setName("IOModeDataPanel");
          IOModeDataPanel.setPreferredSize(new java.awt.Dimension(450, 202));
          IOModeClassLabel.setText("Class");
          java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
          gridBagConstraints2.gridx = 0;
          gridBagConstraints2.gridy = 0;
          gridBagConstraints2.ipadx = 10;
          gridBagConstraints2.ipady = 5;
          gridBagConstraints2.insets = new java.awt.Insets(10, 0, 10, 0);
          IOModeDataPanel.add(IOModeClassLabel, gridBagConstraints2);
        
          IOModeClassField.setMinimumSize(new java.awt.Dimension(350, 15));
          IOModeClassField.setName("IOModeClassField");
          IOModeClassField.setPreferredSize(new java.awt.Dimension(350, 15));
          java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
          gridBagConstraints3.gridx = 1;
          gridBagConstraints3.gridy = 0;
          // REMAINDER makes each field span to the end of its row, so the fields line up to the
          // right of their labels.
          gridBagConstraints3.gridwidth = java.awt.GridBagConstraints.REMAINDER;
          gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints3.ipadx = 5;
          gridBagConstraints3.ipady = 5;
          gridBagConstraints3.insets = new java.awt.Insets(10, 0, 10, 0);
          IOModeDataPanel.add(IOModeClassField, gridBagConstraints3);
        
          IOModeInputProcessorLabel.setText("Input Processor");
          java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
          gridBagConstraints4.gridx = 0;
          gridBagConstraints4.gridy = 1;
          gridBagConstraints4.ipadx = 5;
          gridBagConstraints4.ipady = 5;
          gridBagConstraints4.insets = new java.awt.Insets(10, 0, 10, 0);
          IOModeDataPanel.add(IOModeInputProcessorLabel, gridBagConstraints4);
        
          IOModeProcessorField.setMinimumSize(new java.awt.Dimension(350, 15));
          IOModeProcessorField.setPreferredSize(new java.awt.Dimension(350, 15));
          java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
          gridBagConstraints5.gridx = 1;
          gridBagConstraints5.gridy = 1;
          gridBagConstraints5.gridwidth = java.awt.GridBagConstraints.REMAINDER;
          gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints5.ipadx = 5;
          gridBagConstraints5.ipady = 5;
          gridBagConstraints5.insets = new java.awt.Insets(10, 0, 10, 0);
          IOModeDataPanel.add(IOModeProcessorField, gridBagConstraints5);
        
          IOModeApplyButton.setText("Apply");
          IOModeApplyButton.setName("IOModeApplyButton");
          IOModeApplyButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  IOModeApplyButtonActionPerformed(evt);
              }
          });
        
          // Apply takes columns 0 and 1 and Revert takes columns 2 and 3 of row 3; weighty spreads
          // the button rows vertically.
          java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
          gridBagConstraints6.gridx = 0;
          gridBagConstraints6.gridy = 3;
          gridBagConstraints6.gridwidth = 2;
          gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints6.weighty = 1.0;
          gridBagConstraints6.insets = new java.awt.Insets(0, 2, 0, 2);
          IOModeDataPanel.add(IOModeApplyButton, gridBagConstraints6);
        
          IOModeRevertButton.setText("Revert");
          IOModeRevertButton.setName("IOModeRevertButton");
          IOModeRevertButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  IOModeRevertButtonActionPerformed(evt);
              }
          });
        
          java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
          gridBagConstraints7.gridx = 2;
          gridBagConstraints7.gridy = 3;
          gridBagConstraints7.gridwidth = 2;
          gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints7.weighty = 1.0;
          gridBagConstraints7.insets = new java.awt.Insets(0, 2, 0, 2);
          IOModeDataPanel.add(IOModeRevertButton, gridBagConstraints7);
        
          IOModeRemoveButton.setText("Remove IOMode");
          IOModeRemoveButton.setName("IOModeRemoveButton");
          IOModeRemoveButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  IOModeRemoveButtonActionPerformed(evt);
              }
          });
        
          java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
          gridBagConstraints8.gridx = 0;
          gridBagConstraints8.gridy = 5;
          gridBagConstraints8.gridwidth = java.awt.GridBagConstraints.REMAINDER;
          gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints8.weightx = 1.0;
          gridBagConstraints8.weighty = 1.0;
          gridBagConstraints8.insets = new java.awt.Insets(0, 2, 0, 2);
          IOModeDataPanel.add(IOModeRemoveButton, gridBagConstraints8);
        
          IOModeOutputFormatterLabel.setText("Formatter");
          java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
          gridBagConstraints9.gridx = 0;
          gridBagConstraints9.gridy = 2;
          gridBagConstraints9.ipadx = 5;
          gridBagConstraints9.ipady = 5;
          gridBagConstraints9.insets = new java.awt.Insets(10, 0, 10, 0);
          IOModeDataPanel.add(IOModeOutputFormatterLabel, gridBagConstraints9);
        
          IOModeFormatterField.setMinimumSize(new java.awt.Dimension(350, 15));
          IOModeFormatterField.setName("IOModeFormatterField");
          IOModeFormatterField.setPreferredSize(new java.awt.Dimension(350, 15));
          java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
          gridBagConstraints10.gridx = 1;
          gridBagConstraints10.gridy = 2;
          gridBagConstraints10.gridwidth = java.awt.GridBagConstraints.REMAINDER;
          gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints10.ipadx = 5;
          gridBagConstraints10.ipady = 5;
          gridBagConstraints10.insets = new java.awt.Insets(10, 0, 10, 0);
          IOModeDataPanel.add(IOModeFormatterField, gridBagConstraints10);
        
          // Adding a remote network or a load balancer is reached from the I/O mode card, matching
          // the tree, where both groups hang under the I/O mode node.
          AddRemoteNetworkButton.setText("Add Remote Network");
          AddRemoteNetworkButton.setName("AddRemoteNetworkButton");
          AddRemoteNetworkButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  AddRemoteNetworkButtonActionPerformed(evt);
              }
          });
        
          java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
          gridBagConstraints11.gridx = 0;
          gridBagConstraints11.gridy = 4;
          gridBagConstraints11.gridwidth = 2;
          gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints11.weighty = 1.0;
          IOModeDataPanel.add(AddRemoteNetworkButton, gridBagConstraints11);
        
          AddLoadBalancerButton.setText("Add Load Balancer");
          AddLoadBalancerButton.setName("IOModeAddLoadBalancerButton");
          AddLoadBalancerButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  AddLoadBalancerButtonActionPerformed(evt);
              }
          });
        
          java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
          gridBagConstraints12.gridx = 2;
          gridBagConstraints12.gridy = 4;
          gridBagConstraints12.gridwidth = 2;
          gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints12.weighty = 1.0;
          IOModeDataPanel.add(AddLoadBalancerButton, gridBagConstraints12);
        
          // The name given here is the one show() uses for I/O mode data.
          ComponentPanel.add(IOModeDataPanel, "IOModeDataCard");
        
          // Agent network card grid: URL in row 0, OPAL file in row 1, priority in row 2, context
          // store in row 3, and four buttons in columns 0 to 3 of row 4.
          AgentNetworkDataPanel.setLayout(new java.awt.GridBagLayout());
        
          AgentNetworkDataPanel.setName("AgentNetworkDataPanel");
          AgentNetworkDataPanel.setPreferredSize(new java.awt.Dimension(450, 202));
          AgentNetworkOPALLabel.setText("OPAL File");
          AgentNetworkOPALLabel.setName("AgentNetworkOPALLabel");
          java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
          gridBagConstraints13.gridx = 0;
          gridBagConstraints13.gridy = 1;
          gridBagConstraints13.gridwidth = 2;
          gridBagConstraints13.ipadx = 5;
          gridBagConstraints13.ipady = 5;
          gridBagConstraints13.insets = new java.awt.Insets(10, 0, 10, 0);
          AgentNetworkDataPanel.add(AgentNetworkOPALLabel, gridBagConstraints13);
        
          AgentNetworkOpalField.setMinimumSize(new java.awt.Dimension(250, 15));
          AgentNetworkOpalField.setName("AgentNetworkOpalField");
          AgentNetworkOpalField.setPreferredSize(new java.awt.Dimension(250, 15));
          java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
          gridBagConstraints14.gridx = 2;
          gridBagConstraints14.gridy = 1;
          gridBagConstraints14.gridwidth = 2;
          gridBagConstraints14.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints14.ipadx = 5;
          gridBagConstraints14.ipady = 5;
          gridBagConstraints14.insets = new java.awt.Insets(10, 0, 10, 0);
          AgentNetworkDataPanel.add(AgentNetworkOpalField, gridBagConstraints14);
        
          AgentNetworkApplyButton.setText("Apply");
          AgentNetworkApplyButton.setName("AgentNetworkApplyButton");
          AgentNetworkApplyButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  AgentNetworkApplyButtonActionPerformed(evt);
              }
          });
        
          // The four buttons share weightx 1.0, so they split the row width equally.
          java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
          gridBagConstraints15.gridx = 0;
          gridBagConstraints15.gridy = 4;
          gridBagConstraints15.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints15.weightx = 1.0;
          gridBagConstraints15.weighty = 1.0;
          gridBagConstraints15.insets = new java.awt.Insets(0, 2, 0, 2);
          AgentNetworkDataPanel.add(AgentNetworkApplyButton, gridBagConstraints15);
        
          AgentNetworkRevertButton.setText("Revert");
          AgentNetworkRevertButton.setName("AgentNetworkRevertButton");
          AgentNetworkRevertButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  AgentNetworkRevertButtonActionPerformed(evt);
              }
          });
        
          java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
          gridBagConstraints16.gridx = 1;
          gridBagConstraints16.gridy = 4;
          gridBagConstraints16.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints16.weightx = 1.0;
          gridBagConstraints16.weighty = 1.0;
          gridBagConstraints16.insets = new java.awt.Insets(0, 2, 0, 2);
          AgentNetworkDataPanel.add(AgentNetworkRevertButton, gridBagConstraints16);
        
          AgentNetworkReloadButton.setText("Reload");
          AgentNetworkReloadButton.setName("AgentNetworkReloadButton");
          AgentNetworkReloadButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  AgentNetworkReloadButtonActionPerformed(evt);
              }
          });
        
          java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
          gridBagConstraints17.gridx = 2;
          gridBagConstraints17.gridy = 4;
          gridBagConstraints17.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints17.weightx = 1.0;
          gridBagConstraints17.weighty = 1.0;
          gridBagConstraints17.insets = new java.awt.Insets(0, 2, 0, 2);
          AgentNetworkDataPanel.add(AgentNetworkReloadButton, gridBagConstraints17);
        
          AgentNetworkRemoveButton.setText("Remove");
          AgentNetworkRemoveButton.setName("AgentNetworkRemoveButton");
          AgentNetworkRemoveButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  AgentNetworkRemoveButtonActionPerformed(evt);
              }
          });
        
          java.awt.GridBagConstraints gridBagConstraints18 = new java.awt.GridBagConstraints();
          gridBagConstraints18.gridx = 3;
          gridBagConstraints18.gridy = 4;
          gridBagConstraints18.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints18.weightx = 1.0;
          gridBagConstraints18.weighty = 1.0;
          gridBagConstraints18.insets = new java.awt.Insets(0, 2, 0, 2);
          AgentNetworkDataPanel.add(AgentNetworkRemoveButton, gridBagConstraints18);
        
          jLabel7.setText("Priority");
          java.awt.GridBagConstraints gridBagConstraints19 = new java.awt.GridBagConstraints();
          gridBagConstraints19.gridx = 0;
          gridBagConstraints19.gridy = 2;
          gridBagConstraints19.gridwidth = 2;
          AgentNetworkDataPanel.add(jLabel7, gridBagConstraints19);
        
          AgentNetworkPriorityField.setMinimumSize(new java.awt.Dimension(250, 15));
          AgentNetworkPriorityField.setName("AgentNetworkPriorityField");
          AgentNetworkPriorityField.setPreferredSize(new java.awt.Dimension(250, 15));
          java.awt.GridBagConstraints gridBagConstraints20 = new java.awt.GridBagConstraints();
          gridBagConstraints20.gridx = 2;
          gridBagConstraints20.gridy = 2;
          gridBagConstraints20.gridwidth = 2;
          gridBagConstraints20.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints20.ipadx = 5;
          gridBagConstraints20.ipady = 5;
          gridBagConstraints20.insets = new java.awt.Insets(10, 0, 10, 0);
          AgentNetworkDataPanel.add(AgentNetworkPriorityField, gridBagConstraints20);
        
          AgentNetworkContextLabel.setText("Remote Context Store");
          AgentNetworkContextLabel.setName("AgentNetworkContextLabel");
          java.awt.GridBagConstraints gridBagConstraints21 = new java.awt.GridBagConstraints();
          gridBagConstraints21.gridx = 0;
          gridBagConstraints21.gridy = 3;
          gridBagConstraints21.gridwidth = 2;
          AgentNetworkDataPanel.add(AgentNetworkContextLabel, gridBagConstraints21);
        
          AgentNetworkContextField.setMinimumSize(new java.awt.Dimension(250, 15));
          AgentNetworkContextField.setName("AgentNetworkContextField");
          AgentNetworkContextField.setPreferredSize(new java.awt.Dimension(250, 15));
          java.awt.GridBagConstraints gridBagConstraints22 = new java.awt.GridBagConstraints();
          gridBagConstraints22.gridx = 2;
          gridBagConstraints22.gridy = 3;
          gridBagConstraints22.gridwidth = 2;
          gridBagConstraints22.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints22.ipadx = 5;
          gridBagConstraints22.ipady = 5;
          gridBagConstraints22.insets = new java.awt.Insets(10, 0, 10, 0);
          AgentNetworkDataPanel.add(AgentNetworkContextField, gridBagConstraints22);
        
          AgentNetworkURLLabel.setText("URL");
          AgentNetworkURLLabel.setName("AgentNetworkURLLabel");
          java.awt.GridBagConstraints gridBagConstraints23 = new java.awt.GridBagConstraints();
          gridBagConstraints23.gridx = 0;
          gridBagConstraints23.gridy = 0;
          gridBagConstraints23.gridwidth = 2;
          AgentNetworkDataPanel.add(AgentNetworkURLLabel, gridBagConstraints23);
        
          AgentNetworkURLField.setMinimumSize(new java.awt.Dimension(250, 15));
          AgentNetworkURLField.setName("AgentNetworkURLField");
          AgentNetworkURLField.setPreferredSize(new java.awt.Dimension(250, 15));
          java.awt.GridBagConstraints gridBagConstraints24 = new java.awt.GridBagConstraints();
          gridBagConstraints24.gridx = 2;
          gridBagConstraints24.gridy = 0;
          gridBagConstraints24.gridwidth = 2;
          gridBagConstraints24.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints24.ipadx = 5;
          gridBagConstraints24.ipady = 5;
          gridBagConstraints24.insets = new java.awt.Insets(10, 0, 10, 0);
          AgentNetworkDataPanel.add(AgentNetworkURLField, gridBagConstraints24);
        
          ComponentPanel.add(AgentNetworkDataPanel, "AgentNetworkDataCard");
        
          // Six rows hold five buttons, leaving one empty row, with 10-pixel gaps between rows.
          ManagerDataPanel.setLayout(new java.awt.GridLayout(6, 1, 10, 10));
        
          ManagerDataPanel.setName("ManagerDataPanel");
          ManagerDataPanel.setPreferredSize(new java.awt.Dimension(300, 33));
          // The texts of the first three buttons change with the manager's state in
          // displayManager, and each button both creates and removes its part.
          LocalNetworkButton.setText("Local Agent Network");
          LocalNetworkButton.setMaximumSize(new java.awt.Dimension(180, 23));
          LocalNetworkButton.setMinimumSize(new java.awt.Dimension(180, 23));
          LocalNetworkButton.setName("LocalActivateButton");
          LocalNetworkButton.setPreferredSize(new java.awt.Dimension(180, 23));
          LocalNetworkButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  LocalNetworkButtonActionPerformed(evt);
              }
          });
        
          ManagerDataPanel.add(LocalNetworkButton);
        
          IOModeButton.setText(" I/O Mode");
          IOModeButton.setMaximumSize(new java.awt.Dimension(180, 23));
          IOModeButton.setMinimumSize(new java.awt.Dimension(180, 23));
          IOModeButton.setName("IOModeButton");
          IOModeButton.setPreferredSize(new java.awt.Dimension(180, 23));
          IOModeButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  IOModeButtonActionPerformed(evt);
              }
          });
        
          ManagerDataPanel.add(IOModeButton);
        
          LocalContextStoreButton.setText("Local Context Store");
          LocalContextStoreButton.setMaximumSize(new java.awt.Dimension(180, 23));
          LocalContextStoreButton.setMinimumSize(new java.awt.Dimension(180, 23));
          LocalContextStoreButton.setName("LocalContextStoreButton");
          LocalContextStoreButton.setPreferredSize(new java.awt.Dimension(180, 23));
          LocalContextStoreButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  LocalContextStoreButtonActionPerformed(evt);
              }
          });
        
          ManagerDataPanel.add(LocalContextStoreButton);
        
          RemoveManagerButton.setText("Remove this Manager");
          RemoveManagerButton.setMaximumSize(new java.awt.Dimension(180, 23));
          RemoveManagerButton.setMinimumSize(new java.awt.Dimension(180, 23));
          RemoveManagerButton.setName("RemoveManagerButton");
          RemoveManagerButton.setPreferredSize(new java.awt.Dimension(180, 23));
          RemoveManagerButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  RemoveManagerButtonActionPerformed(evt);
              }
          });
        
          ManagerDataPanel.add(RemoveManagerButton);
        
          SaveManagerConfigButton.setText("Save Configuration");
          SaveManagerConfigButton.setMaximumSize(new java.awt.Dimension(180, 23));
          SaveManagerConfigButton.setMinimumSize(new java.awt.Dimension(180, 23));
          SaveManagerConfigButton.setName("SaveManagerConfigButton");
          SaveManagerConfigButton.setPreferredSize(new java.awt.Dimension(180, 23));
          SaveManagerConfigButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  SaveManagerConfigButtonActionPerformed(evt);
              }
          });
        
          ManagerDataPanel.add(SaveManagerConfigButton);
        
          // The manager card is also shown for an offline manager and when no manager is selected,
          // with the buttons disabled accordingly.
          ComponentPanel.add(ManagerDataPanel, "ManagerDataCard");
        
          // Context store card: a read-only class field and properties area, plus a Remove button
          // in row 2.
          ContextStoreDataPanel.setLayout(new java.awt.GridBagLayout());
        
          ContextStoreDataPanel.setName("ContextStoreDataPanel");
          ContextStoreDataPanel.setPreferredSize(new java.awt.Dimension(300, 10));
          jLabel9.setText("Class");
          java.awt.GridBagConstraints gridBagConstraints25 = new java.awt.GridBagConstraints();
          gridBagConstraints25.gridx = 0;
          gridBagConstraints25.gridy = 0;
          gridBagConstraints25.ipadx = 5;
          gridBagConstraints25.ipady = 5;
          ContextStoreDataPanel.add(jLabel9, gridBagConstraints25);
        
          // Not editable because the card offers no Apply; a store is created through
          // ContextStoreEditDialog.
          ContextStoreClassField.setEditable(false);
          ContextStoreClassField.setMinimumSize(new java.awt.Dimension(350, 15));
          ContextStoreClassField.setName("LoadBalancerClassField");
          ContextStoreClassField.setPreferredSize(new java.awt.Dimension(350, 15));
          java.awt.GridBagConstraints gridBagConstraints26 = new java.awt.GridBagConstraints();
          gridBagConstraints26.gridx = 1;
          gridBagConstraints26.gridy = 0;
          gridBagConstraints26.ipadx = 5;
          gridBagConstraints26.ipady = 5;
          gridBagConstraints26.insets = new java.awt.Insets(10, 0, 10, 0);
          ContextStoreDataPanel.add(ContextStoreClassField, gridBagConstraints26);
        
          ContextStoreRemoveButton.setText("Remove");
          ContextStoreRemoveButton.setName("LoadBalancerRemoveButton");
          ContextStoreRemoveButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  ContextStoreRemoveButtonActionPerformed(evt);
              }
          });
        
          java.awt.GridBagConstraints gridBagConstraints27 = new java.awt.GridBagConstraints();
          gridBagConstraints27.gridx = 0;
          gridBagConstraints27.gridy = 2;
          gridBagConstraints27.gridwidth = 2;
          gridBagConstraints27.weighty = 1.0;
          ContextStoreDataPanel.add(ContextStoreRemoveButton, gridBagConstraints27);
        
          InitPropertiesLabel1.setText("Init Properties");
          InitPropertiesLabel1.setName("InitPropertiesField");
          java.awt.GridBagConstraints gridBagConstraints28 = new java.awt.GridBagConstraints();
          gridBagConstraints28.gridx = 0;
          gridBagConstraints28.gridy = 1;
          gridBagConstraints28.ipadx = 5;
          gridBagConstraints28.ipady = 5;
          gridBagConstraints28.anchor = java.awt.GridBagConstraints.NORTH;
          gridBagConstraints28.insets = new java.awt.Insets(10, 0, 10, 0);
          ContextStoreDataPanel.add(InitPropertiesLabel1, gridBagConstraints28);
        
          ContextStoreInitPropertiesField.setBackground(new java.awt.Color(204, 204, 204));
          ContextStoreInitPropertiesField.setEditable(false);
          ContextStoreInitPropertiesField.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
          ContextStoreInitPropertiesField.setMinimumSize(new java.awt.Dimension(350, 50));
          ContextStoreInitPropertiesField.setName("LoadBalancerInitPropertiesField");
          ContextStoreInitPropertiesField.setPreferredSize(new java.awt.Dimension(350, 80));
          java.awt.GridBagConstraints gridBagConstraints29 = new java.awt.GridBagConstraints();
          gridBagConstraints29.gridx = 1;
          gridBagConstraints29.gridy = 1;
          gridBagConstraints29.ipadx = 5;
          gridBagConstraints29.ipady = 5;
          gridBagConstraints29.insets = new java.awt.Insets(10, 0, 10, 0);
          ContextStoreDataPanel.add(ContextStoreInitPropertiesField, gridBagConstraints29);
        
          ComponentPanel.add(ContextStoreDataPanel, "ContextStoreDataCard");
        
          // Load balancer card: name in row 0, class in row 1, properties in row 2 and Remove in
          // row 3, all read-only.
          LoadBalancerDataPanel.setLayout(new java.awt.GridBagLayout());
        
          LoadBalancerDataPanel.setPreferredSize(new java.awt.Dimension(300, 205));
          jLabel8.setText("Class");
          java.awt.GridBagConstraints gridBagConstraints30 = new java.awt.GridBagConstraints();
          gridBagConstraints30.gridx = 0;
          gridBagConstraints30.gridy = 1;
          gridBagConstraints30.ipadx = 5;
          gridBagConstraints30.ipady = 5;
          LoadBalancerDataPanel.add(jLabel8, gridBagConstraints30);
        
          LoadBalancerClassField.setEditable(false);
          LoadBalancerClassField.setMinimumSize(new java.awt.Dimension(350, 15));
          LoadBalancerClassField.setName("LoadBalancerClassField");
          LoadBalancerClassField.setPreferredSize(new java.awt.Dimension(350, 15));
          java.awt.GridBagConstraints gridBagConstraints31 = new java.awt.GridBagConstraints();
          gridBagConstraints31.gridx = 1;
          gridBagConstraints31.gridy = 1;
          gridBagConstraints31.ipadx = 5;
          gridBagConstraints31.ipady = 5;
          gridBagConstraints31.insets = new java.awt.Insets(10, 0, 10, 0);
          LoadBalancerDataPanel.add(LoadBalancerClassField, gridBagConstraints31);
        
          LoadBalancerRemoveButton.setText("Remove");
          LoadBalancerRemoveButton.setName("LoadBalancerRemoveButton");
          LoadBalancerRemoveButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  LoadBalancerRemoveButtonActionPerformed(evt);
              }
          });
        
          java.awt.GridBagConstraints gridBagConstraints32 = new java.awt.GridBagConstraints();
          gridBagConstraints32.gridx = 0;
          gridBagConstraints32.gridy = 3;
          gridBagConstraints32.gridwidth = 2;
          gridBagConstraints32.weighty = 1.0;
          LoadBalancerDataPanel.add(LoadBalancerRemoveButton, gridBagConstraints32);
        
          jLabel11.setText("Name");
          java.awt.GridBagConstraints gridBagConstraints33 = new java.awt.GridBagConstraints();
          gridBagConstraints33.gridx = 0;
          gridBagConstraints33.gridy = 0;
          gridBagConstraints33.ipadx = 5;
          gridBagConstraints33.ipady = 5;
          gridBagConstraints33.insets = new java.awt.Insets(10, 0, 10, 0);
          LoadBalancerDataPanel.add(jLabel11, gridBagConstraints33);
        
          LoadBalancerNameField.setEditable(false);
          LoadBalancerNameField.setMinimumSize(new java.awt.Dimension(350, 15));
          LoadBalancerNameField.setName("LoadBalancerNameField");
          LoadBalancerNameField.setPreferredSize(new java.awt.Dimension(350, 15));
          java.awt.GridBagConstraints gridBagConstraints34 = new java.awt.GridBagConstraints();
          gridBagConstraints34.gridx = 1;
          gridBagConstraints34.gridy = 0;
          gridBagConstraints34.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints34.ipadx = 5;
          gridBagConstraints34.ipady = 5;
          gridBagConstraints34.insets = new java.awt.Insets(10, 0, 10, 0);
          LoadBalancerDataPanel.add(LoadBalancerNameField, gridBagConstraints34);
        
          InitPropertiesLabel.setText("Init Properties");
          InitPropertiesLabel.setName("InitPropertiesField");
          java.awt.GridBagConstraints gridBagConstraints35 = new java.awt.GridBagConstraints();
          gridBagConstraints35.gridx = 0;
          gridBagConstraints35.gridy = 2;
          gridBagConstraints35.ipadx = 5;
          gridBagConstraints35.ipady = 5;
          gridBagConstraints35.anchor = java.awt.GridBagConstraints.NORTH;
          gridBagConstraints35.insets = new java.awt.Insets(10, 0, 10, 0);
          LoadBalancerDataPanel.add(InitPropertiesLabel, gridBagConstraints35);
        
          LoadBalancerInitPropertiesField.setBackground(new java.awt.Color(204, 204, 204));
          LoadBalancerInitPropertiesField.setEditable(false);
          LoadBalancerInitPropertiesField.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
          LoadBalancerInitPropertiesField.setMinimumSize(new java.awt.Dimension(350, 50));
          LoadBalancerInitPropertiesField.setName("LoadBalancerInitPropertiesField");
          LoadBalancerInitPropertiesField.setPreferredSize(new java.awt.Dimension(350, 80));
          java.awt.GridBagConstraints gridBagConstraints36 = new java.awt.GridBagConstraints();
          gridBagConstraints36.gridx = 1;
          gridBagConstraints36.gridy = 2;
          gridBagConstraints36.ipadx = 5;
          gridBagConstraints36.ipady = 5;
          gridBagConstraints36.insets = new java.awt.Insets(10, 0, 10, 0);
          LoadBalancerDataPanel.add(LoadBalancerInitPropertiesField, gridBagConstraints36);
        
          ComponentPanel.add(LoadBalancerDataPanel, "LoadBalancerDataCard");
        
          // Empty card shown for strings without the offline marker in
          // updateComponentPanel(String).
          BlankDataPanel.setName("BlankDataPanel");
          BlankDataPanel.setPreferredSize(new java.awt.Dimension(300, 10));
          ComponentPanel.add(BlankDataPanel, "BlankCard");
        
          // weightx 1.0 gives the card panel all extra width in row 1; the tree column keeps its
          // preferred width.
          java.awt.GridBagConstraints gridBagConstraints37 = new java.awt.GridBagConstraints();
          gridBagConstraints37.gridx = 1;
          gridBagConstraints37.gridy = 1;
          gridBagConstraints37.fill = java.awt.GridBagConstraints.HORIZONTAL;
          gridBagConstraints37.anchor = java.awt.GridBagConstraints.SOUTHEAST;
          gridBagConstraints37.weightx = 1.0;
          gridBagConstraints37.insets = new java.awt.Insets(0, 10, 0, 10);
          getContentPane().add(ComponentPanel, gridBagConstraints37);
        
          // The log scroll pane spans row 2 below the tree and cards; the vertical scrollbar is
          // always shown.
          jScrollPane1.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
          jScrollPane1.setMinimumSize(new java.awt.Dimension(24, 100));
          jScrollPane1.setPreferredSize(new java.awt.Dimension(4, 100));
          LogTextArea.setEditable(false);
          LogTextArea.setLineWrap(true);
          LogTextArea.setWrapStyleWord(true);
          LogTextArea.setMinimumSize(new java.awt.Dimension(0, 30));
          LogTextArea.setName("logtextarea");
          // rows, not a fixed preferred size, so the area grows with the log and scrolls
          LogTextArea.setRows(3);
          jScrollPane1.setViewportView(LogTextArea);
        
          java.awt.GridBagConstraints gridBagConstraints38 = new java.awt.GridBagConstraints();
          gridBagConstraints38.gridx = 0;
          gridBagConstraints38.gridy = 2;
          gridBagConstraints38.gridwidth = 2;
          gridBagConstraints38.fill = java.awt.GridBagConstraints.BOTH;
          getContentPane().add(jScrollPane1, gridBagConstraints38);
        
          // File menu: diagram file operations (New, Save, Save As, Load) and Quit.
          jMenu2.setText("File");
          NewDiagram.setText("New Diagram");
          NewDiagram.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  NewDiagramActionPerformed(evt);
              }
          });
        
          jMenu2.add(NewDiagram);
        
          SaveDiagramMenuItem.setText("Save Diagram");
          SaveDiagramMenuItem.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  SaveDiagramMenuItemActionPerformed(evt);
              }
          });
        
          jMenu2.add(SaveDiagramMenuItem);
        
          SaveDiagramAsMenuItem.setText("Save Diagram As...");
          SaveDiagramAsMenuItem.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  SaveDiagramAsMenuItemActionPerformed(evt);
              }
          });
        
          jMenu2.add(SaveDiagramAsMenuItem);
        
          LoadDiagramMenuItem.setText("Load Diagram");
          LoadDiagramMenuItem.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  LoadDiagramMenuItemActionPerformed(evt);
              }
          });
        
          jMenu2.add(LoadDiagramMenuItem);
        
          jMenu2.add(jSeparator1);
        
          QuitMenuItem.setText("Quit");
          QuitMenuItem.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  QuitMenuItemActionPerformed(evt);
              }
          });
        
          jMenu2.add(QuitMenuItem);
        
          jMenuBar2.add(jMenu2);
        
          // Actions menu: the monitor delay, adding a manager, and two bulk operations that reach
          // every manager in the global view.
          jMenu1.setText("Actions");
          MonitorDelayMenuItem.setText("Set Monitor Delay...");
          MonitorDelayMenuItem.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  MonitorDelayMenuItemActionPerformed(evt);
              }
          });
        
          jMenu1.add(MonitorDelayMenuItem);
        
          AddManagerMenuItem.setText("Add new SDF Manager");
          AddManagerMenuItem.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  AddManagerMenuItemActionPerformed(evt);
              }
          });
        
          jMenu1.add(AddManagerMenuItem);
        
          SaveConfigsMenuItem.setText("Save All Configurations");
          SaveConfigsMenuItem.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  SaveConfigsMenuItemActionPerformed(evt);
              }
          });
        
          jMenu1.add(SaveConfigsMenuItem);
        
          ReloadNetworksMenuItem.setText("Reload Agent Networks");
          ReloadNetworksMenuItem.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  ReloadNetworksMenuItemActionPerformed(evt);
              }
          });
          jMenu1.add(ReloadNetworksMenuItem);
        
          jMenuBar2.add(jMenu1);
        
          jMenu3.setText("Help");
          AboutMenuItem.setText("About..");
          AboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  AboutMenuItemActionPerformed(evt);
              }
          });
        
          jMenu3.add(AboutMenuItem);
        
          jMenuBar2.add(jMenu3);
        
          setJMenuBar(jMenuBar2);
        
          pack();
      }

    /**
     * The About dialog is modal, so this returns only once it is closed.
     */
    private void AboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        aboutDialog.setVisible(true);
  }

    /**
     * Toggles the local context store according to the ManagerData last fetched, not a fresh
     * remote query. With no store, the edit dialog opens to create one; otherwise the store is
     * removed remotely. The button is enabled only by displayManager(ManagerData), so the root's
     * user object is a ManagerData whenever this can run.
     */
    private void LocalContextStoreButtonActionPerformed(java.awt.event.ActionEvent evt) {

   	 ManagerData data = (ManagerData)((DefaultMutableTreeNode)((DefaultTreeModel)ManagerTree.getModel()).getRoot()).getUserObject(); 
   	 if (data.getContextstore()==null) {
   		 contextstoreEditDialog.initFields(data);
   		 contextstoreEditDialog.setVisible(true);
   	 } else {
   		SDFManagerInterface sdfmi;
             
           try{
           	   sdfmi = (SDFManagerInterface)java.rmi.Naming.lookup(data.getUrl());
           	   sdfmi.removeLocalContextStore();
           	   // Refetching rebuilds the tree and flips the button text back to "Create Local
           	   // Context Store".
           	   refreshManager(data);
              } catch (Exception e){
              	log("Unable to destroy local context store: "+e.toString());
              	// The exception object itself is the dialog message, so its toString() text is
              	// what the user sees.
              	JOptionPane.showMessageDialog(this,e,"Error",JOptionPane.ERROR_MESSAGE);
              } 
   		 
   		 
   	 }

       

  }

    /**
     * Same remote removal as the toggle's remove branch, started from the context store card. The
     * manager is read from the tree root, not from the selection.
     */
    private void ContextStoreRemoveButtonActionPerformed(java.awt.event.ActionEvent evt) {
    
  	SDFManagerInterface sdfif;
	try {
		DefaultMutableTreeNode rootnode = (DefaultMutableTreeNode)ManagerTree.getModel().getRoot();
		
		ManagerData m = (ManagerData)rootnode.getUserObject();
		
		// Any failure, from the lookup, the remote call or the refresh, is logged and shown, and
		// the tree is left as it was.
		sdfif = (SDFManagerInterface)Naming.lookup(m.getUrl());
		sdfif.removeLocalContextStore();
		refreshManager(m);
	}catch(Exception e){
		log("Unable to remove context store: "+e.toString());
	      JOptionPane.showMessageDialog(this,e,"Error",JOptionPane.ERROR_MESSAGE);
	}

    }

    /**
     * One remote operation applied to each reachable manager, so that applyToAllManagers can share
     * the lookup, the error capture and the summary dialog.
     */
    private interface ManagerAction {
    	void apply(SDFManagerInterface sdfmi) throws Exception;
    }

    /**
     * Asks each manager to save its own configuration on its side; this does not write the local
     * diagram file.
     */
    private void SaveConfigsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
    	applyToAllManagers(new ManagerAction() {
    		public void apply(SDFManagerInterface sdfmi) throws Exception {
    			sdfmi.saveConfig();
    		}
    	}, "saved");
    }

    /**
     * Asks each manager to reload its local agent network.
     */
    private void ReloadNetworksMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
    	applyToAllManagers(new ManagerAction() {
    		public void apply(SDFManagerInterface sdfmi) throws Exception {
    			sdfmi.reloadLocalNetwork();
    		}
    	}, "reloaded");
    }

    /**
     * Asks every manager in the global view to save its own configuration, or to reload its local
     * network, and reports all results in one dialog. Entries not held as ManagerData are offline;
     * they are listed as failed without any call.
     */
    private void applyToAllManagers(ManagerAction action, String done) {
       
    	// Walks the global view, not the tree, so every listed manager is reached, not only the
    	// one displayed.
    	Enumeration<Object> e = GlobalViewPanel.getManagers();
    	Vector<String> goodManagers = new Vector<String>();
    	Vector<String> badManagers = new Vector<String>();
    	while (e.hasMoreElements()){
    		Object o = e.nextElement();
    		if (o instanceof ManagerData){
    			ManagerData md = (ManagerData)o;
    			SDFManagerInterface sdfmi;
    			try {	
    				// Each manager is looked up separately. A failure is caught per manager, so
    				// one bad entry does not stop the rest.
    				sdfmi = (SDFManagerInterface)Naming.lookup(md.getUrl());
					action.apply(sdfmi);
					goodManagers.add(md.getUrl());
				}catch(Exception ex){
					badManagers.add(md.getUrl()+" ("+ex+")");
				}
    		} else {
    			// An offline entry is reported as failed without any network call being attempted.
    			badManagers.add(o.toString()+" (offline)");
    		}
    	}
    	
    	// With one good and one bad manager, the report reads "The following managers were
    	// successfully saved:", a line "-url1", a blank line, then "The following managers could
    	// not be saved:" with "-url2 (...)". An empty view gives an empty message.
    	StringBuffer msg = new StringBuffer();
    	if (goodManagers.size()>0){
    		msg.append("The following managers were successfully "+done+":\n");
    		Iterator<String> it = goodManagers.iterator();
    		while (it.hasNext()){
    			msg.append("-"+it.next()+"\n");
    		}
    		msg.append("\n");
    	}
    	if (badManagers.size()>0){
    		msg.append("The following managers could not be "+done+":\n");
    		Iterator<String> it = badManagers.iterator();
    		while (it.hasNext()){
    			msg.append("-"+it.next()+"\n");
    		}
    		msg.append("\n");
    	}
    	
    	JOptionPane.showMessageDialog(this,msg.toString(),"Result",JOptionPane.INFORMATION_MESSAGE);
    	
    }

    /**
     * Prompts until a positive integer is entered or the user cancels. The field starts with the
     * current delay, and after an error it shows the rejected text again. For example, "0" and
     * "abc" each show the error and re-prompt, while "2000" sets the delay and leaves the loop.
     */
    private void MonitorDelayMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        
    	String dv =Integer.toString(managermonitor.getDelay());
    	
        while (dv != null){
        	   
        	dv = (String)
	        	JOptionPane.showInputDialog(this,
        			"Monitor Delay (ms):",
					"Monitor Delay",
					JOptionPane.PLAIN_MESSAGE,
					null,
					null,
					dv);
	        
	        // A null reply means the dialog was cancelled; the while condition then ends the loop
	        // with the delay unchanged.
	        if (dv != null){
	        	try {
	        		int delay = Integer.parseInt(dv);
	        		if (delay < 1)  JOptionPane.showMessageDialog(this,
	        				"A positive integer is required",
	        				"Error", 
	        				JOptionPane.ERROR_MESSAGE);
	        		else {
	        			managermonitor.setDelay(delay);
	        			break;
	        		}
	        		
	        	}catch (NumberFormatException e){
	        		JOptionPane.showMessageDialog(this,
        				"A positive integer is required",
        				"Error", 
        				JOptionPane.ERROR_MESSAGE);
        
	        	}
	        
	        }
        }
    
        
    	
    }

    /**
     * Stops the monitor once the window has been closed.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
    	managermonitor.terminate();
    }

    /**
     * The dialog is reset before each showing, so fields from a previous balancer do not remain.
     */
    private void AddLoadBalancerButtonActionPerformed(java.awt.event.ActionEvent evt) {
        loadbalancerEditDialog.initFields();
    	loadbalancerEditDialog.setVisible(true);
    }

    /**
     * Makes the displayed manager persist its own configuration remotely; the diagram file written
     * by saveConfig is a separate thing.
     */
    private void SaveManagerConfigButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	try {
    		DefaultMutableTreeNode rootnode = (DefaultMutableTreeNode)ManagerTree.getModel().getRoot();
            ManagerData m = (ManagerData)rootnode.getUserObject();
    		SDFManagerInterface sdfmi = (SDFManagerInterface)java.rmi.Naming.lookup(m.getUrl());
    		sdfmi.saveConfig();
    		// The dialog title names the manager's URL so the user can see which one was saved.
    		JOptionPane.showMessageDialog(this,"Configuration was successfully saved","Saving "+m.getUrl(),JOptionPane.INFORMATION_MESSAGE);
    		
    	} catch(Exception e){
    		log("Unable to save configuration: "+e.toString());
        	JOptionPane.showMessageDialog(this,e,"Error",JOptionPane.ERROR_MESSAGE);
    	}
    }

    /**
     * Sends the edited agent network to the manager at the root of the selected path. The path's
     * last node must hold the AgentNetworkData and its first node the ManagerData. Validation runs
     * before any remote call, and on failure only a message is shown.
     */
    private void AgentNetworkApplyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
        	String errorstatement = validateAgentNetworkData();
        	
        	if (errorstatement != null){
        		JOptionPane.showMessageDialog(this,errorstatement,"Error",JOptionPane.ERROR_MESSAGE);
        		return;
        		
        	}
        	
        	DefaultMutableTreeNode selectednode = (DefaultMutableTreeNode)ManagerTree.getSelectionPath().getLastPathComponent();
            DefaultMutableTreeNode rootnode = (DefaultMutableTreeNode)ManagerTree.getSelectionPath().getPathComponent(0);
            
            ManagerData m = (ManagerData)rootnode.getUserObject();
            AgentNetworkData a = (AgentNetworkData)selectednode.getUserObject();

        	SDFManagerInterface sdfif = (SDFManagerInterface)Naming.lookup(m.getUrl());
        	String stringpriority = AgentNetworkPriorityField.getText();
        	int priority = 1;
        
        	if ((stringpriority != null) && !("".equals(stringpriority))){
        		priority = Integer.parseInt(stringpriority);
        	}
        	// A local network is replaced from its OPAL file, priority and context store fields. A
        	// remote one is re-pointed from its old URL to the URL in the field.
        	if (a.isLocal()){
        		sdfif.updateLocalNetwork(AgentNetworkOpalField.getText(),priority,AgentNetworkContextField.getText());
        	} else {
        		sdfif.replaceRemoteNetwork(a.getUrl(),AgentNetworkURLField.getText(),priority);
        	}
        	
        	// refreshAllManagers polls every manager and updates the displayed one without
        	// touching the card. The root is then read again, because that pass may have put fresh
        	// ManagerData there, and refreshManager redisplays it with the card.
        	refreshAllManagers();
        	refreshManager((ManagerData)rootnode.getUserObject());
        	
        }catch (Exception e){
        	log("Unable to apply changes: "+e.toString());
        	e.printStackTrace();
        	JOptionPane.showMessageDialog(this,e,"Error",JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Discards edits by refilling the fields from the recorded node. That node's data is left
     * unchanged by refreshes that pass updatecomponent=false.
     */
    private void AgentNetworkRevertButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	updateComponentPanel((AgentNetworkData)currentcomponentnode.getUserObject());
    }

    /**
     * Reloading a local network asks the displayed manager. For a remote network, the network's
     * own URL is looked up and reloadLocalNetwork is called there, so that URL must name a
     * manager. Nothing is refreshed afterwards, since the tree's structure does not change.
     */
    private void AgentNetworkReloadButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
        	DefaultMutableTreeNode selectednode = (DefaultMutableTreeNode)ManagerTree.getSelectionPath().getLastPathComponent();
            AgentNetworkData a = (AgentNetworkData)selectednode.getUserObject();
            SDFManagerInterface sdfif;
            if (a.isLocal()){
            	DefaultMutableTreeNode rootnode = (DefaultMutableTreeNode)ManagerTree.getSelectionPath().getPathComponent(0);
            	ManagerData m = (ManagerData)rootnode.getUserObject();
            	sdfif = (SDFManagerInterface)Naming.lookup(m.getUrl());
            } else {
            	sdfif = (SDFManagerInterface)Naming.lookup(a.getUrl());
            }
            sdfif.reloadLocalNetwork();
            JOptionPane.showMessageDialog(this,"Agent Network Reloaded Successfully","",JOptionPane.INFORMATION_MESSAGE);
        
        } catch(Exception e){
        	log("Unable to reload network: "+e.toString());
        	JOptionPane.showMessageDialog(this,e,"Error",JOptionPane.ERROR_MESSAGE);
        }
    	
    	
    }

    /**
     * A local network is removed as a whole; a remote one is removed by its URL. The refresh then
     * drops the node from the tree.
     */
    private void AgentNetworkRemoveButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
        	DefaultMutableTreeNode selectednode = (DefaultMutableTreeNode)ManagerTree.getSelectionPath().getLastPathComponent();
            DefaultMutableTreeNode rootnode = (DefaultMutableTreeNode)ManagerTree.getSelectionPath().getPathComponent(0);
            
            ManagerData m = (ManagerData)rootnode.getUserObject();
            AgentNetworkData a = (AgentNetworkData)selectednode.getUserObject();

        	SDFManagerInterface sdfif = (SDFManagerInterface)Naming.lookup(m.getUrl());

        	if (a.isLocal()){
        		sdfif.removeLocalNetwork();
        	} else {
        		sdfif.removeRemoteNetwork(a.getUrl());
        	}
        	
        	refreshManager(m);
        	
        }catch (Exception e){
        	log("Unable to remove network: "+e.toString());
        	JOptionPane.showMessageDialog(this,e,"Error",JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Removes the whole I/O mode of the manager at the root of the selected path. That includes
     * its load balancers and remote networks, which hang under it in the tree.
     */
    private void IOModeRemoveButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
        	DefaultMutableTreeNode rootnode = (DefaultMutableTreeNode)ManagerTree.getSelectionPath().getPathComponent(0);
        	ManagerData m = (ManagerData)rootnode.getUserObject();
        	SDFManagerInterface sdfmi = (SDFManagerInterface)Naming.lookup(m.getUrl());
        	sdfmi.removeIOMode();
        	refreshManager(m);
        	
        } catch(Exception e){
        	log(e.toString());
        	JOptionPane.showMessageDialog(this,e,"Error",JOptionPane.ERROR_MESSAGE);
        }
    	
    }

    /**
     * The class and input processor are required, as checked by validateIOModeData; the formatter
     * is sent as typed, even when empty.
     */
    private void IOModeApplyButtonActionPerformed(java.awt.event.ActionEvent evt) {
       try {
    	String errorStatement = validateIOModeData();
    	if (errorStatement != null){
    		JOptionPane.showMessageDialog(this,errorStatement,"Error",JOptionPane.ERROR_MESSAGE);
    		return;
    	}	 
    	
    	DefaultMutableTreeNode rootnode = (DefaultMutableTreeNode)ManagerTree.getSelectionPath().getPathComponent(0);
    	ManagerData m = (ManagerData)rootnode.getUserObject();
    	SDFManagerInterface sdfif = (SDFManagerInterface)Naming.lookup(m.getUrl());
    	sdfif.updateIOMode(IOModeClassField.getText(),IOModeProcessorField.getText(),IOModeFormatterField.getText());
    	refreshManager(m);
    	
    }catch (Exception e){
    	log("Unable to apply changes: "+e.toString());
    	e.printStackTrace();
    	JOptionPane.showMessageDialog(this,e,"Error",JOptionPane.ERROR_MESSAGE);
    }
    }

    /**
     * Refills the I/O mode fields from the node's stored data, dropping unsent edits.
     */
    private void IOModeRevertButtonActionPerformed(java.awt.event.ActionEvent evt) {
        updateComponentPanel((IOModeData)currentcomponentnode.getUserObject());
    }

    /**
     * Load balancers are removed by name, so the manager identifies them by their names.
     */
    private void LoadBalancerRemoveButtonActionPerformed(java.awt.event.ActionEvent evt) {
       
    	try {
    		DefaultMutableTreeNode selectednode = (DefaultMutableTreeNode)ManagerTree.getSelectionPath().getLastPathComponent();
        	DefaultMutableTreeNode rootnode = (DefaultMutableTreeNode)ManagerTree.getSelectionPath().getPathComponent(0);
            
            ManagerData m = (ManagerData)rootnode.getUserObject();
            LoadBalancerData l = (LoadBalancerData)selectednode.getUserObject();

        	SDFManagerInterface sdfif = (SDFManagerInterface)Naming.lookup(m.getUrl());

        	sdfif.removeLoadBalancer(l.getName());
        	refreshManager(m);
        	
        }catch (Exception e){
        	log("Unable to remove this load balancer: "+e.toString());
        	e.printStackTrace();
        	JOptionPane.showMessageDialog(this,e,"Error",JOptionPane.ERROR_MESSAGE);
        }
      
    }

    /**
     * Same create-or-remove toggle as the context store button, decided from the cached
     * ManagerData's I/O mode.
     */
    private void IOModeButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	 ManagerData data = (ManagerData)((DefaultMutableTreeNode)((DefaultTreeModel)ManagerTree.getModel()).getRoot()).getUserObject(); 
    	 if (data.getIOMode()==null) {
    		 iomodeEditDialog.initFields(data);
    		 iomodeEditDialog.setVisible(true);
    	 } else {
    		SDFManagerInterface sdfmi;
              
            try{
               	   sdfmi = (SDFManagerInterface)java.rmi.Naming.lookup(data.getUrl());
               	   sdfmi.removeIOMode();
               	   refreshManager(data);
                 } catch (Exception e){
                 	log("Unable to destroy local iomode: "+e.toString());
                 	JOptionPane.showMessageDialog(this,e,"Error",JOptionPane.ERROR_MESSAGE);
                 } 
    		 
    		 
    	 }
    }

    /**
     * Removes the local network if the cached data has one; otherwise opens the network dialog.
     * The true flag sets the dialog up for a local network, where AddRemoteNetwork passes false.
     */
    private void LocalNetworkButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	 ManagerData data = (ManagerData)((DefaultMutableTreeNode)((DefaultTreeModel)ManagerTree.getModel()).getRoot()).getUserObject(); 
         
    	 if (data.getLocalnetwork()!=null) {
    		 
    		 SDFManagerInterface sdfmi;
             
             try{
             	   sdfmi = (SDFManagerInterface)java.rmi.Naming.lookup(data.getUrl());
             	   sdfmi.removeLocalNetwork();
             	   refreshManager(data);
                } catch (Exception e){
                	log("Unable to destroy local network: "+e.toString());
                	JOptionPane.showMessageDialog(this,e,"Error",JOptionPane.ERROR_MESSAGE);
                } 
    		 
    		 
    	 } else {
    		agentnetworkEditDialog.initFields(data,true);
    	 	agentnetworkEditDialog.setVisible(true);
        	 
    	 }
           
       
    }

    /**
     * The dialog is bound to the displayed manager from the tree root; false sets it up for a
     * remote network.
     */
    private void AddRemoteNetworkButtonActionPerformed(java.awt.event.ActionEvent evt) {
        agentnetworkEditDialog.initFields(
          (ManagerData)((DefaultMutableTreeNode)((DefaultTreeModel)ManagerTree.getModel()).getRoot()).getUserObject(),
          false);
    	agentnetworkEditDialog.setVisible(true);
        
        
    }

    private void RemoveManagerButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	
    	Object o = ((DefaultMutableTreeNode)((DefaultTreeModel)ManagerTree.getModel()).getRoot()).getUserObject(); 
    	
    	if (o instanceof String){
    		GlobalViewPanel.removeServer(((String)o).replaceAll(" \\(offline\\)",""));
    		displayManager((String)null);
    	} else if (o instanceof ManagerData) {
    		int resp = JOptionPane.showConfirmDialog(this,"Do you also want to shut down this manager ?","Manager removal",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
    		if (resp == JOptionPane.YES_OPTION){
    			try {
    				SDFManagerInterface sdfmi = (SDFManagerInterface)java.rmi.Naming.lookup(((ManagerData)o).getUrl()); 
    				// If the remote stop fails, the manager stays in the view and the error is
    				// shown.
    				sdfmi.stop();
    				GlobalViewPanel.removeServer(((ManagerData)o));
    	    		displayManager((String)null);
    			} catch (Exception e){
    				log("Unable to shut down this manager: "+e.toString());
       	        	JOptionPane.showMessageDialog(this,e,"Error",JOptionPane.ERROR_MESSAGE);
    			}
    		} else if (resp == JOptionPane.NO_OPTION){
    			GlobalViewPanel.removeServer(((ManagerData)o));
	    		displayManager((String)null);
    		}
    		
    	}
    	
    	
    }

    /**
     * Starts an empty diagram at a chosen path. The view is cleared and the file is written at
     * once, with the current monitor delay and no managers. configfile points to the new path even
     * if writing fails.
     */
    private void NewDiagramActionPerformed(java.awt.event.ActionEvent evt) {
        
    	if (ConfigFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
	    	try {
	    		this.configfile = ConfigFileChooser.getSelectedFile().getAbsolutePath();
	    		clearView();
				saveConfig();
				
			} catch (IOException e) {
				log("Unable to create new diagram file: "+e.toString());
				JOptionPane.showMessageDialog(this,
						"Unable to create the new configuration file",
						"Error",
						JOptionPane.ERROR_MESSAGE);
			}
    	}
    }

    /**
     * Replaces the view with the managers listed in the chosen file. configfile is switched before
     * loading, so a later Save writes to the chosen path even if loading failed.
     */
    private void LoadDiagramMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
       
    	if (ConfigFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
    		try {
    			this.configfile = ConfigFileChooser.getSelectedFile().getAbsolutePath();
    			clearView();
    			this.loadManagers();
    		
    		} catch (IOException e) {
    			log("Unable to load diagram file: "+e.toString());
    			JOptionPane.showMessageDialog(this,
    					"Unable to load the configuration",
    					"Error",
    					JOptionPane.ERROR_MESSAGE);
    		} catch (JDOMException e){
    			log("Unable to load diagram file: "+e.toString());
    			JOptionPane.showMessageDialog(this,
    					"Unable to load the configuration",
    					"Error",
    					JOptionPane.ERROR_MESSAGE);
    		}
    	}
    }

    private void ManagerTreeValueChanged(javax.swing.event.TreeSelectionEvent evt) {
    	// Single selection mode means the last selected component is the one selected node, or
    	// null when the selection is cleared.
    	this.setCurrentComponent((DefaultMutableTreeNode)ManagerTree.getLastSelectedPathComponent());
    }

    /**
     * Redirects configfile to the new path before writing, so later plain Saves go there too.
     */
    private void SaveDiagramAsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        if (ConfigFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        	try {
        		this.configfile = ConfigFileChooser.getSelectedFile().getAbsolutePath();
        		saveConfig();
        	} catch (IOException e) {
    			log("Unable to save diagram file: "+e.toString());
    			JOptionPane.showMessageDialog(this,
    					"Unable to save the current configuration",
    					"Error",
    					JOptionPane.ERROR_MESSAGE);
    		}
    	}
    }

    /**
     * Writes to the current configfile without prompting; New, Load or Save As choose the path, as
     * does the constructor.
     */
    private void SaveDiagramMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
    	try {
    		saveConfig();
    	} catch (IOException e) {
			log("Unable to save diagram file: "+e.toString());
			JOptionPane.showMessageDialog(this,
					"Unable to save the current configuration",
					"Error",
					JOptionPane.ERROR_MESSAGE);
		}
    }

    /**
     * Prompts for a manager URL until one is accepted or the user cancels. A malformed URL shows
     * an error and prompts again with the same text. addManager catches lookup and connection
     * failures itself and adds an offline entry, so an unreachable but well-formed URL still ends
     * the loop.
     */
    private void AddManagerMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        String name = "rmi://...";
        
        while (name != null){
        	   
        name = (String)
           JOptionPane.showInputDialog(this,
             "RMI URL :",
			"New SDF Manager",
			JOptionPane.PLAIN_MESSAGE,
			null,
			null,
			name);
        
        if (name != null){
        	try {
        		addManager(name);
        		break;
        	}catch (MalformedURLException e){
        		JOptionPane.showMessageDialog(this,
        				"This is not a valid URL",
        				"Error", 
        				JOptionPane.ERROR_MESSAGE);
        	}catch (RemoteException e){
        		log("Remote error when connecting to the Manager "+name+": "+e.toString());
        		JOptionPane.showMessageDialog(this,
        				"Remote error when connecting to the Manager",
        				"Error", 
        				JOptionPane.ERROR_MESSAGE);
        	}catch (NotBoundException e){
        		log("There is nothing bound at the URL: "+name+": "+e.toString());
        		JOptionPane.showMessageDialog(this,
        				"There is nothing bound to this URL",
        				"Error", 
        				JOptionPane.ERROR_MESSAGE);
        		
        	}
        
        }
        }
    
    }

    /**
     * Ends the JVM directly; the diagram file is not saved.
     */
    private void QuitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        System.exit(0);
    }

    
   /**
    * Adds a manager at a given position in the global view. When the lookup and getData succeed,
    * it is also shown in the tree. Otherwise the URL is added as an offline entry whose tooltip
    * carries the failure. A malformed URL is not caught here and reaches the caller, loadManagers,
    * which logs it.
    */
   public void addManager(String name, int x, int y) throws MalformedURLException{
    	
    	try {
			SDFManagerInterface sdfmi = (SDFManagerInterface)Naming.lookup(name);
			ManagerData data = sdfmi.getData();
			displayManager(data);
			GlobalViewPanel.addServer(data,x,y);
		} catch (NotBoundException nbe){
			log("There is nothing bound at the URL "+name+": "+nbe);
			// The offline entry keeps the URL text as given, which is the key removeServer and
			// refreshAllManagers later use for it.
			GlobalViewPanel.addServer(name,x,y,ManagersViewPanel.TOOLTIP_OFFLINE+nbe);
		} catch (RemoteException re){
			log("Error when connecting to the URL "+name+": "+re);
			GlobalViewPanel.addServer(name,x,y,ManagersViewPanel.TOOLTIP_OFFLINE+re);
		} 
    }
    
    /**
     * Same as the positioned variant, except that the panel decides where the new entry goes. The
     * shown manager is replaced by the new one only when it could be reached.
     */
    public void addManager(String name) throws MalformedURLException, NotBoundException, RemoteException{		
    	try {
			SDFManagerInterface sdfmi = (SDFManagerInterface)Naming.lookup(name);
			ManagerData data = sdfmi.getData();
			displayManager(data);
			GlobalViewPanel.addServer(data);
		} catch (NotBoundException nbe){
			log("There is nothing bound at the URL "+name+": "+nbe);
			GlobalViewPanel.addServer(name,ManagersViewPanel.TOOLTIP_OFFLINE+nbe);
			
		} catch (RemoteException re){
			re.printStackTrace();
			log("Error when connecting to the URL "+name+": "+re);
			GlobalViewPanel.addServer(name,ManagersViewPanel.TOOLTIP_OFFLINE+re);
		} 
    }
    
    /**
     * Fetches fresh data for m, shows it in the tree with its card, and replaces m with it in the
     * global view. On a lookup or remote failure it marks m offline in the view, shows an error
     * dialog and returns m unchanged. A malformed URL is thrown to the caller.
     */
    public ManagerData refreshManager(ManagerData m) throws MalformedURLException, NotBoundException, RemoteException{
    	try {
			SDFManagerInterface sdfmi = (SDFManagerInterface)Naming.lookup(m.getUrl());
			ManagerData data = sdfmi.getData();
			displayManager(data);
			// The view entry is found by the old ManagerData, so m must be the object the view
			// currently holds.
			GlobalViewPanel.updateServer(m,data);
			return data;
		} catch (NotBoundException nbe){
			log("There is nothing bound at the URL "+m.getUrl()+": "+nbe.toString());
			GlobalViewPanel.updateServer(m,ManagersViewPanel.TOOLTIP_OFFLINE+nbe);
			JOptionPane.showMessageDialog(this,nbe,"Error",JOptionPane.ERROR_MESSAGE);
			
		} catch (RemoteException re){
			log("Error when connecting to the URL "+m.getUrl()+": "+re.toString());
			GlobalViewPanel.updateServer(m,ManagersViewPanel.TOOLTIP_OFFLINE+re);
			JOptionPane.showMessageDialog(this,re,"Error",JOptionPane.ERROR_MESSAGE);
		} 
		return m;
    }
    
    /**
     * Polls every manager in the global view. URLs are compared with the one on display, and only
     * that one is redrawn. With the "No manager selected" placeholder at the root, the text
     * matches no URL, so only the view is updated. The card is only changed by the branches that
     * redisplay the shown manager with true.
     */
    public void refreshAllManagers(){
    	
    	DefaultMutableTreeNode rootnode = (DefaultMutableTreeNode)((DefaultTreeModel)ManagerTree.getModel()).getRoot();
    	
    	String displayedmanager;
    	
    	if (rootnode.getUserObject() instanceof ManagerData){
    		displayedmanager = ((ManagerData)rootnode.getUserObject()).getUrl();
    	} else {
    		// An offline root reads "url (offline)"; stripping the suffix gives the bare URL that
    		// matches the view's key.
    		displayedmanager = rootnode.getUserObject().toString().replaceAll(" \\(offline\\)","");
    	}
    	
    	Enumeration<Object> e = GlobalViewPanel.getManagers();
    	
    	while (e.hasMoreElements()){
    		Object uo = e.nextElement();
    		if (uo instanceof ManagerData){
    			ManagerData md = (ManagerData)uo;
    			String mdurl = md.getUrl();
    			try {
    				SDFManagerInterface sdfmi = (SDFManagerInterface)Naming.lookup(mdurl);
    				ManagerData data = sdfmi.getData();
    				// The tree is redrawn only when updateServer returns true, with the card left
    				// alone, so fields being edited are not overwritten.
    				boolean updated = GlobalViewPanel.updateServer(uo,data);
    				if (displayedmanager.equals(mdurl) && updated) displayManager(data,false);
    			} catch (Exception ex){
    				log("Manager "+mdurl+" has encountered an error: "+ex.toString());
    				// A failure turns an online entry offline in the view. If it is on display,
    				// the tree switches to the offline form and the card is updated.
    				GlobalViewPanel.updateServer(uo,mdurl,ManagersViewPanel.TOOLTIP_OFFLINE+ex);
    				if (displayedmanager.equals(mdurl)) displayManager(mdurl,true);
    				
    			}
    		} else {
    			// Offline entries are retried each pass. Success brings the entry back online and
    			// is logged, and a still-offline entry is updated quietly without a log line.
    			String mdurl = uo.toString();
    			try {
    				SDFManagerInterface sdfmi = (SDFManagerInterface)Naming.lookup(mdurl);
    				ManagerData data = sdfmi.getData();
    				GlobalViewPanel.updateServer(mdurl,data);
    				if (displayedmanager.equals(mdurl)) displayManager(data,true);
    				log("Manager "+mdurl+" is back online");
    			} catch (Exception ex){
    				GlobalViewPanel.updateServer(mdurl,ManagersViewPanel.TOOLTIP_OFFLINE+ex);
    			}
    		}
    	}
    	
    }
    
	/**
	 * Shows a manager as offline by URL, updating the card.
	 */
	public void displayManager(String name){
		displayManager(name,true);
	}
    
    
    /**
     * The four manager buttons are disabled first, as an offline or absent manager supports none
     * of them. Removal stays possible whenever a name is given.
     */
    public void displayManager(String name, boolean updatecomponent){
    	
    	IOModeButton.setEnabled(false);
    	IOModeButton.setText("I/O Mode");
    	
    	LocalNetworkButton.setEnabled(false);
		LocalNetworkButton.setText("Local Agent Network");
		
    	LocalContextStoreButton.setEnabled(false);
		LocalContextStoreButton.setText("Local Context Store");
		
		SaveManagerConfigButton.setEnabled(false);
		 
		RemoveManagerButton.setEnabled(name != null);
    	
		// null installs a new model with the placeholder root and shows the manager card with the
		// buttons disabled.
		if (name == null){
			DefaultMutableTreeNode node = new DefaultMutableTreeNode("No manager selected");
        	DefaultTreeModel model = new DefaultTreeModel(node);
        	ManagerTree.setModel(model);
        	((CardLayout)ComponentPanel.getLayout()).show(ComponentPanel,"ManagerDataCard");
        	return;
		}
		
		
		// For a real name the existing model and root are reused, and the children are dropped.
		// reload() tells the tree that its structure changed, or it would still draw the old
		// nodes.
		DefaultTreeModel model = (DefaultTreeModel)ManagerTree.getModel();
        DefaultMutableTreeNode rootnode = (DefaultMutableTreeNode)model.getRoot();
        // Unlike the ManagerData variant, this sets the recorded node even when updatecomponent is
        // false.
        currentcomponentnode = rootnode;
        
        
        // This suffix is what setCurrentComponent tests for and what RemoveManagerButton and
        // refreshAllManagers strip to recover the URL.
        rootnode.setUserObject(name+" (offline)");
        rootnode.removeAllChildren();
        
        ((DefaultTreeModel)ManagerTree.getModel()).reload();
        
        if (updatecomponent) updateComponentPanel(name+" (offline)");
		
    }
    
	/**
	 * Shows a manager's data in the tree and on the manager card.
	 */
	public void displayManager(ManagerData manager){
		displayManager(manager,true);
	}

    
    /**
     * A null manager resets everything like the null name case, except that RemoveManagerButton is
     * also disabled. For real data, each button's text says whether its part exists, for example
     * "Remove I/O Mode" when getIOMode() is non-null. The toggle handlers test the same fields to
     * choose between creating and removing.
     */
    public void displayManager(ManagerData manager, boolean updatecomponent){
    	
    	if (manager == null){
    		
    		IOModeButton.setEnabled(false);
        	IOModeButton.setText("I/O Mode");
        	
        	LocalNetworkButton.setEnabled(false);
    		LocalNetworkButton.setText("Local Agent Network");
    		
        	LocalContextStoreButton.setEnabled(false);
    		
    		SaveManagerConfigButton.setEnabled(false);
    		
    		RemoveManagerButton.setEnabled(false);
    		
    		DefaultMutableTreeNode node = new DefaultMutableTreeNode("No manager selected");
        	DefaultTreeModel model = new DefaultTreeModel(node);
        	ManagerTree.setModel(model);
        	((CardLayout)ComponentPanel.getLayout()).show(ComponentPanel,"ManagerDataCard");
        	return;
    	}
    	
    	IOModeButton.setEnabled(true);
    	 if (manager.getIOMode() != null){
    		 IOModeButton.setText("Remove I/O Mode");
    	 } else {
    		 	IOModeButton.setText("Create I/O Mode");

    	 }
    	 
    	 LocalNetworkButton.setEnabled(true);
    	 if (manager.getLocalnetwork() != null){
    		 LocalNetworkButton.setText("Remove Local Agent Network");
    	 } else {
    		 LocalNetworkButton.setText("Create Local Agent Network");

    	 }
    	 
    	 LocalContextStoreButton.setEnabled(true);
    	 if (manager.getContextstore() != null){
    		 LocalContextStoreButton.setText("Remove Local Context Store");
    	 } else {
    		 LocalContextStoreButton.setText("Create Local Context Store");

    	 }
    	 
		SaveManagerConfigButton.setEnabled(true);
		
		RemoveManagerButton.setEnabled(true);
    	
    	
        // The root node is reused instead of a new model, so the tree keeps its model. The reload
        // below makes it redraw.
        DefaultMutableTreeNode rootnode = (DefaultMutableTreeNode)((DefaultTreeModel)ManagerTree.getModel()).getRoot();
        // A card that stays keeps its node, which its Revert button reads back.
        if (updatecomponent) currentcomponentnode = rootnode;
        
        
        rootnode.setUserObject(manager);
        rootnode.removeAllChildren();
        
        // Builds root children in a fixed order: I/O mode (with its "Load Balancers" and "Remote
        // Agent Networks" groups) or "No I/O Mode", then the local network or "No local network",
        // then the context store or "No context store".
        DefaultMutableTreeNode iomodenode; 
        if (manager.getIOMode() != null){
        	IOModeData data = manager.getIOMode();
        	iomodenode = new DefaultMutableTreeNode(data);
        	
        	DefaultMutableTreeNode balancersnode = new DefaultMutableTreeNode(TREE_LOAD_BALANCERS);
        	iomodenode.add(balancersnode);
        	// An I/O mode with no balancers gives an empty "Load Balancers" group; the loop reads
        	// the length, so the array must not be null.
        	LoadBalancerData[] balancers = data.getLoadBalancers();
        	for (int i = 0; i<balancers.length; i++){
        		balancersnode.add(new DefaultMutableTreeNode(balancers[i]));
        	}
        	
        	DefaultMutableTreeNode rnodesnode = new DefaultMutableTreeNode(TREE_REMOTE_NETWORKS);
        	iomodenode.add(rnodesnode);
        	AgentNetworkData[] networks = data.getRemoteNetworks();
        	
        	for (int i = 0; i<networks.length; i++){
        		rnodesnode.add(new DefaultMutableTreeNode(networks[i]));
        	}
        	
        } else {
        	iomodenode = new DefaultMutableTreeNode(TREE_NO_IOMODE);
        }
        rootnode.add(iomodenode);
        
        DefaultMutableTreeNode localnetworknode;
        
        if (manager.getLocalnetwork() != null){
        	AgentNetworkData data = manager.getLocalnetwork();
        	localnetworknode = new DefaultMutableTreeNode(data);
        } else {
        	localnetworknode = new DefaultMutableTreeNode(TREE_NO_LOCAL_NETWORK);
        }
        rootnode.add(localnetworknode);
        
        DefaultMutableTreeNode contextstorenode;
        
        if (manager.getContextstore() != null){
        	ContextStoreData data = manager.getContextstore();
        	contextstorenode = new DefaultMutableTreeNode(data);
        } else {
        	contextstorenode = new DefaultMutableTreeNode(TREE_NO_CONTEXT_STORE);
        }
        rootnode.add(contextstorenode);
        
        //Expand the tree
        
        ((DefaultTreeModel)ManagerTree.getModel()).reload();
        
        // getRowCount() is read on each pass, and rows added by an expansion are visited too, so
        // nested groups open as well. For example, with four rows at first, expanding row 1 (the
        // I/O mode) inserts its two group rows, and the loop goes on to expand them.
        for (int i=0; i < ManagerTree.getRowCount(); i++) ManagerTree.expandRow(i);
        
        // The card follows only when asked; with false the recorded node and the card keep what
        // the user was editing.
        if (updatecomponent) updateComponentPanel(manager);
       

    }

    /**
     * Resolves the path relative to this class's package on the classpath and returns null when
     * the resource is absent.
     */
    protected static ImageIcon createImageIcon(String path) {
        java.net.URL imgURL = MainView.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            return null;
        }
    }
    
    /**
     * Empties the global view, the log and the tree before another diagram is loaded or created.
     */
    private void clearView(){
    	GlobalViewPanel.clear();
    	LogTextArea.setText("");
    	displayManager((String)null);
    }
    
    /**
     * Loads the diagram from configfile. createNewFile returns true only when the file did not
     * exist; in that case it is filled with the empty configuration and no manager is added.
     * Otherwise the file is parsed, and a missing or unparsable delay is logged and skipped.
     */
    private void loadManagers() throws IOException, JDOMException{
    	
    	SAXBuilder builder = new SAXBuilder();
    	File cfgfile = new File(this.configfile);
    	if (cfgfile.createNewFile()){
    		// new configuration file created
    		FileWriter out = new FileWriter(cfgfile);
    		try {
    			out.write(EMPTY_CONFIG,0,EMPTY_CONFIG.length());
    			out.flush();
    		} finally {
    			out.close();
    		}
    	} else { // parse xml 
	    	// A file that is not well-formed XML throws JDOMException to the caller before any
	    	// manager is added.
	    	Document doc = builder.build(cfgfile);
	    	Element root = doc.getRootElement();
	    	Element md = root.getChild(CONFIG_DELAY_TAG);
	    	if (md != null){
	    		// The delay element is optional. Text that does not parse as an int is logged, the
	    		// current delay stays and the managers are still loaded.
	    		try {
	    			managermonitor.setDelay(Integer.parseInt(md.getTextNormalize()));
	    		} catch (NumberFormatException e) {
	    			log("Invalid monitor delay: "+e.toString());
	    		}
	    	}
	    	// Manager elements without a url child are skipped silently. Every other element is
	    	// tried on its own, so one failing element does not stop the rest.
	    	Iterator it = root.getChildren(CONFIG_MANAGER_TAG).iterator();
	    	while (it.hasNext()){
	    		Element element = (Element)it.next();
	    		Element murl = element.getChild(CONFIG_MANAGER_URL_TAG);
	    		if (murl != null){
	    			String urltext = murl.getTextNormalize();
	    			try {
		    			Element xnode = element.getChild(CONFIG_MANAGER_X_TAG);
		    			// A position is used only when both x and y are present. An x without a y
		    			// falls back to automatic placement. For example, x=40 and y=60 place the
		    			// entry at (40, 60).
		    			if (xnode != null){
		    				int x = Integer.parseInt(xnode.getTextNormalize());
		    				Element ynode = element.getChild(CONFIG_MANAGER_Y_TAG);
		    				if (ynode != null){
		    					int y = Integer.parseInt(ynode.getTextNormalize());
		    					this.addManager(urltext,x,y);
		    				} else {
		    					this.addManager(urltext);
		    				}
		    			} else {
		    				this.addManager(urltext);
		    			}
	    			}catch (Exception e){
	    				log("Error when adding manager "+urltext+": "+e.toString());
	    				e.printStackTrace();
	    			}
	    		}
	    	}
    	}
        // Each successful addManager displayed its manager; clearing the tree at the end leaves no
        // manager selected after loading.
        this.displayManager((ManagerData)null);
    }
       


	/**
	 * Rebuilds the whole file from the current state, overwriting what was there. The delay comes
	 * first, then one manager element per entry in the global view, with the entry's toString()
	 * text as the URL and its button's position as x and y. For example, delay 3000 and one button
	 * at (40, 60) give a pretty-printed root holding monitordelay 3000 and one manager with x 40
	 * and y 60.
	 */
	private void saveConfig() throws IOException {
		
		
		Document doc = new Document();
    	File cfgfile = new File(this.configfile);

    	Element root = new Element(CONFIG_ROOT_TAG);
    	doc.setRootElement(root);
    	
    	Element md = new Element(CONFIG_DELAY_TAG);
    	md.setText(Integer.toString(this.managermonitor.getDelay()));
    	root.addContent(md);
    	
    	Enumeration<Object> it = GlobalViewPanel.getManagers();
    	
    	while (it.hasMoreElements()){
    		Object uo = it.nextElement();
    		
    		JButton b = GlobalViewPanel.getButton(uo);
    		
    		Element managerelement = new Element(CONFIG_MANAGER_TAG);
    		Element urlelement = new Element(CONFIG_MANAGER_URL_TAG);
    		urlelement.setText(uo.toString());
    		managerelement.addContent(urlelement);
    		Element x = new Element (CONFIG_MANAGER_X_TAG);
    		x.setText(Integer.toString(b.getX()));
    		managerelement.addContent(x);
    		
    		Element y = new Element(CONFIG_MANAGER_Y_TAG);
    		y.setText(Integer.toString(b.getY()));
    		managerelement.addContent(y);
    		
    		root.addContent(managerelement);
    	}
    	
    	// The writer is closed in the finally block even when output fails, though the file may
    	// then be only partly written.
    	FileWriter fw = new FileWriter(cfgfile);
    	XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
    	
    	try {
    		out.output(doc,fw);
    	} finally {
    		fw.close();
    	}
	}

	/**
	 * Returns the first missing-field message, or null when the class and the input processor are
	 * both non-empty. The messages are IOModeEditDialog's constants, so the card and the dialog
	 * report the same text.
	 */
	private String validateIOModeData(){
		
		String iomodeclassname = IOModeClassField.getText();
		if ((iomodeclassname == null) || ("".equals(iomodeclassname))){
			return IOModeEditDialog.ERROR_CLASS_NAME_REQUIRED;
		}
		String inputclassname = IOModeProcessorField.getText();
		if ((inputclassname == null) || ("".equals(inputclassname))){
			return IOModeEditDialog.ERROR_INPUT_PROCESSOR_REQUIRED;
		}
		return null;
	}

	/**
	 * Returns an error message or null. The OPAL field's enabled state, set by
	 * updateComponentPanel(AgentNetworkData), decides between the local check (OPAL file required)
	 * and the remote check (URL required). The priority must parse as an int: "" and "1.5" are
	 * rejected, and "-3" passes.
	 */
	private String validateAgentNetworkData(){
		
		if (AgentNetworkOpalField.isEnabled()){
			String opalfile = AgentNetworkOpalField.getText();
			if ((opalfile == null) || ("".equals(opalfile))){
				return AgentNetworkEditDialog.ERROR_OPALFILE_REQUIRED;
			}
		} else {
			String url = AgentNetworkURLField.getText();
			if ((url == null) || ("".equals(url))){
				return AgentNetworkEditDialog.ERROR_RMI_NAME_REQUIRED;
			}
		}
		
		String p = AgentNetworkPriorityField.getText();
		if (p!= null){
			try {
				Integer.parseInt(p);
			}catch (NumberFormatException nfe){
				return AgentNetworkEditDialog.ERROR_PRIORITY_FORMAT;
			}
		}
		
		return null;
	}
	
	
	//GEN-BEGIN:variables
    // Variables declaration - do not modify
    private javax.swing.JMenuItem AboutMenuItem;
	private javax.swing.JButton AddLoadBalancerButton;
    private javax.swing.JMenuItem AddManagerMenuItem;
    private javax.swing.JButton AddRemoteNetworkButton;
    private javax.swing.JButton AgentNetworkApplyButton;
    private javax.swing.JTextField AgentNetworkContextField;
    private javax.swing.JLabel AgentNetworkContextLabel;
    private javax.swing.JPanel AgentNetworkDataPanel;
    private javax.swing.JLabel AgentNetworkOPALLabel;
    private javax.swing.JTextField AgentNetworkOpalField;
    private javax.swing.JTextField AgentNetworkPriorityField;
    private javax.swing.JButton AgentNetworkReloadButton;
    private javax.swing.JButton AgentNetworkRemoveButton;
    private javax.swing.JButton AgentNetworkRevertButton;
    private javax.swing.JTextField AgentNetworkURLField;
    private javax.swing.JLabel AgentNetworkURLLabel;
    private javax.swing.JPanel BlankDataPanel;
    /**
     * The card container whose CardLayout the update methods switch by card name.
     */
    private javax.swing.JPanel ComponentPanel;
    private javax.swing.JFileChooser ConfigFileChooser;
    private javax.swing.JTextField ContextStoreClassField;
    private javax.swing.JPanel ContextStoreDataPanel;
    private javax.swing.JTextArea ContextStoreInitPropertiesField;
    private javax.swing.JButton ContextStoreRemoveButton;
    private javax.swing.JButton IOModeApplyButton;
    private javax.swing.JButton IOModeButton;
    private javax.swing.JTextField IOModeClassField;
    private javax.swing.JLabel IOModeClassLabel;
    private javax.swing.JPanel IOModeDataPanel;
    private javax.swing.JTextField IOModeFormatterField;
    private javax.swing.JLabel IOModeInputProcessorLabel;
    private javax.swing.JLabel IOModeOutputFormatterLabel;
    private javax.swing.JTextField IOModeProcessorField;
    private javax.swing.JButton IOModeRemoveButton;
    private javax.swing.JButton IOModeRevertButton;
    private javax.swing.JLabel InitPropertiesLabel;
    private javax.swing.JLabel InitPropertiesLabel1;
    private javax.swing.JTextField LoadBalancerClassField;
    private javax.swing.JPanel LoadBalancerDataPanel;
    private javax.swing.JTextArea LoadBalancerInitPropertiesField;
    private javax.swing.JTextField LoadBalancerNameField;
    private javax.swing.JButton LoadBalancerRemoveButton;
    private javax.swing.JMenuItem LoadDiagramMenuItem;
    private javax.swing.JButton LocalContextStoreButton;
    private javax.swing.JButton LocalNetworkButton;
    private javax.swing.JTextArea LogTextArea;
    private javax.swing.JPanel ManagerDataPanel;
    private javax.swing.JPanel ManagerPanel;
    /**
     * The tree's root user object records which manager is on display, and the handlers read it to
     * find their target.
     */
    private javax.swing.JTree ManagerTree;
    private javax.swing.JMenuItem MonitorDelayMenuItem;
    private javax.swing.JMenuItem NewDiagram;
    private javax.swing.JMenuItem QuitMenuItem;
    private javax.swing.JMenuItem ReloadNetworksMenuItem;
    private javax.swing.JButton RemoveManagerButton;
    private javax.swing.JMenuItem SaveConfigsMenuItem;
    private javax.swing.JMenuItem SaveDiagramAsMenuItem;
    private javax.swing.JMenuItem SaveDiagramMenuItem;
    private javax.swing.JButton SaveManagerConfigButton;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenuBar jMenuBar2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    // End of variables declaration//GEN-END:variables

	public void addLoadBalancer(String name, String className, Properties p) {
	
		// Called with the details of a new load balancer. It is added to the manager at the root
		// of the selected path, so a tree node must be selected. Any failure, including a missing
		// selection, is logged and shown in a dialog.
		try {
			DefaultMutableTreeNode rootnode = (DefaultMutableTreeNode)ManagerTree.getSelectionPath().getPathComponent(0);
			ManagerData m = (ManagerData)rootnode.getUserObject();
			SDFManagerInterface sdfmi = (SDFManagerInterface)java.rmi.Naming.lookup(m.getUrl());
			sdfmi.addLoadBalancer(name,className,p);
			// The refresh adds the new balancer under "Load Balancers" in the rebuilt tree.
			refreshManager(m);
		}catch (Exception e){
			log("Unable to add load balancer "+name+": "+e.toString());
			JOptionPane.showMessageDialog(this,e,"Error",JOptionPane.ERROR_MESSAGE);
		} 
		
	}

 
  
  /**
   * Appends by rebuilding the whole text with a newline before each message, so the area starts
   * with an empty line. For example, logging "a" into an empty log gives "\na". clearView is the
   * only place that empties it.
   */
  public void log(String s){
  	LogTextArea.setText(LogTextArea.getText()+"\n"+s);
  }

}
