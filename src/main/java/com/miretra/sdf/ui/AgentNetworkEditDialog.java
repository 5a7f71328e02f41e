/*
 * Edits and submits one agent network entry for a manager, either in local mode (OPAL file plus
 * optional context store) or in remote mode (RMI URL of an existing network), both with an integer
 * priority. Callers set it up with initFields, which stores the manager and mode, clears every
 * field and enables only the fields of that mode. OK runs validateData and then storeAgentNetwork.
 * storeAgentNetwork looks up the manager over RMI, calls the create or add method for the mode,
 * and asks the parent MainView to refresh that manager. OK and Cancel hide the dialog rather than
 * dispose it, so one instance can be reinitialised and shown again.
 */
package com.miretra.sdf.ui;

import com.miretra.exceptions.OPALParseException;
import com.miretra.sdf.manager.ManagerData;
import com.miretra.sdf.manager.SDFManagerInterface;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 * Window to edit AgentNetwork references. It has two modes: One for OPAL networks, where the user indicates
 * an OPAL file, and additionaly the rmi_url of the Context Store to use (if empty, null is passed on). The second
 * mode is for remote agent networks, where the local machine Agent Network manager must add a remote
 * agent network, using an RMI url.
 */
public class AgentNetworkEditDialog extends javax.swing.JDialog
{
  private static final long serialVersionUID = 8360628817599513983L;

  /**
   * Returned by validateData in remote mode when the RMI URL field is empty; OK shows it in an
   * error box.
   */
  public static final String ERROR_RMI_NAME_REQUIRED = "The RMI URL is mandatory";

  /**
   * Returned for any priority text that Integer.parseInt rejects, including an empty field.
   */
  public static final String ERROR_PRIORITY_FORMAT = "The priority must be an integer";

  /**
   * Returned by validateData in local mode when the OPAL file field is empty.
   */
  public static final String ERROR_OPALFILE_REQUIRED = "The path to the OPAL file is mandatory";

  /**
   * Manager to add the network to
   */
  private ManagerData currentManager;

  /**
   * True selects OPAL mode and false selects remote mode; set only by initFields and read by
   * validateData and storeAgentNetwork to pick their branch.
   */
  private boolean local;

  private javax.swing.JButton CancelButton;

  private javax.swing.JTextField ContextStoreField;

  private javax.swing.JLabel ContextStoreLabel;

  private javax.swing.JLabel HeadLabel;

  private javax.swing.JButton OKButton;

  private javax.swing.JTextField OPALFileField;

  private javax.swing.JLabel OPALFileLabel;

  private javax.swing.JTextField PriorityField;

  private javax.swing.JTextField RMINameField;

  private javax.swing.JLabel RMINameLabel;

  private javax.swing.JLabel jLabel6;

