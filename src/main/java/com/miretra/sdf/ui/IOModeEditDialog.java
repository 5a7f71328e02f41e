package com.miretra.sdf.ui;

import com.miretra.sdf.manager.ManagerData;
import com.miretra.sdf.manager.SDFManagerInterface;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 * Dialog to create the I/O mode of a manager from its Java class, its input processor class and
 * its default format.
 */
public class IOModeEditDialog extends javax.swing.JDialog
{
  private static final long serialVersionUID = 3318573300457211843L;

  static final String ERROR_CLASS_NAME_REQUIRED = "The IO Mode class name is mandatory";

  static final String ERROR_INPUT_PROCESSOR_REQUIRED = "The input processor class name is mandatory";

  /**
   * Set only by initFields(ManagerData); storeIOMode looks up this manager.
   */
  private ManagerData currentManager = null;

  private javax.swing.JButton CancelButton;

  private javax.swing.JTextField ClassField;

  private javax.swing.JTextField FormatField;

  private javax.swing.JTextField InputProcessorField;

  private javax.swing.JButton OKButton;

  public IOModeEditDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
  }

  /**
   * Prepares the dialog for a new I/O mode on the given manager, with SDFIOMode and
   * InputProcessorBase by default.
   */
  public void initFields(ManagerData manager)
  {
    currentManager = manager;
    ClassField.setText("com.miretra.sdf.ioComponents.SDFIOMode");
    InputProcessorField.setText("com.miretra.sdf.ioComponents.InputProcessorBase");
    FormatField.setText("");
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents()
  {
    ClassField = new javax.swing.JTextField();
    InputProcessorField = new javax.swing.JTextField();
    FormatField = new javax.swing.JTextField();
    OKButton = new javax.swing.JButton();
    CancelButton = new javax.swing.JButton();

    // Grid rows: 0 heading, 1 class, 2 input processor, 3 format, 4 OK/Cancel.
    layOut(this, "I/O Mode properties");

    addRow(getContentPane(), 1, "Java Class", ClassField, "ClassField");
    addRow(getContentPane(), 2, "Input Processor", InputProcessorField, "InputProcessorField");
    addRow(getContentPane(), 3, "Default Format", FormatField, "FormatField");

    addButtons(getContentPane(), 4, OKButton, CancelButton, new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        OKButtonActionPerformed(evt);
      }
    });

    pack();
  }

  /**
   * Gives the dialog a GridBagLayout with the heading in row 0; the load balancer dialog shares it.
   */
  static void layOut(javax.swing.JDialog dialog, String heading)
  {
    dialog.getContentPane().setLayout(new java.awt.GridBagLayout());
    dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    javax.swing.JLabel label = new javax.swing.JLabel(heading);
    label.setFont(new java.awt.Font("Arial", 1, 18));
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.ipady = 10;
    dialog.getContentPane().add(label, gridBagConstraints);
  }

  /**
   * Adds OK in column 0 and Cancel, which hides the dialog, in column 1 of the given row of a
   * GridBagLayout pane; the load balancer dialog shares it.
   */
  static void addButtons(java.awt.Container pane, int row, javax.swing.JButton ok, final javax.swing.JButton cancel,
                         java.awt.event.ActionListener okAction)
  {
    ok.setText("OK");
    ok.setName("OKButton"); // NOI18N
    ok.addActionListener(okAction);
    cancel.setText("Cancel");
    cancel.setName("CancelButton"); // NOI18N
    cancel.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        javax.swing.SwingUtilities.getWindowAncestor(cancel).setVisible(false);
      }
    });
    javax.swing.JButton[] buttons = { ok, cancel };
    for (int i = 0; i < buttons.length; i++)
    {
      java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = i;
      gridBagConstraints.gridy = row;
      gridBagConstraints.weighty = 1.0D;
      pane.add(buttons[i], gridBagConstraints);
    }
  }

  /**
   * Adds a label in column 0 and its 320px-wide field in column 1 of the given row of a
   * GridBagLayout pane; the load balancer dialog shares it.
   */
  static void addRow(java.awt.Container pane, int row, String label, javax.swing.JComponent field, String name)
  {
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = row;
    gridBagConstraints.ipadx = 10;
    gridBagConstraints.ipady = 10;
    pane.add(new javax.swing.JLabel(label), gridBagConstraints);
    field.setName(name);
    field.setMinimumSize(new java.awt.Dimension(320, 20));
    field.setPreferredSize(new java.awt.Dimension(320, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = row;
    pane.add(field, gridBagConstraints);
  }

  /**
   * The dialog is hidden only after the manager has created the I/O mode; on failure it stays open.
   */
  private void OKButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    String error = validateData();
    if (error != null)
    {
      javax.swing.JOptionPane.showMessageDialog(this, error, "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
    } else
    {
      try
      {
        storeIOMode();
        setVisible(false);
      } catch (Exception ex)
      {
        ex.printStackTrace();
        javax.swing.JOptionPane.showMessageDialog(this, ex, "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Both class names are mandatory, as MainView.validateIOModeData; the format may be empty.
   */
  private String validateData()
  {
    if ("".equals(ClassField.getText()))
    {
      return ERROR_CLASS_NAME_REQUIRED;
    }
    if ("".equals(InputProcessorField.getText()))
    {
      return ERROR_INPUT_PROCESSOR_REQUIRED;
    }
    return null;
  }

  private void storeIOMode() throws NotBoundException, RemoteException, MalformedURLException
  {
    SDFManagerInterface sdfmi = (SDFManagerInterface) Naming.lookup(currentManager.getUrl());
    sdfmi.createIOMode(ClassField.getText(), InputProcessorField.getText(), FormatField.getText());
    // refresh managers
    ((MainView) getParent()).refreshManager(currentManager);
  }
}
