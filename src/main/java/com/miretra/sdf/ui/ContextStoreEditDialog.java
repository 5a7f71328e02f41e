/*
 * Collects a context store class name and its init properties, and asks a manager over RMI to
 * create a local context store from them. initFields(ManagerData) sets the target manager and
 * fills in default values, while initFields(ContextStoreData) fills the form from an existing
 * store's class and properties. OK validates the class name, parses the properties text as
 * key=value lines, calls createLocalContextStore on the manager and asks the parent MainView to
 * refresh it. OK and Cancel hide the dialog instead of disposing it, so one instance can be
 * reused.
 */
package com.miretra.sdf.ui;

import com.miretra.sdf.context.ContextStoreData;
import com.miretra.sdf.manager.ManagerData;
import com.miretra.sdf.manager.SDFManagerInterface;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Dialog to create a local context store from a Java class name and its init properties.
 */
public class ContextStoreEditDialog extends javax.swing.JDialog
{
  private static final long serialVersionUID = -2788391188054069483L;

  /**
   * Shown by OK when the class field is empty.
   */
  private static final String ERROR_CLASS_NAME_REQUIRED = "The Context Store class name is mandatory";

  /**
   * Set only by initFields(ManagerData); storeContextStore looks up its URL, so that call must
   * come before OK.
   */
  private ManagerData currentManager = null;

  private javax.swing.JButton CancelButton;

  private javax.swing.JTextField ClassField;

  private javax.swing.JButton OKButton;

  private javax.swing.JTextArea PropertiesField;

  private javax.swing.JLabel jLabel1;

  private javax.swing.JLabel jLabel3;

  private javax.swing.JLabel jLabel6;

