package com.miretra.sdf.ui;

import java.io.IOException;
import java.util.Properties;

/**
 * Dialog to add a load balancer to the I/O mode of the selected manager: its name, its Java class
 * and its init properties, one key=value line each.
 */
public class LoadBalancerEditDialog extends javax.swing.JDialog
{
  private static final long serialVersionUID = -5121950839227906713L;

  private static final String ERROR_NAME_REQUIRED = "The Load Balancer name is mandatory";

  private static final String ERROR_CLASS_NAME_REQUIRED = "The Load Balancer class name is mandatory";

  /**
   * The view whose selected manager gets the balancer.
   */
  private MainView mainview;

  private javax.swing.JButton CancelButton;

  private javax.swing.JTextField ClassField;

  private javax.swing.JTextField NameField;

  private javax.swing.JButton OKButton;

  private javax.swing.JTextArea PropertiesField;

  public LoadBalancerEditDialog(java.awt.Frame parent, boolean modal, MainView mainview)
  {
    super(parent, modal);
    this.mainview = mainview;
    initComponents();
  }

  /**
   * Call this before every showing: it clears the input left from a previous use.
   */
  public void initFields()
  {
    NameField.setText("");
    ClassField.setText("com.miretra.sdf.loadbalancer.LocalOnlyLoadBalancer");
    PropertiesField.setText("");
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents()
  {
    NameField = new javax.swing.JTextField();
    ClassField = new javax.swing.JTextField();
    PropertiesField = new javax.swing.JTextArea();
    OKButton = new javax.swing.JButton();
    CancelButton = new javax.swing.JButton();

    // Grid rows: 0 heading, 1 name, 2 class, 3 init properties, 4 OK/Cancel.
    IOModeEditDialog.layOut(this, "Load Balancer properties");

    IOModeEditDialog.addRow(getContentPane(), 1, "Name", NameField, "NameField");
    IOModeEditDialog.addRow(getContentPane(), 2, "Java Class", ClassField, "ClassField");
    PropertiesField.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
    IOModeEditDialog.addRow(getContentPane(), 3, "Init Properties", PropertiesField, "PropertiesField");
    PropertiesField.setPreferredSize(new java.awt.Dimension(320, 90));

    IOModeEditDialog.addButtons(getContentPane(), 4, OKButton, CancelButton, new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        OKButtonActionPerformed(evt);
      }
    });

    pack();
  }

  /**
   * MainView.addLoadBalancer reports its own failures, so the dialog is hidden once the data is
   * valid.
   */
  private void OKButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    String error = validateData();
    if (error != null)
    {
      javax.swing.JOptionPane.showMessageDialog(this, error, "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      return;
    }
    Properties initProperties = new Properties();
    try
    {
      // key=value lines in java.util.Properties format, as the context store dialog reads them.
      initProperties.load(new java.io.StringReader(PropertiesField.getText()));
    } catch (IOException ex)
    {
      javax.swing.JOptionPane.showMessageDialog(this, ex, "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      return;
    }
    setVisible(false);
    mainview.addLoadBalancer(NameField.getText(), ClassField.getText(), initProperties);
  }

  /**
   * Name and class are mandatory; the properties may be empty.
   */
  private String validateData()
  {
    if ("".equals(NameField.getText()))
    {
      return ERROR_NAME_REQUIRED;
    }
    if ("".equals(ClassField.getText()))
    {
      return ERROR_CLASS_NAME_REQUIRED;
    }
    return null;
  }
}