  /**
   * initFields must run before OK is pressed, since storeAgentNetwork reads currentManager and
   * local, which only initFields assigns.
   */
  public AgentNetworkEditDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
  }

  /**
   * Clears all four fields so a reused dialog never shows the previous entry, then stores the
   * manager and mode that OK will use.
   */
  public void initFields(ManagerData currentManager, boolean isLocal)
  {
    this.currentManager = currentManager;
    this.local = isLocal;
    RMINameField.setText("");
    OPALFileField.setText("");
    ContextStoreField.setText("");
    PriorityField.setText("");

    // Only the controls of the chosen mode stay editable: the RMI URL is enabled in remote mode,
    // and the OPAL file and context store fields in local mode.
    RMINameLabel.setEnabled(!local);
    RMINameField.setEnabled(!local);
    OPALFileLabel.setEnabled(local);
    OPALFileField.setEnabled(local);
    ContextStoreLabel.setEnabled(local);
    ContextStoreField.setEnabled(local);
    
    if (local)
    {
      HeadLabel.setText("Local Agent Network");
    } else
    {
      HeadLabel.setText("Remote Agent Network");
    }
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents()// GEN-BEGIN:initComponents
  {
    HeadLabel = new javax.swing.JLabel();
    OPALFileLabel = new javax.swing.JLabel();
    OPALFileField = new javax.swing.JTextField();
    OKButton = new javax.swing.JButton();
    CancelButton = new javax.swing.JButton();
    RMINameLabel = new javax.swing.JLabel();
    RMINameField = new javax.swing.JTextField();
    jLabel6 = new javax.swing.JLabel();
    PriorityField = new javax.swing.JTextField();
    ContextStoreLabel = new javax.swing.JLabel();
    ContextStoreField = new javax.swing.JTextField();

    // Rows run top to bottom: 0 heading, 1 RMI URL, 2 OPAL file, 3 context store, 4 priority, 5 OK
    // and Cancel.
    getContentPane().setLayout(new java.awt.GridBagLayout());

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    HeadLabel.setFont(new java.awt.Font("Arial", 1, 18));
    HeadLabel.setText("Agent Network properties");
    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.gridwidth = 2;
    gridBagConstraints1.ipady = 10;
    getContentPane().add(HeadLabel, gridBagConstraints1);

    OPALFileLabel.setText("OPAL File");
    OPALFileLabel.setName("OPALFileLabel"); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 2;
    gridBagConstraints2.ipadx = 10;
    gridBagConstraints2.ipady = 10;
    getContentPane().add(OPALFileLabel, gridBagConstraints2);

    // The fixed 200x20 sizes give an empty text field a usable width inside the GridBag cell.
    OPALFileField.setMinimumSize(new java.awt.Dimension(200, 20));
    OPALFileField.setName("OPALFileField"); // NOI18N
    OPALFileField.setPreferredSize(new java.awt.Dimension(200, 20));
    java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 1;
    gridBagConstraints3.gridy = 2;
    getContentPane().add(OPALFileField, gridBagConstraints3);

    OKButton.setText("OK");
    OKButton.setMaximumSize(new java.awt.Dimension(80, 23));
    OKButton.setMinimumSize(new java.awt.Dimension(80, 23));
    OKButton.setName("OKButton"); // NOI18N
    OKButton.setPreferredSize(new java.awt.Dimension(80, 23));
    OKButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        OKButtonActionPerformed(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
    gridBagConstraints4.gridx = 0;
    gridBagConstraints4.gridy = 5;
    // weighty 1.0 on the button row gives it any extra vertical space when the window is taller
    // than packed.
    gridBagConstraints4.weighty = 1.0D;
    getContentPane().add(OKButton, gridBagConstraints4);

    CancelButton.setText("Cancel");
    CancelButton.setMaximumSize(new java.awt.Dimension(80, 23));
    CancelButton.setMinimumSize(new java.awt.Dimension(80, 23));
    CancelButton.setName("CancelButton"); // NOI18N
    CancelButton.setPreferredSize(new java.awt.Dimension(80, 23));
    CancelButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        CancelButtonActionPerformed(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
    gridBagConstraints5.gridx = 1;
    gridBagConstraints5.gridy = 5;
    gridBagConstraints5.weighty = 1.0D;
    getContentPane().add(CancelButton, gridBagConstraints5);

    RMINameLabel.setText("RMI URL");
    RMINameLabel.setName("RMINameLabel"); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
    gridBagConstraints6.gridx = 0;
    gridBagConstraints6.gridy = 1;
    gridBagConstraints6.ipadx = 10;
    gridBagConstraints6.ipady = 10;
    getContentPane().add(RMINameLabel, gridBagConstraints6);

    RMINameField.setMinimumSize(new java.awt.Dimension(200, 20));
    RMINameField.setName("RMINameField"); // NOI18N
    RMINameField.setPreferredSize(new java.awt.Dimension(200, 20));
    java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
    gridBagConstraints7.gridx = 1;
    gridBagConstraints7.gridy = 1;
    getContentPane().add(RMINameField, gridBagConstraints7);

    jLabel6.setText("Priority");
    java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
    gridBagConstraints8.gridx = 0;
    gridBagConstraints8.gridy = 4;
    gridBagConstraints8.ipadx = 10;
    gridBagConstraints8.ipady = 10;
    getContentPane().add(jLabel6, gridBagConstraints8);

    PriorityField.setMinimumSize(new java.awt.Dimension(200, 20));
    PriorityField.setName("PriorityField"); // NOI18N
    // The priority field prefers only 50 pixels of width, and the WEST anchor keeps it flush left
    // in column 1.
    PriorityField.setPreferredSize(new java.awt.Dimension(50, 20));
    java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
    gridBagConstraints9.gridx = 1;
    gridBagConstraints9.gridy = 4;
    gridBagConstraints9.anchor = java.awt.GridBagConstraints.WEST;
    getContentPane().add(PriorityField, gridBagConstraints9);

    ContextStoreLabel.setText("Remote Context Store");
    ContextStoreLabel.setName("ContextStoreLabel"); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
    gridBagConstraints10.gridx = 0;
    gridBagConstraints10.gridy = 3;
    gridBagConstraints10.ipadx = 10;
    gridBagConstraints10.ipady = 10;
    getContentPane().add(ContextStoreLabel, gridBagConstraints10);

    ContextStoreField.setMinimumSize(new java.awt.Dimension(200, 20));
    ContextStoreField.setName("ContextStoreFIeld"); // NOI18N
    ContextStoreField.setPreferredSize(new java.awt.Dimension(200, 20));
    java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
    gridBagConstraints11.gridx = 1;
    gridBagConstraints11.gridy = 3;
    getContentPane().add(ContextStoreField, gridBagConstraints11);

    pack();
  }// GEN-END:initComponents

  /**
   * On a validation error, only the message is shown and the dialog stays open with its input
   * intact. Otherwise the network is stored; any exception from the lookup, the remote call or the
   * refresh is logged through the parent MainView and shown, and the dialog also stays open.
   */
  private void OKButtonActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_OKButtonActionPerformed
  {// GEN-HEADEREND:event_OKButtonActionPerformed
    String error = validateData();
    if (error != null)
    {
      javax.swing.JOptionPane.showMessageDialog(this, error, "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
    } else
    {
      try
      {
        storeAgentNetwork();
        // Hiding comes after the store succeeds, so a failed store leaves the form up for
        // correction.
        setVisible(false);
      } catch (Exception ex)
      {
        ((MainView) getParent()).log("Unable to add Agent Network: " + ex.toString());
        javax.swing.JOptionPane.showMessageDialog(this, ex, "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      }
    }
  }// GEN-LAST:event_OKButtonActionPerformed

  private void CancelButtonActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_CancelButtonActionPerformed
  {// GEN-HEADEREND:event_CancelButtonActionPerformed
    // Hides the dialog without contacting the manager; the entered text remains until the next
    // initFields call clears it.
    setVisible(false);
  }// GEN-LAST:event_CancelButtonActionPerformed

  /**
   * @param args
   *          the command line arguments
   */
  public static void main(String args[])
  {
    // Test entry point; without initFields, neither mode's field set has been enabled or disabled
    // yet.
    java.awt.EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        new AgentNetworkEditDialog(new javax.swing.JFrame(), true).setVisible(true);
      }
    });
  }

  /**
   * Validates the data entered in the form
   * 
   * @return the first validation error, or null if everything is correct
   */
  private String validateData()
  {
    // Only the field of the current mode is required. For example, in local mode with an empty
    // OPAL file, this returns ERROR_OPALFILE_REQUIRED before the priority is checked.
    if (local)
    {
      String opalFile = OPALFileField.getText();
      if (opalFile == null || "".equals(opalFile))
      {
        return ERROR_OPALFILE_REQUIRED;
      }
    }
    else
    {
      String rmiName = RMINameField.getText();
      if (rmiName == null || "".equals(rmiName))
      {
        return ERROR_RMI_NAME_REQUIRED;
      }
    }
    
    // The priority is parsed only to test it. "5" and "-3" pass, while "", " 5" and "high" make
    // parseInt throw, so the field is effectively mandatory.
    String priorityStr = PriorityField.getText();
    if (priorityStr != null)
    {
      try
      {
        Integer.parseInt(priorityStr);
      } catch (NumberFormatException nfe)
      {
        return ERROR_PRIORITY_FORMAT;
      }
    }
    // null means every check passed and OK may call storeAgentNetwork.
    return null;
  }

  /**
   * Uses RMI to add the agent network to the manager. Does not hide any exceptions,
   * Assumes data has been validated.
   */
  private void storeAgentNetwork() throws NotBoundException,
                                  RemoteException,
                                  MalformedURLException,
                                  OPALParseException
  {
    // All fields are read regardless of mode; only the ones belonging to the current mode reach
    // the remote call.
    String rmiName = RMINameField.getText();
    // Relies on validateData having accepted the text; if it were called without that check, a
    // NumberFormatException would reach the OK handler's catch.
    int priority = Integer.parseInt(PriorityField.getText());
    String opalFile = OPALFileField.getText();
    String contextStore = ContextStoreField.getText();
    // An empty context store entry is sent as null, so the manager receives null rather than "".
    if ("".equals(contextStore))
    {
      contextStore = null;
    }
    // Resolves the manager's RMI URL to its remote interface; lookup or binding failures propagate
    // to the caller unchanged.
    SDFManagerInterface sdfmi = (SDFManagerInterface) Naming.lookup(currentManager.getUrl());
    // Local mode creates a network from the OPAL file on the manager itself; remote mode only
    // registers the network found at the given RMI URL.
    if (local)
    {
      sdfmi.createLocalNetwork(opalFile, priority, contextStore);
    } else
    {
      sdfmi.addRemoteNetwork(rmiName, priority);
    }
    // updates the manager data, and refreshes the view
    ((MainView) getParent()).refreshManager(currentManager);
  }
}