  /**
   * Callers are expected to call an initFields overload before showing; the fields start empty.
   */
  public ContextStoreEditDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
  }

  /**
   * Prepares the dialog for a new context store on the given manager. MemoryContextStore is used by default
   */
  public void initFields(ManagerData manager)
  {
    // Each call replaces both fields, so a reused dialog starts from the defaults rather than the
    // last entry.
    currentManager = manager;
    ClassField.setText("com.miretra.sdf.context.MemoryContextStore");
    // The defaults use the same one key=value per line format that storeContextStore parses with
    // Properties.load.
    PropertiesField.setText("timeout=1800000\ninitialCapacity=101\n");
  }

  /**
   * Writes each property as a key=value line, giving text that storeContextStore can parse back.
   * This overload leaves currentManager as the previous initFields(ManagerData) call set it.
   */
  public void initFields(ContextStoreData csd)
  {
    ClassField.setText(csd.getClassname());
    StringBuffer sb = new StringBuffer(256);
    Properties initProperties = csd.getInitProperties();
    // Properties enumerates in hash order, so the lines are not sorted. For example,
    // timeout=1800000 and initialCapacity=101 may come out in either order.
    Enumeration keys = initProperties.keys();
    while (keys.hasMoreElements())
    {
      // The cast assumes every key is a String, which holds for entries added with setProperty or
      // load.
      String key = (String) keys.nextElement();
      String value = initProperties.getProperty(key);
      sb.append(key);
      sb.append('=');
      sb.append(value);
      sb.append("\n");
    }
    PropertiesField.setText(sb.toString());
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents()// GEN-BEGIN:initComponents
  {
    jLabel1 = new javax.swing.JLabel();
    jLabel3 = new javax.swing.JLabel();
    ClassField = new javax.swing.JTextField();
    jLabel6 = new javax.swing.JLabel();
    OKButton = new javax.swing.JButton();
    CancelButton = new javax.swing.JButton();
    PropertiesField = new javax.swing.JTextArea();

    // Rows run top to bottom: 0 heading, 1 class name, 2 properties text, 3 OK and Cancel.
    getContentPane().setLayout(new java.awt.GridBagLayout());

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    jLabel1.setFont(new java.awt.Font("Arial", 1, 18));
    jLabel1.setText("Context Store properties");
    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.gridwidth = 2;
    gridBagConstraints1.ipady = 10;
    getContentPane().add(jLabel1, gridBagConstraints1);

    jLabel3.setText("Java Class");
    java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 1;
    gridBagConstraints2.ipadx = 10;
    gridBagConstraints2.ipady = 10;
    getContentPane().add(jLabel3, gridBagConstraints2);

    ClassField.setMinimumSize(new java.awt.Dimension(200, 20));
    ClassField.setName("ClassField"); // NOI18N
    ClassField.setPreferredSize(new java.awt.Dimension(200, 20));
    java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 1;
    gridBagConstraints3.gridy = 1;
    getContentPane().add(ClassField, gridBagConstraints3);

    jLabel6.setText("Init Properties");
    java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
    gridBagConstraints4.gridx = 0;
    gridBagConstraints4.gridy = 2;
    gridBagConstraints4.ipadx = 10;
    gridBagConstraints4.ipady = 10;
    // NORTH aligns the label with the top of the taller properties area instead of centring it
    // beside it.
    gridBagConstraints4.anchor = java.awt.GridBagConstraints.NORTH;
    getContentPane().add(jLabel6, gridBagConstraints4);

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
    java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
    gridBagConstraints5.gridx = 0;
    gridBagConstraints5.gridy = 3;
    gridBagConstraints5.weighty = 1.0D;
    getContentPane().add(OKButton, gridBagConstraints5);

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
    java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
    gridBagConstraints6.gridx = 1;
    gridBagConstraints6.gridy = 3;
    gridBagConstraints6.weighty = 1.0D;
    getContentPane().add(CancelButton, gridBagConstraints6);

    // The text area is added directly, without a scroll pane, so the lowered bevel marks its
    // bounds, and the fixed 200x90 size keeps its cell from resizing as lines are typed.
    PropertiesField.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
    PropertiesField.setMaximumSize(new java.awt.Dimension(200, 90));
    PropertiesField.setMinimumSize(new java.awt.Dimension(200, 90));
    PropertiesField.setName("PropertiesField"); // NOI18N
    PropertiesField.setPreferredSize(new java.awt.Dimension(200, 90));
    java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
    gridBagConstraints7.gridx = 1;
    gridBagConstraints7.gridy = 2;
    getContentPane().add(PropertiesField, gridBagConstraints7);

    pack();
  }// GEN-END:initComponents

  private void CancelButtonActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_CancelButtonActionPerformed
  {// GEN-HEADEREND:event_CancelButtonActionPerformed
    setVisible(false);
  }// GEN-LAST:event_CancelButtonActionPerformed

  /**
   * A missing class name only shows the message. Otherwise any exception from parsing, the lookup,
   * the remote call or the refresh is printed to standard error and shown, and the dialog stays
   * open.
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
        storeContextStore();
        // Hiding follows a successful store, so the form stays up after a failure.
        setVisible(false);
      } catch (Exception ex)
      {
        ex.printStackTrace();
        javax.swing.JOptionPane.showMessageDialog(this, ex, "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      }
    }
  }// GEN-LAST:event_OKButtonActionPerformed

  /**
   * @param args
   *          the command line arguments
   */
  public static void main(String args[])
  {
    java.awt.EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        new ContextStoreEditDialog(new javax.swing.JFrame(), true).setVisible(true);
      }
    });
  }

  /**
   * Validates the data
   */
  private String validateData()
  {
    // Only checks that the class name is not empty; a name of spaces passes, and the properties
    // text is not checked here.
    String className = ClassField.getText();
    if (className == null || "".equals(className))
    {
      return ERROR_CLASS_NAME_REQUIRED;
    }
    return null;
  }

  /**
   * Whatever the parse, lookup or remote creation throws reaches the OK handler's catch unchanged.
   */
  private void storeContextStore() throws IOException,
                                  NotBoundException,
                                  RemoteException,
                                  MalformedURLException,
                                  InstantiationException,
                                  IllegalAccessException,
                                  InvocationTargetException,
                                  NoSuchMethodException,
                                  ClassNotFoundException
  {
    String className = ClassField.getText();
    String propertiesString = PropertiesField.getText();
    Properties initProperties = new Properties();
    // Properties.load reads one key=value pair per line. For example, the default text yields two
    // entries, timeout and initialCapacity, both stored as strings, and an empty text area yields
    // an empty Properties.
    initProperties.load(new java.io.StringReader(propertiesString));

    // Resolves the manager's RMI URL to its remote interface.
    SDFManagerInterface sdfmi = (SDFManagerInterface) Naming.lookup(currentManager.getUrl());
    // The manager receives the class name and properties and creates the store on its side.
    sdfmi.createLocalContextStore(className, initProperties);
    // refresh managers
    ((MainView) getParent()).refreshManager(currentManager);
  }
}
